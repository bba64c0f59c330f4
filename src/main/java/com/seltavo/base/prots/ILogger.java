/*
 * Contract with two levels, info and error, each taking a tag and a message.
 */
package com.seltavo.base.prots;

/***
 * @brief 日志的顶层接口。
 * */
public interface ILogger {
    void info(String tag, String msg);
    void error(String tag, String msg);
}
