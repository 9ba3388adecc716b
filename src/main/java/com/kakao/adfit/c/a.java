/*
 * Lazily built singleton that gates a small log buffer and a crash reporter. When enabled,
 * messages go to f.a and throwables go to the reporter held by n, and any failure is caught and
 * written to Log.e under the fixed tag.
 */
package com.kakao.adfit.c;

import android.util.Log;

import com.kakao.adfit.d.f;
import com.kakao.adfit.d.n;

/**
 * Lazily created singleton. Double-checked locking depends on instance being volatile so other
 * threads never see a half-built instance.
 */
public final class a {
    private static final String TAG = "MobileReportLib";

    private static volatile a instance = null;
    private boolean enabled = false;

    private a() {
    }

    public static a c() {
        if (instance == null) {
            synchronized (a.class) {
                if (instance == null) {
                    instance = new a();
                }
            }
        }

        return instance;
    }


    /**
     * 사용자 로그 추가
     */
    public void a(String message) {

        // Returns early while disabled, and enabled starts out false.
        if (enabled == false) {
            return;
        }

        try {
            f.a(message);
        } catch (Throwable e) {
            Log.e(TAG, "[addLogData] " + e.getLocalizedMessage());
        }

    }

    public void a(Throwable throwable) {
        a(throwable, null);
    }

    /**
     * 크래시 리포트 생성
     */
    public void a(Throwable throwable, String extraMessage) {

        if (enabled == false) {
            return;
        }

        // A null throwable is dropped before the reporter is looked up.
        if (throwable == null) {
            return;
        }

        try {
            n.d().b().a(throwable);
        } catch (Throwable e) {
            // A failure inside the reporter is logged and ends the call.
            Log.e(TAG, "[sendCrashReport] " + e.getLocalizedMessage());
            return;
        }

        throw null;
    }


}
