/*
 * Launches IntroActivity against AppServer and checks where each launch leads. A normal launch
 * reaches MainActivity after setting the ad ids, creating the favourites table and notification
 * channel, and posting a push token. A higher served version brings up an update dialog instead.
 * MainActivity is still reached when the ad ids are empty or the server is down.
 */
package com.selvetec.krmovie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.selvetec.krmovie.Common;
import com.selvetec.krmovie.Wait;
import com.selvetec.krmovie.support.SqliteQuery;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.AppServer;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Before
    public void freshLaunch() {
        AppServer.start();
        // AppServer keeps its recorded token posts and Common keeps its static fields between
        // tests, so both are reset before each launch.
        AppServer.tokens.clear();
        Common.SERVER_VER = "0";
    }

    private static Intent nextStarted(IntroActivity intro) {
        // Runs the main looper until the intro starts something, then removes that Intent so a
        // later check sees only what comes after it.
        Wait.until(() -> shadowOf(intro).peekNextStartedActivity() != null);
        return shadowOf(intro).getNextStartedActivity();
    }

    @Test
    public void launchRegistersPushAndReachesMain() throws Exception {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        // The intro finishes itself once it hands over to MainActivity.
        assertEquals(MainActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
        assertTrue(intro.isFinishing());
        assertEquals("standin_cauly", Common.CAULY_AD_ID);
        assertTrue(new SqliteQuery(intro, "ganseok5st.db").isTable("favor"));
        assertNotNull(intro.getSystemService(NotificationManager.class).getNotificationChannel("selvetec.krmovie"));

        // The token post is sent from a worker thread, so the test waits for it. Its deviceToken
        // must equal the pushId preference, and its deviceId must equal the advertising id.
        Wait.until(() -> AppServer.tokens.size() == 1);
        Map<String, String> post = AppServer.tokens.get(0);
        assertEquals(PreferenceManager.getDefaultSharedPreferences(intro).getString("pushId", null), post.get("deviceToken"));
        assertEquals("com.selvetec.krmovie", post.get("packageName"));
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(intro).getId(), post.get("deviceId"));

        // A second launch finds the table and does not make it again.
        IntroActivity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void higherServedVersionShowsTheUpdateDialog() {
        Map<String, String> entry = AppServer.entries.get("com.selvetec.krmovie");
        // Any served version above the running one brings up the dialog. The finally block puts
        // back 1 because the entries map outlives this test.
        entry.put("app_ver", "2");
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent market = nextStarted(intro);
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=com.selvetec.krmovie", market.getDataString());

            // Declining closes the intro without starting MainActivity.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Wait.until(intro::isFinishing);
            assertNull(shadowOf(intro).getNextStartedActivity());
        } finally {
            entry.put("app_ver", "1");
        }
    }

    @Test
    public void noAdIdsStillReachesMain() {
        Map<String, String> entry = AppServer.entries.get("com.selvetec.krmovie");
        // Empty ad ids from the server must not stop the launch.
        entry.put("f_front", "");
        entry.put("cauly", "");
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            assertEquals(MainActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
        } finally {
            entry.put("f_front", "standin_fb_front");
            entry.put("cauly", "standin_cauly");
        }
    }

    @Test
    public void serverAwayStillReachesMain() {
        AppServer.stop();
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
            assertEquals(MainActivity.class.getName(), nextStarted(intro).getComponent().getClassName());
            // With no answer from the server, SERVER_VER keeps the default set in freshLaunch.
            assertEquals("0", Common.SERVER_VER);
        } finally {
            AppServer.start();
        }
    }
}
