package com.kakao.adfit.d;

import java.util.Date;

/**
 * A log entry of f: the message and the time it was made.
 */
public class e {

    private final String message;
    private final Date date;

    public e(String message) {
        this.message = message;
        this.date = new Date();
    }

    public Date b() {
        return date;
    }
}
