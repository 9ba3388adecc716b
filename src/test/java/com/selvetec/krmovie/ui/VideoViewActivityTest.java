/*
 * Starts VideoViewActivity with a three-video list at position 1 and checks the title shown and
 * the embed URL loaded in the WebView. Next and prev step through the list but stop at its ends.
 * From video 2, two nexts stay on video 3, and three prevs from there end on video 1.
 * SHOW_VIDEO_CNT is then expected to be 4.
 */
package com.selvetec.krmovie.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvetec.krmovie.Common;
import com.selvetec.krmovie.R;
import com.selvetec.krmovie.entity.ManageData;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoViewActivityTest {

    @Test
    public void playsTheChosenRowAndStepsToItsNeighbours() {
        ArrayList<ManageData> list = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            // The second argument is the video id that ends up in the embed URL, and the third is
            // the shown title. The remaining fields are left empty or "N".
            list.add(new ManageData("", "video" + i, "Video " + i, "", "", "", "", "N", "N"));
        }
        // As the adapters hand a row on.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class);
        intent.putExtra("position", 1);
        intent.putExtra("list", list);
        // SHOW_VIDEO_CNT is static and shared, so it is zeroed first. The expected 4 fits one
        // count for the opening plus one for each of the three clicks that changed the video; the
        // two clicks made at the ends add none.
        Common.SHOW_VIDEO_CNT = 0;
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
        WebView web = player.findViewById(R.id.webView);
        TextView title = player.findViewById(R.id.tvTitle);
        assertEquals("Video 2", title.getText().toString());
        assertEquals("https://www.youtube.com/embed/video2?autoplay=1", shadowOf(web).getLastLoadedUrl());

        player.findViewById(R.id.btnNext).performClick();
        assertEquals("https://www.youtube.com/embed/video3?autoplay=1", shadowOf(web).getLastLoadedUrl());
        player.findViewById(R.id.btnNext).performClick();
        assertEquals("Video 3", title.getText().toString());

        player.findViewById(R.id.btnPrev).performClick();
        player.findViewById(R.id.btnPrev).performClick();
        player.findViewById(R.id.btnPrev).performClick();
        assertEquals("https://www.youtube.com/embed/video1?autoplay=1", shadowOf(web).getLastLoadedUrl());
        assertEquals(4, Common.SHOW_VIDEO_CNT);
    }
}
