// Stand-in for the Alipay SDK's PayTask, the call into a payment service that is not rebuilt here: only the members this app calls.
// A billing stand-in: nothing is ever paid unless a test's own call sets another answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> testAnswer;

    /** No payment UI is shown for the activity: the stand-in pays nothing. */
    public PayTask(Activity activity) {
    }

    /** Tests only: the answer the following payV2 calls give (null restores "user cancelled"). */
    public static void setAnswerForTest(Map<String, String> answer) {
        testAnswer = answer;
    }

    /** Answers resultStatus / result / memo; without a test's answer: 6001, the user cancelled, nothing paid. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (testAnswer != null) {
            result.putAll(testAnswer);
            return result;
        }
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
