/*
 * Searches YouTube videos for a typed keyword through the NewPipe extractor and shows them as a
 * list that grows page by page. A search from the keyboard action or the search icon empties the
 * shared rows and starts a worker thread that fetches the first page, keeping the extractor and
 * the next-page token in fields. Scrolling to the bottom reuses both in another worker to append
 * the following page. Workers turn each StreamInfoItem into a ManageData row and hand rows to the
 * UI thread, where the list and adapter change. A lock flag, mirrored into the adapter, keeps the
 * scroll handler from starting a second page load while one runs.
 */
package com.selvetec.krmovie.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvetec.krmovie.R;
import com.selvetec.krmovie.entity.ManageData;
import com.selvetec.krmovie.support.CLog;
import com.selvetec.krmovie.support.YTUtils;
import com.selvetec.krmovie.ui.adapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.schabi.newpipe.extractor.ListExtractor.InfoItemsPage;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.search.SearchExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class SearchActivity extends Activity implements View.OnClickListener {

    /**
     * Rows handed to the adapter in onCreate; they grow on the UI thread as pages arrive and are
     * emptied by each new search.
     */
    private ArrayList<ManageData>   mData = new ArrayList<ManageData>();
    protected RecyclerView          mRecyclerView;
    protected CommonAdapter         mAdapter;
    protected RecyclerView.LayoutManager    mLayoutManager;

    private EditText                mEditText;
    private ImageView               mImageView;
    private ProgressBar             mProgress = null;
    private InputMethodManager      imm;

    /**
     * True while a next-page load runs; set on the UI thread in the scroll handler and cleared by
     * the worker thread.
     */
    private boolean                 mLockRefresh = false;
    /**
     * Token for the page after the last one loaded, or null before any search and when the search
     * has no more pages; written by the worker threads.
     */
    private Page                    mNextUrl = null;
    /**
     * Extractor of the latest search, kept so later pages come from the same query.
     */
    private SearchExtractor         mExtractor;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the process-wide default locale, which affects every locale-dependent formatting
        // call made after this point.
        Locale.setDefault(Locale.US);
        setContentView(R.layout.search_activity);

        mProgress = findViewById(R.id.pb_loading);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // recycler view
        mRecyclerView = findViewById(R.id.recyclerView);
        DividerItemDecoration decoration = new DividerItemDecoration(SearchActivity.this, DividerItemDecoration.VERTICAL);
        // Replaces the decoration's default divider with the app's own drawable.
        Drawable divider = getResources().getDrawable(R.drawable.recyclerview_divider);
        decoration.setDrawable(divider);
        mRecyclerView.addItemDecoration(decoration);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new CommonAdapter(this, mData, 0);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Top is checked first, so a list too short to scroll in either direction counts
                // as top and never triggers a next-page load.
                if (!recyclerView.canScrollVertically(-1)) {
                    CLog.d("JEH", "Top of list");
                } else if (!recyclerView.canScrollVertically(1)) {
                    CLog.d("JEH", "End of list");
                    // load the next page
                    if (mNextUrl != null) {
                        // The flag is set here on the UI thread and cleared by the worker once the
                        // page has been read or has failed.
                        if (!mLockRefresh) {
                            mLockRefresh = true;
                            mAdapter.setLock(mLockRefresh);
                            getListMore();
                        }
                    }
                } else {
                    CLog.d("JEH", "idle");
                }

            }
        });


        mEditText = findViewById(R.id.etSearch);
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a query; returning false leaves other
                // actions to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    CLog.d("IME_ACTION_SEARCH click");
                    search(mEditText.getText().toString());
                    return true;
                }

                return false;
            }
        });

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        mImageView = findViewById(R.id.ivSearch);
        mImageView.setOnClickListener(this);


    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // Passing 0 for both animations closes the screen with no transition.
        finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        // Only the search icon is registered with this listener, so other ids do nothing.
        switch (view.getId()) {
            case R.id.ivSearch:
                search(mEditText.getText().toString());
                break;
        }
    }


    /**
     * Hides the keyboard in every case; an empty or null keyword only shows a prompt, while any
     * other keyword empties the rows and starts a new query.
     */
    private void search(String keyword) {
        hideKeyPad();

        if (TextUtils.isEmpty(keyword)) {
            Toast.makeText(this, "Input keyword..", Toast.LENGTH_SHORT).show();
        } else {
            // clear
            mData.clear();
            searchQueryVideo(keyword);
        }
    }

    private void hideKeyPad() {
        // Flags of 0 put no restriction on hiding, so the keyboard closes however it was opened.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    // UI update from thread
    private void updateUI(final List<ManageData> items) {
        // Callers run on worker threads, but the list and the adapter may only change on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Appends rather than replaces, so pages accumulate after the clear done in
                // search.
                mData.addAll(items);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Goes through runOnUiThread because it is called from the worker threads' catch blocks.
     */
    private void showErroToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SearchActivity.this, "Try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Posted to the UI thread so the same helper works whichever thread calls it.
     */
    private void showProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Called by the workers after a page has been read or has failed.
     */
    private void hideProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    // get video list
    private void searchQueryVideo(String keyword) {
        // video list
        showProgress();
        // The network fetch runs off the UI thread; results reach the screen only through the
        // runOnUiThread helpers.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ManageData> items = new ArrayList<>();
                    List<String> contentFilter = new ArrayList<>();
                    // The cast to StreamInfoItem below relies on this videos filter; any other
                    // item type would throw and end in the error toast.
                    contentFilter.add("videos");
                    String sortFilter = "";

                    // Stored in the field so getListMore requests later pages from this same
                    // search.
                    mExtractor = ServiceList.YouTube.getSearchExtractor(keyword, contentFilter, sortFilter);
                    // fetchPage does the network request and has to run before getInitialPage
                    // reads its result.
                    mExtractor.fetchPage();

                    InfoItemsPage itemsPage = mExtractor.getInitialPage();
                    // A null token here is what stops the scroll handler from asking for more.
                    if (itemsPage.hasNextPage()) {
                        mNextUrl = itemsPage.getNextPage();
                    } else {
                        mNextUrl = null;
                    }

                    int size = itemsPage.getItems().size();
                    for (int i=0; i<size; i++) {
                        StreamInfoItem item = (StreamInfoItem) itemsPage.getItems().get(i);

                        String thumbnailurl = item.getThumbnailUrl();

                        String url = item.getUrl();
                        // Skips the 8 characters of watch?v= and keeps what follows, so a URL
                        // ending in watch?v=abc123 gives abc123.
                        String id = url.substring(url.indexOf("watch?v=") + 8);

                        String title = item.getName();

                        String publishedAt = item.getTextualUploadDate();
                        // A missing upload text becomes empty so the row never holds null for it.
                        if (publishedAt == null) {
                            publishedAt = "";
                        }

                        // -1 marks a live stream
                        long playtime = item.getDuration();
                        String timeStr = "";
                        String viewCnt = "";
                        // Live items get the live view-count text and no duration; others get
                        // both, for example 125 seconds formats as 02:05.
                        if (playtime != -1) {
                            viewCnt = YTUtils.getViewCnt(item.getViewCount());
                            timeStr = DateUtils.formatElapsedTime(item.getDuration());
                        } else {
                            viewCnt = YTUtils.getLiveViewCnt(item.getViewCount());
                        }

                        String author = item.getUploaderName();

                        items.add(new ManageData(thumbnailurl, id, title, publishedAt, viewCnt, timeStr, author,"N", "N"));
                    }

                    // Both calls post to the UI thread, which runs them in the order posted, so
                    // the spinner goes before the rows appear.
                    hideProgress();
                    updateUI(items);
                } catch (Exception e) {
                    // Any failure, including network errors or a failed cast, adds no rows and
                    // shows the retry toast.
                    e.printStackTrace();
                    hideProgress();
                    showErroToast();
                }
            }
        }).start();
    }

    // get list more
    private void getListMore() {
        // Runs only after the scroll handler has set the lock and found a non-null token.
        showProgress();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ManageData> items = new ArrayList<>();
                    // Reads the token saved by the previous load, then the lines below overwrite
                    // it with the one for the page after.
                    InfoItemsPage itemsPage = mExtractor.getPage(mNextUrl);

                    if (itemsPage.hasNextPage()) {
                        mNextUrl = itemsPage.getNextPage();
                    } else {
                        mNextUrl = null;
                    }

                    int size = itemsPage.getItems().size();
                    for (int i=0; i<size; i++) {
                        StreamInfoItem item = (StreamInfoItem) itemsPage.getItems().get(i);

                        String thumbnailurl = item.getThumbnailUrl();

                        String url = item.getUrl();
                        // Same id and field mapping as the first page, so rows from every page
                        // look alike.
                        String id = url.substring(url.indexOf("watch?v=") + 8);

                        String title = item.getName();

                        String publishedAt = item.getTextualUploadDate();
                        if (publishedAt == null) {
                            publishedAt = "";
                        }

                        // -1 marks a live stream
                        long playtime = item.getDuration();
                        String timeStr = "";
                        String viewCnt = "";
                        if (playtime != -1) {
                            viewCnt = YTUtils.getViewCnt(item.getViewCount());
                            timeStr = DateUtils.formatElapsedTime(item.getDuration());
                        } else {
                            viewCnt = YTUtils.getLiveViewCnt(item.getViewCount());
                        }

                        String author = item.getUploaderName();

                        items.add(new ManageData(thumbnailurl, id, title, publishedAt, viewCnt, timeStr, author, "N","N"));
                    }


                    // more list task end
                    mLockRefresh = false;
                    // Unlocks only after the page has been read, so the next scroll to the bottom
                    // can request the page after this one.
                    mAdapter.setLock(mLockRefresh);
                    // Progress and the new rows are posted after the lock is released, so the next
                    // load may start before these rows appear.
                    hideProgress();
                    updateUI(items);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Release the lock so that scrolling to the end can retry
                    mLockRefresh = false;
                    mAdapter.setLock(mLockRefresh);
                    hideProgress();
                    showErroToast();
                }
            }
        }).start();


    }

}
