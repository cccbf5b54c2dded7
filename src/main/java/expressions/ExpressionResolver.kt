package expressions

/**
 * Gives the values of the variables that [Expression]s read.
 */
fun interface ExpressionResolver {
    /** The value of the variable [name], or null when there is none. */
    fun getVariable(name: String): Any?

    companion object {
        /** Resolves no variable. */
        @JvmField
        val EMPTY = ExpressionResolver { null }
    }
}
