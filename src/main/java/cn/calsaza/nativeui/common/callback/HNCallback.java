/*
 * HNClientFactory calls one of these methods per request, with HNError as E.
 */
package cn.calsaza.nativeui.common.callback;

/** The result of a server request, on the main thread. */
public interface HNCallback<T, E> {

    void onSuccess(T t);

    void onFail(E error);
}
