/*
 * Shows one fragment per action-bar tab inside R.id.parent_container, using the tab name both to
 * choose the content and as the fragment tag. On selection, each listener first looks for an
 * existing fragment with that tag and re-attaches it; only if none exists does it create one and
 * add it. On unselection, the fragment from the last selection is detached rather than removed, so
 * the fragment manager keeps it for the next selection. The phone listener picks one of four list
 * fragments by matching the tab name. The tablet listener wraps every tab in MYTHomeFragment. Both
 * report an analytics screen through sendGAScreen.
 */
package com.alsanix.android.ui.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import com.alsanix.android.R;
import com.alsanix.android.ui.collectionlist.MYTCollectionsListFragment;
import com.alsanix.android.ui.event.MYTEventListFragment;
import com.alsanix.android.ui.information.MYTInformationListFragment;
import com.alsanix.android.ui.tourlist.MYTTourListFragment;
import com.alsanix.android.util.MYTGoogleAnalyticsUtil;

public class MYTTabListeners {

    public static class PhoneTabListener<T extends Fragment> implements ActionBar.TabListener {
        /**
         * Set on each onTabSelected and read by onTabUnselected. It stays null until the tab has
         * been selected once, so unselecting first does nothing.
         */
        private Fragment mFragment;
        private final String mTabName;
        private final ActionBarActivity mActivity;
        /**
         * Localized tab titles are read once here. The tab name passed in must equal one of these
         * four strings, or selecting the tab throws.
         */
        private final String mTours;
        private final String mCollections;
        private final String mInformation;
        private final String mEvents;


        public PhoneTabListener(String tabName, ActionBarActivity activity){

            mTabName = tabName;
            mActivity = activity;
            mTours = mActivity.getString(R.string.tours);
            mCollections = mActivity.getString(R.string.collections);
            mInformation = mActivity.getString(R.string.information);
            mEvents = mActivity.getString(R.string.events);

        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction){

            // Looking the fragment up by tag, instead of relying on mFragment, also finds a
            // fragment the manager already holds under this tab's name.
            mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(mTabName);

            if(mFragment == null){
                if(mTabName.equals(mTours)){
                    mFragment = MYTTourListFragment.newInstance(null);
                } else if(mTabName.equals(mCollections)){
                    mFragment = MYTCollectionsListFragment.newInstance();
                } else if(mTabName.equals(mEvents)){
                    mFragment = MYTEventListFragment.newInstance();
                }else if(mTabName.equals(mInformation)){
                    mFragment = MYTInformationListFragment.newInstance();
                } else {
                    // Reached when the tab name matches none of the four localized titles.
                    throw new IllegalStateException("No suitable Tab found");
                }
                // Adding with the tab name as the tag is what lets the lookup above find this
                // fragment next time.
                fragmentTransaction.add(R.id.parent_container, mFragment, mTabName);
            }else{
                fragmentTransaction.attach(mFragment);
            }

            MYTTabListeners.sendGAScreen(mTabName, mActivity);
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction){

            if(mFragment != null){

                // If the container currently shows a MYTMapFragment, the back stack is popped
                // first, and then the tab's own fragment is detached.
                Fragment currentFragment = mActivity.getSupportFragmentManager().findFragmentById(R.id.parent_container);

                if(currentFragment instanceof MYTMapFragment){
                    mActivity.getSupportFragmentManager().popBackStack();
                }

                fragmentTransaction.detach(mFragment);
            }
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction){

        }
    }

    public static class TabletTabListener<T extends Fragment> implements ActionBar.TabListener {
        private Fragment mFragment;
        private final String mTabName;
        private final ActionBarActivity mActivity;


        public TabletTabListener(String tabName, ActionBarActivity activity){

            mTabName = tabName;
            mActivity = activity;

        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction){

            mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(mTabName);

            if(mFragment == null){
                // Every tablet tab gets the same fragment type, parameterised by the tab name
                // instead of a class chosen per tab.
                mFragment = MYTHomeFragment.newInstance(mTabName);
                fragmentTransaction.add(R.id.parent_container, mFragment, mTabName);
            }else{
                fragmentTransaction.attach(mFragment);
            }

            MYTTabListeners.sendGAScreen(mTabName, mActivity);
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction){

            if(mFragment != null){
                fragmentTransaction.detach(mFragment);
            }
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction){

        }
    }

    /**
     * The tab name is compared against the localized titles, and the matching path is formatted
     * with the app_id string. Only the tours, information and collections tabs map to a screen;
     * the events tab, or any other name, sends nothing.
     */
    private static void sendGAScreen(String tabName, Context context) {

        if(tabName.equals(context.getString(R.string.tours))){
            MYTGoogleAnalyticsUtil.sendScreen(String.format("/app/%s/tour_list [| (tour_list)]", context.getString(R.string.app_id)));
        }else if (tabName.equals(context.getString(R.string.information))) {
            MYTGoogleAnalyticsUtil.sendScreen(String.format("/app/%s/info_page_list", context.getString(R.string.app_id)));
        }else if (tabName.equals(context.getString(R.string.collections))) {
            MYTGoogleAnalyticsUtil.sendScreen(String.format("/app/%s/collections_list", context.getString(R.string.app_id)));
        }

    }
}
