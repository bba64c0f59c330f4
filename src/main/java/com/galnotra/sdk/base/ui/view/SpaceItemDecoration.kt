/*
 * Sets each item's offsets by layout manager type: a grid derives the item's row and column from
 * its position and the span count, a linear list looks only at whether the item is first or last
 * and spaces along its orientation. Other layout managers get no offsets set here.
 */
package com.galnotra.sdk.base.ui.view

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * A [RecyclerView.ItemDecoration] that spaces items by [spaceHorizontal] and
 * [spaceVertical], split in half between neighbours, with no space on the outer
 * edges.
 */
class SpaceItemDecoration(
    private val spaceHorizontal: Int,
    private val spaceVertical: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Integer halving drops an odd pixel: a space of 5 gives 2 per side, so neighbours end up
        // 4 apart.
        val halfHorizontalSpace = spaceHorizontal / 2
        val halfVerticalSpace = spaceVertical / 2
        val layoutManager = parent.layoutManager
        val pos = parent.getChildLayoutPosition(view)
        if (layoutManager is GridLayoutManager) {
            // Total column counts
            val totalSpanCount = layoutManager.spanCount
            // Each position is taken as one span: with 3 spans, position 7 is row 2, column 1, so
            // it gets half spacing on both sides.
            val row = pos / totalSpanCount
            val column = pos % totalSpanCount

            if (column == 0) {
                // leftmost column
                outRect.left = 0
            } else {
                outRect.left = halfHorizontalSpace
            }
            if (column == totalSpanCount - 1) {
                // rightmost column
                outRect.right = 0
            } else {
                outRect.right = halfHorizontalSpace
            }

            if (row == 0) {
                // first row
                outRect.top = 0
            } else {
                outRect.top = halfVerticalSpace
            }

            // With 7 items and 3 spans, (7 - 1) / 3 = 2, so position 6, alone in row 2, gets no
            // bottom space.
            val lastRow = (layoutManager.itemCount - 1) / layoutManager.spanCount
            if (row == lastRow) {
                // last line
                outRect.bottom = 0
            } else {
                outRect.bottom = halfVerticalSpace
            }
        } else if (layoutManager is LinearLayoutManager) {
            // A list with a single item is both first and last, so it gets no space on either
            // side.
            val marginStart = pos == 0
            val marginEnd = pos == layoutManager.itemCount - 1
            if (layoutManager.orientation == LinearLayoutManager.HORIZONTAL) {
                if (marginStart) {
                    outRect.left = 0
                } else {
                    outRect.left = halfHorizontalSpace
                }
                if (marginEnd) {
                    outRect.right = 0
                } else {
                    outRect.right = halfHorizontalSpace
                }
            } else {
                if (marginStart) {
                    outRect.top = 0
                } else {
                    outRect.top = halfVerticalSpace
                }
                if (marginEnd) {
                    outRect.bottom = 0
                } else {
                    outRect.bottom = halfVerticalSpace
                }
            }
        }
    }
}
