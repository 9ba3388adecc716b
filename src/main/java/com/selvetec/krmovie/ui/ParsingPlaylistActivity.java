/*
 * Shows the videos of one YouTube playlist, whose id arrives in the "channel" intent extra, and
 * loads further pages as the user scrolls to the bottom. onCreate builds the list and calls
 * getPlaylistVideo, which creates the NewPipe playlist extractor on a background thread, reads the
 * first page and keeps its next-page token in mNextUrl. The scroll listener calls getListMore only
 * when the bottom is reached, mNextUrl is set and mLockRefresh is clear, so paging can start only
 * after the first page has stored a token. Both loaders turn each StreamInfoItem into a ManageData
 * row and pass the batch to updateUI, which appends it on the UI thread.
 */
package com.selvetec.krmovie.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvetec.krmovie.R;
import com.selvetec.krmovie.entity.ManageData;
import com.selvetec.krmovie.support.CLog;
import com.selvetec.krmovie.ui.adapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;

import org.schabi.newpipe.extractor.ListExtractor;
import org.schabi.newpipe.extractor.Page;
import org.schabi.newpipe.extractor.ServiceList;
import org.schabi.newpipe.extractor.services.youtube.extractors.YoutubePlaylistExtractor;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

public class ParsingPlaylistActivity extends Activity {
	protected RecyclerView mRecyclerView;
	protected RecyclerView.LayoutManager mLayoutManager;
	protected CommonAdapter mAdapter;
	/**
	 * Rows shown by the adapter; only appended to, on the UI thread, so pages accumulate in load
	 * order.
	 */
	private ArrayList<ManageData> mData = new ArrayList<>();

	/**
	 * Created by getPlaylistVideo and reused by getListMore for every later page of the same
	 * playlist.
	 */
	private YoutubePlaylistExtractor mExtractor;
	private ProgressBar mProgress = null;
	/**
	 * True while a next-page fetch is in flight. It is set on the UI thread before getListMore
	 * starts and cleared once the page has been read or has failed, so repeated bottom-of-list
	 * events do not request the same page again.
	 */
	private boolean mLockRefresh = false;
	/**
	 * Token for the page after the last one read; null while nothing is loaded or when the
	 * playlist has no more pages, which stops further loading in the scroll listener.
	 */
	private Page mNextUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The id is appended to the playlist URL in getPlaylistVideo.
		String playlistId = getIntent().getStringExtra("channel");

		setContentView(R.layout.parsing_playlist_activity);
		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
		mProgress = findViewById(R.id.pb_loading);
		findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mRecyclerView = findViewById(R.id.recyclerView);
		DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
		itemDecoration.setDrawable(getResources().getDrawable(R.drawable.recyclerview_divider));
		mRecyclerView.addItemDecoration(itemDecoration);

		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

		mAdapter  = new CommonAdapter(this, mData, 0);
		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// The top check comes first, so a list short enough to fit on screen, which can
				// scroll neither way, reports the top and never starts a next-page load.
				if (!recyclerView.canScrollVertically(-1)) {
					CLog.d("JEH", "Top of list");
				}
				else if (!recyclerView.canScrollVertically(1)) {
					CLog.d("JEH", "End of list");
					// load the next page once the bottom is reached
					if (mNextUrl != null && !mLockRefresh) {
						mLockRefresh = true;
						// The adapter is given the same lock state that guards the fetch.
						mAdapter.setLock(mLockRefresh);
						getListMore();
					}
				}
				else {
					CLog.d("JEH","idle");
				}
			}
		});

		getPlaylistVideo(playlistId);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public void onBackPressed() {
		finish();
		// Passing 0 for both animations closes the screen without a transition.
		overridePendingTransition(0, 0);
	}
	private void updateUI(final List<ManageData> items) {
		// The list and the adapter change together, on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mData.addAll(items);
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	private void showErroToast() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ParsingPlaylistActivity.this, "Try again", Toast.LENGTH_LONG).show();
			}
		});
	}
	private void showProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgress.setVisibility(View.VISIBLE);
			}
		});
	}
	private void hideProgress() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgress.setVisibility(View.GONE);
			}
		});
	}
	/**
	 * Runs on a new thread because the extractor does network I/O. Changes to views and to the list
	 * go through the runOnUiThread helpers.
	 */
	private void getPlaylistVideo(String playlistId) {
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<ManageData> items = new ArrayList<>();
					// The extractor for a YouTube playlist URL is cast to the YouTube type and
					// kept in mExtractor for getListMore.
					mExtractor = (YoutubePlaylistExtractor) ServiceList.YouTube.getPlaylistExtractor("https://www.youtube.com/playlist?list=" + playlistId);
					// fetchPage downloads the playlist; getInitialPage reads from what it fetched,
					// so this call must come first.
					mExtractor.fetchPage();
					ListExtractor.InfoItemsPage<StreamInfoItem> itemsPage = mExtractor.getInitialPage();
					if(itemsPage.hasNextPage()) {
						mNextUrl = itemsPage.getNextPage();
					}
					else {
						mNextUrl = null;
					}
					int cnt = itemsPage.getItems().size();
					for(int i = 0; i < cnt; i++) {
						StreamInfoItem info = itemsPage.getItems().get(i);
						String thumbnailUrl = info.getThumbnailUrl();
						String videoUrl = info.getUrl();
						// the video id follows "watch?v=" in the url
						String videoId = videoUrl.substring(videoUrl.indexOf("watch?v=") + 8);
						String title = info.getName();
						long duration = info.getDuration();
						// formatElapsedTime takes seconds and returns M:SS or H:MM:SS, e.g. 3725
						// gives "1:02:05".
						String strDuration = DateUtils.formatElapsedTime(duration);
						String uploderName = info.getUploaderName();
						CLog.d("videoId = " + videoId + " , title = " + title + " , playTime = " + strDuration + " , author = " + uploderName);
						// Two fields are left empty and the last two are "N"; getListMore builds
						// rows of the same shape.
						items.add(new ManageData(thumbnailUrl, videoId, title, "", "", strDuration, uploderName, "N", "N"));
					}

					// Both calls post to the UI thread in this order, so the spinner is hidden
					// before the rows appear.
					hideProgress();
					updateUI(items);
				} catch (Exception e) {
					e.printStackTrace();
					hideProgress();
					showErroToast();
				}
			}
		}).start();
	}

	private void getListMore() {
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<ManageData> items = new ArrayList<>();
					// Uses the token stored by the previous load; it is replaced below before the
					// new rows reach the list.
					ListExtractor.InfoItemsPage<StreamInfoItem> itemsPage = mExtractor.getPage(mNextUrl);

					if(itemsPage.hasNextPage()) {
						mNextUrl = itemsPage.getNextPage();
					}
					else {
						mNextUrl = null;
					}
					int cnt = itemsPage.getItems().size();
					for(int i = 0; i < cnt; i++) {
						StreamInfoItem info = itemsPage.getItems().get(i);
						String thumbnailUrl = info.getThumbnailUrl();
						String videoUrl = info.getUrl();
						String videoId = videoUrl.substring(videoUrl.indexOf("watch?v=") + 8);
						String title = info.getName();
						long duration = info.getDuration();
						String strDuration = DateUtils.formatElapsedTime(duration);
						String uploderName = info.getUploaderName();
						CLog.d("videoId = " + videoId + " , title = " + title + " , playTime = " + strDuration + " , author = " + uploderName);
						items.add(new ManageData(thumbnailUrl, videoId, title, "", "", strDuration, uploderName, "N", "N"));
					}
					// Releasing the lock only after the page is read lets the next
					// bottom-of-list event request the following page.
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
		}).start();
	}
}
