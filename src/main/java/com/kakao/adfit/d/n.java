package com.kakao.adfit.d;

/**
 * Eager singleton created at class load, so d() needs no locking.
 */
public final class n {

    private final static n e = new n();

    private a c = new a();


    public static n d() {
        return e;
    }


    public a b() {
        return c;
    }

}
