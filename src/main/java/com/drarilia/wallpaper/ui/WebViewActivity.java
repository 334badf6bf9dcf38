/*
 * Displays a page whose address and heading come from the launching intent's "url" and "title"
 * extras. initViews sets the heading and starts loading the page, and initActions then makes the
 * back text finish the activity.
 */
package com.drarilia.wallpaper.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.drarilia.wallpaper.R;

/**
 * Shows the page of the "url" extra in a WebView under the "title" extra.
 */
public class WebViewActivity extends BaseActivity {
    //返回文本
    TextView backText;
    //标题文本
    TextView titleText;
    //网页视图
    WebView webView;

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_webview);
        backText = findViewById(R.id.back_text);
        titleText = findViewById(R.id.title_text);
        webView = findViewById(R.id.web_view);
        // A missing "title" extra gives null, which a TextView shows as empty text.
        titleText.setText(getIntent().getStringExtra("title"));
        //在本页内打开链接
        webView.setWebViewClient(new WebViewClient());
        // The extra is read once, when the views are built. The client is already set at this
        // point, so links followed from the first page are handled by it.
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void initActions() {
        super.initActions();
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
