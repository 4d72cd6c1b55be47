/*
 * Draws a white filled bar, dividerHeight pixels tall, under each visible RecyclerView child,
 * spanning the list's width inside its left and right padding.
 */
package app.navigation

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import androidx.recyclerview.widget.RecyclerView

internal class DividerDecoration(private val dividerHeight: Float) : RecyclerView.ItemDecoration() {

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val dividerLeft = parent.paddingLeft
        val dividerRight = parent.width - parent.paddingRight
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            // The bar starts just past the child's bottom margin; no item offsets are added here,
            // so it shows only where margins or gaps leave room.
            val dividerTop = child.bottom + params.bottomMargin
            val dividerBottom = dividerTop + dividerHeight
            c.drawRect(
                Rect(
                    dividerLeft,
                    dividerTop,
                    dividerRight,
                    dividerBottom.toInt()
                ), Paint().apply {
                    color = Color.WHITE
                    style = Paint.Style.FILL_AND_STROKE
                }
            )
        }
    }
}
