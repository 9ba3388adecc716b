/*
 * Shows a ready-made list of ManageData rows carried by the starting intent under the "list" key,
 * in a vertical list with default dividers. Nothing is fetched or changed here; the back arrow and
 * back key close the screen without a transition.
 */
package com.selvetec.krmovie.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvetec.krmovie.R;
import com.selvetec.krmovie.entity.ManageData;
import com.selvetec.krmovie.ui.adapter.FavorAdapter;

import java.util.ArrayList;

public class SearchResultActivity extends Activity {

    private ArrayList<ManageData>   mData;
    protected RecyclerView mRecyclerView;
    protected FavorAdapter mAdapter;
    protected RecyclerView.LayoutManager mLayoutManager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returns null when the intent has no "list" extra, and that value is passed to the
        // adapter unchanged.
        mData = getIntent().getParcelableArrayListExtra("list");

        setContentView(R.layout.search_result_activity);

        findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // recycler view
        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(SearchResultActivity.this, DividerItemDecoration.VERTICAL));
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new FavorAdapter(this, mData, 0);
        mRecyclerView.setAdapter(mAdapter);

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Zero for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }


}
