package com.selvetec.krmovie.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetec.krmovie.Common;
import com.selvetec.krmovie.R;
import com.selvetec.krmovie.Wait;

import java.lang.reflect.Method;

import org.jsoup.Jsoup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.YouTubeServer;

@RunWith(RobolectricTestRunner.class)
public class ParsingChannelActivityTest {

    @Before
    public void server() {
        YouTubeServer.start();
    }

    /**
     * The activity picks its channel from the "position" extra. setup() takes it through create,
     * start and resume, so its views exist when the tests look them up.
     */
    private static ParsingChannelActivity open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParsingChannelActivity.class);
        intent.putExtra("position", position);
        return Robolectric.buildActivity(ParsingChannelActivity.class, intent).setup().get();
    }

    @Test
    public void firstPageThenTheBrowsersBodyAddsTheRest() throws Exception {
        ParsingChannelActivity channel = open(0);
        RecyclerView list = channel.findViewById(R.id.recyclerView);
        Wait.untilRows(list, 12);

        WebView web = channel.findViewById(R.id.webView);
        ShadowWebView browser = shadowOf(web);
        // The address the activity is expected to load for position 0; it is compared against the
        // shadow's last loaded URL.
        String url = "https://www.youtube.com/channel/UCetcChannelKoreanMovie1/videos";
        Wait.until(() -> url.equals(browser.getLastLoadedUrl()));
        // The browser's part: the page finishes loading, and after the scroll its script hands the
        // body's HTML to the bridge.
        browser.getWebViewClient().onPageFinished(web, url);
        Wait.scrollToEnd(list);
        Wait.until(() -> browser.getLastLoadedUrl().startsWith("javascript:window.Android.getHtml"));
        Object bridge = browser.getJavascriptInterface("Android");
        // getMethod finds only public methods. setAccessible lets invoke work even when the
        // bridge's own class is not public.
        Method getHtml = bridge.getClass().getMethod("getHtml", String.class);
        getHtml.setAccessible(true);
        // A body whose entry has no thumbnail link fails to parse, and the page is asked for again.
        getHtml.invoke(bridge, "<div class=\"ytd-grid-video-renderer\"><img src=\"https://i.ytimg.com/vi/x/0.jpg\"></div>");
        Wait.until(() -> browser.getLastLoadedUrl().startsWith("javascript:window.scrollTo"));
        Wait.until(() -> browser.getLastLoadedUrl().startsWith("javascript:window.Android.getHtml"));
        getHtml.invoke(bridge, Jsoup.connect(url).get().body().html());

        // The count must hold at 12 until the body is handed over; only then are 30 rows expected.
        Wait.rowsStayWhileOnlyWorkersRun(list, 12);
        Wait.untilRows(list, 30);
    }

    @Test
    public void unknownChannelIsRetriedThenAsksToTryAgain() {
        // Common.ETC_CHANNEL_ID is a static array shared by every test in the JVM. The finally
        // puts the real id back, otherwise later tests would open the unknown channel.
        String known = Common.ETC_CHANNEL_ID[2];
        Common.ETC_CHANNEL_ID[2] = "UCnoSuchChannel";
        try {
            open(2);
            Wait.until(() -> "Try again".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Common.ETC_CHANNEL_ID[2] = known;
        }
    }
}
