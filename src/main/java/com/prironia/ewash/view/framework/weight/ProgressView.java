/*
 * Shows the progress layout resource by inflating it directly into this LinearLayout as its
 * children; the only constructor takes just a Context.
 */
package com.prironia.ewash.view.framework.weight;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brimevex.alh.R;

/** 
 *进度条
 *
 */
public class ProgressView extends LinearLayout {

    public ProgressView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews(inflater);
    }

    private void initViews(LayoutInflater inflater) {
        inflater.inflate(R.layout.framework_progress, this);
    }
}
