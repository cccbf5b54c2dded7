package model

import expressions.Expression

/** A tooltip: where it stands next to its anchor and how it appears and goes. */
class DivTooltip(
    val position: Expression<Position>,
    val enterTransition: DivTransition? = null,
    val exitTransition: DivTransition? = null
) {
    /**
     * Position also sets where a translate comes from: BOTTOM from below, LEFT from the left.
     */
    enum class Position { LEFT, TOP_LEFT, TOP, TOP_RIGHT, RIGHT, BOTTOM_RIGHT, BOTTOM, BOTTOM_LEFT, CENTER }
}
