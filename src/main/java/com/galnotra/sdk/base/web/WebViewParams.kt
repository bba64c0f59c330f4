/*
 * Holds the URL and display options for a web view screen as a java.io.Serializable data class.
 * Only url is a constructor property, so the generated copy and componentN cover url alone and
 * copy resets every other option to its default. The overridden equals and hashCode also key on
 * url only.
 */
package com.galnotra.sdk.base.web

import java.io.Serializable

data class WebViewParams(val url: String): Serializable {
	var bgWebView: String? = null
	var bgHeader: String? = null

	var showHeader = true

	/** Same flag as [showHeader], under the name some callers use. */
	var isShowHeader: Boolean
		get() = showHeader
		@JvmName("setIsShowHeader")
		set(value) {
			showHeader = value
		}
    var title: String? = null
    var bgTitle: String? = null

	var returnRes: Int = -1
	var closeRes: Int = -1

	var showCloseBtn: Boolean = true
	var showBackBtn: Boolean = true

	var refreshRes: Int = -1

	var isShowLoading = false
	var loadingContent: String? = null

	var bgProgress: String? = null
	var isShowProgress = true

	var errorPanelIcon: Int = -1
	var bgErrPanelText: String? = null
	var bgErrPanelRetry: String? = null
	var bgErrPanelRetryText: String? = null
	var bgErrPanelClose: String? = null
	var showErrPanelCloseBtn: Boolean = true

	var orientation: Int = -1

	//用户自定义UA
	var ua = ""

	/**
	 * This manual override replaces the data-class toString, so a new field shows up here only if
	 * it is added by hand; ua, showBackBtn and bgErrPanelClose are not listed.
	 */
	override fun toString(): String {
		return "WebviewParams{" +
				"bgWebView='" + bgWebView + '\'' +
				", bgHeader='" + bgHeader + '\'' +
				", showHeader=" + isShowHeader +
				", bgTitle='" + bgTitle + '\'' +
				", title='" + title + '\'' +
				", returnRes=" + returnRes +
				", closeRes=" + closeRes +
				", showCloseBtn='" + showCloseBtn + '\'' +
				", refreshRes=" + refreshRes +
				", showLoading=" + isShowLoading +
				", loadingContent='" + loadingContent + '\'' +
				", bgProgress='" + bgProgress + '\'' +
				", showProgress=" + isShowProgress +
				", errorPanelIcon=" + errorPanelIcon +
				", bgErrPanelText='" + bgErrPanelText + '\'' +
				", bgErrPanelRetry='" + bgErrPanelRetry + '\'' +
				", bgErrPanelRetryText='" + bgErrPanelRetryText + '\'' +
				", showErrPanelCloseBtn='" + showErrPanelCloseBtn + '\'' +
				", orientation=" + orientation +
				", url='" + url + '\'' +
				'}'
	}

	/**
	 * Two params with the same url but different options are equal, so as set members or map keys
	 * they collapse into one entry.
	 */
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is WebViewParams) return false

		if (url != other.url) return false

		return true
	}

	override fun hashCode(): Int {
		return url.hashCode()
	}
}
