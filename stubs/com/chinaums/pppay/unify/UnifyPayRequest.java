// Stand-in for the ChinaUMS UnifyPay SDK's payment request.
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
