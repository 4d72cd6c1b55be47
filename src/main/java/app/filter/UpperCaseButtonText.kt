/*
 * Shows a label uppercased at 13sp inside a row scope, such as a button's content.
 */
package app.filter

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
fun RowScope.UpperCaseButtonText(
    label: String
) {
    Text(
        text = label.uppercase(),
        fontSize = 13.sp,
    )
}
