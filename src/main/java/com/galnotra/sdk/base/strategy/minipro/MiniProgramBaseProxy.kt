/*
 * Base for implementations that open a mini program and report back.
 */
package com.galnotra.sdk.base.strategy.minipro

/**
 * 小程序拉起的实现（微信实现按类名反射创建，需要无参构造函数）
 */
abstract class MiniProgramBaseProxy {
    abstract fun startMiniProgram(req: MiniProReq, callback: MiniProgramCallback)
}
