package com.galnotra.sdk.base.ui.view

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.ui.R
import com.galnotra.sdk.common.util.LLog

/**
 * An [AppCompatEditText] that shows a dropdown of e-mail address suggestions once an
 * `@` has been typed after a non-empty local part.
 *
 * Suggestions come from the configured e-mail suffix list: every suffix that starts,
 * case-insensitively, with the text after the `@` is offered as `local@suffix`,
 * except one equal to the current text. With no suffix list configured nothing is
 * shown. Picking a suggestion replaces the whole field and hides the keyboard.
 *
 * The dropdown uses the `lilith_sdk_email_suffix_picker_dropdown`/`_item` layouts
 * and matches the width of [popupAnchor]. Its list is capped at [PORTRAIT_MAX_ROWS]
 * rows in portrait and [LANDSCAPE_MAX_ROWS] rows in landscape; in landscape it is
 * shown above the anchor when at least one row fits there, otherwise below it. It
 * is dismissed when the field loses focus, is detached or the orientation changes.
 */
internal class EmailPopupTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * The view to anchor the popup to, published by the owning layout. `null` means
     * "use the parent" when that is a [View]; when neither is available the
     * dropdown falls back to this view.
     */
    var popupAnchor: View? = null
        get() {
            return when(field) {
                null -> parent as? View
                else -> field
            }
        }

    private var popupWindow: PopupWindow? = null
    private var adapter: SimpleRecyclerListAdapter<String>? = null

    // Whether the popup is currently being shown above the field (landscape, when
    // a row fits above it) rather than below it.
    private var popupUpward: Boolean = false

    // Set while a suggestion is being applied (see [applySuggestion]) so the text
    // change it triggers does not immediately re-open the dropdown.
    private var applyingSuggestion: Boolean = false

    init {
        // Keep the keyboard from switching to its full-screen extract UI, which
        // would cover the dropdown.
        imeOptions = imeOptions or EditorInfo.IME_FLAG_NO_EXTRACT_UI
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // setText in applySuggestion fires this listener synchronously. Without the flag,
                // the chosen address would be run through buildSuggestions again and could re-open
                // the dropdown right after a pick.
                if (applyingSuggestion) return
                val typed = s?.toString().orEmpty()
                val suggestions = buildSuggestions(typed)
                if (suggestions.isEmpty()) {
                    dismissPopup()
                } else {
                    showPopup(suggestions)
                }
            }
        })
    }

    /**
     * Whether the window is currently wider than it is tall — i.e. landscape. Used
     * both to size the dropdown and to dismiss it once the orientation changes.
     */
    internal val isLandscape: Boolean
        get() {
            val size = windowSize()
            return size.x > size.y
        }

    internal val isPopupShowing: Boolean
        get() = popupWindow?.isShowing == true

    /**
     * The window size in px: the root view's size once it is laid out, else the
     * window bounds reported by the [WindowManager].
     */
    private fun windowSize(): Point {
        rootView?.let { root ->
            if (root.width > 0 && root.height > 0) return Point(root.width, root.height)
        }
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val bounds = wm.currentWindowMetrics.bounds
            return Point(bounds.width(), bounds.height())
        }
        val point = Point()
        @Suppress("DEPRECATION")
        wm.defaultDisplay.getRealSize(point)
        return point
    }

    private val popupGap: Int
        get() = resources.getDimensionPixelSize(R.dimen.lilith_sdk_email_suffix_picker_gap)

    /**
     * Resolve the suggestions for the current [input], or an empty list when none
     * are due (no suffix list configured, no `@` typed, focus elsewhere or an empty
     * local part).
     *
     * The text after the first `@` is matched case-insensitively as a prefix of each
     * configured suffix, in list order; each match is offered with the local part
     * kept. A suggestion equal to [input] is left out.
     */
    private fun buildSuggestions(input: String): List<String> {
        val domains = SDKConfig.configParams.emailSuffixList
        if (domains.isNullOrEmpty()) return emptyList()
        // Text set while the field is unfocused never opens the dropdown.
        if ('@' !in input || !isFocused) return emptyList()
        val localPart = input.substringBefore('@')
        if (localPart.isEmpty()) return emptyList()
        return domains
            .filter { domain -> domain.startsWith(input.substringAfter('@'), ignoreCase = true) }
            .map { "$localPart@$it" }
            .filter { it != input }
    }

    private fun showPopup(suggestions: List<String>) {
        // While showing, only the rows are swapped. The side, width and height cap chosen on first
        // show are kept until the popup is dismissed.
        if (isPopupShowing) {
            adapter?.submitList(suggestions)
            return
        }
        val anchor = popupAnchor ?: this
        val context = context
        val dropdown = LayoutInflater.from(context)
            .inflate(R.layout.lilith_sdk_email_suffix_picker_dropdown, null)
        val list = dropdown.findViewById<RecyclerView>(R.id.rv_selected_email_suffix)
        // Below the anchor in portrait; in landscape above it when at least one row
        // fits there. The list height is capped to the space of the chosen side.
        val rowHeight = measureRowHeight(anchor.width)
        val listPadding = list.paddingTop + list.paddingBottom
        val maxListHeight = listMaxHeight(rowHeight, listPadding)
        // In portrait the dropdown always goes below the anchor.
        val upwardHeight = if (isLandscape) upwardMaxHeight(anchor, maxListHeight, rowHeight, listPadding) else 0
        popupUpward = upwardHeight > 0
        (list.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            matchConstraintMaxHeight = when {
                popupUpward -> upwardHeight
                else -> maxListHeight
            }
        }
        val adapter = SimpleRecyclerListAdapter(
            contentLayout = R.layout.lilith_sdk_email_suffix_picker_item,
            items = suggestions,
            onBind = { holder, item ->
                holder.itemView.doOnClick {
                    applySuggestion(item)
                }
                holder.itemView.findViewById<TextView>(R.id.suffix).text = item
            },
            diff = SuggestionDiffCallback,
        )
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // Disable item animations so list updates apply immediately.
        list.itemAnimator = null
        this.adapter = adapter

        // Not focusable, so the field keeps focus and the soft keyboard stays up.
        val popup = PopupWindow(dropdown, anchor.width, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popup.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        popup.isOutsideTouchable = false
        // The popup is used while the soft keyboard is showing.
        popup.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        // Assigned before the popup is shown, so isPopupShowing and dismissPopup already see it
        // while showUpward places it.
        popupWindow = popup
        // When shown upward, the popup is placed by pixel position and needs
        // re-placing on every draw pass.
        val refreshUpward = if (popupUpward) showUpward(popup, dropdown, anchor, upwardHeight) else null
        // Dismiss once the orientation flips; the popup was sized for the old one.
        val landscapeOnAttach = isLandscape
        val onRelayout = ViewTreeObserver.OnGlobalLayoutListener {
            if (isLandscape != landscapeOnAttach) {
                dismissPopup()
            }
        }
        val preDraw = ViewTreeObserver.OnPreDrawListener {
            refreshUpward?.invoke()
            true
        }

        val vto = anchor.viewTreeObserver
        vto.addOnGlobalLayoutListener(onRelayout)
        if (refreshUpward != null) {
            vto.addOnPreDrawListener(preDraw)
        }
        // This listener is the only place popupWindow and adapter are cleared, so the next text
        // change builds a fresh popup. The observer is fetched again rather than reusing vto, and
        // touched only while alive, because a dead ViewTreeObserver throws on removal.
        popup.setOnDismissListener {
            anchor.viewTreeObserver.run {
                if (isAlive) {
                    removeOnGlobalLayoutListener(onRelayout)
                    removeOnPreDrawListener(preDraw)
                }
            }
            popupWindow = null
            this.adapter = null
        }
        // Upward placement already showed the popup by pixel position; the
        // downward form is anchored below the anchor.
        if (!popupUpward) {
            // popupGap is added as a y offset, leaving the same gap below the anchor as is kept
            // above it when shown upward.
            popup.showAsDropDown(anchor, 0, popupGap)
        }
    }

    /**
     * Shows [popupWindow] just above [anchor], sized to its content up to
     * [maxUpwardHeight], and re-places it whenever the content's height changes.
     * @return a callback that re-places the showing popup at its current height
     */
    private fun showUpward(
        popupWindow: PopupWindow,
        dropDownContent: View,
        anchor: View,
        maxUpwardHeight: Int
    ): () -> Unit {
        val gap = popupGap
        val location = IntArray(2)
        // -1 never equals a measured height, so the first comparison always re-places the popup.
        var currentHeight = -1
        // Let the popup be positioned freely in window coordinates above the anchor.
        popupWindow.isClippingEnabled = false

        // Re-place the popup when the content's measured height changes, e.g. when
        // the filtered list grows or shrinks.
        val onLayoutChangeListener =
            View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                val newHeight = showUpwardDesiredHeight(dropDownContent, anchor, maxUpwardHeight)
                // Skipping the resize when the height is unchanged keeps it from
                // re-firing this very listener through its own measure/layout.
                if (newHeight != currentHeight && popupWindow.isShowing) {
                    currentHeight = showUpwardPlace(anchor, location, gap, popupWindow, newHeight)
                }
            }
        dropDownContent.addOnLayoutChangeListener(onLayoutChangeListener)

        // Measured before the first show so the popup opens at its content height instead of a
        // default.
        val preHeight = showUpwardDesiredHeight(dropDownContent, anchor, maxUpwardHeight)

        currentHeight = showUpwardPlace(anchor, location, gap, popupWindow, preHeight)
        return {
            if (popupWindow.isShowing) {
                // Runs before every draw at the last placed height, so the popup follows the
                // anchor when it moves, e.g. when the keyboard resizes the window.
                currentHeight = showUpwardPlace(anchor, location, gap, popupWindow, currentHeight)
            }
        }
    }

    private fun showUpwardDesiredHeight(
        popupView: View,
        anchor: View,
        maxUpwardHeight: Int
    ): Int {
        // Width is forced to the anchor's and height may not exceed the upward cap, matching the
        // popup's own width.
        popupView.measure(
            View.MeasureSpec.makeMeasureSpec(anchor.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(maxUpwardHeight, View.MeasureSpec.AT_MOST)
        )
        val newHeight = popupView.measuredHeight
        return newHeight
    }

    private fun showUpwardPlace(
        anchor: View,
        location: IntArray,
        gap: Int,
        popupWindow: PopupWindow,
        currentHeight: Int
    ): Int {
        anchor.getLocationInWindow(location)
        // Always sit `gap` above the anchor's CURRENT top, so a position-only
        // change moves the popup with it instead of leaving it at a stale height.
        val gappedY = location[1] - gap
        // Example: anchor top 600 px in the window, gap 8, height 200 gives popupY = 600 - 8 - 200
        // = 392.
        val popupY = gappedY - currentHeight
        val width = anchor.width
        if (popupWindow.isShowing) {
            popupWindow.update(location[0], popupY, width, currentHeight)
        } else {
            // A popup that is not yet showing takes its height from this field; update is only
            // used once it is showing.
            popupWindow.height = currentHeight
            popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, location[0], popupY)
        }
        return currentHeight
    }

    /**
     * The list's maximum height: [LANDSCAPE_MAX_ROWS] rows in landscape or
     * [PORTRAIT_MAX_ROWS] rows in portrait, plus the list's vertical padding.
     * [rowHeight] is the natural height of one row (see [measureRowHeight]).
     */
    private fun listMaxHeight(rowHeight: Int, listPadding: Int): Int =
        listHeightForRows(
            rows = when (isLandscape) {
                // a partial row hints that the list scrolls
                true -> LANDSCAPE_MAX_ROWS
                false -> PORTRAIT_MAX_ROWS
            },
            rowHeight = rowHeight,
            verticalPadding = listPadding
        )

    /**
     * The list height that fits between the top of the visible display frame and
     * [anchor] (less the popup gap), capped at [listMax]. Zero when not even one
     * row fits there; the dropdown is then shown below the field.
     */
    private fun upwardMaxHeight(anchor: View, listMax: Int, rowHeight: Int, listPadding: Int): Int {
        val anchorTop = IntArray(2)
        anchor.getLocationOnScreen(anchorTop)
        val frame = Rect()
        anchor.getWindowVisibleDisplayFrame(frame)
        // Both values are screen coordinates. Example: anchor top 500, frame top 24, gap 8 gives
        // 468 px of space above.
        return upwardListHeight(anchorTop[1] - frame.top - popupGap, listMax, rowHeight, listPadding)
    }

    /**
     * The natural on-screen height of a single dropdown item, measured the same
     * way the RecyclerView sizes its (wrap-height) rows.
     */
    private fun measureRowHeight(width: Int): Int {
        val row = LayoutInflater.from(context).inflate(R.layout.lilith_sdk_email_suffix_picker_item, null)
        // Short one-line sample text, so the measurement is of a single-line row.
        row.findViewById<TextView>(R.id.suffix).text = "a@b"
        row.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
        )
        return row.measuredHeight
    }

    private fun applySuggestion(item: String) {
        // Dismissed before the text changes, so the popup and adapter are already gone when the
        // listener runs.
        dismissPopup()
        applyingSuggestion = true
        try {
            setText(item)
            // Moves the caret to the end of the applied address.
            setSelection(item.length)
        } finally {
            applyingSuggestion = false
        }
        hideKeyboard()
    }

    private fun hideKeyboard() {
        try {
            (context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
                ?.hideSoftInputFromWindow(windowToken, 0)
        } catch (e: Exception) {
            LLog.w("EmailPopupTextView", "hideKeyboard error: $e")
        }
    }

    private fun dismissPopup() {
        popupWindow?.dismiss()
    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        if (!focused) {
            dismissPopup()
        }
    }

    override fun onDetachedFromWindow() {
        // Dismissed before super while the view and its anchor are still attached.
        dismissPopup()
        super.onDetachedFromWindow()
    }

    private object SuggestionDiffCallback : DiffUtil.ItemCallback<String>() {
        /**
         * Rows are keyed by their domain part, so editing the local part rebinds rows in place
         * instead of removing and inserting them.
         */
        override fun areItemsTheSame(oldItem: String, newItem: String): Boolean =
            oldItem.substringAfter('@') == newItem.substringAfter('@')

        override fun areContentsTheSame(oldItem: String, newItem: String): Boolean =
            oldItem == newItem
    }

    companion object {
        internal const val PORTRAIT_MAX_ROWS = 3.5f

        /**
         * The visible-row count cap in landscape — one and a half rows, so part of
         * the next item shows and hints that the list scrolls.
         */
        internal const val LANDSCAPE_MAX_ROWS = 1.5f

        /** The height [rows] dropdown rows plus the list's vertical padding take. */
        internal fun listHeightForRows(rows: Float, rowHeight: Int, verticalPadding: Int): Int =
            (rowHeight * rows).toInt() + verticalPadding

        /**
         * The list height that fits the free space above the anchor, capped at
         * [listMax] — or zero when even a single [rowHeight] row plus the
         * [verticalPadding] does not fit.
         */
        internal fun upwardListHeight(spaceAbove: Int, listMax: Int, rowHeight: Int, verticalPadding: Int): Int {
            val height = minOf(spaceAbove, listMax)
            val rows = height - verticalPadding
            // Example: rowHeight 48, padding 16, listMax 88. With spaceAbove 100 the height is 88
            // and 72 ≥ 48, so 88 is returned. With spaceAbove 60, 44 < 48, so 0 is returned.
            if (rows < rowHeight) return 0
            return height
        }
    }
}
