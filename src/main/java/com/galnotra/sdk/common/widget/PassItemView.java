/*
 * A list row inflated from a fixed layout, holding a recommend badge, an icon, a name, a tips icon
 * and a status label. XML attributes pick which parts are shown, the icon and name, and a status
 * text and color for the enabled and disabled cases. setStatus later switches the row and the
 * label between those two cases.
 */
package com.galnotra.sdk.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnotra.sdk.R;

public class PassItemView extends RelativeLayout{

    public ImageView recommendIcon;
    public ImageView itemIcon;
    public TextView nameView;
    public ImageView tipsIcon;
    public TextView statusView;
    /**
     * Kept from attributes so setStatus can reapply them; null when the attribute is absent.
     */
    public String enabledStatusName;
    public String disabledStatusName;
    /**
     * 0 means unset: a zero color is never applied, so the label keeps its current color, and
     * fully transparent cannot be chosen.
     */
    public int enabledStatusColor;
    public int disabledStatusColor;


    public PassItemView(Context context) {
        this(context, null);
    }

    public PassItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(context,attrs,defStyle);
    }

    private void applyAttributes(Context context, AttributeSet attrs, int defStyle) {

        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.PassItemView);


        boolean showIcon =
                attributes.getBoolean(R.styleable.PassItemView_showRecommend,false);
        boolean showTips =
                attributes.getBoolean(R.styleable.PassItemView_showTips,false);
        boolean showStatus =
                attributes.getBoolean(R.styleable.PassItemView_showStatus,false);
        // Unlike the other three parts, the item icon is shown by default.
        boolean showIconIcon =
                attributes.getBoolean(R.styleable.PassItemView_showIcon,true);
        Drawable src =
                attributes.getDrawable(R.styleable.PassItemView_iconSrc);
        String iconName =
                attributes.getString(R.styleable.PassItemView_itemName);

        enabledStatusName =
                attributes.getString(R.styleable.PassItemView_enabledStatusName);
        disabledStatusName =
                attributes.getString(R.styleable.PassItemView_disabledStatusName);

        enabledStatusColor =
                attributes.getColor(R.styleable.PassItemView_statusEnabledColor,0);

        disabledStatusColor =
                attributes.getColor(R.styleable.PassItemView_statusDisabledColor,0);


        // All attribute values are read before recycle, after which the TypedArray must not be
        // used.
        attributes.recycle();

        LayoutInflater.from(context).inflate(R.layout.lilith_park_sdk_pass_item,this);

        recommendIcon = (ImageView) findViewById(R.id.iv_pass_item_recommend);
        itemIcon = (ImageView) findViewById(R.id.iv_pass_item_icon);
        nameView = (TextView) findViewById(R.id.tv_pass_item_name);
        tipsIcon = (ImageView) findViewById(R.id.tv_pass_item_tips);
        statusView = (TextView) findViewById(R.id.tv_pass_item_status);

        if (showIcon){
            recommendIcon.setVisibility(VISIBLE);
        }else {
            recommendIcon.setVisibility(GONE);
        }

        if (showIconIcon){
            itemIcon.setVisibility(VISIBLE);
        }else {
            itemIcon.setVisibility(GONE);
        }

        if (showTips){
            tipsIcon.setVisibility(VISIBLE);
        }else {
            tipsIcon.setVisibility(GONE);
        }

        if (showStatus){
            statusView.setVisibility(VISIBLE);
        }else {
            statusView.setVisibility(GONE);
        }

        // A missing iconSrc gives a null drawable and a missing itemName gives null text, which
        // clears the icon and name.
        itemIcon.setImageDrawable(src);

        nameView.setText(iconName);

        // The initial case follows the label's enabled state from the inflated layout, not an
        // attribute.
        if (statusView.isEnabled()){
            statusView.setText(enabledStatusName);

            if (enabledStatusColor != 0) statusView.setTextColor(enabledStatusColor);

        }else {
            statusView.setText(disabledStatusName);

            if (disabledStatusColor != 0) statusView.setTextColor(disabledStatusColor);

        }

    }

    public void setRecommendVisible( boolean visible){
        recommendIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTipsVisible( boolean visible){
        tipsIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Changes only the shown text; disabledStatusName keeps its value, so a later setStatus(false)
     * shows the attribute's text again.
     */
    public void setDisabledStatusName(String name){
        statusView.setText(name);
    }

    public void setStatus(boolean enable){
        // Enables or disables the whole row and the label together. Example: setStatus(false) with
        // disabledStatusColor 0 shows the disabled text but keeps whatever color the label already
        // had.
        setEnabled(enable);
        statusView.setEnabled(enable);


        if (enable){
            statusView.setText(enabledStatusName);

            if (enabledStatusColor != 0) statusView.setTextColor(enabledStatusColor);

        }else {
            statusView.setText(disabledStatusName);

            if (disabledStatusColor != 0) statusView.setTextColor(disabledStatusColor);

        }

    }
}
