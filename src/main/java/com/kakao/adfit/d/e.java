package com.kakao.adfit.d;

import java.util.Date;

/**
 * A log entry of f: the message and the time it was made.
 */
public class e {

    private final String a;
    private final Date b;

    public e(String message) {
        this.a = message;
        this.b = new Date();
    }

    public Date b() {
        return b;
    }
}
