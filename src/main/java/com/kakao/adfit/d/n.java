/*
 * Eagerly created singleton holding the one crash reporter a that b() returns.
 */
package com.kakao.adfit.d;

public final class n {

    private final static n instance = new n();

    private a crashReporter = new a();


    public static n d() {
        return instance;
    }


    public a b() {
        return crashReporter;
    }

}
