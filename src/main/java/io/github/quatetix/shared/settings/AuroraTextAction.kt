package io.github.quatetix.shared.settings

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * A text button: the settings and list items use it for actions that read as links.
 */
@Composable
fun AuroraTextAction(onClick: () -> Unit, content: @Composable RowScope.() -> Unit) {
    TextButton(onClick = onClick, content = content)
}
