package com.dralanix.uniwebview

import kotlin.jvm.internal.Intrinsics

object NullCheckHelper {
    // Checks both values against the parameter names passed along with them.
    @JvmStatic
    fun checkArguments(
        target: ArgumentOwner,
        value: String?,
        valueName: String,
        otherValue: String?,
        otherValueName: String
    ) {
        // The first argument is checked first, so when both are null the error names valueName.
        Intrinsics.checkNotNullParameter(value, valueName)
        Intrinsics.checkNotNullParameter(otherValue, otherValueName)
    }
}
