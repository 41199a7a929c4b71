/*
 * Shows a centred, non-animated loading dialog with one line of text, built on DialogUtils.
 * getInstance hands out one shared object, but each onCreate call inflates a fresh layout and
 * creates a new DialogUtils, replacing the ones held before. onCreate must run before setContent
 * or the show, dismiss and isShowing calls, since they use those fields.
 */
package com.prironia.ewash.view.framework.weight;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brimevex.alh.R;

public class LoadingDialog {

    private DialogUtils dataDialog;
    private TextView content;
    private static LoadingDialog instance;

    
    public static LoadingDialog getInstance(){
    	if(instance == null){
    		instance = new LoadingDialog();
    	}
    	return instance;
    }
    
    public LoadingDialog onCreate(Context mContext) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = inflater.inflate(R.layout.framework_loading_dialog, null);
        content = (TextView) dialog.findViewById(R.id.loading_dialog_content);
        
        dataDialog = new DialogUtils();
        // The five-argument overload leaves outside-touch cancelling on.
        dataDialog.displayDialog(mContext, dialog, Gravity.CENTER,   android.R.color.transparent, false);         
        return this;
    }

    public LoadingDialog setContent(CharSequence text) {
        content.setText(text);
        return this;
    }
    
    public LoadingDialog setContent(int text) {
        content.setText(text);
        return this;
    }
    
    public void showDialog() {
        dataDialog.showDialog();
    }

    public void dismissDialog() {
        dataDialog.dismissDialog();
    }

    
    public boolean isShowing(){
    	return dataDialog.isShowing();
    }
}
