/*
 * Stand-in for the NetEase IM UI kit's recent-contacts list
 * (com.netease.nim.uikit.business.recent.RecentContactsFragment).
 * Written from the app's calls; not the kit's code. With no IM server there are no recent contacts, so
 * it is an empty fragment.
 */
package com.netease.nim.uikit.business.recent;

import androidx.fragment.app.Fragment;

public class RecentContactsFragment extends Fragment {

    public RecentContactsFragment() {
    }
}
