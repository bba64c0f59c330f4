package com.galnotra.sdk;

import android.text.SpannableStringBuilder;

/**
 * 旧版界面拼接带样式文字所用的名字，即 {@link SpannableStringBuilder}
 */
public class SpannableBuilder extends SpannableStringBuilder {
}
