package com.selvetec.krmovie;

/**
 * App-wide settings. The ad ids and versions are replaced by the server's answer in IntroActivity;
 * these defaults let the launch go on while the server is away.
 */
public class Common {
    public static boolean IS_AD_REAL = true;

    public static String FB_FULL_AD_ID = "fb-front-placeholder";
    public static String FB_FULL_AD_ID2 = "fb-front2-placeholder";
    public static String FB_BANNER_AD_ID = "fb-banner-placeholder";
    public static String FB_RECT_AD_ID = "fb-end-placeholder";
    public static String CAULY_AD_ID = "cauly-placeholder";
    public static String ADFIT_AD_ID = "adfit-placeholder";
    // Parsed as an int by IntroActivity.checkVersion.
    public static String SERVER_VER = "0";
    public static String POPUP_VER = "0";

    // Counts the videos shown since the last launch through the intro.
    public static int SHOW_VIDEO_CNT = 0;

    // Picks the CHANNEL_NAME array in MainFragment.getTitle.
    public static int APPTYPE = 0;
    public static String[] APP_TITLE = {"KR Movie"};
    public static String[] CHANNEL_NAME1 = {"Main Channel"};
    public static String[] CHANNEL_NAME2 = {"Main Channel"};
    public static String[] CHANNEL_NAME3 = {"Main Channel"};
    public static String[] CHANNEL_NAME4 = {"Main Channel"};

    // Indexed together by the "position" extra.
    public static String[] ETC_CHANNEL_ID = {"UCetcChannelKoreanMovie1", "UCetcChannelKoreanMovie2", "UCetcChannelKoreanMovie3"};
    public static String[] ETC_CHANNEL_NAME = {"Korean Movie 1", "Korean Movie 2", "Korean Movie 3"};
}
