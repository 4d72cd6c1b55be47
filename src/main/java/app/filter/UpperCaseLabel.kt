/*
 * Draws the label uppercased, independent of the device locale, at 13sp within a row scope.
 */
package app.filter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.UpperCaseLabel(label: String) {
    Text(text = label.uppercase(), fontSize = 13.sp)
}
