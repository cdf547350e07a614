/*
 * Activity that shows one web page inside the app. onCreate inflates the layout, enables
 * JavaScript and sets a plain WebViewClient so that navigation stays inside the WebView. It then
 * loads the "URL" string extra from the launching intent, and shows a toast when that extra is
 * absent.
 */
package com.valrerix.enginestable.Activities.Webview;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valrerix.enginestable.R;

import java.util.LinkedList;
import java.util.List;

public class WebviewAct extends AppCompatActivity {
    WebView webView;
    /**
     * Each URL that goTo actually loads is appended here, in load order.
     */
    List<String> urls = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());

        getExtras();
    }

    private void getExtras(){
        Intent intent = getIntent();

        if(intent != null){
            String url = intent.getStringExtra("URL");

            if(url != null){
                goTo(url);
            }else{
                Toast.makeText(this, "There's something wrong.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Looks the WebView up again if it is still null; a URL is loaded and recorded only when the
     * view is found.
     */
    private void goTo(String url){
        if(webView == null){
            webView = findViewById(R.id.webview);
        }
        if(webView != null){
            webView.loadUrl(url);
            urls.add(url);
        }
    }

}
