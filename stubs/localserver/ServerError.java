/*
 * Stand-in for the SDK's server: the refusals it gives, with their result codes.
 */
package localserver;

public enum ServerError {
    BAD_PARAMS(10010001, "missing or bad parameters"),
    WRONG_PASSWORD(10010002, "wrong password"),
    NO_ACCOUNT(10010003, "account not found"),
    BAD_TOKEN(10010004, "app token invalid"),
    BAD_CODE(10010005, "verify code wrong or expired"),
    ALREADY_BOUND(10010006, "account already bound"),
    NO_PASSWORD(10010007, "account has no password"),
    BAD_SIGNATURE(10010008, "signature invalid"),
    ACCOUNT_EXISTS(10010009, "account already exists"),
    UNKNOWN_ENV(10010010, "unknown env id"),
    BAD_IDENTITY(10010011, "name or id number invalid");

    public final int code;
    public final String msg;

    ServerError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
