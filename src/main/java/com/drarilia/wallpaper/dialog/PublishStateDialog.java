/*
 * Shows a dialog for writing a post that back presses and outside touches cannot close, with a
 * text field, confirm and cancel buttons, and an image that toggles a boolean. Confirm closes the
 * dialog and passes the typed text and the toggle's current value to the registered
 * DialogClickLisener, while cancel only closes it.
 */
package com.drarilia.wallpaper.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.drarilia.wallpaper.R;

public class PublishStateDialog extends Dialog {
    private EditText editText;
    private Button sureBtn, cancleBtn;
    private DialogClickLisener listener;
    private ImageView selectImg;
    private boolean select = false;

    public PublishStateDialog(Activity context, int themeResId) {
        super(context, themeResId);
        init();
    }

    /**
     * Must be called before the confirm button is pressed, because the confirm handler calls the
     * listener without a null check.
     */
    public void setListener(DialogClickLisener listener) {
        this.listener = listener;
    }

    private void init() {
        setContentView(R.layout.dialog_publish_state);
        editText = this.findViewById(R.id.content_edit);
        sureBtn = this.findViewById(R.id.sure_btn);
        cancleBtn = this.findViewById(R.id.cancle_btn);
        selectImg = this.findViewById(R.id.select_img);
        setCancelable(false);
        initActions();
    }


    private void initActions() {
        sureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.publish(editText.getText().toString(), select);
            }
        });
        cancleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The background shows the state being switched to: select_h when turning on and
                // select_n when turning off. The flag flips only after the image is set.
                if (select) {
                    selectImg.setBackgroundResource(R.mipmap.select_n);
                } else {
                    selectImg.setBackgroundResource(R.mipmap.select_h);

                }
                select = !select;
            }
        });
    }

    public interface DialogClickLisener {
        void publish(String content, boolean isPublic);
    }
}
