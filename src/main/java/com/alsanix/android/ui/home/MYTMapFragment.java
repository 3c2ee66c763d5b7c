package com.alsanix.android.ui.home;

import android.support.v4.app.Fragment;

/**
 * Map screen placeholder: the tab listeners only test for it with instanceof.
 */
public class MYTMapFragment extends Fragment {
}
