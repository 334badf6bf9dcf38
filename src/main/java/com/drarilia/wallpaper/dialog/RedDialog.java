/*
 * Builds the reward dialog from dialog_red and shows the points passed to the constructor. Its
 * single button closes the dialog and then notifies the listener.
 */
package com.drarilia.wallpaper.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarilia.wallpaper.R;

/**
 * Shows the points a reward earned, with one button that dismisses and calls positive.
 */
public class RedDialog extends Dialog {
    private TextView pointsText;
    private Button sureBtn;
    private DialogClickLisener listener;

    public RedDialog(Activity context, int themeResId, String points) {
        super(context, themeResId);
        setContentView(R.layout.dialog_red);
        pointsText = findViewById(R.id.points_text);
        sureBtn = findViewById(R.id.sure_btn);
        // The points arrive as text and get a plus sign: "50" shows as "+50".
        pointsText.setText("+" + points);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Called after dismiss, and read at click time, so setListener must be set before
                // the user taps.
                listener.positive();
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
