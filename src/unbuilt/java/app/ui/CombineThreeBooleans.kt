/*
 * True only when menuVisible and x are true and ui is false, e.g. (true, true, false).
 */
package app.ui

class CombineThreeBooleans : suspend (Boolean, Boolean, Boolean) -> Boolean {
    override suspend fun invoke(
        menuVisible: Boolean,
        x: Boolean,
        ui: Boolean
    ): Boolean = menuVisible &&
            x &&
            !ui
}
