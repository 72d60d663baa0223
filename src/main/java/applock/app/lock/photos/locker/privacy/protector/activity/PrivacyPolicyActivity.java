/*
 * Shows the privacy policy in a WebView with a progress bar and keeps link navigation inside the
 * view. mailto: links become a plain-text ACTION_SEND intent instead. Back steps through the
 * WebView history before closing the screen.
 */
package applock.app.lock.photos.locker.privacy.protector.activity;

import android.content.Intent;
import android.net.MailTo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import applock.app.lock.photos.locker.privacy.protector.R;

public class PrivacyPolicyActivity extends BaseDataActivity {

    private WebView webView = null;

    ProgressBar progressBar;


    private class PolicyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Returns true for every URL, so no link is handed to another app; ordinary links load
         * here with loadUrl. The bar is reset to 0 on each navigation.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setProgress(0);

            // MailTo splits the link into to, subject, cc and body, which fill the matching EXTRA_
            // keys of the send intent.
            if (url.startsWith("mailto:")) {
                MailTo mt = MailTo.parse(url);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
                i.putExtra(Intent.EXTRA_CC, new String[]{mt.getCc()});
                i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
                PrivacyPolicyActivity.this.startActivity(i);
                view.reload();
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);

            // At 100 the bar drops back to 0, so it shows progress only while a page loads.
            if (newProgress == 100) {
                progressBar.setProgress(0);
            }

            super.onProgressChanged(view, newProgress);
        }
    }

    private TextView backIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.pb);
        progressBar.setMax(100);

        PolicyWebViewClient client = new PolicyWebViewClient();
        webView.setWebViewClient(client);
        webView.setWebChromeClient(new ProgressChromeClient());

        try {
            webView.getSettings().setJavaScriptEnabled(true);
        } catch (Exception e) {

        }
        ((TextView) findViewById(R.id.txt_title)).setText(getResources().getString(R.string.terms_policy));
        webView.loadUrl("https://privacy.example/privacypolicy.html");
        findViewById(R.id.tv_title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backIcon = (TextView) findViewById(R.id.img_back_icon);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while the WebView has history; only then does the screen
        // close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
