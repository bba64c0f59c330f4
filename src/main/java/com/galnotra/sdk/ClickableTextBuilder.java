/*
 * Builds text in which the first occurrence of link can be clicked, showing tip as a long toast.
 */
package com.galnotra.sdk;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

/**
 * 提示文字中的一段可点击文字，点击后提示给出的内容（如密码可用的特殊字符）
 */
public class ClickableTextBuilder {

    private final String text;
    private final String link;
    private final String tip;

    /**
     * @param text 整段文字
     * @param link text 中可点击的那一段
     * @param tip  点击后提示的内容
     */
    public ClickableTextBuilder(String text, String link, String tip) {
        // Nulls become empty strings so that indexOf and length in build work on them.
        this.text = text == null ? "" : text;
        this.link = link == null ? "" : link;
        this.tip = tip;
    }

    public CharSequence build(final Context context) {
        SpannableString spannable = new SpannableString(text);
        // An empty link would match at index 0 and cover nothing, so it is skipped. A link not
        // found in text gives -1 and leaves the text plain. Example: text "abc!@#" with link "!@#"
        // gets a span from 3 to 6.
        int start = link.isEmpty() ? -1 : text.indexOf(link);
        if (start >= 0) {
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
                }
            }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
}
