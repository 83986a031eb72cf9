/*
 * HNClientFactory fills msg with the HTTP status message, the server's info text, or the
 * exception's toString when the server is unreachable.
 */
package cn.calsaza.nativeui.common.error;

/**
 * A failed server request: the server's state or HTTP status (-1 when unreachable) and a message.
 */
public class HNError {

    private final int code;
    private final String msg;

    public HNError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int code() {
        return code;
    }

    public String msg() {
        return msg;
    }
}
