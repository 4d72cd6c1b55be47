/*
 * Adds the controller's current layout result to the given list and returns true, or returns false
 * and leaves the list untouched when no layout exists yet.
 */
package app.text.render

import y1.t_2

class TextLayoutCollector(
    private val controller: TextController
) : Function1<MutableList<t_2>, Boolean> {
    override fun invoke(list: MutableList<t_2>): Boolean {
        val layoutResult = controller.state.textLayoutResult
        return if (layoutResult != null) {
            list.add(layoutResult)
            true
        } else false
    }
}
