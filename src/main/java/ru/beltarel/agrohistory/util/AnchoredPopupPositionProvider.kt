/*
 * Computes where a popup sits beside its anchor rectangle inside the window, given the popup's
 * measured size. The dp offset is turned into pixels, then fit tests for the three horizontal
 * alignments and for the space above the anchor pick an x and a y. The chosen alignment and the
 * above-or-below preference go to the callback on every calculation, before the offset is
 * returned.
 */
package ru.beltarel.agrohistory.util

import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.PopupPositionProvider

/**
 * [PopupPositionProvider] that places the popup next to its anchor, picking a horizontal alignment and a vertical
 * position where the popup fits, and reports the chosen alignment through [onPopupPositionFound].
 */
data class AnchoredPopupPositionProvider(
    val contentOffset: DpOffset,
    val density: Density,
    val onPopupPositionFound: ((horizontalAlignment: Alignment.Horizontal, onTop: Boolean) -> Unit),
) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize
    ): IntOffset {
        // Rounds the dp offset to whole pixels with the supplied density, so all later arithmetic
        // is in integer pixels.
        val contentOffsetX = density.run { contentOffset.x.roundToPx() }
        val contentOffsetY = density.run { contentOffset.y.roundToPx() }

        // Example: with window width 1080, anchor left 900 and width 100, popup width 300 and zero
        // x offset, leftFit is 1200 < 1080 (false), rightFit is 600 > 0 (true) and centerFit is
        // 1100 < 1080 (false), so End is chosen with x = 1000 - 300 = 700.
        val leftFit = anchorBounds.left + contentOffsetX + popupContentSize.width < windowSize.width
        val rightFit = anchorBounds.left - contentOffsetX - popupContentSize.width > 0
        val centerFit = anchorBounds.left + anchorBounds.width / 2 + popupContentSize.width / 2 < windowSize.width &&
                anchorBounds.left + anchorBounds.width / 2 - popupContentSize.width / 2 > 0

        val leftOffset = anchorBounds.left - contentOffsetX
        val centerOffset = anchorBounds.left + anchorBounds.width / 2 - popupContentSize.width / 2 + contentOffsetX
        val rightOffset = anchorBounds.right + contentOffsetX - popupContentSize.width

        val bottomFit = anchorBounds.bottom + popupContentSize.height < windowSize.height
        val topFit = anchorBounds.top - popupContentSize.height > 0

        // The popup prefers the space above when it fits there, or when the anchor's top lies
        // below the window's height.
        val onTop = when {
            topFit -> true
            anchorBounds.top > windowSize.height -> true
            else -> false
        }

        val below = anchorBounds.bottom + contentOffsetY
        val above = anchorBounds.top - contentOffsetY - popupContentSize.height
        val center = anchorBounds.top - popupContentSize.height / 2
        val bottom = windowSize.height - popupContentSize.height
        // Tries the preferred side, then centering on the anchor's top edge, then pinning to the
        // window bottom, and keeps the first whose bottom edge stays inside the window. With
        // window height 1000, popup height 300, anchor 100 to 150 and y offset 8, topFit is false,
        // so y is below = 158.
        val y = listOf(
            if (onTop) above else below,
            center,
            bottom
        ).firstOrNull {
            it + popupContentSize.height <= windowSize.height
        } ?: above

        // Takes the first alignment (start, center, end) where the popup fits horizontally
        fun getHorizontalOffset(
            rightFit: Boolean,
            leftFit: Boolean,
            centerFit: Boolean,
            leftOffset: Int,
            rightOffset: Int,
            centerOffset: Int
        ): Pair<Alignment.Horizontal, Int> {
            // Candidates are checked in start, center, end order, and the first one that fits
            // wins.
            val alignments = listOf(Alignment.Start, Alignment.CenterHorizontally, Alignment.End)
            val offsets = listOf(leftOffset, centerOffset, rightOffset)
            val candidates = ArrayList<Pair<Alignment.Horizontal, Int>>()
            for (index in 0 until 3) {
                if (listOf(leftFit, centerFit, rightFit)[index]) {
                    candidates.add(alignments[index] to offsets[index])
                }
            }
            candidates.firstOrNull()?.let { return it }
            // This point is reached only when no flag is set, so both tests fail here and the
            // center pair is returned.
            val fallbackIndex = when {
                rightFit -> 0
                leftFit -> 2
                else -> 1
            }
            return alignments[fallbackIndex] to offsets[fallbackIndex]
        }

        val (horizontalAlignment, x) = getHorizontalOffset(
            rightFit, leftFit, centerFit, leftOffset, rightOffset, centerOffset
        )
        onPopupPositionFound(horizontalAlignment, onTop)
        return IntOffset(x, y)
    }
}
