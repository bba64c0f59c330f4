package com.galnotra.sdk.webkit;

/**
 * 新开网页的界面配置
 */
public class LLWebUIConfig {
    private final int orientation;
    private final boolean hideHeader;
    private final boolean hideBackBtn;
    private final boolean hideCloseBtn;
    private final String title;

    public LLWebUIConfig(int orientation, boolean hideHeader, boolean hideBackBtn, boolean hideCloseBtn, String title) {
        this.orientation = orientation;
        this.hideHeader = hideHeader;
        this.hideBackBtn = hideBackBtn;
        this.hideCloseBtn = hideCloseBtn;
        this.title = title;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isHideHeader() {
        return hideHeader;
    }

    public boolean isHideBackBtn() {
        return hideBackBtn;
    }

    public boolean isHideCloseBtn() {
        return hideCloseBtn;
    }

    public String getTitle() {
        return title;
    }
}
