/*
 * Mutable per-text state keyed by a fixed selectableId, holding the optional layout input and
 * result, a no-op onTextLayout callback by default, and position and selection background color
 * initialized from f1.d_2.c and g1.q_2.h.
 */
package app.text.render

import y1.t_2

class TextLayoutState(
    layoutInput: TextLayoutInput?, selectableId: Long
) {
    val selectableId: Long
    var layoutInput: TextLayoutInput?
    var selectable: n0.c_2? = null
    var textLayoutResult: t_2? = null
    var onTextLayout: (t_2) -> Unit = {}
    var position: Long
    var layoutCoordinates: r1.h_2? = null
    var selectionBackgroundColor: Long

    init {
        this.layoutInput = layoutInput
        this.position = f1.d_2.c
        this.selectableId = selectableId
        this.selectionBackgroundColor = g1.q_2.h
    }
}
