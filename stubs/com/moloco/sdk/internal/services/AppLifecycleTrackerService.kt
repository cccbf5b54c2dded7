// Stand-in for the SDK's app lifecycle tracking service (passed through; no members called here).
package com.moloco.sdk.internal.services

interface AppLifecycleTrackerService
