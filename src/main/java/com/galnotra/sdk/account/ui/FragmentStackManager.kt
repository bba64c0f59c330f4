/*
 * Shows one fragment at a time in a single container, picking the fragment class by a string key
 * and keeping a back stack. replace empties the stack and installs a new root marked "isHome",
 * while push stacks another fragment on top. onCreate must run before any navigation so the
 * lifecycle callbacks and back-stack listener are registered, and onDestroy removes them. push
 * saves the focused view in focusMemory, and the listener uses those records to refocus a view
 * when entries are popped. Each created fragment gets slide transitions, and its back, close and
 * title views are set up according to whether it is the root.
 */
package com.galnotra.sdk.account.ui

import android.os.Bundle
import android.transition.TransitionInflater
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.galnotra.sdk.base.ui.DiagnosticDialogHelper
import com.galnotra.sdk.base.ui.view.doOnClick
import com.galnotra.sdk.base.ui.view.requestInitialFocusWhenReady
import com.galnotra.sdk.biz.account_ui.R

import java.lang.ref.WeakReference

import kotlin.collections.ArrayDeque

class FragmentStackManager(
    private val activity: FragmentActivity,
    private val containerId: Int,
    private val fragmentClasses: Map<String, Class<out Fragment>>
) {
    /**
     * Entry count seen on the last listener call, used to work out how many levels a pop removed.
     */
    private var lastEntryCount = 0
    /**
     * True while replace empties the stack, so reaching zero entries then does not finish the
     * activity.
     */
    private var clearingStack = false

    private val fragmentLifecycleCallbacks = StackLifecycleCallbacks()
    /**
     * One weak record per push, in push order, so a saved view is not kept alive by this list.
     */
    private val focusMemory = ArrayDeque<WeakReference<View?>>()

    private val backStackChangeListener = FragmentManager.OnBackStackChangedListener {
        val fm = activity.supportFragmentManager
        val count = fm.backStackEntryCount

        // Zero entries outside replace means the root itself was popped, so the activity closes.
        if (count == 0 && !clearingStack) {
            activity.finish()
            return@OnBackStackChangedListener
        }

        if (count < lastEntryCount) {
            // For example, lastEntryCount 4 and count 2 removes two focus records.
            restoreFocusAfterPop(lastEntryCount - count)
        }
        lastEntryCount = count
    }

    private fun restoreFocusAfterPop(poppedLevels: Int) {
        var target: View? = null
        repeat(poppedLevels) {
            // Each pass takes an older record, so the view saved for the lowest popped entry wins;
            // if that reference was cleared, the newer view is kept.
            target = focusMemory.removeLastOrNull()?.get() ?: target
        }

        target?.let { v ->
            v.post {
                if (!v.isInTouchMode && v.isAttachedToWindow && v.visibility == View.VISIBLE) {
                    v.requestFocus()
                }
            }
        }
    }

    fun onCreate(dest: String, savedInstanceState: Bundle?) {
        val fm = activity.supportFragmentManager
        fm.registerFragmentLifecycleCallbacks(fragmentLifecycleCallbacks, false)
        // The count is read before the listener is added, so a restored stack does not look like a
        // pop.
        lastEntryCount = fm.backStackEntryCount
        fm.addOnBackStackChangedListener(backStackChangeListener)
        // After recreation the FragmentManager restores its own stack, so only a fresh start
        // installs dest.
        if (savedInstanceState == null) {
            replace(dest)
        }
    }

    fun onDestroy() {
        val fm = activity.supportFragmentManager
        fm.unregisterFragmentLifecycleCallbacks(fragmentLifecycleCallbacks)
        fm.removeOnBackStackChangedListener(backStackChangeListener)
    }

    fun replace(dest: String) {
        // An unknown key closes the activity here, whereas push ignores it.
        val fragment = fragmentClasses[dest]?.newInstance() ?: return activity.finish()
        fragment.arguments = Bundle().apply { putBoolean("isHome", true) }
        val fm = activity.supportFragmentManager

        clearingStack = true
        try {
            // Pops synchronously until the stack is empty; finally resets the flag even if a pop
            // throws.
            while (fm.popBackStackImmediate()) {}
        } finally {
            clearingStack = false
        }

        // The saved views belong to the removed entries.
        focusMemory.clear()

        fm.beginTransaction()
            .replace(containerId, fragment)
            .addToBackStack(dest)
            .commitAllowingStateLoss()
    }

    fun push(dest: String) {
        val fragment = fragmentClasses[dest]?.newInstance() ?: return
        val fm = activity.supportFragmentManager
        // Remember the focused view so it can be restored when this entry is popped
        val currentFocus = activity.currentFocus ?: activity.window?.decorView?.findFocus()
        // A null focus is still stored, so there is always one record per pushed entry.
        focusMemory.addLast(WeakReference(currentFocus))

        fm.beginTransaction()
            .add(containerId, fragment)
            .addToBackStack(dest)
            .commitAllowingStateLoss()
    }

    fun pop(dest: String? = null, inclusive: Boolean = false) {
        // With a null dest only the top entry is popped; with a name, the stack is popped back to
        // that entry, and the entry itself is also removed when inclusive is true.
        activity.supportFragmentManager.popBackStack(dest, if (inclusive) FragmentManager.POP_BACK_STACK_INCLUSIVE else 0)
    }

    class StackLifecycleCallbacks : FragmentManager.FragmentLifecycleCallbacks() {

        override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: Bundle?) {
            TransitionInflater.from(f.context).run {
                f.enterTransition = inflateTransition(android.R.transition.slide_right)
                f.exitTransition = inflateTransition(android.R.transition.slide_right)
            }
        }

        override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
            v.apply {
                // A clickable root consumes touches so they do not reach fragments below; a
                // non-focusable root does not take focus itself.
                isClickable = true
                isFocusable = false
            }
            v.requestInitialFocusWhenReady()
            updateNav(fm, f, v)
        }

        private fun updateNav(fm: FragmentManager, f: Fragment, v: View) {
            v.findViewById<View>(R.id.back)?.apply {
                // Only fragments created by replace carry isHome.
                val isHome = f.arguments?.getBoolean("isHome") == true
                visibility = if (isHome) View.GONE else View.VISIBLE
                doOnClick { fm.popBackStack() }
            }
            v.findViewById<View>(R.id.close)?.apply {
                val isHome = f.arguments?.getBoolean("isHome") == true
                visibility = if (isHome) View.VISIBLE else View.GONE
                doOnClick { f.activity?.finish() }
            }
            v.findViewById<TextView>(R.id.title)?.apply {
                when (f.arguments?.getBoolean("isHome") == true) {
                    true -> DiagnosticDialogHelper.attach(this)
                    else -> doOnClick { fm.popBackStack() }
                }
            }
        }
    }
}
