package expressions

/**
 * A value of a div model that may depend on variables, computed with a resolver.
 */
fun interface Expression<T> {
    /**
     * Runs on every call, and nothing here caches the result.
     */
    fun evaluate(resolver: ExpressionResolver): T
}
