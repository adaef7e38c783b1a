package com.zalsabex.android.client.fragment;

/**
 * 由 BaseActivity.showFragmentIfNeeded 使用 / What BaseActivity needs to show and hide a fragment.
 */
public interface FragmentListener {

    /** Called each time the fragment is shown. */
    void onShow();

    /** Called each time the fragment is hidden in favour of another. */
    void onHide();

    /** How the fragment disappears; 0 = hide. */
    int getDisappearFlag();

    /** The fragment's tag in the FragmentManager. */
    String getTagName();

    /** The container view id the fragment is added into. */
    int getContainerId();
}
