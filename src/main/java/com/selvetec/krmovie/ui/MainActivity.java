/*
 * Builds the main screen in onCreate. It wires the search and library icons and makes one list row
 * and one button for each entry of Common.ETC_CHANNEL_ID. It then asks the main fragment for its
 * title and starts the fragment's first load.
 */
package com.selvetec.krmovie.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvetec.krmovie.Common;
import com.selvetec.krmovie.R;
import com.selvetec.krmovie.entity.ChannelListData;
import com.selvetec.krmovie.support.SqliteQuery;
import com.selvetec.krmovie.ui.adapter.ChannelListAdapter;
import com.selvetec.krmovie.ui.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * The main screen: search and library in the title bar, the ETC channels (a row opens their
 * playlists, a button their videos), and the main channel's videos (MainFragment) below.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.app_name);
        findViewById(R.id.ivSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });
        findViewById(R.id.ivLibrary).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, SearchResultActivity.class);
                // The favourites are read when the icon is tapped, not in onCreate, so stars set
                // or cleared since the screen opened are included. An empty table gives an empty
                // list.
                intent.putParcelableArrayListExtra("list", new SqliteQuery(MainActivity.this, "ganseok5st.db").favorSelect());
                startActivity(intent);
            }
        });

        ArrayList<ChannelListData> channels = new ArrayList<>();
        LinearLayout videoButtons = findViewById(R.id.llChannelVideos);
        // ETC_CHANNEL_NAME is indexed with the same i, so it must have at least as many entries as
        // ETC_CHANNEL_ID.
        for (int i = 0; i < Common.ETC_CHANNEL_ID.length; i++) {
            channels.add(new ChannelListData(R.drawable.channel_thumb, Common.ETC_CHANNEL_NAME[i], "Playlists"));
            // A copy of i for the click listener, because an anonymous class can only capture
            // effectively final locals; each button keeps the index it was made with.
            final int position = i;
            Button button = new Button(this);
            button.setText(Common.ETC_CHANNEL_NAME[i] + " videos");
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, ParsingChannelActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            });
            // Zero width with weight 1 makes the buttons share the row's width equally, a third
            // each for three channels.
            videoButtons.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        RecyclerView channelList = findViewById(R.id.rvChannel);
        channelList.setLayoutManager(new LinearLayoutManager(this));
        channelList.setAdapter(new ChannelListAdapter(this, channels));

        // The fragment declared in the layout under mainFragment must be a BaseFragment. Its title
        // is set before loadData starts loading, and both calls use position 0.
        BaseFragment fragment = (BaseFragment) getFragmentManager().findFragmentById(R.id.mainFragment);
        ((TextView) findViewById(R.id.tvMainTitle)).setText(fragment.getTitle(0));
        fragment.loadData(this, 0);
    }
}
