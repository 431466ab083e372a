/*
 * Wraps composable content in MaterialTheme, using a light or dark color scheme picked by the
 * system dark-mode setting. Both schemes are built from AuroraTokens colors. Each branch maps the
 * same color roles to its own token set. Secondary roles reuse the accent colors, so primary and
 * secondary look alike. Surface containers step from background through surface to elevated. Any
 * role not passed keeps the Material default of darkColorScheme or lightColorScheme.
 */
package io.github.quatetix.weather

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun AuroraTheme(content:@Composable () -> Unit){
    // Only the system setting decides light or dark here; no in-app preference is read.
    val dark = isSystemInDarkTheme()
    val scheme = if(dark) darkColorScheme(
        primary = AuroraTokens.darkAccent,
        onPrimary = AuroraTokens.darkOnAccent,
        secondary = AuroraTokens.darkAccent,
        onSecondary = AuroraTokens.darkOnAccent,
        secondaryContainer = AuroraTokens.darkElevated,
        onSecondaryContainer = AuroraTokens.darkText,
        error = Color(0xFFF07178),
        background = AuroraTokens.darkBackground,
        onBackground = AuroraTokens.darkText,
        surface = AuroraTokens.darkSurface,
        onSurface = AuroraTokens.darkText,
        surfaceVariant = AuroraTokens.darkElevated,
        onSurfaceVariant = AuroraTokens.darkSecondary,
        outline = AuroraTokens.darkBorder,
        surfaceDim = AuroraTokens.darkBackground,
        surfaceBright = AuroraTokens.darkElevated,
        surfaceContainerLowest = AuroraTokens.darkBackground,
        surfaceContainerLow = AuroraTokens.darkSurface,
        surfaceContainer = AuroraTokens.darkSurface,
        surfaceContainerHigh = AuroraTokens.darkElevated,
        surfaceContainerHighest = AuroraTokens.darkElevated
    )
    else lightColorScheme(
        primary = AuroraTokens.lightAccent,
        onPrimary = AuroraTokens.lightOnAccent,
        secondary = AuroraTokens.lightAccent,
        onSecondary = AuroraTokens.lightOnAccent,
        secondaryContainer = AuroraTokens.lightElevated,
        onSecondaryContainer = AuroraTokens.lightText,
        error = Color(0xFFB13242),
        background = AuroraTokens.lightBackground,
        onBackground = AuroraTokens.lightText,
        surface = AuroraTokens.lightSurface,
        onSurface = AuroraTokens.lightText,
        surfaceVariant = AuroraTokens.lightElevated,
        onSurfaceVariant = AuroraTokens.lightSecondary,
        outline = AuroraTokens.lightBorder,
        surfaceDim = AuroraTokens.lightBackground,
        surfaceBright = AuroraTokens.lightSurface,
        surfaceContainerLowest = AuroraTokens.lightBackground,
        surfaceContainerLow = AuroraTokens.lightSurface,
        surfaceContainer = AuroraTokens.lightSurface,
        surfaceContainerHigh = AuroraTokens.lightElevated,
        surfaceContainerHighest = AuroraTokens.lightElevated
    )
    // The content and everything nested in it read these colors through MaterialTheme.colorScheme.
    MaterialTheme(colorScheme = scheme, content = content)
}
