/*
 * A com.tencent.smtt WebView that adds a thin horizontal progress bar as a child view and passes
 * each page title to one optional listener. Both features come from the single WebChromeClient
 * installed in the constructor, so setting another chrome client later would remove them.
 */
package com.obnelia.nm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

//带加载进度条的WebView，并把页面标题交给OnRefreshTitleListener
public class ProgressWebView extends WebView {

    private ProgressBar progressBar;
    private OnRefreshTitleListener onRefreshTitleListener;

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The height of 8 is in pixels, not dp, so the bar looks thinner on dense screens.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 8));
        addView(progressBar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows for any value below 100 and hides at exactly 100. For example, 40
                // shows it at 40 of the default max 100.
                progressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles that arrive before a listener is set are dropped, not replayed later.
                if (onRefreshTitleListener != null) {
                    onRefreshTitleListener.refresh(title);
                }
            }
        });
    }

    /**
     * Only the last listener is kept, and null stops title forwarding.
     */
    public void setOnRefreshTitleListener(OnRefreshTitleListener onRefreshTitleListener) {
        this.onRefreshTitleListener = onRefreshTitleListener;
    }

    public interface OnRefreshTitleListener {
        void refresh(String title);
    }
}
