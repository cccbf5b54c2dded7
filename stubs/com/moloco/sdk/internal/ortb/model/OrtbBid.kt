// Stand-in for the SDK's OpenRTB bid as the banner renderer receives it: its ad markup.
package com.moloco.sdk.internal.ortb.model

open class OrtbBid(val adm: String)
