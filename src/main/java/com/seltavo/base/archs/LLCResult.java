/*
 * Holds either a data payload or an error code with a message, and is built through public
 * constructors or static factories.
 */
package com.seltavo.base.archs;

import com.seltavo.base.prots.IEnum;

public class LLCResult<T> {

    private LLCResult(String msg, int err, T data) {
        this.data = data;
        this.msg = msg;
        this.err = err;
    }

    public LLCResult(String msg, int err) { this(msg, err, null); }

    /**
     * A success has an empty message, error code 0, and the given data.
     */
    public LLCResult(T data) { this("", 0, data); }

    public static <T> LLCResult<T>
    success(T data) {
        return new LLCResult<T>(data);
    }

    /**
     * Copies the code and message from the IEnum value and leaves the data null.
     */
    public static <T> LLCResult<T>
    failure(IEnum enu_) { return new LLCResult<T>(enu_.getMsg(), enu_.getErr()); }

    public static <T> LLCResult<T>
    failure(String msg, int err) { return new LLCResult<T>(msg, err); }

    private int err;
    private String msg;
    private T data;

    public int getErr() { return err; }

    public String getMsg() { return msg; }

    public T getData() { return data; }
}
