package com.galnotra.sdk.webkit

/**
 * 弹窗按钮：标题与点击动作
 */
class LLWebButtonConfig(val title: String, val onClick: () -> Unit)
