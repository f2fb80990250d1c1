package com.jalralio.webxview.x5web;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * The thin line that shows how far the page has loaded, from 0 to 100.
 */
public class MainCommonIndicator extends ProgressBar {
    public MainCommonIndicator(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
    }
}
