/*
 * Full-screen activity that shows one web page in an ATWebView, taken from the intent's URL extra
 * or a default address when the extra is absent. The app toolbar and the web view's header and
 * progress views are hidden. A translucent close button and the back key both finish with a
 * slide-out animation.
 */
package at.evterel.hotelvienna.views;

import app.util.AndroidVersion;
import app.util.ColorUtils;
import app.util.DrawableUtils;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.ImageView;

import at.evterel.atlibrary.view.webview.ATWebView;
import at.evterel.hotelvienna.R;

public class WebView extends app.activity.ToolbarActivity {
    private String url = "http://www.guesthouse.example/";
    private ATWebView webView;
    private ImageView closeButton;

    @Override
    public void onBackPressed() {
        WebView.this.finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and fullscreen flags must be set before the superclass creates the
        // content, or requestWindowFeature throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentLayoutRes(R.layout.view_webview);

        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when no URL extra was passed, and the check before
            // loading turns that back into the default.
            url = intent.getStringExtra("URL");
        }


        toolbar.setVisibility(View.GONE);

        closeButton = (ImageView) findViewById(R.id.web_view_close_button);
        // White at a partial alpha with square corners, radius 0.
        closeButton.setBackgroundDrawable(DrawableUtils.createRoundedBackground(ColorUtils.parseColorWithAlpha("#FFFFFF", "#4D"), 0.0F));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView.this.finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });
        webView = (ATWebView) findViewById(R.id.web_view);
        webView.headerView.setVisibility(View.GONE);
        webView.progressView.setVisibility(View.GONE);
        WebSettings settings = webView.webView.getSettings();
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden; setDisplayZoomControls
        // exists only after GINGERBREAD_MR1.
        if (AndroidVersion.getSdkVersion() > Build.VERSION_CODES.GINGERBREAD_MR1) {
            settings.setDisplayZoomControls(false);
        }
        // Scrollbars stay visible instead of fading out.
        webView.webView.setScrollbarFadingEnabled(false);


        if (this.url == null) {
            this.url = "http://www.guesthouse.example/";
        }
        webView.loadUrl(this.url);
    }
}
