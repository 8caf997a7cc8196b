/* Stand-in for the Mobile Ads banner view (ad service, not served): a plain, empty view. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No banner is ever shown. */
    public void loadAd(AdRequest request) {
    }
}
