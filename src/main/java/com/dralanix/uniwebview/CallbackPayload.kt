package com.dralanix.uniwebview

/** What an event carries to Unity as JSON (see JsonResponder). */
class CallbackPayload(val identifier: String?, val resultCode: String?, val data: String?, val extra: Map<*, *>?)
