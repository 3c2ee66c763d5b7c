/*
 * Each tablet tab gets one of these fragments, created with its tab name as an argument. On first
 * creation it maps that name to a section fragment and adds that fragment to its child fragment
 * manager. The view it builds is a bare FrameLayout with the home_container id, which holds the
 * child. After recreation the child manager restores the section itself.
 */
package com.alsanix.android.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alsanix.android.R;
import com.alsanix.android.ui.collectionlist.MYTCollectionsListFragment;
import com.alsanix.android.ui.event.MYTEventListFragment;
import com.alsanix.android.ui.information.MYTInformationListFragment;
import com.alsanix.android.ui.tourlist.MYTTourListFragment;

/**
 * Tablet tab content: shows the section fragment of its tab in a child container.
 */
public class MYTHomeFragment extends Fragment {

    private static final String TAB_NAME_EXTRA = "TAB_NAME_EXTRA";

    public static MYTHomeFragment newInstance(String tabName) {
        Bundle args = new Bundle();
        args.putString(TAB_NAME_EXTRA, tabName);
        MYTHomeFragment fragment = new MYTHomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored child fragment manager already holds the section.
        if (savedInstanceState == null) {
            // The add targets home_container before onCreateView has run; the child fragment gets
            // its view only once this fragment's view with that id exists.
            getChildFragmentManager().beginTransaction().add(R.id.home_container, createSectionFragment(getArguments().getString(TAB_NAME_EXTRA))).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(getActivity());
        view.setId(R.id.home_container);
        return view;
    }

    /**
     * The same tab name to section mapping as MYTTabListeners.PhoneTabListener.
     */
    private Fragment createSectionFragment(String tabName) {
        // Names are compared with the localized tab strings, so the name passed in must come from
        // the same resources; a name that matches none of them throws.
        if (tabName.equals(getString(R.string.tours))) {
            return MYTTourListFragment.newInstance(null);
        } else if (tabName.equals(getString(R.string.collections))) {
            return MYTCollectionsListFragment.newInstance();
        } else if (tabName.equals(getString(R.string.events))) {
            return MYTEventListFragment.newInstance();
        } else if (tabName.equals(getString(R.string.information))) {
            return MYTInformationListFragment.newInstance();
        }
        throw new IllegalStateException("No suitable Tab found");
    }
}
