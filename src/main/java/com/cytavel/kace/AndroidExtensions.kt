/*
 * Defines an extension interface whose default cached view lookup throws whenever it is called.
 */
package com.cytavel.kace

import android.view.View

public interface AndroidExtensions : AndroidExtensionsBase {

    override fun <T : View> findViewByIdCached(owner: AndroidExtensionsBase, id: Int, viewClass: Class<T>): T? = throw IllegalStateException(
            "Never called."
    )
}
