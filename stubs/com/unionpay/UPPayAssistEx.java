// Stand-in for the UnionPay payment control: starts it for a result from the page's
// Activity; it answers with an activity result whose extra "pay_result" tells the outcome.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
    public static void startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent("com.unionpay.PAY").putExtra("tn", tn).putExtra("mode", mode);
        ((Activity) context).startActivityForResult(intent, 10);
    }
}
