// Stand-in for the SDK's ad markup extension of a bid: the markup type it declares.
package com.moloco.sdk.internal.ortb.model

data class OrtbAdMarkup(val type: String)
