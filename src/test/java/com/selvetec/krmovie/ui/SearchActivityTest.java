package com.selvetec.krmovie.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;
import org.schabi.newpipe.extractor.NewPipe;

import standin.YouTubeServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity search;
    private EditText keyword;
    private RecyclerView list;

    @Before
    public void open() {
        YouTubeServer.start();
        NewPipe.init(DownloaderImpl.init(null));
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        keyword = search.findViewById(R.id.etSearch);
        list = search.findViewById(R.id.recyclerView);
    }

    @Test
    public void searchKeyGivesRowsAndNextPagesUntilTheLast() throws Exception {
        keyword.setText("drama");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // No rows may appear before the first page arrives; after it, 10 are expected.
        Wait.rowsStayWhileOnlyWorkersRun(list, 0);
        Wait.untilRows(list, 10);
        Wait.scrollToEnd(list);
        Wait.rowsStayWhileOnlyWorkersRun(list, 10);
        Wait.untilRows(list, 20);
        Wait.scrollToEnd(list);
        Wait.untilRows(list, 25);
        // The live item has no duration and counts watchers.
        TextView live = Wait.row(list, 24).findViewById(R.id.tvHits);
        assertEquals("1,520 watching", live.getText().toString());

        Wait.scrollToEnd(list);
        Wait.until(() -> true);
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void searchButtonReplacesTheRows() {
        keyword.setText("movie");
        search.findViewById(R.id.ivSearch).performClick();
        Wait.untilRows(list, 10);
        keyword.setText("trailer");
        search.findViewById(R.id.ivSearch).performClick();
        // "trailer" gives 3 results. A count of 3 rather than 13 shows the earlier 10 rows were
        // cleared, not appended to.
        Wait.untilRows(list, 3);
    }

    @Test
    public void failedSearchAndPageAskToTryAgainAndTheNextScrollRetries() throws Exception {
        // With no downloader, every fetch throws an ExtractionException in the stub extractor, so
        // the search fails.
        NewPipe.init(null);
        keyword.setText("drama");
        search.findViewById(R.id.ivSearch).performClick();
        Wait.until(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("Try again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, search.findViewById(R.id.pb_loading).getVisibility());

        // With the downloader restored, the same keyword succeeds on the next click.
        NewPipe.init(DownloaderImpl.init(null));
        search.findViewById(R.id.ivSearch).performClick();
        Wait.untilRows(list, 10);
        Wait.nextPageFailsThenTheNextScrollLoadsIt(list, search.findViewById(R.id.pb_loading));
    }

    @Test
    public void emptyKeywordAsksForOne() {
        search.findViewById(R.id.ivSearch).performClick();
        assertEquals("Input keyword..", ShadowToast.getTextOfLatestToast());
        // The empty keyword only raises the toast; no search runs, so the list stays empty.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
