/*
 * Drives MainActivity against YouTubeServer through the extractor with DownloaderImpl. It covers
 * the main channel's paging and its failure, leaving while a load is still running, the controls
 * that start other screens, and storing and removing favourites. launch repeats what the intro
 * would do first, so each test starts with a working downloader and an existing favor table.
 */
package com.selvetec.krmovie.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetec.krmovie.R;
import com.selvetec.krmovie.Wait;
import com.selvetec.krmovie.support.DownloaderImpl;
import com.selvetec.krmovie.support.SqliteQuery;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.downloader.Request;
import org.schabi.newpipe.extractor.downloader.Response;

import standin.YouTubeServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity main;
    private SqliteQuery favourites;

    @Before
    public void launch() {
        // What the intro does before it opens the main screen.
        YouTubeServer.start();
        NewPipe.init(DownloaderImpl.init(null));
        // Opened on the application context so the test and the activity use the same database
        // file.
        favourites = new SqliteQuery(RuntimeEnvironment.getApplication(), "ganseok5st.db");
        favourites.favorTableCreate();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent next() {
        // Removes the Intent it returns, so two calls after one click never see the same screen.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void mainChannelLoadsNextPageAtTheEnd() throws Exception {
        assertEquals("Main Channel", ((TextView) main.findViewById(R.id.tvMainTitle)).getText().toString());
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Wait.untilRows(list, 10);
        assertEquals("Daily Drama Episode 1", ((TextView) Wait.row(list, 0).findViewById(R.id.title)).getText().toString());

        // The first scroll to the end must not change the row count until the main looper runs;
        // after that the list reaches 20 rows. A second scroll adds 5 more, giving 25.
        Wait.scrollToEnd(list);
        Wait.rowsStayWhileOnlyWorkersRun(list, 10);
        Wait.untilRows(list, 20);
        Wait.scrollToEnd(list);
        Wait.untilRows(list, 25);

        Wait.row(list, 21).performClick();
        Intent play = next();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the row's index in the whole list, so row 21 on the third page is passed
        // as 21.
        assertEquals(21, play.getIntExtra("position", -1));
    }

    @Test
    public void mainChannelFailureAsksToTryAgain() {
        // With no downloader the extractor's request fails, and the screen must answer with a Try
        // again toast.
        NewPipe.init(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        Wait.until(() -> "Try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void leavingBeforeTheVideosArriveEndsTheLoadQuietly() throws Exception {
        Wait.untilRows(main.findViewById(R.id.recyclerView), 10);
        CountDownLatch left = new CountDownLatch(1);
        AtomicReference<Thread> worker = new AtomicReference<>();
        Downloader downloader = DownloaderImpl.init(null);
        // A downloader that records its thread and blocks until the activity has been destroyed,
        // then finishes the request normally. This makes the result arrive at a screen that is
        // already gone.
        NewPipe.init(new Downloader() {
            @Override
            public Response execute(Request request) throws IOException {
                worker.set(Thread.currentThread());
                try {
                    left.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                return downloader.execute(request);
            }
        });
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on any thread are collected instead of ending the run, and the old handler is
        // put back in the finally block.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
            Wait.until(() -> worker.get() != null);
            left.countDown();
            // Joining the worker makes sure its whole run, including what it does with the late
            // result, is over before crashes is checked.
            worker.get().join();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        assertEquals(List.of(), crashes);
    }

    @Test
    public void controlsStartTheirScreens() {
        main.findViewById(R.id.ivSearch).performClick();
        assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());

        main.findViewById(R.id.ivLibrary).performClick();
        Intent library = next();
        assertEquals(SearchResultActivity.class.getName(), library.getComponent().getClassName());
        // The library gets its list as a Parcelable extra, present even when no favourite is
        // stored.
        assertNotNull(library.getParcelableArrayListExtra("list"));

        // Row 1 of the channel list and the third video button each pass their channel index as
        // position.
        Wait.row(main.findViewById(R.id.rvChannel), 1).performClick();
        Intent playlists = next();
        assertEquals(PlaylistInChannelActivity.class.getName(), playlists.getComponent().getClassName());
        assertEquals(1, playlists.getIntExtra("position", -1));

        ((LinearLayout) main.findViewById(R.id.llChannelVideos)).getChildAt(2).performClick();
        Intent videos = next();
        assertEquals(ParsingChannelActivity.class.getName(), videos.getComponent().getClassName());
        assertEquals(2, videos.getIntExtra("position", -1));
    }

    @Test
    public void starStoresThenRemovesAFavourite() {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        Wait.untilRows(list, 10);
        // The first tap on the star stores the row under its videoId and shows a toast; a second
        // tap on the same row removes it.
        Wait.row(list, 0).findViewById(R.id.ivFavor).performClick();
        assertEquals("Stored in a library.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, favourites.favorSelect().size());
        assertEquals("mainDrama01", favourites.favorSelect().get(0).getVideoId());

        Wait.row(list, 0).findViewById(R.id.ivFavor).performClick();
        assertEquals(0, favourites.favorSelect().size());
    }

    @Test
    public void libraryListsStoredRowsAndOpensThePlayer() {
        favourites.favorInsert("kmOneFilm01", "", "Classic Korean Movie 1", "1 day ago", "10 views", "10:00", "Korean Movie 1");
        favourites.favorInsert("kmOneFilm02", "", "Classic Korean Movie 2", "2 days ago", "20 views", "20:00", "Korean Movie 1");
        main.findViewById(R.id.ivLibrary).performClick();
        SearchResultActivity library = Robolectric.buildActivity(SearchResultActivity.class, next()).setup().get();
        RecyclerView list = library.findViewById(R.id.recyclerView);
        // Rows come in the order they were stored, so the second insert is row 1.
        assertEquals("Classic Korean Movie 2", ((TextView) Wait.row(list, 1).findViewById(R.id.title)).getText().toString());

        Wait.row(list, 1).performClick();
        Intent play = shadowOf(library).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("position", -1));

        // Removing the star on row 0 deletes kmOneFilm01 from the table, leaving only kmOneFilm02.
        Wait.row(list, 0).findViewById(R.id.ivFavor).performClick();
        assertEquals("kmOneFilm02", favourites.favorSelect().get(0).getVideoId());
        assertEquals(1, favourites.favorSelect().size());
    }
}
