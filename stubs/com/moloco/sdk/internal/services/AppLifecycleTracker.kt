// Stand-in: the factories' name for the app lifecycle tracking service, the same type.
package com.moloco.sdk.internal.services

typealias AppLifecycleTracker = AppLifecycleTrackerService
