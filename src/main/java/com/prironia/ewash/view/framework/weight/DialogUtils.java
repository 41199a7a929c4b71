/*
 * Builds and holds one Android Dialog around a caller's view, with a chosen gravity, background
 * colour, window animation and outside-touch rule, stretched to the full screen width. Each
 * display call first dismisses any dialog the instance already holds and then replaces it, so one
 * instance shows at most one dialog at a time. displayDialog only prepares the dialog for a later
 * showDialog, while downLoadDialog shows it at once. Both return early when the context is a
 * finishing Activity.
 */
package com.prironia.ewash.view.framework.weight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.brimevex.alh.R;

/**
 * Dialog 工具类
 *
 */
public class DialogUtils {

    /**
     * A lazily created shared instance; ConfirmDialog and LoadingDialog create their own instances
     * with new instead of using it.
     */
    private static DialogUtils mInstance;
    /**
     * Null until a display call completes. dismissDialog, isShowing and showDialog check for null,
     * but setKeyBack needs a display call first.
     */
    private Dialog mDialog;
    
    public static DialogUtils getInstance(){
    	if(mInstance == null){
    		mInstance = new DialogUtils();
    	}
    	return mInstance;
    }

    public void dismissDialog() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    /**
     * Defaults are bottom gravity, a colour 0 background, animation on, and closing on an outside
     * touch.
     */
    public void displayDialog(Context mContext, View view) {
        displayDialog(mContext, view, Gravity.BOTTOM, 0, true);
    }

    public void displayDialog(Context mContext, View view, int gravity) {
        displayDialog(mContext, view, gravity, 0, true);
    }

    public void displayDialog(Context mContext, View view, int gravity, int bgColor, boolean animation) {
        displayDialog(mContext, view, gravity, bgColor, animation, true);
    }

    public void displayDialog(Context mContext, View view, int gravity, int bgColor, boolean animation,
    		boolean outSideCancel) {
    	if (mContext instanceof Activity) {
			if (((Activity) mContext).isFinishing()) {
				return;
			}
		}
        // Dismissing first keeps an earlier dialog from staying on screen once this field points
        // to the new one.
        dismissDialog();
        mDialog = new Dialog(mContext, R.style.MenuDialog);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(outSideCancel);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(gravity);
        //设置背景色
        dialogWindow.setBackgroundDrawable(new ColorDrawable(bgColor));
        if (animation) {
            dialogWindow.setWindowAnimations(R.style.PopMenuAnimation);
        }

        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        //屏幕宽度
        int width = ((WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        // The dialog window is made as wide as the default display, whatever the gravity.
        lp.width = (int) (1.0 * width);
        mDialog.getWindow().setAttributes(lp);
    }

    public void displayDialog(Context mContext, View view, int gravity, boolean animation) {
        displayDialog(mContext, view, gravity, 0, animation);
    }

    public void displayDialog(Context mContext, View view, int gravity, boolean show, boolean animation) {
        displayDialog(mContext, view, gravity, 0, animation);
    }

    public void downLoadDialog(Context mContext, View view, int gravity) {
        downLoadDialog(mContext, view, gravity,0);
    }
    /**
     * Same setup as displayDialog, except that an outside touch never closes it, no window
     * animation is set, and the dialog is shown straight away.
     */
    public void downLoadDialog(Context mContext, View view, int gravity, int bgColor) {
       
    	if (mContext instanceof Activity) {
			if (((Activity) mContext).isFinishing()) {
				return;
			}
		}
        dismissDialog();
        mDialog = new Dialog(mContext, R.style.MenuDialog);
        mDialog.setContentView(view);
        mDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(gravity);
        //设置背景色
        dialogWindow.setBackgroundDrawable(new ColorDrawable(bgColor));

        WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
        //屏幕宽度
        int width = ((WindowManager) mContext.getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        lp.width = (int) (1.0 * width);
        mDialog.getWindow().setAttributes(lp);
        mDialog.show();
    }

    public boolean isShowing() {
        return mDialog == null ? false : mDialog.isShowing();
    }

    public void setKeyBack(DialogInterface.OnKeyListener onKeyListener) {
        mDialog.setOnKeyListener(onKeyListener);
    }

    public void showDialog() {
        if (mDialog != null) {
            if (!mDialog.isShowing()) {
                mDialog.show();
            }
        }
    }
}
