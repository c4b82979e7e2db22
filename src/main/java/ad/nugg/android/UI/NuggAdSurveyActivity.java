/*
 * Shows a survey page in a full-size WebView with JavaScript enabled, loading the URL given as the
 * launching Intent's data. Navigation goes through a WebViewClient. A URL ending in cancel or
 * cancel/ marks the survey done, which starts an InterestTask with true and finishes the activity.
 * Any other URL is loaded in the same WebView. A missing or empty URL finishes the activity at
 * once.
 */
package ad.nugg.android.UI;

import ad.nugg.android.tasks.InterestTask;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.lang.ref.WeakReference;

public class NuggAdSurveyActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        String url = getIntent().getDataString();

        if(TextUtils.isEmpty(url)){
            Log.d("Nugg.ad", "Survey url is empty");
            finish();
        }else{
            WebView web = createWebView();
            web.loadUrl(url);

            WeakReference<NuggAdSurveyActivity> reference = new WeakReference<>(this);

            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            // Height 0 with weight 1 lets the WebView fill all the vertical space of the root
            // layout.
            root.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0, 1.0f));
            setContentView(root);
		}
    }

    protected void onSurveyDone(){
        new InterestTask(NuggAdSurveyActivity.this, true).execute();
        finish();
    }

    protected WebView createWebView(){
        WebView web = new WebView(this);
        web.setWebViewClient(new NuggAdSurveyWebViewClient());
        web.getSettings().setJavaScriptEnabled(true);
        return web;
    }

    private class NuggAdSurveyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView webView, String url){
			// Both forms count, so a URL ending in "survey/cancel/" ends the survey just like one
			// ending in "survey/cancel".
			if(url.endsWith("cancel/") || url.endsWith("cancel")) { // survey done
                onSurveyDone();
                return false;
            }else{
                // Loading the URL here and returning true keeps navigation inside this WebView
                // instead of handing it to another app.
                webView.loadUrl(url);
                return true;
            }
        }
    }
}
