// Stand-in for the Cauly ad SDK: the ad settings built by CaulyAdInfoBuilder.
package com.fsn.cauly;

public class CaulyAdInfo {
    CaulyAdInfo() {}
}
