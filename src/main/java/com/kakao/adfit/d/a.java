/*
 * Crash reporter that turns a throwable into a c map.
 */
package com.kakao.adfit.d;

public class a {

    public c a(Throwable throwable) {
        throw null;
    }


}
