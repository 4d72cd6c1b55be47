/*
 * ClickableSpan that runs the given lambda on click and ignores the clicked view.
 */
package app.ui

import android.text.style.ClickableSpan
import android.view.View

class LinkSpan(private val onClickAction: () -> Unit) : ClickableSpan() {
    override fun onClick(widget: View) = onClickAction()
}
