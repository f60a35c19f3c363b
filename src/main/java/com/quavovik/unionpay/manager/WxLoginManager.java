/*
 * Lazily created process-wide holder for one OnWxLoginListener, letting WXEntryActivity reach the
 * module that started a login. setListener replaces any earlier listener, and clean drops it.
 */
package com.quavovik.unionpay.manager;

public class WxLoginManager {

    private OnWxLoginListener listener;

    public OnWxLoginListener getListener() {
        return listener;
    }

    public void setListener(OnWxLoginListener listener) {
        this.listener = listener;
    }

    public void clean(){
        this.listener = null;
    }

    public static WxLoginManager instance;

    private WxLoginManager() { }

    public static WxLoginManager getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test stops two threads both creating one.
        if(instance == null){
            synchronized (WxLoginManager.class) {
                if(instance == null){
                    instance = new WxLoginManager();
                }
            }
        }
        return instance;
    }


}
