// Stand-in for the SDK's view lifecycle owner: passed through to the video view, no members called.
package com.moloco.sdk.internal

class ViewLifecycleOwnerSingleton
