/*
 * Callbacks told, through AdInfo, which ad was shown or clicked.
 */
package com.moloco.sdk.internal.publisher

import com.moloco.sdk.publisher.AdInfo

interface AdEventListener {
    fun onAdShowSuccess(adInfo: AdInfo)
    fun onAdClicked(adInfo: AdInfo)
}
