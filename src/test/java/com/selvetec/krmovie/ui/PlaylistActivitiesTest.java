package com.selvetec.krmovie.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetec.krmovie.R;
import com.selvetec.krmovie.Wait;
import com.selvetec.krmovie.support.DownloaderImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.schabi.newpipe.extractor.NewPipe;

import standin.YouTubeServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivitiesTest {

    @Before
    public void server() {
        YouTubeServer.start();
        // NewPipe keeps its downloader in a static field, so each test sets it again. With none
        // set, the stub extractor throws on every fetch.
        NewPipe.init(DownloaderImpl.init(null));
    }

    @Test
    public void channelPlaylistRowOpensThePlaylist() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaylistInChannelActivity.class);
        intent.putExtra("position", 0);
        PlaylistInChannelActivity playlists = Robolectric.buildActivity(PlaylistInChannelActivity.class, intent).setup().get();
        RecyclerView list = playlists.findViewById(R.id.recyclerView);
        Wait.untilRows(list, 2);
        assertEquals("25 videos", ((TextView) Wait.row(list, 0).findViewById(R.id.tvHits)).getText().toString());

        Wait.row(list, 1).performClick();
        Intent open = shadowOf(playlists).getNextStartedActivity();
        assertEquals(ParsingPlaylistActivity.class.getName(), open.getComponent().getClassName());
        // The playlist id travels in the extra named "channel", the same key openPlaylist fills.
        assertEquals("PLkmOneBestPicks", open.getStringExtra("channel"));
        assertEquals("Best Picks", open.getStringExtra("title"));
    }

    private static ParsingPlaylistActivity openPlaylist(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParsingPlaylistActivity.class);
        intent.putExtra("channel", id);
        intent.putExtra("title", "Classics Collection");
        return Robolectric.buildActivity(ParsingPlaylistActivity.class, intent).setup().get();
    }

    @Test
    public void playlistPagesUntilItsLastPage() throws Exception {
        RecyclerView list = openPlaylist("PLkmOneClassics").findViewById(R.id.recyclerView);
        Wait.untilRows(list, 10);
        Wait.scrollToEnd(list);
        // The count is checked to stay at 10 after the scroll before the second page's 20 rows are
        // expected.
        Wait.rowsStayWhileOnlyWorkersRun(list, 10);
        Wait.untilRows(list, 20);
        Wait.scrollToEnd(list);
        Wait.untilRows(list, 25);

        // A scroll past the last page, whose answer has no next page, must leave the list at 25.
        Wait.scrollToEnd(list);
        Wait.until(() -> true);
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void failedPlaylistAndPageAskToTryAgainAndTheNextScrollRetries() throws Exception {
        ParsingPlaylistActivity unknown = openPlaylist("PLnoSuchList");
        // Exactly one toast is expected from the failed open, and the spinner must be hidden again
        // after the failure.
        Wait.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, unknown.findViewById(R.id.pb_loading).getVisibility());

        ParsingPlaylistActivity playlist = openPlaylist("PLkmOneClassics");
        RecyclerView list = playlist.findViewById(R.id.recyclerView);
        Wait.untilRows(list, 10);
        Wait.nextPageFailsThenTheNextScrollLoadsIt(list, playlist.findViewById(R.id.pb_loading));
    }
}
