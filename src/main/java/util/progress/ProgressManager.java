/*
 * Shows and hides two dialogs that the user cannot cancel: a spinner wheel and a progress bar at
 * the bottom of the screen. Each is held in a static field, so at most one of each exists. Show
 * builds and shows a dialog only while its field is null. Hide dismisses it and clears the field,
 * so repeated show or hide calls do nothing. ProgressJNI runs these calls through its handler.
 */
package util.progress;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import kr.co.briredex.ilh.kakao.R;

public class ProgressManager {
    /**
     * Non-null exactly while the wheel dialog is showing; mBar works the same way for the bar.
     */
    public static Dialog mWheel = null;   
    public static Dialog mBar   = null;   

    /**        
     * Progress_Wheel
     */
    public static void showProgressWheel(Context pContext) {
        if( mWheel == null ) {          
            mWheel = makeProgressWheel(pContext);  
            mWheel.show();
        }
    }
    
    public static void hideProgressWheel() {
        if(mWheel != null) {
            mWheel.dismiss();
            mWheel = null;        
        }    
    }
    
    
    /**        
     * Progress_Bar
     */
    public static void showProgressBar(Context pContext) {
        if( mBar == null ) {    
            mBar = makeProgressBar(pContext);  
            mBar.show();
        }
    }
    
    public static void hideProgressBar() {
        if(mBar != null) {
            mBar.dismiss();
            mBar = null;        
        }
    }
    
    /**
     * Ignored when no bar is shown. The ProgressBar is looked up in the dialog's layout on every
     * call.
     */
    public static void setProgressBarPercentage(int percentage) {
        if(mBar != null) {
            ProgressBar progressBar;
            progressBar = (ProgressBar)mBar.findViewById(R.id.progressBar2);
            progressBar.setProgress(percentage);
        }
    }

    
    /**        
     * Make progress
     */
    private static Dialog makeProgressWheel(Context pContext ) {
        Dialog dlg;  
        dlg = new Dialog(pContext, R.style.TransDialog);
        // Without this, the back key could close the dialog while mWheel stayed non-null, and
        // later show calls would then do nothing.
        dlg.setCancelable(false);
        dlg.addContentView(new ProgressBar(pContext),new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return dlg;
    }
    
    private static Dialog makeProgressBar(Context pContext) {
        Dialog dlg;  
        dlg = new Dialog(pContext, R.style.TransDialog);
        dlg.setCancelable(false);
        dlg.setContentView(R.layout.progressbar);
        // Moves the bar's window to the bottom edge of the screen.
        dlg.getWindow().setGravity(Gravity.BOTTOM);
        return dlg;
    }
}
