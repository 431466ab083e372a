/*
 * Holds fixed colors as two matching sets, dark and light, each with the same eight roles from
 * background through on-accent.
 */
package io.github.quatetix.weather

import androidx.compose.ui.graphics.Color

// Color palette for the dark and light themes.
object AuroraTokens {
    val darkBackground = Color(0xFF0B1424L)
    val darkSurface = Color(0xFF111E32L)
    val darkElevated = Color(0xFF18263BL)
    val darkAccent = Color(0xFF3488F6L)
    val darkText = Color(0xFFF2F6FCL)
    val darkSecondary = Color(0xFF9CAEC5L)
    val darkBorder = Color(0xFF30435EL)
    /**
     * Same value as darkBackground, so content on the accent matches the page background.
     */
    val darkOnAccent = Color(0xFF0B1424L)
    /**
     * Same value as darkText; the themes swap background and text.
     */
    val lightBackground = Color(0xFFF2F6FCL)
    val lightSurface = Color(0xFFFFFFFFL)
    val lightElevated = Color(0xFFE5ECF6L)
    val lightAccent = Color(0xFF155CB3L)
    val lightText = Color(0xFF152238L)
    val lightSecondary = Color(0xFF495D77L)
    val lightBorder = Color(0xFFBDCADDL)
    val lightOnAccent = Color(0xFFFFFFFFL)
}
