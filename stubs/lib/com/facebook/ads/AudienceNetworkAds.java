// Stand-in for the Audience Network (Facebook ads) SDK: initialization has nothing to set up here.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {}

    public static void initialize(Context context) {
        // No ad server to contact; nothing to do.
    }
}
