/*
 * A modifier element that carries optional preview and regular key-event callbacks.
 */
package input

import androidx.compose.ui.Modifier
import s1.p_2

class KeyInputNode(
    val onPreviewKeyEvent: ((NativeKeyEvent) -> Boolean)?,
    val onKeyEvent: ((NativeKeyEvent) -> Boolean)? = null
) : Modifier.Element {

    /**
     * This must be assigned before it is first read, or lateinit access throws.
     */
    lateinit var owner: p_2

}
