// Stand-in for the Audience Network (Facebook ads) SDK: the common ad type passed to listeners.
package com.facebook.ads;

public interface Ad {}
