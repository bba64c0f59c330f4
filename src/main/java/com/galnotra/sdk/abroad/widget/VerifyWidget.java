/*
 * A verification-code input row with an acquire button and a 60-second cooldown. A click the
 * optional listener accepts starts a countdown on CountdownHandler. It runs on the SDK timer
 * thread, lowers the count by one per delayed message, and posts the button label to the main
 * thread; at zero it restores the idle style. The static lastSendTime keeps the cooldown end, so a
 * widget created or re-attached later resumes the remaining seconds, and detaching drops pending
 * ticks. The field icon switches between the valid and invalid drawables as the typed code passes
 * or fails the silent check.
 */
package com.galnotra.sdk.abroad.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.abroad.utils.WidgetUtils;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.CommonUtils;
import com.galnotra.sdk.SpannableBuilder;

/**
 * 获取验证码的控件，并记录倒计时的结束时间
 * <p>
 * restore the last countdown when created again; count down on the SDK timer thread after fetching the verify code
 */
public class VerifyWidget extends LinearLayout {
    /**
     * 获取验证码点击监听器
     */
    public interface AcquireClickListener {
        /**
         * @param v 触发事件的View，一般是{@link #acquireButton}
         * @return true，可以发送验证码请求；false，不发送
         */
        boolean onClick(View v);
    }

    /**
     * Together with COUNTDOWN_SECONDS this gives a cooldown of 60 × 1000 = 60000 ms.
     */
    public static final long INTERVAL_MS = 1000;
    public static final int COUNTDOWN_SECONDS = 60;
    public Button acquireButton;
    public EditText verifyCodeEdit;
    public Drawable validDrawable;
    public Drawable invalidDrawable;
    public static final int MSG_TICK = 1;
    /**
     * This is static, so it is shared by every VerifyWidget in the process. It holds the
     * wall-clock end of the cooldown in ms, and 0 means no cooldown was ever started.
     */
    public static long lastSendTime = 0;
    public AcquireClickListener acquireClickListener;

    /**
     * A field initializer runs before the constructor body, so this handler exists when initViews
     * sends its first tick. The SDK runtime's timer thread must already be running when a widget
     * is built.
     */
    public final CountdownHandler countdownHandler
            = new CountdownHandler(
                SDKRuntime.getInstance().getThreadManager()
                        .getTimerHandlerThread().getLooper());

    public VerifyWidget(Context context) {
        super(context);
        initViews(context);
    }

    public VerifyWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // For example, if the end is 25,400 ms away, arg1 is 25. If the end has passed, the
        // negative value is clamped to 0, and that single tick restores the idle style. Pending
        // ticks are removed first so only one chain runs.
        if (lastSendTime != 0) {
            countdownHandler.removeMessages(MSG_TICK);
            Message msg = new Message();
            msg.what = MSG_TICK;
            msg.arg1 = (int) Math.max(0, (lastSendTime - System.currentTimeMillis()) / 1000);
            countdownHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // This stops the tick chain. mRemainingSecondsVal keeps its last value until a new tick
        // arrives after re-attach.
        countdownHandler.removeMessages(MSG_TICK);
        super.onDetachedFromWindow();
    }

    public class CountdownHandler extends Handler {
        /**
         * This is volatile because the click listener writes it directly on the main thread while
         * handleMessage writes it on the timer thread.
         */
        public volatile int mRemainingSecondsVal = 0;

        public CountdownHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            if (null == msg) {
                return;
            }

            switch (msg.what) {
                case MSG_TICK: {
                    synchronized (this) {
                        mRemainingSecondsVal = msg.arg1;
                        if (mRemainingSecondsVal > 0) {
                            // Each tick schedules the next with arg1 one lower. A chain started at
                            // 60 delivers 60, 59, … 0 about a second apart.
                            Message newMsg = new Message();
                            newMsg.what = MSG_TICK;
                            newMsg.arg1 = mRemainingSecondsVal - 1;
                            sendMessageDelayed(newMsg, INTERVAL_MS);

                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable mainRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // 显示样式xx秒后重试，重试高亮显示
                                    SpannableBuilder builder = new SpannableBuilder();
                                    // The label is built as two spans: the seconds text in black,
                                    // then the retry text in blue.
                                    builder.append(
                                            getContext()
                                                    .getString(R.string.lilith_sdk_abroad_widget_verify_loading_unit,
                                                            mRemainingSecondsVal),
                                            new ForegroundColorSpan(
                                                    getContext().getResources()
                                                            .getColor(R.color.lilith_sdk_font_content_black)),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    builder.append(getContext().getString(R.string.lilith_sdk_abroad_widget_verify_loading),
                                                    new ForegroundColorSpan(
                                                            getContext().getResources()
                                                                    .getColor(R.color.lilith_sdk_font_content_blue)),
                                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                                    acquireButton.setText(
                                            builder,
                                            TextView.BufferType.SPANNABLE);
                                }
                            };
                            mainHandler.post(mainRunnable);
                        } else if (0 == mRemainingSecondsVal) {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            Runnable mainRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    setAcquireVerifyBtnStyle(false);
                                }
                            };
                            mainHandler.post(mainRunnable);
                        }

                    }
                }
                default:
                    break;
            }
        }

        /**
         * This synchronizes on the handler, the same monitor handleMessage holds while updating
         * the count.
         */
        public synchronized int getRemainingSeconds() {
            return mRemainingSecondsVal;
        }
    }

    private void initViews(Context context) {
        if (null == context) {
            return;
        }

        // These are the default field icons, replaceable later through setDrawables.
        validDrawable = context.getResources().getDrawable(
                R.drawable.lilith_sdk_abroad_email_verify);
        invalidDrawable = context.getResources().getDrawable(
                R.drawable.lilith_sdk_abroad_email_verify_dim);

        // Inflating with this widget as the root attaches the layout's children directly, so the
        // findViewById lookups below resolve.
        LayoutInflater.from(context).inflate(R.layout.lilith_sdk_abroad_widget_verify, this);
        verifyCodeEdit = (EditText) findViewById(R.id.verify_code);
        acquireButton = (Button) findViewById(R.id.btn_acquire_verify);

        long now = System.currentTimeMillis();
        // For example, with 42,900 ms left, integer division gives arg1 = 42, and the countdown
        // resumes from 42.
        if (lastSendTime != 0 && now < lastSendTime) {  // 仍处于获取验证码的时间间隔内
            Message msg = new Message();
            msg.what = MSG_TICK;
            msg.arg1 = (int) ((lastSendTime - now) / 1000);
            countdownHandler.sendMessage(msg);

            // The waiting style is applied at once; the first tick posts the seconds label shortly
            // after.
            setAcquireVerifyBtnStyle(true);
        }


        verifyCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshDrawable(s);
            }

        });

        acquireButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int remainingSeconds = countdownHandler.getRemainingSeconds();
                // While any seconds remain, clicks are ignored so a second request cannot start.
                if (remainingSeconds > 0) {
                    // 在发验证码的过程中间，不重新启动发送流程
                    return;
                }


                boolean beginAcquireCode = true;
                if (null != acquireClickListener) {
                    // The listener can veto the request. With no listener, every click outside a
                    // cooldown starts one.
                    beginAcquireCode = acquireClickListener.onClick(v);
                }

                if (beginAcquireCode) {
                    // This is set before the tick is handled, so a quick second click already sees
                    // 60 and is ignored.
                    countdownHandler.mRemainingSecondsVal = COUNTDOWN_SECONDS;
                    Message msg = new Message();
                    msg.what = MSG_TICK;
                    msg.arg1 = COUNTDOWN_SECONDS;
                    countdownHandler.sendMessage(msg);

                    setAcquireVerifyBtnStyle(true);

                    // For example, a click at time T ms stores T + 60000 as the cooldown end.
                    lastSendTime = System.currentTimeMillis() + COUNTDOWN_SECONDS * INTERVAL_MS;
                }
            }
        });

        // This sets the icon for the initial, usually empty, text before the user types.
        refreshDrawable(verifyCodeEdit.getText());

        setVerifyCodeEditHint(R.string.lilith_sdk_abroad_widget_email_verify_hint);
    }

    private void refreshDrawable(Editable s) {
            // A null Activity makes the check silent, so typing never shows a toast.
            if (WidgetUtils.checkVerifyCodeValid(null, s)) {
                CommonUtils.setEditDrawable(verifyCodeEdit, validDrawable);
            } else {
                CommonUtils.setEditDrawable(verifyCodeEdit, invalidDrawable);
            }
    }

    /**
     * <p>
     * 负责按钮的样式设置<br/>
     * 1. 未点击时，恢复“获取验证码”文字及默认的字体颜色和背景；<br/>
     * 2. 已点击，等待验证码时，字体为蓝色，背景为灰色边框
     * </p>
     *
     * @param isWaitForVerify true已点击<code>acquireButton</code>，正在等待验证码；false未点击
     */
    private void setAcquireVerifyBtnStyle(boolean isWaitForVerify) {
        // The waiting style leaves the text alone; the countdown ticks supply the seconds label.
        if (isWaitForVerify) {
            acquireButton.setBackgroundResource(R.drawable.lilith_sdk_shape_round_rect_gray_border);
            acquireButton.setTextColor(getResources().getColor(R.color.lilith_sdk_font_content_blue));
        } else {
            // Idle restores the acquire label and a state-list color, undoing the blue waiting
            // color.
            acquireButton.setText(getContext().getString(R.string.lilith_sdk_abroad_widget_verify_acquire));
            acquireButton.setBackgroundResource(R.drawable.lilith_sdk_abroad_verify_bg);
            acquireButton.setTextColor(getResources().getColorStateList(R.color.lilith_sdk_abroad_mobile_verify_text_color));
        }
    }

    /**
     * 设置验证码输入框显示的图片。
     *
     * @param drawableId1 当用户输入的验证码符合要求时，显示的图片
     * @param drawableId2 当用户输入的验证码不符合要求时，显示的图片
     */
    public void setDrawables(int drawableId1, int drawableId2) {
        Context context = getContext();
        if (null == context) {
            return;
        }

        // The IDs are resolved with this widget's context, and the icon is refreshed at once for
        // the current text.
        validDrawable = context.getResources().getDrawable(drawableId1);
        invalidDrawable = context.getResources().getDrawable(drawableId2);

        refreshDrawable(verifyCodeEdit.getText());
    }

    /**
     * 设置验证码输入框显示的图片。
     *
     * @param validDrawable   当用户输入的验证码符合要求时，显示的图片
     * @param invalidDrawable 当用户输入的验证码不符合要求时，显示的图片
     */
    public void setDrawables(Drawable validDrawable, Drawable invalidDrawable) {
        this.validDrawable = validDrawable;
        this.invalidDrawable = invalidDrawable;

        refreshDrawable(verifyCodeEdit.getText());
    }

    /**
     * 获取用户输入的验证码
     *
     * @return EditText中包含的验证码
     */
    public Editable getVerifyCode() {
        // This returns the field's live Editable rather than a String snapshot.
        return verifyCodeEdit.getText();
    }

    /**
     * 设置点击获取验证码后的监听器。
     * <p> 当监听器返回false时，取消获取验证码的操作
     *
     * @param listener 具体的操作
     */
    public void setOnAcquireButtonClickListener(AcquireClickListener listener) {
        // This replaces any earlier listener. Passing null lets every click start a countdown.
        acquireClickListener = listener;
    }

    /**
     * 设置输入验证码的提示文字
     *
     * @param strId 输入验证码的提示的Id
     */
    public void setVerifyCodeEditHint(final int strId) {
        verifyCodeEdit.setHint(strId);
    }

    /**
     * 设置输入验证码的提示文字
     *
     * @param hint 提示文字
     */
    public void setVerifyCodeEditHint(final String hint) {
        verifyCodeEdit.setHint(hint);
    }
}
