/*
 * Shows a channel's videos in a list that fills in two stages. At start a background thread
 * fetches the channel videos page with Jsoup, takes the JSON from the script holding
 * ytInitialData, walks a fixed path to the grid items and appends rows on the UI thread. If ten or
 * more rows arrive, a hidden WebView loads the same page. Each time the list is scrolled to its
 * end, getData scrolls the WebView, and two seconds later asks the page to pass its body HTML back
 * through the "Android" interface, where parsingChannelVideoMore parses new rows off the UI
 * thread. mLockRefresh, the adapter lock and isLoadFinished/waitFinished hold back further
 * requests while one is pending, and three retry counters bound each failing stage.
 */
package com.selvetec.krmovie.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.selvetec.krmovie.ui.adapter.CommonAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ParsingChannelActivity extends Activity {

    /**
     * Backing list of the adapter. Background threads hand their rows to the UI thread, which adds
     * them and notifies the adapter.
     */
    private ArrayList<ManageData> mData = new ArrayList<>();

    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected CommonAdapter mAdapter;
    private ProgressBar mProgress = null;
    // Refresh lock
    private boolean mLockRefresh = false;
    /**
     * Channel id taken from Common.ETC_CHANNEL_ID by the intent's position; both the Jsoup fetch
     * and the WebView load build their URL from it.
     */
    private String mChannel = null;
    /**
     * Failed attempts of the first Jsoup fetch; one retry is made (mRetry < 1) before the error
     * toast, and it is reset only on success.
     */
    private int mRetry = 0;
    /**
     * Consecutive parse passes that found fewer than 5 new rows and asked the WebView for its HTML
     * again without scrolling; after 3 such passes the pass reports failure through
     * onRecvData(null).
     */
    private int mRetryMore = 0;
    /**
     * getData retries started by onRecvData(null); reset after a delivered batch or after the
     * third retry shows the toast.
     */
    private int mRetryGetData = 0;

    /**
     * Kept invisible except while loading or scrolling; destroyed and set to null in onDestroy, so
     * the posted and delayed callbacks check it for null first.
     */
    private WebView mWebView;
    /**
     * Set when a scroll request arrives before the page has finished loading, so onPageFinished
     * runs getData instead of hiding the view. Once set, it stays true for every later page
     * finish.
     */
    private boolean waitFinished = false;
    /**
     * Main-looper handler, so the delayed HTML request in getData calls the WebView on the UI
     * thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Rows found by one parse pass; written on the parse thread and cleared at the end of every
     * pass, including a failed one.
     */
    private ArrayList<ManageData> mTempData = new ArrayList<>();
    /**
     * False while the page loads and during getData's two-second wait; getData returns early while
     * it is false.
     */
    private boolean isLoadFinished = false;
    /**
     * Count of usable video cards seen in the last pass that delivered a batch. A later pass skips
     * that many cards from the top, e.g. with 30, the 31st card gives listCnt 31 and 31 - 30 > 0,
     * so it is considered.
     */
    private int lastParsingIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the process default locale and this activity's resource configuration to US
        // English, left to right, before the layout is inflated.
        Locale locale = Locale.US;
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());

        Intent intent = getIntent();
        int position = intent.getIntExtra("position", 0);
        // The position extra (0 when absent) indexes both ETC_CHANNEL_ID and ETC_CHANNEL_NAME, so
        // it must be in range for both arrays.
        mChannel = Common.ETC_CHANNEL_ID[position];

        setContentView(R.layout.parsing_channel_activity);

        ((TextView)findViewById(R.id.tvTitle)).setText(Common.ETC_CHANNEL_NAME[position]);
        mProgress = findViewById(R.id.pb_loading);
        mWebView = findViewById(R.id.webView);
        View ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed(); }
        });
        mRecyclerView = findViewById(R.id.recyclerView);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.recyclerview_divider));
        mRecyclerView.addItemDecoration(itemDecoration);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new CommonAdapter(this, mData, 0);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The top check runs first, so a list too short to scroll either way counts as top
                // and never triggers a load.
                if (!recyclerView.canScrollVertically(-1)) {
                    CLog.d("JEH","Top of list");
                } else if (!recyclerView.canScrollVertically(1)) {
                    CLog.d("JEH","End of list");
                    // At the end of the list and unlocked, locks both the flag and the adapter
                    // before getData, so further scroll events start no new load until onRecvData
                    // unlocks.
                    if(!mLockRefresh) {
                        showProgress();
                        mAdapter.setLock(true);
                        mLockRefresh = true;
                        getData();
                    }
                } else {
                    CLog.d("JEH","idle");
                }
            }
        });

        // The WebView client and JavaScript interface must be attached before any page loads; the
        // first Jsoup fetch then starts.
        initWebView();
        parsingChannelVideo(mChannel);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        // Closes with no exit animation.
        finish();
        overridePendingTransition(0, 0);
    }

    // Get channel video data
    private void parsingChannelVideo(final String channelId) {
        // Network I/O runs on a new thread; rows collect in a local list and reach the UI only
        // through jsoupParsingEnd.
        showProgress();
        new Thread(new Runnable() {
            @Override
            public void run() {
            String url = "https://www.youtube.com/channel/" + channelId + "/videos";
            try {
                List<ManageData> items = new ArrayList<>();
                Connection connection = Jsoup.connect(url);
                connection.header("Accept-Language", "en-US");
                connection.userAgent("Mozilla/5.0 (Window NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Safari/537.36");

                Element document = connection.get();
                String data = null;
                Elements scriptElements = document.select("script");
                // Keeps the text of the first script containing ytInitialData; if none does, data
                // stays null and an empty list is still delivered.
                for (Element scriptElement : scriptElements) {
                    data = scriptElement.data();
                    if (data.contains("ytInitialData")) {
                        break;
                    }
                    data = null;
                }
                if (data != null) {
                    // Drops everything before the first '{' so the text starts with the JSON
                    // object.
                    int index = data.indexOf("{");
                    data = data.substring(index);

                    JSONObject jsonObject = new JSONObject(data);
                    // Fixed path: second tab, first section, first item section, then the grid
                    // items. Any missing key or short array throws JSONException, which the catch
                    // treats as a failed attempt.
                    JSONArray array = jsonObject.getJSONObject("contents")
                            .getJSONObject("twoColumnBrowseResultsRenderer")
                            .getJSONArray("tabs")
                            .getJSONObject(1)
                            .getJSONObject("tabRenderer")
                            .getJSONObject("content")
                            .getJSONObject("sectionListRenderer")
                            .getJSONArray("contents")
                            .getJSONObject(0)
                            .getJSONObject("itemSectionRenderer")
                            .getJSONArray("contents")
                            .getJSONObject(0)
                            .getJSONObject("gridRenderer")
                            .getJSONArray("items");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject dataJsonObject = array.getJSONObject(i);
                        // Only entries with gridVideoRenderer become rows; any other entry is
                        // skipped without error.
                        if (dataJsonObject.has("gridVideoRenderer")) {
                            dataJsonObject = dataJsonObject.getJSONObject("gridVideoRenderer");
                            String thumb = dataJsonObject.getJSONObject("thumbnail")
                                    .getJSONArray("thumbnails")
                                    .getJSONObject(0)
                                    .optString("url");
                            String videoId = dataJsonObject.getString("videoId");
                            String title = dataJsonObject.getJSONObject("title").optString("simpleText");

                            // Entries without publishedTimeText are skipped; one that has it must
                            // also carry viewCountText and a time overlay, or the whole fetch
                            // fails.
                            if (dataJsonObject.has("publishedTimeText")) {
                                String videoDate = dataJsonObject.getJSONObject("publishedTimeText").getString("simpleText");
                                String videoHits = dataJsonObject.getJSONObject("viewCountText").getString("simpleText");
                                String playTime = dataJsonObject.getJSONArray("thumbnailOverlays").getJSONObject(0)
                                        .getJSONObject("thumbnailOverlayTimeStatusRenderer")
                                        .getJSONObject("text")
                                        .getString("simpleText");

                                CLog.d("JEH","videoId : " + videoId + " , title : " + title +
                                        " , date : " + videoDate + " , hits : " + videoHits +
                                        " , playTime : " + playTime + " , thumbUrl :" + thumb);
                                // Rows from this path have an empty author and "N" in the last two
                                // fields.
                                items.add(new ManageData(thumb, videoId, title, videoDate, videoHits,
                                        playTime,"", "N", "N"));
                            }
                        }
                    }
                }
                mRetry = 0;

                hideProgress();
                jsoupParsingEnd(items);
            } catch (Exception ee) {
                ee.printStackTrace();
                // The first failure calls parsingChannelVideo again, which starts a fresh thread
                // while this one ends; the second shows the toast.
                if(mRetry < 1) {
                    mRetry++;
                    parsingChannelVideo(channelId);
                } else {
                    hideProgress();
                    showErroToast();
                }
             }
            }
        }).start();
    }

    private void jsoupParsingEnd(final List<ManageData> items) {
        // Runs on the UI thread because mData backs the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mData.addAll(items);
                mAdapter.notifyDataSetChanged();
                // With fewer than 10 rows, e.g. 8, the refresh lock stays set and the WebView
                // never loads, so scrolling adds nothing. With 10 or more the lock opens and the
                // WebView starts loading.
                if(mData.size() < 10) {
                    mLockRefresh = true;
                } else {
                    mLockRefresh = false;
                    loadWebView(mChannel);
                }
            }
        });
    }

    private void updateUI(final List<ManageData> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Appends a delivered batch and hides the WebView again after getData showed it.
                mData.addAll(items);
                mWebView.setVisibility(View.INVISIBLE);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private void showErroToast() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shown when the first fetch has failed twice.
                Toast.makeText(ParsingChannelActivity.this,
                        "Try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showProgress() {
        // Posted to the UI thread so the background threads can call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideProgress() {
        // Posted to the UI thread so the background threads can call it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgress.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field makes the delayed HTML request and the retry paths skip the WebView
        // after the activity is gone.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    public void initWebView() {
        WebSettings settings = mWebView.getSettings();
        // JavaScript is needed for the scroll scripts and for the page to call
        // window.Android.getHtml.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        mWebView.setWebViewClient(new MyWebClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                CLog.d("JEH","webview message : " + message);
                return true;
            }
        });
        mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Window NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.132 Safari/537.36");
        // Exposes MyJavascriptInterface to page scripts as window.Android.
        mWebView.addJavascriptInterface(new MyJavascriptInterface(), "Android");
    }

    public void loadWebView(final String channelId) {
        // Cleared before the load is posted, so a getData arriving before onPageFinished sets
        // waitFinished and returns.
        isLoadFinished = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    mWebView.setVisibility(View.VISIBLE);
                    mWebView.loadUrl("https://www.youtube.com/channel/" + channelId + "/videos");
                }
            }
        });
    }

    public void getData() {
        // Called from the scroll listener and from onRecvData's retry, both on the UI thread;
        // while the page is busy it only marks the request for onPageFinished.
        if(!isLoadFinished) {
            CLog.d("JEH","ParsingChannelActivity webView/render load not finished");
            waitFinished = true;
            return;
        }

        isLoadFinished = false;
        CLog.d("JEH3","pageDown call!!");
        mWebView.setVisibility(View.VISIBLE);
        // Scrolling to the bottom lets the page load more cards; the HTML is read only after a
        // two-second wait.
        mWebView.loadUrl("javascript:window.scrollTo(0,document.documentElement.scrollHeight);");
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mWebView != null) {
                    // The page passes its body innerHTML to MyJavascriptInterface.getHtml, which
                    // starts parsingChannelVideoMore.
                    mWebView.loadUrl("javascript:window.Android.getHtml(document.getElementsByTagName('body')[0].innerHTML);");
                }
                // Set after the request is sent, so a scroll during the wait is dropped by the
                // early return.
                isLoadFinished = true;
            }
        }, 2000);
    }

    /**
     * Parses the rendered page HTML on a new thread. A card counts toward listCnt only if it has
     * an http thumbnail, a link, a non-empty time overlay and a title, and cards with any part
     * missing are skipped without counting.
     */
    private void parsingChannelVideoMore(final String html) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int listCnt = 0;
                    String thumbUrl = "";
                    Document document = Jsoup.parse(html);
                    Elements listElements = document.select(".ytd-grid-video-renderer");
                    for (Element listElement : listElements) {
                        thumbUrl = listElement.getElementsByTag("img").attr("src");
                        if (!TextUtils.isEmpty(thumbUrl) && thumbUrl.startsWith("http")) {
                            String videoId = listElement.select(".ytd-thumbnail").first()
                                    .getElementsByTag("a").attr("href");
                            if (!TextUtils.isEmpty(videoId)) {
                                // Keeps the text after "v=", e.g. "/watch?v=abc123" gives
                                // "abc123".
                                videoId = videoId.substring(videoId.indexOf("v=") + 2);
                                Element timeElements = listElement.select("ytd-thumbnail-overlay-time-status-renderer").first();
                                if (timeElements != null && !TextUtils.isEmpty(timeElements.text())) {
                                    String playTimeText = timeElements.text();
                                    Element titleElements = listElement.select("#video-title").first();
                                    if (titleElements != null) {
                                        String titleText = titleElements.text();
                                        String videoCountText = "";
                                        String videoDateText = "";
                                        Element infoElements = listElement.select("#metadata-line").first();
                                        if (infoElements != null) {
                                            // Expects span 0 to hold the view count and span 1 the
                                            // date. The metadata line needs at least two spans, or
                                            // this throws and the catch counts the pass as failed.
                                            videoCountText = infoElements.getElementsByTag("span").get(0).text();
                                            videoDateText = infoElements.getElementsByTag("span").get(1).text();
                                        }
                                        Element authorElements = listElement.select(".ytd-channel-name").first();
                                        String authorText = "";
                                        if (authorElements != null) {
                                            authorText = authorElements.text();
                                        }
                                        CLog.d("JEH","videoId : " + videoId + " , title : " + titleText +
                                                " , date : " + videoDateText + " , hits : " + videoCountText +
                                                " , playTime : " + playTimeText + " , author :" + authorText + " , thumbUrl : " + thumbUrl);
                                        listCnt++;
                                        // While lastParsingIndex is 0, every counted card is a
                                        // candidate; either way a candidate is added only if its
                                        // videoId is not already in mData.
                                        if(lastParsingIndex == 0) {
                                            boolean isOverlab = false;
                                            for (ManageData data : mData) {
                                                if(data.getVideoId().equals(videoId)) {
                                                    isOverlab = true;
                                                    break;
                                                }
                                            }
                                            if(!isOverlab) {
                                                CLog.d("JEH","firstParsing => addData : " + titleText);
                                                mTempData.add(new ManageData(thumbUrl, videoId, titleText, videoDateText,
                                                        videoCountText, playTimeText, authorText, "N", "N"));
                                            }
                                        } else if(listCnt - lastParsingIndex > 0) {
                                            boolean isOverlab = false;
                                            for (ManageData data : mData) {
                                                if(data.getVideoId().equals(videoId)) {
                                                    isOverlab = true;
                                                    break;
                                                }
                                            }
                                            if(!isOverlab) {
                                                CLog.d("JEH", "nextParsing => addData : " + titleText);
                                                mTempData.add(new ManageData(thumbUrl, videoId, titleText, videoDateText,
                                                        videoCountText, playTimeText, authorText, "N", "N"));
                                            }
                                        } else {
                                            // Cards within the already-seen count are only logged.
                                            CLog.d("JEH","trashData  => title : " + titleText);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    CLog.d("JEH","parsingJsop listCnt  => " + listCnt);
                    // At least 5 new rows delivers the batch and records listCnt as the new skip
                    // count. Fewer, e.g. 3, asks the page for its HTML again on the UI thread, up
                    // to 3 times, and then reports failure.
                    if(mTempData.size() >= 5) {
                        lastParsingIndex = listCnt;
                        mRetryMore = 0;
                        CLog.d("JEH","lastParsingIndex  => " + lastParsingIndex);
                        onRecvData(mTempData);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(mRetryMore < 3) {
                                    mRetryMore++;
                                    if (mWebView != null) {
                                        mWebView.loadUrl("javascript:window.Android.getHtml(document.getElementsByTagName('body')[0].innerHTML);");
                                    }
                                } else {
                                    mRetryMore = 0;
                                    onRecvData(null);
                                }
                            }
                        });
                    }
                    // onRecvData hands a copy of the items to the UI thread, so this clear does not
                    // empty the delivered list.
                    mTempData.clear();
                } catch (Exception e) {
                    // Any exception, e.g. a missing thumbnail link element, ends the whole pass.
                    e.printStackTrace();
                    // The failed pass delivers nothing and unlocks, and onRecvData(null) retries.
                    mTempData.clear();
                    onRecvData(null);
                }
            }
        }).start();
    }

    /**
     * Called from parse threads and the UI thread; either way it unlocks refresh, hides the
     * progress bar and unlocks the adapter first.
     */
    public void onRecvData(ArrayList<ManageData> listData) {
        mLockRefresh = false;
        hideProgress();
        mAdapter.setLock(false);
        if(listData != null) {
            mRetryGetData = 0;
            // Copies the list, since the caller clears mTempData once this returns.
            updateUI(new ArrayList<>(listData));
        } else {
            // A null result means the pass failed; the retry runs on the UI thread because getData
            // touches the WebView.
            runOnUiThread(new Runnable() {
                              @Override
                              public void run() {
                                  // Up to 3 retries of getData. The counter is reset after the
                                  // toast or a delivered batch so a later scroll starts again
                                  // from 0.
                                  if (mRetryGetData < 3) {
                                      mRetryGetData++;
                                      showProgress();
                                      mAdapter.setLock(true);
                                      mLockRefresh = true;
                                      getData();
                                  } else {
                                      mRetryGetData = 0;
                                      Toast.makeText(ParsingChannelActivity.this,
                                              "Try again", Toast.LENGTH_SHORT).show();
                                  }
                              }
                          });
        }
    }

    private class MyJavascriptInterface {
        @JavascriptInterface
        public void getHtml(String html) {
            // Each call starts its own parse thread, so a re-request can overlap an earlier pass
            // on mTempData.
            parsingChannelVideoMore(html);
        }
    }

    private class MyWebClient extends WebViewClient {
        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);
            // Scrolls to the bottom at once so more cards start loading before the first getData.
            mWebView.loadUrl("javascript:window.scrollTo(0,document.documentElement.scrollHeight);");
            CLog.d("JEH","ParsingChannelActivity onPageFinished!!");
            // Marks the page ready; getData clears it again while it waits.
            isLoadFinished = true;
            if(waitFinished) {
                // A scroll that came during the load is served now, which shows the WebView and
                // starts the scroll-and-read cycle.
                getData();
            } else {
                if (mWebView != null)
                    mWebView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
