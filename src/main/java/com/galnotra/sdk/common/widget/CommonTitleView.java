/*
 * A title bar that inflates a fixed layout into itself, then sets its left and right image
 * buttons' visibility and its title text from XML attributes. Click listeners given to the setters
 * are wrapped in SingleClickListener before being attached to the buttons.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;
import com.galnotra.sdk.base.listener.SingleClickListener;

public class CommonTitleView extends RelativeLayout{

    public ImageView leftButton;
    public ImageView rightButton;
    public TextView titleView;

    public CommonTitleView(Context context) {
        this(context, null);
    }

    public CommonTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context,attrs,defStyle);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {
        // attrs is null for instances built in code; both flags then default to false and the
        // title to null.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.CommonTitleView);

        boolean showLeft =
                attributes.getBoolean(R.styleable.CommonTitleView_showLeftDrawable,false);
        boolean showRight =
                attributes.getBoolean(R.styleable.CommonTitleView_showRightDrawable,false);
        String tile = attributes.getString(R.styleable.CommonTitleView_titleContent);

        // Every value is copied out before recycle, because the TypedArray must not be read after
        // it.
        attributes.recycle();

        // The three view fields only become valid after this inflation. Every constructor reaches
        // it, and the setters below rely on that.
        LayoutInflater.from(context).inflate(R.layout.lilith_park_sdk_common_title,this);

        leftButton = (ImageView) findViewById(R.id.iv_common_title_left_btn);
        rightButton = (ImageView) findViewById(R.id.iv_common_title_right_btn);
        titleView = (TextView) findViewById(R.id.tv_common_title_context);

        if (showLeft){
            leftButton.setVisibility(VISIBLE);
        }else {
            leftButton.setVisibility(GONE);
        }

        if (showRight){
            rightButton.setVisibility(VISIBLE);
        }else {
            rightButton.setVisibility(GONE);
        }

        // A null or empty title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(tile)){
            titleView.setText(tile);
        }
    }

    public void setOnLeftClickListener(OnClickListener listener){
        leftButton.setOnClickListener(new SingleClickListener(listener));
    }
    public void setOnRightClickListener(OnClickListener listener){
        rightButton.setOnClickListener( new SingleClickListener(listener));
    }

    public void setTitle(String title){
        titleView.setText(title);
    }
}
