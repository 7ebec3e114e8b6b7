/*
 * Stand-in for RxPay (com.cuieney.sdk.rxpay.RxPay), the Alipay / WeChat Pay bridge.
 * Written from the app's calls; not the library's code.
 *
 * Billing stand-in: there is no payment provider here, so every request answers unpaid (the Flowable
 * emits false). TEST-ONLY: test code may set paidForTests to true to make requests answer paid; no
 * app code sets it.
 */
package com.cuieney.sdk.rxpay;

import android.app.Activity;

import java.util.concurrent.Callable;

import io.reactivex.Flowable;

public class RxPay {

    /** TEST-ONLY switch, set by tests alone: true makes every request answer paid. */
    public static volatile boolean paidForTests = false;

    /** The activity a real provider would open its pay screen over; nothing is opened here. */
    public RxPay(Activity activity) {
    }

    /** Pays with an Alipay order string; emits whether it was paid. */
    public Flowable<Boolean> requestAlipay(String orderInfo) {
        return answer();
    }

    /** Pays with a WeChat Pay JSON; emits whether it was paid. */
    public Flowable<Boolean> requestWXpay(String payJson) {
        return answer();
    }

    private Flowable<Boolean> answer() {
        return Flowable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return paidForTests;
            }
        });
    }
}
