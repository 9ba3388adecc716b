/*
 * Shows one YouTube channel's videos in a RecyclerView, fetching pages on background threads
 * through the NewPipe extractor and appending the rows to the list the adapter shares. loadData
 * starts the first fetch only while that list is empty. Scrolling to the bottom then fetches the
 * next page while a next-page token exists and no fetch is running. Both fetch paths share
 * mExtractor and mNextUrl, so paging can only follow a successful first fetch. Workers post
 * progress, rows and errors back to the UI thread, and the layout manager type survives
 * instance-state saves.
 */
package com.selvetec.krmovie.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvetec.krmovie.Common;
import com.selvetec.krmovie.R;
import com.selvetec.krmovie.entity.ManageData;
import com.selvetec.krmovie.support.CLog;
import com.selvetec.krmovie.support.YTUtils;
import com.selvetec.krmovie.ui.adapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubeChannelExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class MainFragment extends BaseFragment {

    protected RecyclerView mRecyclerView;
    protected CommonAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;

    private enum LayoutManagerType {
        GRID_LAYOUT_MANAGER,
        LINEAR_LAYOUT_MANAGER
    }
    /**
     * Rows backing the adapter. updateUI appends to it on the UI thread, and whether it is empty
     * decides if loadData fetches.
     */
    private ArrayList<ManageData> mData = new ArrayList<>();

    protected LayoutManagerType mCurrentLayoutManagerType;
    /**
     * Created by getChannelVideo and reused by getListMore to read later pages of the same
     * channel.
     */
    private YoutubeChannelExtractor mExtractor = null;
    /**
     * Token for the next page. Null means nothing is loaded yet or the channel has no more pages,
     * and either case keeps the scroll listener from fetching.
     */
    private Page mNextUrl = null;

    /**
     * Set on the UI thread when a paging fetch starts and cleared by the worker when it ends, so
     * repeated end-of-list scrolls start only one fetch at a time. The value is mirrored into the
     * adapter through setLock.
     */
    private boolean mLockRefresh = false;
    private ProgressBar mProgress = null;

    public MainFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CLog.d("#############MainFragment onCreate call#################");


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CLog.d("#############MainFragment onCreateView call#################");

        View rootView = inflater.inflate(
                R.layout.main_fragment, container, false);
        // The progress helpers use mProgress from worker callbacks, so it must be assigned here
        // before any fetch starts.
        mProgress = rootView.findViewById(R.id.pb_loading);
        mRecyclerView = rootView.findViewById(R.id.recyclerView);

        //구분선(Divider) 추가
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(getResources().getDrawable(R.drawable.recyclerview_divider));
        mRecyclerView.addItemDecoration(dividerItemDecoration);


        mLayoutManager = new LinearLayoutManager(getActivity());
        mCurrentLayoutManagerType = MainFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;

        if (savedInstanceState != null) {
            // Restore saved layout manager type.
            mCurrentLayoutManagerType = (MainFragment.LayoutManagerType) savedInstanceState
                    .getSerializable("layoutManager");
        }
        // On this first call the RecyclerView has no layout manager yet, so the scroll position it
        // keeps stays 0.
        setRecyclerViewLayoutManager(mCurrentLayoutManagerType);

        // The adapter shares mData. Worker threads hand their rows to the UI thread, which appends
        // them and notifies the adapter.
        mAdapter = new CommonAdapter(getActivity(), mData, 0);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The top check runs first, so a list too short to scroll in either direction
                // reports "Top of list" and never reaches the paging branch.
                if (!recyclerView.canScrollVertically(-1)) {
                    CLog.d("DBG", "Top of list");
                } else if (!recyclerView.canScrollVertically(1)) {
                    CLog.d("DBG", "End of list");
                    // Fetches only when a next page exists and no fetch is in flight. The lock is
                    // set here on the UI thread before the worker thread starts.
                    if (mNextUrl != null && !mLockRefresh) {
                        mLockRefresh = true;
                        mAdapter.setLock(mLockRefresh);
                        getListMore();
                    }
                } else {
                    CLog.d("DBG", "idle");
                }
            }
        });
        return rootView;
    }

    /**
     * Replaces the layout manager with one of the given type and scrolls back to the first fully
     * visible item. The cast to LinearLayoutManager also covers the grid case, because
     * GridLayoutManager extends it.
     */
    public void setRecyclerViewLayoutManager(LayoutManagerType layoutManagerType) {
        int scrollPosition = 0;

        // If a layout manager has already been set, get current scroll position.
        if (mRecyclerView.getLayoutManager() != null) {
            scrollPosition = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
                    .findFirstCompletelyVisibleItemPosition();
        }

        switch (layoutManagerType) {
            case GRID_LAYOUT_MANAGER:
                // Grid with two columns per row.
                mLayoutManager = new GridLayoutManager(getActivity(), 2);
                mCurrentLayoutManagerType = MainFragment.LayoutManagerType.GRID_LAYOUT_MANAGER;
                break;
            case LINEAR_LAYOUT_MANAGER:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = MainFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
                break;
            // Any other value falls back to a linear list.
            default:
                mLayoutManager = new LinearLayoutManager(getActivity());
                mCurrentLayoutManagerType = MainFragment.LayoutManagerType.LINEAR_LAYOUT_MANAGER;
        }

        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.scrollToPosition(scrollPosition);
    }



    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored under the same key that onCreateView reads back.
        savedInstanceState.putSerializable("layoutManager", mCurrentLayoutManagerType);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        CLog.d("#############onStart call#################");
    }

    @Override
    public void onResume() {
        super.onResume();
        CLog.d("#############onResume call#################");
    }



    /**
     * Picks the channel-name array for Common.APPTYPE and indexes it by tab position. An APPTYPE
     * outside 0 to 3 returns the fixed title for any position, and a position past the end of the
     * chosen array throws ArrayIndexOutOfBoundsException.
     */
    @Override
    public CharSequence getTitle(int position) {
        String[] channel;
        switch (Common.APPTYPE) {
            case 0:
                channel = Common.CHANNEL_NAME1;
                break;
            case 1:
                channel = Common.CHANNEL_NAME2;
                break;
            case 2:
                channel = Common.CHANNEL_NAME3;
                break;
            case 3:
                channel = Common.CHANNEL_NAME4;
                break;
            default:
                return "키즈&토이";
        }
        return channel[position];
    }

    /**
     * Context and position are only logged. The fixed channel is fetched only while mData is
     * empty, so calls made after rows have been appended do nothing.
     */
    @Override
    public void loadData(Context context, int position) {
        CLog.d("####################loadData " + position + "####################");
            if(mData.size() == 0) getChannelVideo("UCZUkQij64MCMH-3b1ycUGjg");
    }

    /**
     * The callers are background threads, and list and adapter changes must happen on the main
     * thread. The workers' helpers do nothing once the fragment has left its activity.
     */
    private void updateUI(final List<ManageData> items) {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mData.addAll(items);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Calls getActivity() without a null check, so it must run while the fragment is attached.
     * Both fetch methods call it before starting their worker.
     */
    private void showProgress() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideProgress() {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The activity is captured as final so the toast uses the same instance that passed the null
     * check.
     */
    private void showErroToast() {
        final Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, "Try again", Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Fetches the first page of the channel on a new thread and stores the extractor and next-page
     * token in fields for getListMore, then posts the rows through updateUI. Any exception hides
     * the progress bar and shows a retry toast instead.
     */
    private void getChannelVideo(String channel) {
        showProgress();

        Thread trd = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ManageData> items = new ArrayList<>();
                    StreamInfoItem videoInfo = null;
                    String thumbnailUrl = "";
                    String videoID = "";
                    String title = "";
                    String publishedAt = "";
                    String viewCnt = "";
                    String duration = "";
                    String channelName = "";
                    // The channel id is appended to the channel URL. fetchPage does network I/O,
                    // which is why all of this runs off the UI thread.
                    mExtractor = (YoutubeChannelExtractor) ServiceList.YouTube.getChannelExtractor("https://www.youtube.com/channel/" + channel);
                    mExtractor.fetchPage();

                    ListExtractor.InfoItemsPage<StreamInfoItem> intialPage = mExtractor.getInitialPage();
                    // A null token here tells the scroll listener not to page any further.
                    if (intialPage.hasNextPage()) {
                        mNextUrl = intialPage.getNextPage();
                    } else {
                        mNextUrl = null;
                    }

                    int itemCount = intialPage.getItems().size();
                    for(int i = 0; i < itemCount; i++) {
                        videoInfo = intialPage.getItems().get(i);

                        thumbnailUrl = videoInfo.getThumbnailUrl();
                        String videoUrl = videoInfo.getUrl();
                        videoID = videoUrl.substring(videoUrl.indexOf("watch?v=") + 8);
                        title = videoInfo.getName();
                        publishedAt = videoInfo.getTextualUploadDate();
                        // A missing upload date becomes an empty string, so ManageData never
                        // receives null for it.
                        if(publishedAt == null) {
                            publishedAt = "";
                        }
                        viewCnt = YTUtils.getViewCnt(videoInfo.getViewCount());

                        // Formats seconds as MM:SS or H:MM:SS, so 125 gives 02:05 and 3725 gives
                        // 1:02:05.
                        duration = DateUtils.formatElapsedTime(videoInfo.getDuration());
                        channelName = videoInfo.getUploaderName();


                        CLog.d("DBG", videoInfo.toString());

                        // The last two arguments are the fixed "N" for every row built here.
                        items.add(new ManageData(thumbnailUrl, videoID, title, publishedAt, viewCnt, duration, channelName, "N", "N"));
                    }


                    // Both helpers post separate Runnables to the UI thread, so the progress bar
                    // is hidden before the rows are appended.
                    hideProgress();
                    updateUI(items);
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgress();
                    showErroToast();
                }
            }
        });
        trd.start();
    }

    /**
     * Fetches the page named by mNextUrl with the extractor from the first load, then advances or
     * clears the token and appends the rows. The scroll listener sets mLockRefresh before calling
     * it, and the success and failure paths both clear it.
     */
    private void getListMore() {
        showProgress();

        Thread trd = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ManageData> items = new ArrayList<>();
                    StreamInfoItem videoInfo = null;
                    String thumbnailUrl = "";
                    String videoID = "";
                    String title = "";
                    String publishedAt = "";
                    String viewCnt = "";
                    String duration = "";
                    String channelName = "";
                    // Runs on the worker thread. The scroll listener's null check on mNextUrl
                    // means getChannelVideo has already stored both mExtractor and the token.
                    ListExtractor.InfoItemsPage<StreamInfoItem> nextPage = mExtractor.getPage(mNextUrl);

                    if (nextPage.hasNextPage()) {
                        mNextUrl = nextPage.getNextPage();
                    } else {
                        mNextUrl = null;
                    }

                    int itemCount = nextPage.getItems().size();
                    for(int i = 0; i < itemCount; i++) {
                        videoInfo = nextPage.getItems().get(i);

                        thumbnailUrl = videoInfo.getThumbnailUrl();
                        String videoUrl = videoInfo.getUrl();
                        videoID = videoUrl.substring(videoUrl.indexOf("watch?v=") + 8);
                        title = videoInfo.getName();
                        publishedAt = videoInfo.getTextualUploadDate();
                        if(publishedAt == null) {
                            publishedAt = "";
                        }
                        viewCnt = YTUtils.getViewCnt(videoInfo.getViewCount());

                        duration = DateUtils.formatElapsedTime(videoInfo.getDuration());
                        channelName = videoInfo.getUploaderName();



                        // Built the same way as the rows in getChannelVideo, so the first page and
                        // later pages look alike in the list.
                        items.add(new ManageData(thumbnailUrl, videoID, title, publishedAt, viewCnt, duration, channelName, "N", "N"));
                    }

                    // The lock is released only after the page is read, so the next scroll to the
                    // end can fetch again.
                    mLockRefresh = false;
                    mAdapter.setLock(mLockRefresh);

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
        });
        trd.start();



    }

    /**
     * Returns null for any search text, so callers must accept a null list.
     */
    @Override
    public ArrayList<ManageData> getSearchData(String search) {
        return null ;
    }

}
