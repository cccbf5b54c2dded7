package com.dralanix.uniwebview

/** Where a download comes from. */
sealed class UrlState

/** A URL given in another form than the page's own links (e.g. a data: or blob: URL). */
internal class AlternateUrlState(val url: String) : UrlState()
