/*
 * Stacks a single-line title TextView, a horizontal ProgressBar and a WebView that takes the
 * remaining height. The chrome client feeds the page's 0-100 load progress to the bar and the page
 * title to the header. The three views are public fields, so callers can configure them directly.
 */
package at.evterel.atlibrary.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page under a header with its title and a loading bar. Links open in the same view.
 */
public class ATWebView extends LinearLayout {

    public TextView headerView;
    public ProgressBar progressView;
    public WebView webView;

    public ATWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerView = new TextView(context);
        headerView.setSingleLine(true);
        addView(headerView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The horizontal style makes this a bar, and its default maximum of 100 matches the range
        // of newProgress.
        progressView = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        webView = new WebView(context);
        // A height of 0 with weight 1 makes the WebView fill whatever height the header and bar
        // leave.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // A plain WebViewClient keeps followed links in this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar stays visible and full after loading; nothing here hides it.
                progressView.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                headerView.setText(title);
            }
        });
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }
}
