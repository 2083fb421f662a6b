// Stand-in for the hybrid-app engine's web view (com.uzmap.pkg.uzcore), which no registry serves:
// the page's view inside an Activity, a layout that module views are inserted into.
package com.uzmap.pkg.uzcore;

import android.content.Context;
import android.widget.RelativeLayout;

public class UZWebView extends RelativeLayout {
    public UZWebView(Context context) {
        super(context);
    }
}
