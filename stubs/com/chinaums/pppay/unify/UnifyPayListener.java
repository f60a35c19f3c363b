// Stand-in for the ChinaUMS UnifyPay SDK's result listener.
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String channel, String result);
}
