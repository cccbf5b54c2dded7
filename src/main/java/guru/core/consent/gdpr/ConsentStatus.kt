/*
 * Source-only int annotation whose companion defines consent status codes and turns a code back
 * into its name.
 */
package guru.core.consent.gdpr

@Retention(AnnotationRetention.SOURCE)
annotation class ConsentStatus {
    companion object {
        const val UNKNOWN: Int = 0

        const val NOT_REQUIRED: Int = 1

        const val REQUIRED: Int = 2
        const val OBTAINED: Int = 3
        const val NOT_AVAILABLE: Int = -100

        /**
         * Any code other than the first four, including NOT_AVAILABLE itself and unknown values,
         * maps to "NOT_AVAILABLE".
         */
        fun toName(status: Int): String {
            return when(status) {
                UNKNOWN -> "UNKNOWN"
                NOT_REQUIRED -> "NOT_REQUIRED"
                REQUIRED -> "REQUIRED"
                OBTAINED -> "OBTAINED"
                else -> "NOT_AVAILABLE"
            }
        }
    }

}
