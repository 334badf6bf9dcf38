/*
 * Shows the agreement and privacy consent from dialog_xieyi, with exactly two ways out. Agreeing
 * closes the dialog and calls the listener. Disagreeing closes it and finishes the activity that
 * created it, without calling the listener.
 */
package com.drarilia.wallpaper.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import com.drarilia.wallpaper.R;

/**
 * First-run consent dialog for the user agreement and privacy policy. It cannot be cancelled:
 * 同意 dismisses and calls positive, 不同意 dismisses and closes the activity.
 */
public class XieyiDialog extends Dialog {
    private Button agreeBtn, disagreeBtn;
    private DialogClickLisener listener;

    public XieyiDialog(final Activity context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_xieyi);
        agreeBtn = findViewById(R.id.agree_btn);
        disagreeBtn = findViewById(R.id.disagree_btn);
        // The back key and outside touches can't close it, so the user must pick one of the two
        // buttons.
        setCancelable(false);
        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is read at click time, so setListener must be called before show.
                listener.positive();
            }
        });
        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Finishes the Activity passed to the constructor, which is why that parameter is
                // final.
                context.finish();
            }
        });
    }

    public void setListener(DialogClickLisener listener) {
        this.listener = listener;
    }

    public interface DialogClickLisener {
        void positive();
    }
}
