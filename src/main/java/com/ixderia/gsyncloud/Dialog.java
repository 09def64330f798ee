/*
 * Wraps the platform dialog in three layouts and reports button taps through onClickCustomButton.
 * The constructor binds only the views the chosen layout has and leaves the rest null; the setters
 * write into those views, and onClick maps the tapped button to an index for the listener before
 * dismissing.
 */
package com.ixderia.gsyncloud;

import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * dialog_type picks the layout: 0 progress, 1 ok/cancel, 2 ok only. Any other value sets no
 * content view.
 */
public class Dialog extends android.app.Dialog implements View.OnClickListener {
    public interface onClickCustomButton {
        public void onClickButton(int idx);
    }

    private Button btn_ok, btn_cancel;
    private TextView txt_title, txt_msg;
    private ProgressBar progressBar;
    private onClickCustomButton mListener = null;

    public Dialog(Context context, int dialog_type, onClickCustomButton listener){
        super(context);
        // Has to come before setContentView, since a window feature must be requested before
        // content is added.
        this.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE); //타이틀바 없애기

        if(dialog_type == 0){
            this.setContentView(R.layout.loading_dialog);
            txt_msg = findViewById(R.id.msg_progress_dialog);
            progressBar = findViewById(R.id.progressbar_progress_dialog);
        }
        else if(dialog_type == 1){
            this.setContentView(R.layout.okcancel_dialog);

            txt_title = findViewById(R.id.okcancel_title);
            txt_msg = findViewById(R.id.okcancel_msg);

            btn_ok = findViewById(R.id.okcancel_btn_ok);
            btn_ok.setOnClickListener(this);

            btn_cancel = findViewById(R.id.okcancel_btn_cancel);
            btn_cancel.setOnClickListener(this);
        }
        else if(dialog_type == 2){
            this.setContentView(R.layout.ok_dialog);
            txt_title = findViewById(R.id.ok_title);
            txt_msg = findViewById(R.id.ok_msg);

            btn_ok = findViewById(R.id.ok_btn_ok);
            btn_ok.setOnClickListener(this);
        }

        mListener = listener;

        // Clears the window background so only the layout's own drawn shape shows.
        this.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Only types 1 and 2 bind a title view; for type 0 txt_title stays null.
     */
    public void setTitle(String title){
        this.txt_title.setText(title);
    }

    /**
     * Types 0, 1 and 2 all bind a message view, so this works for each of them.
     */
    public void setMsg(String msg){
        this.txt_msg.setText(msg);
    }

    public void setBtnOk(String ok){
        if(btn_ok != null)
            this.btn_ok.setText(ok);
    }

    public void setBtnCancel(String cancel){
        if(btn_cancel != null)
            this.btn_cancel.setText(cancel);
    }

    /**
     * Fixes the range at 0 to 100, so setProgressBar takes a percentage; only type 0 has a bar for
     * these to act on.
     */
    public void setProgressBarMax(){
        if(progressBar != null)
            progressBar.setMax(100);
    }

    public void setProgressBar(int value){
        if(progressBar != null)
            this.progressBar.setProgress(value);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onClick(View v) {
        // Without a listener a tap neither reports nor dismisses the dialog.
        if (mListener != null) {
            if(btn_cancel != null){
                if(v.equals(btn_cancel)){
                    // Cancel reports 1 and OK reports 2, so callers can tell the two apart when
                    // both are shown.
                    mListener.onClickButton(1);
                    this.dismiss();
                }
            }
            if(btn_ok != null){
                if(v.equals(btn_ok)){
                    mListener.onClickButton(2);
                    this.dismiss();
                }
            }
        }
    }
}
