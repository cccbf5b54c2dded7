package com.dralanix.uniwebview

/** Where a download comes from (DownloadTask reads the url of either kind). */
sealed class UrlState

/**
 * Internal, so only this module can create this kind.
 */
internal class AlternateUrlState(val url: String) : UrlState()
