/*
 * Lists the playlists of one YouTube channel by downloading the channel's playlists page with
 * Jsoup and reading the ytInitialData JSON embedded in one of its scripts. onCreate forces the US
 * locale, picks the channel id from Common.ETC_CHANNEL_ID by the "position" extra, sets up the
 * list with a PlaylistAdapter and calls parsingPlaylist. That method works on a background thread,
 * turns each gridPlaylistRenderer entry into a ManageData row and appends the rows through
 * updateUI on the UI thread. All playlists come from one page load, with one automatic retry on
 * failure counted by mRetry.
 */
package com.selvetec.krmovie.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvetec.krmovie.Common;
import com.selvetec.krmovie.R;
import com.selvetec.krmovie.entity.ManageData;
import com.selvetec.krmovie.support.CLog;
import com.selvetec.krmovie.ui.adapter.PlaylistAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class PlaylistInChannelActivity extends Activity {
	protected RecyclerView mRecyclerView;
	protected RecyclerView.LayoutManager mLayoutManager;
	protected PlaylistAdapter mAdapter;
	private ArrayList<ManageData> mData = new ArrayList<>();

	private ProgressBar mProgress = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Locale.setDefault changes the default for the whole process, and the resource
		// configuration is switched to US before setContentView so the layout is inflated with it.
		Locale locale = Locale.US;
		Locale.setDefault(locale);
		Configuration configuration = getResources().getConfiguration();
		configuration.setLocale(locale);
		configuration.setLayoutDirection(locale);
		getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());

		int pos = getIntent().getIntExtra("position",0);
		// The position indexes ETC_CHANNEL_ID directly; a missing extra gives 0, and a position
		// past the array end throws here.
		mChannel = Common.ETC_CHANNEL_ID[pos];

		setContentView(R.layout.parsing_playlistinchannel_activity);
		((TextView) findViewById(R.id.tvTitle)).setText(Common.APP_TITLE[0]);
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

		mAdapter  = new PlaylistAdapter(this, mData, 2);
		mRecyclerView.setAdapter(mAdapter);

		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (!recyclerView.canScrollVertically(-1)) {
					CLog.d("JEH", "Top of list");
				}
				else if (!recyclerView.canScrollVertically(1)) {
					// Reaching the end only logs; there is no next page to load.
					CLog.d("JEH", "End of list");
				}
				else {
					CLog.d("JEH","idle");
				}
			}
		});

		parsingPlaylist(mChannel);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}
	/**
	 * mChannel is set once in onCreate; mRetry counts retries of parsingPlaylist and is reset to 0
	 * after a successful pass.
	 */
	private String mChannel = null;
	private int mRetry = 0;

	private void parsingPlaylist(String channelId) {
		showProgress();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String channelUrl = "https://www.youtube.com/channel/" + channelId + "/playlists";
				List<ManageData> items = new ArrayList<>();
				try {
					Connection con = Jsoup.connect(channelUrl);
					// Asks the server for English page text; the video count string is shown as
					// the page sends it.
					con.header("Accept-Language", "en-US");
					con.userAgent("Mozilla/5.0 (Window NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Safari/537.36");
					Document doc = con.get();
					String jsonText = null;
					// the page's data model is embedded in the script holding ytInitialData
					List<Element> scripts = doc.select("script");
					for(Element script : scripts) {
						if (script.data().contains("ytInitialData")) {
							jsonText = script.data();
							break;
						}
					}

					// If no script contains ytInitialData, items stays empty and the pass still
					// counts as a success: no retry and no toast.
					if (jsonText != null) {
						int index = jsonText.indexOf("{");
						// Everything before the first "{" is dropped so the JSON parser starts at
						// the object's opening brace.
						jsonText = jsonText.substring(index);
						JSONObject json = new JSONObject(jsonText);
						JSONObject twoCol = json.getJSONObject("contents").getJSONObject("twoColumnBrowseResultsRenderer");
						// The element at index 2 of tabs is read, and the chain below fixes the
						// exact path to the grid items; any missing key or index throws
						// JSONException, which the catch treats as a failure.
						JSONObject tab = twoCol.getJSONArray("tabs").getJSONObject(2);
						JSONArray gridItems = tab.getJSONObject("tabRenderer").getJSONObject("content").getJSONObject("sectionListRenderer").getJSONArray("contents").getJSONObject(0).getJSONObject("itemSectionRenderer").getJSONArray("contents").getJSONObject(0).getJSONObject("gridRenderer").getJSONArray("items");

						for(int i = 0; i < gridItems.length(); i++) {
							JSONObject playlist = gridItems.getJSONObject(i);
							// Only entries holding gridPlaylistRenderer become rows; other grid
							// entries are skipped.
							if (!playlist.has("gridPlaylistRenderer"))
								continue;

							JSONObject info = playlist.getJSONObject("gridPlaylistRenderer");
							String thumbUrl = info.getJSONObject("thumbnail").getJSONArray("thumbnails").getJSONObject(0).optString("url");
							String playlistId = info.getString("playlistId");
							String title = info.getJSONObject("title").getJSONArray("runs").getJSONObject(0).optString("text");
							JSONArray textArr = info.getJSONObject("videoCountText").getJSONArray("runs");
							String videoCnt = "";
							// The runs are joined in order, e.g. runs "12" and " videos" give "12
							// videos".
							for (int k = 0; k < textArr.length(); k++) {
								videoCnt += textArr.getJSONObject(k).optString("text");
							}
							CLog.d("JEH", "playlistId : " + playlistId + " , title : " + title + "videoCnt : " + videoCnt + " , thumbUrl : " + thumbUrl);

							// The playlist id fills the second field and the joined count the
							// fifth; the rest are empty or "N".
							items.add(new ManageData(thumbUrl, playlistId, title, "", videoCnt, "", "", "N", "N"));
						}
					}
					mRetry = 0;
					hideProgress();
					updateUI(items);
				} catch (Exception e) {
					e.printStackTrace();
					// The first failure starts a fresh parsingPlaylist on a new thread with a new
					// empty list; a second failure hides the spinner, appends whatever rows this
					// attempt built before the exception and shows the toast.
					if(mRetry < 1) {
						mRetry++;
						parsingPlaylist(channelId);
					}
					else {
						hideProgress();
						updateUI(items);
						showErroToast();
					}
				}
			}
		}).start();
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
				Toast.makeText(PlaylistInChannelActivity.this, "Try again", Toast.LENGTH_LONG).show();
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
}
