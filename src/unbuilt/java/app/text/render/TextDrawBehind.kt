/*
 * Draws the text lines of the controller's current layout result onto the canvas taken from the
 * draw scope. Nothing is drawn before a layout result exists, and a selection registered under
 * this text's selectableId throws. Line drawing sits between an m and a k call; when clipping
 * applies, an extra m comes before the clip and its matching k runs in finally.
 */
package app.text.render

class TextDrawBehind(
    private val controller: TextController
) : Function1<i1.f_2, Unit> {
    override fun invoke(drawScope: i1.f_2) {
        val state = controller.state
        // Without a layout result there is nothing to draw, so the call returns early.
        val layoutResult = state.textLayoutResult ?: return
        val selection = controller.selectionRegistrar?.f()?.get(state.selectableId)
        // Throws when a selection is registered for this text
        if (selection != null) {
            throw NullPointerException()
        }
        val drawBehindCanvas = drawScope.D().a()
        val paragraph = layoutResult.b
        // Clips to the layout size when the paragraphs exceed it
        val clipNeeded =
            (k2.g_2.c(layoutResult.c).toFloat() < paragraph.d || paragraph.c || k2.g_2.b(layoutResult.c).toFloat() < paragraph.e) &&
                h2.g_2.a(layoutResult.a.f, 1)
        if (clipNeeded) {
            val width = k2.g_2.c(layoutResult.c).toFloat()
            val height = k2.g_2.b(layoutResult.c).toFloat()
            // The bounds start at f1.d_2.c and span the width and height read from layoutResult.c.
            val bounds = f1.c_2.h(f1.d_2.c, f1.c_2.j(width, height))
            drawBehindCanvas.m()
            drawBehindCanvas.h(bounds, 1)
        }
        try {
            val input = layoutResult.b
            val style = layoutResult.a.b
            drawBehindCanvas.m()
            val lines = input.h
            for (i in lines.indices) {
                lines[i].a.g(drawBehindCanvas, style.a, style.n, style.m)
                drawBehindCanvas.c(0f, lines[i].a.a())
            }
            drawBehindCanvas.k()
        } finally {
            // Runs even when drawing throws, so the k matching the clip's m is always reached.
            if (clipNeeded) drawBehindCanvas.k()
        }
    }
}
