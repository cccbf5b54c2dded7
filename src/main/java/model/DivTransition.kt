package model

import expressions.Expression

/** An appearance transition: its type, the value it starts or ends at, its items (for SET). */
class DivTransition(
    val type: Expression<Type>,
    val duration: Expression<Long>,
    val interpolator: Expression<Interpolator>,
    val enterValue: Expression<Double>? = null,
    val exitValue: Expression<Double>? = null,
    val items: List<DivTransition>? = null
) {
    /**
     * Per the tests, enterValue and exitValue give the translate distance or the scale at start or
     * end.
     */
    enum class Type { FADE, TRANSLATE, SCALE, SET, NATIVE, NO_ANIMATION }

    enum class Interpolator { LINEAR, EASE, EASE_IN, EASE_OUT, EASE_IN_OUT }
}
