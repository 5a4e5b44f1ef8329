/*
 * Shows a web page inside the activity, using the launching intent's web_url extra when present
 * and a fixed forum address otherwise.
 */
package talvito.schoolofnet.com.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import talvito.schoolofnet.com.R;

public class Support extends AppCompatActivity {

    @BindView(R.id.webview)
    WebView webView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        ButterKnife.bind(this);
        final String url = getIntent().hasExtra("web_url")?getIntent().getStringExtra("web_url"):"http://www.academy.example/forum";
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
