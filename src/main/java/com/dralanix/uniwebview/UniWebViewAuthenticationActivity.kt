package com.dralanix.uniwebview

/** The activity an AuthHandler runs in (started by LaunchAuthActivity). */
class UniWebViewAuthenticationActivity : UniWebViewProxyActivity()
