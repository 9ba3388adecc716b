package com.selvetec.krmovie.ui.fragment;

import android.app.Fragment;
import android.content.Context;

import com.selvetec.krmovie.entity.ManageData;

import java.util.ArrayList;

/**
 * A page of the main screen: its title, its loading, and a search over what it holds.
 */
public abstract class BaseFragment extends Fragment {
    public abstract CharSequence getTitle(int position);

    public abstract void loadData(Context context, int position);

    public abstract ArrayList<ManageData> getSearchData(String search);
}
