package com.cytavel.kace

import android.app.Activity
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Delegate for `AndroidExtensions by AndroidExtensionsImpl()`: each view is looked up once and kept
 * by id. The cache is dropped when the owner's root view changes (a Fragment's view recreated).
 */
public class AndroidExtensionsImpl : AndroidExtensions {

    private val cache = HashMap<Int, View>()
    private var cachedRoot: View? = null

    override fun <T : View> findViewByIdCached(owner: AndroidExtensionsBase, id: Int, viewClass: Class<T>): T? {
        val root = when (owner) {
            is Activity -> owner.window?.decorView
            is Fragment -> owner.view
            is View -> owner
            else -> null
        } ?: return null
        if (root !== cachedRoot) {
            cache.clear()
            cachedRoot = root
        }
        val view = cache[id] ?: root.findViewById<View>(id)?.also { cache[id] = it }
        return view?.let { viewClass.cast(it) }
    }
}
