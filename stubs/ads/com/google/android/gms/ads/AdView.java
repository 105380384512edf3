// Stand-in for the ads SDK's banner view, which is not served: it shows nothing and loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The SDK's loadAd fetches and shows an ad; this body does nothing.
     */
    public void loadAd(AdRequest request) {
    }
}
