/*
 * Builds a centred message dialog with a title, a message, a confirm button and an optional cancel
 * button, set through chained setters. onCreate must run first: it looks up the views, hides the
 * cancel button and its separator view, and hands the layout to a DialogUtils without showing it.
 * The setters then fill in text and store click listeners, and showDialog displays the dialog.
 * Either button runs its stored listener, if there is one, and then closes the dialog.
 */
package com.prironia.ewash.view.framework.weight;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brimevex.alh.R;

/**
 * 提示要打开的页面的Dialog
 *
 */
public class ConfirmDialog {

    private DialogUtils dataDialog;
    private View mid;
    private TextView prompt;
    private TextView content;
    private Button success;
    private Button cancel;
    private View.OnClickListener mOkListener;
    private View.OnClickListener mCancelListener;

    /**
     * Passes Gravity.CENTER and no animation, so DialogUtils uses a zero background colour and
     * still closes the dialog on an outside touch.
     */
    public ConfirmDialog onCreate(Context mContext) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialog = inflater.inflate(R.layout.framework_confirm_dialog, null);
        prompt = (TextView) dialog.findViewById(R.id.confirm_dialog_prompt);
        content = (TextView) dialog.findViewById(R.id.confirm_dialog_content);
        success = (Button) dialog.findViewById(R.id.confirm_dialog_success);
        cancel = (Button) dialog.findViewById(R.id.confirm_dialog_cancel);
        mid = dialog.findViewById(R.id.confirm_dialog_mid);

        cancel.setVisibility(View.GONE);
        mid.setVisibility(View.GONE);

        dataDialog = new DialogUtils();
        dataDialog.displayDialog(mContext, dialog, Gravity.CENTER, false);
        success.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener is null when setSuccess was never called, and the click then just
                // closes the dialog.
                if (mOkListener != null) {
                    mOkListener.onClick(v);
                }
                dismissDialog();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mCancelListener != null) {
                    mCancelListener.onClick(v);
                }
                dismissDialog();
            }
        });
        return this;
    }

    /**
     * The setCancel overloads are the only calls that make the cancel button and the mid view
     * visible.
     */
    public ConfirmDialog setCancel(int resId, View.OnClickListener action) {
        cancel.setText(resId);
        mCancelListener = action;
        cancel.setVisibility(View.VISIBLE);
        mid.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setCancel(CharSequence success, View.OnClickListener action) {
        cancel.setText(success);
        mCancelListener = action;
        cancel.setVisibility(View.VISIBLE);
        mid.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setContent(int id) {
        content.setText(id);
        return this;
    }

    public ConfirmDialog setContent(CharSequence text) {
        content.setText(text);
        return this;
    }

    public ConfirmDialog setSuccess(int resId, View.OnClickListener action) {
        success.setText(resId);
        mOkListener = action;
        return this;
    }

    public ConfirmDialog setSuccess(CharSequence text, View.OnClickListener action) {
        success.setText(text);
        mOkListener = action;
        return this;
    }

    /**
     * Unlike the text overload, this one also forces the title view visible.
     */
    public ConfirmDialog setTitle(int resId) {
        prompt.setText(resId);
        prompt.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setTitle(CharSequence title) {
        prompt.setText(title);
        return this;
    }

    public void showDialog() {
        dataDialog.showDialog();
    }

    public void dismissDialog() {
        dataDialog.dismissDialog();
    }

}
