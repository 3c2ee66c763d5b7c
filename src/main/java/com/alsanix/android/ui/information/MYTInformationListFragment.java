/*
 * Shows one centred line of text, the no_information string, as the whole fragment view.
 */
package com.alsanix.android.ui.information;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsanix.android.R;

/**
 * The app holds no information pages, so this only says there is nothing to show.
 */
public class MYTInformationListFragment extends Fragment {

    public static MYTInformationListFragment newInstance() {
        return new MYTInformationListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The TextView is built in code with no layout, so the inflater and container go unused
        // and the view takes whatever layout parameters its parent gives it.
        TextView textView = new TextView(getActivity());
        textView.setText(R.string.no_information);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
