package com.selvetec.krmovie;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selvetec.krmovie.support.DownloaderImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowToast;
import org.schabi.newpipe.extractor.NewPipe;

/**
 * Runs the main looper (and its clock) until the app's worker threads have posted what is awaited,
 * and plays the user's part on a list.
 */
public final class Wait {
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!condition.getAsBoolean());
    }

    /**
     * Lets the app's worker threads run for a second while the main looper stands still, and checks
     * that the rows have not changed: they change only on the UI thread, with the adapter's notice.
     */
    public static void rowsStayWhileOnlyWorkersRun(RecyclerView list, int rows) throws InterruptedException {
        Thread.sleep(1000);
        assertEquals(rows, list.getAdapter().getItemCount());
    }

    public static void untilRows(RecyclerView list, int rows) {
        until(() -> list.getAdapter().getItemCount() == rows);
    }

    /** Scrolls the list to its last row and lets it settle, as a fling to the end would. */
    public static void scrollToEnd(RecyclerView list) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        until(() -> true);
        Field listener = RecyclerView.class.getDeclaredField("mScrollListener");
        listener.setAccessible(true);
        ((RecyclerView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    /**
     * With the extractor cut off, a scroll to the end asks to try again and hides the spinner; once
     * it is back, the next scroll loads the page that failed, 10 rows after the first 10.
     */
    public static void nextPageFailsThenTheNextScrollLoadsIt(RecyclerView list, View progress) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        NewPipe.init(null);
        scrollToEnd(list);
        until(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals(View.GONE, progress.getVisibility());
        NewPipe.init(DownloaderImpl.init(null));
        scrollToEnd(list);
        untilRows(list, 20);
    }

    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
