/*
 * EnumMap from an enum key type, chosen by subclasses, to String values.
 */
package com.kakao.adfit.d;

import java.util.EnumMap;

public class c<K extends Enum<K>> extends EnumMap<K, String> {

    protected c(Class<K> keyType) {
        super(keyType);
    }
}
