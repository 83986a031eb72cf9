/*
 * Delivers messages on the given looper to an owner held only weakly, so queued messages do not
 * keep the owner reachable. Once the owner is collected, messages are dropped silently. Subclasses
 * implement the two-argument handleMessage.
 */
package cn.calsaza.nativeui.common.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** A Handler that holds its owner weakly and hands it each message while the owner lives. */
public abstract class HNWeakHandler<T> extends Handler {

    private final WeakReference<T> mOwner;

    public HNWeakHandler(Looper looper, T owner) {
        super(looper);
        mOwner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T owner = mOwner.get();
        if (owner != null) {
            handleMessage(owner, msg);
        }
    }

    protected abstract void handleMessage(T owner, Message msg);
}
