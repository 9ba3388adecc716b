// Stand-in for the Cauly ad SDK: builds a CaulyAdInfo from an app code.
package com.fsn.cauly;

public class CaulyAdInfoBuilder {
    public CaulyAdInfoBuilder(String appCode) {}

    public CaulyAdInfo build() {
        return new CaulyAdInfo();
    }
}
