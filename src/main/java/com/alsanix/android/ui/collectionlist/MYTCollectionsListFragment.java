/*
 * The view is only a centred text view showing the no-collections string, built in code with no
 * layout file.
 */
package com.alsanix.android.ui.collectionlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alsanix.android.R;

/**
 * The app holds no collections, so this only says there is nothing to show.
 */
public class MYTCollectionsListFragment extends Fragment {

    public static MYTCollectionsListFragment newInstance() {
        return new MYTCollectionsListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view on each onCreateView call; no fields are kept, so there is no state to
        // restore.
        TextView textView = new TextView(getActivity());
        textView.setText(R.string.no_collections);
        textView.setGravity(Gravity.CENTER);
        return textView;
    }
}
