// Stand-in for the youth Banner 1.4 library (the registry serves only the other 2.x API): only the members this app calls.
package com.youth.banner.listener;

public interface OnBannerClickListener {
    /** @param position 1-based page that was tapped */
    void OnBannerClick(int position);
}
