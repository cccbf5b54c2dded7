/*
 * Native ad formats: small image, medium image or medium video.
 */
package com.moloco.sdk.publisher

enum class AdFormatType {
    NATIVE_SMALL_IMAGE,
    NATIVE_MEDIUM_IMAGE,
    NATIVE_MEDIUM_VIDEO,
}
