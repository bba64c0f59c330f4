/*
 * Base for the account form screens. onCreate builds a padded vertical LinearLayout inside a
 * ScrollView, sets it as the content and then calls buildForm, where subclasses add a title,
 * inputs and buttons. It also wraps AccountService calls for subclasses: sendCode toasts failures,
 * and authorize turns an authorization result into foreign or domestic third-party params. Service
 * callbacks are moved to the UI thread before they reach toasts or subclass handlers.
 */
package com.galnotra.sdk.account.ui

import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.galnotra.sdk.account.AccountService
import com.galnotra.sdk.account.abroad.bean.ThirdAbroadParams
import com.galnotra.sdk.account.domestic.params.DomesticThirdPartyParams
import com.galnotra.sdk.account.interfaces.bean.IAccountParams
import com.galnotra.sdk.base.BaseActivity
import com.galnotra.sdk.base.spi.ServiceManager
import com.galnotra.sdk.base.config.SDKConfig
import com.galnotra.sdk.base.ui.Toasts
import com.galnotra.sdk.common.constant.LoginType
import com.galnotra.sdk.common.constant.SendCodeScene
import com.galnotra.sdk.common.constant.SendCodeType
import com.galnotra.sdk.core.async.CallResult

/**
 * 账号表单页的基类：纵向排列的输入框与按钮（代码构建，无需布局文件）
 */
internal abstract class SimpleFormActivity : BaseActivity() {

    protected val accountService: AccountService
        get() = ServiceManager.getInstance().require(AccountService::class.java)

    /**
     * Created in onCreate before buildForm; calling the add helpers earlier throws because the
     * lateinit is unset.
     */
    private lateinit var form: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 16 dp in pixels; for example, at density 2.0 this is 32 px on every side.
        val padding = (16 * resources.displayMetrics.density).toInt()
        form = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        setContentView(ScrollView(this).apply { addView(form) })
        // Runs after setContentView on every onCreate, including recreation, so the form is
        // rebuilt each time.
        buildForm()
    }

    /**
     * 在 [onCreate] 中调用，用 [addTitle] / [addInput] / [addButton] 添加内容
     */
    protected abstract fun buildForm()

    /**
     * Each add helper appends to the end of the form at full width, so call order is display
     * order.
     */
    protected fun addTitle(text: CharSequence): TextView = TextView(this).apply {
        this.text = text
        textSize = 18f
        gravity = Gravity.CENTER
        form.addView(this, matchWidth())
    }

    protected fun addInput(hint: String, inputType: Int = InputType.TYPE_CLASS_TEXT): EditText =
        EditText(this).apply {
            this.hint = hint
            this.inputType = inputType
            setSingleLine()
            form.addView(this, matchWidth())
        }

    protected fun addButton(text: CharSequence, onClick: () -> Unit): Button = Button(this).apply {
        this.text = text
        setOnClickListener { onClick() }
        form.addView(this, matchWidth())
    }

    private fun matchWidth() =
        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    protected fun toast(text: CharSequence) {
        Toasts.show(this, text)
    }

    /**
     * 发送验证码，失败时提示错误码
     */
    protected fun sendCode(account: String, type: SendCodeType, scene: SendCodeScene) {
        // A success shows nothing; only an error shows a toast with its code.
        accountService.sendCode(account, type, scene) { result ->
            runOnUiThread {
                if (result is CallResult.Error) toast("send code fail: ${result.errCode}")
            }
        }
    }

    /**
     * 第三方授权：成功时交出该方式的账号参数（海外/国内），失败或取消时交出错误码
     */
    protected fun authorize(type: LoginType, onFail: (Int) -> Unit, onAuthorized: (IAccountParams) -> Unit) {
        accountService.authorize(this, type) { result ->
            runOnUiThread {
                // Foreign or domestic params are chosen from SDKConfig.isForeign when the callback
                // runs.
                when (result) {
                    is CallResult.Success -> onAuthorized(
                        if (SDKConfig.isForeign) ThirdAbroadParams(type = type, authParams = result.data)
                        else DomesticThirdPartyParams(type, result.data)
                    )
                    is CallResult.Error -> onFail(result.errCode)
                }
            }
        }
    }
}
