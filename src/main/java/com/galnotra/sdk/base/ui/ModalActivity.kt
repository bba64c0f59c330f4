package com.galnotra.sdk.base.ui

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.WindowManager
import com.galnotra.sdk.base.BaseActivity

/**
 * 覆盖在游戏之上的 SDK 页面：窗口背景透明，[dimBehind] 时压暗下层（游戏）画面。
 * 需要在清单中使用透明主题（windowIsTranslucent）。
 */
open class ModalActivity(private val dimBehind: Boolean) : BaseActivity() {

    constructor() : this(true)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            if (dimBehind) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                window.setDimAmount(DIM_AMOUNT)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            }
        }
    }

    private companion object {
        const val DIM_AMOUNT = 0.5f
    }
}
