/*
 * Plays one video from a list passed as a Serializable extra, in a WebView with JavaScript on, and
 * keeps mPosition as the index of the current video. show is the one place that moves the index,
 * sets the title, loads the page and adds to Common.SHOW_VIDEO_CNT.
 */
package com.selvetec.krmovie.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.selvetec.krmovie.Common;
import com.selvetec.krmovie.R;
import com.selvetec.krmovie.entity.ManageData;

import java.util.ArrayList;

/**
 * Plays list[position] in the YouTube embed page; Prev and Next step through the list.
 */
public class VideoViewActivity extends Activity {
    private ArrayList<ManageData> mList;
    private int mPosition;
    private TextView mTitle;
    private WebView mWebView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view_activity);
        mList = (ArrayList<ManageData>) getIntent().getSerializableExtra("list");

        mTitle = findViewById(R.id.tvTitle);
        mWebView = findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { onBackPressed(); }
        });
        findViewById(R.id.btnPrev).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prev and Next do nothing at either end of the list, so the index stays within 0
                // to size minus 1.
                if (mPosition > 0) show(mPosition - 1);
            }
        });
        findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPosition < mList.size() - 1) show(mPosition + 1);
            }
        });

        // The position extra defaults to 0 and must be a valid index into the list, since show
        // passes it straight to get.
        show(getIntent().getIntExtra("position", 0));
    }

    private void show(int position) {
        mPosition = position;
        ManageData data = mList.get(position);
        mTitle.setText(data.getTitle());
        mWebView.loadUrl("https://www.youtube.com/embed/" + data.getVideoId() + "?autoplay=1");
        Common.SHOW_VIDEO_CNT++;
    }

    @Override
    public void onBackPressed() {
        finish();
        // Zero for both animations closes the screen without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView's resources once the activity is being destroyed.
        mWebView.destroy();
    }
}
