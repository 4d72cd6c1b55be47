/*
 * Callback contract for a drag on text: start, stop, and move and drag-to events each carrying a
 * Long position.
 */
package app.text.render

interface TextDragListener {
    fun onDragStart()
    fun onDragStop()
    fun onDragMove(position: Long)
    fun onDragTo(position: Long)
}
