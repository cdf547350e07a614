/*
 * Callback through which CommunityFragment.changePage announces the newly selected community page.
 */
package com.valrerix.enginestable.Activities.Social.Community;

public interface OnPageChangeListener {
    void onChangePage(CommunityFragment.CurrentPage currentPage);
}
