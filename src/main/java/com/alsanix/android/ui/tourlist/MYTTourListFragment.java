/*
 * Builds a plain ListView of tour names, read from the application model each time the view is
 * created, and hands the tapped tour to the download service. The names list is filled in the same
 * order as the tours list, which is what lets a row position pick out its tour.
 */
package com.alsanix.android.ui.tourlist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alsanix.android.core.MYTApplication;
import com.alsanix.android.eo.object.MYTTour;
import com.alsanix.android.server.MYTServerRequestUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the model's tours by name; a tap starts the download of that tour's file.
 */
public class MYTTourListFragment extends Fragment {

    private static final String ARGUMENT_EXTRA = "ARGUMENT_EXTRA";

    public static MYTTourListFragment newInstance(String argument) {
        Bundle args = new Bundle();
        args.putString(ARGUMENT_EXTRA, argument);
        MYTTourListFragment fragment = new MYTTourListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Final so the click listener can read it; the click uses the list read here, not a list
        // read again when the row is tapped.
        final List<MYTTour> tours = MYTApplication.getApplicationModel().getTours();
        List<String> names = new ArrayList<>();
        for (MYTTour tour : tours) {
            names.add(tour.mName);
        }

        ListView listView = new ListView(getActivity());
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 2, for example, is the third name added above and so the third tour in
                // this list.
                MYTServerRequestUtil.DownloadTourFileIntentService.startService(getActivity(), tours.get(position));
            }
        });
        return listView;
    }
}
