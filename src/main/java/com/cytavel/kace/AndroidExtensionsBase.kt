package com.cytavel.kace

import android.view.View

public interface AndroidExtensionsBase {

    /**
     * The view with this id inside owner (an Activity, a Fragment or a View), or null.
     */
    fun <T : View> findViewByIdCached(owner: AndroidExtensionsBase, id: Int, viewClass: Class<T>): T?
}
