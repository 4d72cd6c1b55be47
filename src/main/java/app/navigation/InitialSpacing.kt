/*
 * Holds a view's original padding or margins on all four sides.
 */
package app.navigation

data class InitialSpacing(
    val left: Int,
    val top: Int,
    val right: Int,
    val bottom: Int
) {
    override fun toString(): String = "Initial(left=$left, top=$top, right=$right, bottom=$bottom)"
}
