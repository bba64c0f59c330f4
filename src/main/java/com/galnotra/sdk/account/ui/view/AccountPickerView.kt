/*
 * Shows the chosen auto-login user in a selector row; clicking the row opens a PopupWindow that
 * lists every user to pick from. The row is inflated lazily the first time view is read. The popup
 * is created on the first click and cached in popupWindow until refreshResponsive discards it.
 * Picking an item updates _selectedUser and rebinds the row's icon and name. Key and joystick
 * input inside the popup goes through two trackers shared by all items, and both are cleared
 * whenever the popup is dismissed.
 */
package com.galnotra.sdk.account.ui.view

import android.content.Context
import android.content.res.Configuration
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galnotra.sdk.base.model.AutoLoginUser
import com.galnotra.sdk.base.ui.DirectionalInputTracker
import com.galnotra.sdk.base.ui.FocusNavHelper
import com.galnotra.sdk.base.ui.KeyPressTracker
import com.galnotra.sdk.base.ui.ResponsiveResolver
import com.galnotra.sdk.base.ui.refreshBackground
import com.galnotra.sdk.base.ui.refreshMarginEnd
import com.galnotra.sdk.base.ui.refreshMarginHorizontal
import com.galnotra.sdk.base.ui.refreshMarginStart
import com.galnotra.sdk.base.ui.refreshPaddingVertical
import com.galnotra.sdk.base.ui.refreshSize
import com.galnotra.sdk.base.ui.refreshTextSize
import com.galnotra.sdk.base.ui.view.SimpleRecyclerListAdapter
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.biz.account_ui.R
import com.galnotra.sdk.common.util.DateFormatter

class AccountPickerView(
    val context: Context,
    val users: List<AutoLoginUser>
) {
    /**
     * Null until the first click, and reset to null on each responsive refresh so that the next
     * open rebuilds the popup.
     */
    private var popupWindow: PopupWindow? = null
    /**
     * Configuration captured at the last refresh; when set, the popup is inflated in a context
     * built from it rather than the anchor's own context.
     */
    private var latestConfig: Configuration? = null
    /**
     * Defaults to the first user, or null for an empty list, in which case binding the row does
     * nothing.
     */
    private var _selectedUser = users.firstOrNull()
    /**
     * Holds key-down records for the popup; a back or confirm release acts only when
     * releaseMatches accepts it against these records.
     */
    private val popupKeyPresses = KeyPressTracker()
    private val popupDirectionalInputs = DirectionalInputTracker()

    val selectedUser
        get() = _selectedUser

    /**
     * Built on first access; because refreshResponsive reads view, a refresh before any display
     * also inflates the row.
     */
    val view: View by lazy { buildView() }

    fun dismissPopupWindow() = popupWindow?.dismiss()

    /**
     * The old popup is dismissed and forgotten first, so a popup styled for the previous
     * configuration is never shown again.
     */
    fun refreshResponsive(resolver: ResponsiveResolver) {
        latestConfig = resolver.resources.configuration
        popupWindow?.dismiss()
        popupWindow = null

        // Nullable lookups let the refresh skip any id that the inflated layout lacks.
        view.apply {
            findViewById<RelativeLayout?>(R.id.rl_select_auto_users)?.apply {
                refreshBackground(R.drawable.lilith_sdk_login_input_bg, resolver)
                refreshPaddingVertical(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
            }
            findViewById<ImageView?>(R.id.iv_selected_icon)?.apply {
                refreshSize(R.dimen.lilith_sdk_profile_mobile_icon_size_md, resolver)
                refreshMarginStart(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
            }
            findViewById<TextView?>(R.id.tv_selected_name)?.apply {
                refreshTextSize(R.dimen.lilith_sdk_profile_mobile_font_size_md, resolver)
                refreshMarginHorizontal(R.dimen.lilith_sdk_profile_mobile_space_xs, resolver)
            }
            findViewById<ImageView?>(R.id.iv_selected_arrow)?.apply {
                refreshSize(R.dimen.lilith_sdk_profile_mobile_icon_size_xs, resolver)
                refreshMarginEnd(R.dimen.lilith_sdk_profile_mobile_space_sm, resolver)
            }
        }
    }

    private fun buildView(): View {
        val rootView = View.inflate(context, R.layout.lilith_sdk_account_picker, null)
        val selectLayout = rootView.findViewById<RelativeLayout>(R.id.rl_select_auto_users)
        val tvSelectedName = rootView.findViewById<TextView>(R.id.tv_selected_name)
        val ivSelectedIcon = rootView.findViewById<ImageView>(R.id.iv_selected_icon)
        val ivSelectedArrow = rootView.findViewById<ImageView>(R.id.iv_selected_arrow)
        // Binds the initial selection; a null user leaves the row as inflated.
        selectedUser.bindView(ivSelectedIcon, tvSelectedName)

        selectLayout.doOnClick {
            toggleDropdown(users, selectLayout, tvSelectedName, ivSelectedIcon, ivSelectedArrow)
        }

        return rootView
    }

    private fun toggleDropdown(
        autoLoginUsers: List<AutoLoginUser>,
        selectedView: View,
        selectedName: TextView,
        selectedIcon: ImageView,
        selectedArrow: ImageView
    ) {
        try {
            // Reuses the cached popup or builds and stores a new one; its callback stores the
            // chosen user and rebinds the row.
            val popupWindow = popupWindow ?: createPopupWindow(
                anchorView = selectedView,
                arrowView = selectedArrow,
                users = autoLoginUsers,
                selectedUser = _selectedUser
            ) { user ->
                _selectedUser = user
                user.bind(selectedIcon, selectedName)
            }.also { this.popupWindow = it }

            // A second click closes an open popup; the dismiss listener then clears the row's
            // selected state and restores the arrow.
            if (popupWindow.isShowing) {
                popupWindow.dismiss()
            } else {
                // Drops key-down records left from earlier sessions before the popup takes focus.
                popupKeyPresses.clear()
                popupWindow.showAsDropDown(selectedView)
                selectedView.isSelected = true
                selectedArrow.setImageResource(R.drawable.lilith_sdk_dropdown_fold)
                // Posted so the request runs after the content is attached; it focuses the first
                // list row, or the list itself when it has no children yet.
                popupWindow.contentView?.post {
                    popupWindow.contentView
                        ?.findViewById<RecyclerView?>(R.id.rv_selected_auto_users)
                        ?.let { it.getChildAt(0) ?: it }
                        ?.requestFocus()
                }
            }
        } catch (e: Exception) {
            // Failures while building or showing the popup are printed and not rethrown.
            e.printStackTrace()
        }
    }

    private fun createPopupWindow(
        anchorView: View,
        arrowView: ImageView,
        users: List<AutoLoginUser>,
        selectedUser: AutoLoginUser?,
        onUserSelected: (AutoLoginUser) -> Unit
    ): PopupWindow {
        // With a recorded configuration, the popup gets a configuration context carrying the
        // anchor's theme, so its resources follow the latest configuration; otherwise the anchor's
        // context is used unchanged.
        val popupContext = latestConfig?.let { configuration ->
            anchorView.context.createConfigurationContext(configuration).apply {
                theme.setTo(anchorView.context.theme)
            }
        } ?: anchorView.context
        val popupWindow = PopupWindow(popupContext)
        val contentView = View.inflate(popupContext, R.layout.lilith_sdk_account_picker_dropdown, null)

        // Clips the children to the content view's outline.
        contentView.clipToOutline = true
        val recyclerView = contentView.findViewById<RecyclerView>(R.id.rv_selected_auto_users)
        val layoutManager = LinearLayoutManager(popupContext, RecyclerView.VERTICAL, false)

        val adapter = SimpleRecyclerListAdapter(
            resId = R.layout.lilith_sdk_account_picker_item,
            list = users,
            bind = { viewHolder, item ->
                viewHolder.itemView.isSelected = item.appUid == getSelectedItemId()
                viewHolder.itemView.doOnClick {
                    // Marks the item selected in the adapter, then closes the popup and reports
                    // the choice, so the row is rebound after dismissal.
                    this@SimpleRecyclerListAdapter.setSelectedItemId(item.appUid)
                    popupWindow.dismiss()
                    onUserSelected(item)
                }
                viewHolder.itemView.setOnKeyListener { keyView, keyCode, event ->
                    when {
                        // Back keys are consumed on both down and up; the popup closes only on an
                        // up that releaseMatches pairs with a recorded down.
                        FocusNavHelper.isBackKey(keyCode) -> {
                            if (event.action == KeyEvent.ACTION_DOWN) {
                                popupKeyPresses.recordDown(keyCode, event, null)
                            } else if (popupKeyPresses.releaseMatches(keyCode, event, null)) {
                                popupWindow.dismiss()
                            }
                            true
                        }

                        // Confirm keys record the focused item on down and click it on a matching
                        // up, reusing the doOnClick path above.
                        FocusNavHelper.isConfirmKey(keyCode) -> {
                            if (event.action == KeyEvent.ACTION_DOWN) {
                                popupKeyPresses.recordDown(keyCode, event, keyView)
                            } else if (popupKeyPresses.releaseMatches(keyCode, event, keyView)) {
                                keyView.performClick()
                            }
                            true
                        }

                        else -> false
                    }
                }
                viewHolder.itemView.setOnGenericMotionListener { _, event ->
                    FocusNavHelper.handleJoystickMotion(
                        event = event,
                        tracker = popupDirectionalInputs,
                        root = popupWindow.contentView
                    )
                }
                val ivIcon = viewHolder.itemView.findViewById<ImageView>(R.id.loginIcon)
                val tvTitle = viewHolder.itemView.findViewById<TextView>(R.id.loginTitle)
                val tvDesc = viewHolder.itemView.findViewById<TextView>(R.id.loginDesc)
                val tvCreatedTime = viewHolder.itemView.findViewById<TextView>(R.id.loginTime)
                item.bindView(ivIcon, tvTitle, tvDesc)
                tvCreatedTime.text = DateFormatter.formatRelative(item.lastLoginTime * 1000L)
            }
        )

        // -1 is passed when there is no selected user; otherwise the current user's appUid marks
        // its row.
        adapter.setSelectedItemId(selectedUser?.appUid ?: -1L)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter

        popupWindow.apply {
            this.contentView = contentView
            // Matches the anchor's width at creation time; because the popup is cached, later
            // width changes apply only after a refresh rebuilds it.
            width = anchorView.width
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            setBackgroundDrawable(null)
            elevation = 4f
            isOutsideTouchable = false
            // Focusable so the list items can take focus and receive the key events handled above.
            isFocusable = true
            // Runs for every close path (item click, back key, second click on the row, refresh)
            // and resets the trackers, the row's selected state and the arrow icon.
            setOnDismissListener {
                popupKeyPresses.clear()
                popupDirectionalInputs.clear()
                anchorView.isSelected = false
                arrowView.setImageResource(R.drawable.lilith_sdk_dropdown_expand)
            }
        }

        return popupWindow
    }

    /**
     * Private shortcut to the file-level bindView without an id view.
     */
    private fun AutoLoginUser.bind(
        iconView: ImageView,
        nameView: TextView
    ) {
        bindView(iconView, nameView)
    }
}
