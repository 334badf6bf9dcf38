/*
 * Builds the confirm dialog from dialog_hint and fills in the message passed to the constructor.
 * Both buttons close the dialog before they call the listener, so the listener always runs with
 * the dialog already gone. setTitle is overridden to write into the layout's title view.
 */
package com.drarilia.wallpaper.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drarilia.wallpaper.R;

/**
 * Confirm dialog: a title ("提示" unless setTitle is called), a message and 确定/取消. Each button
 * dismisses first, then calls positive or nativee on the listener.
 */
public class HintDialog extends Dialog {
    private TextView titleText, contentText;
    private Button sureBtn, cancleBtn;
    private DialogClickLisener listener;

    /**
     * themeResId styles the window, and text becomes the message shown in content_text.
     */
    public HintDialog(Activity context, int themeResId, String text) {
        super(context, themeResId);
        setContentView(R.layout.dialog_hint);
        titleText = findViewById(R.id.title_text);
        contentText = findViewById(R.id.content_text);
        sureBtn = findViewById(R.id.sure_btn);
        cancleBtn = findViewById(R.id.cancle_btn);
        contentText.setText(text);
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The listener is read at click time, so setListener has to be called before the
                // user can tap either button.
                listener.positive();
            }
        });
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.nativee();
            }
        });
    }

    public void setListener(DialogClickLisener listener) {
        this.listener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes into the layout's own TextView instead of the window title that Dialog.setTitle
        // normally sets.
        titleText.setText(title);
    }

    public interface DialogClickLisener {
        void positive();

        void nativee();
    }
}
