package com.dorranix.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Screen showing the app version name and the change history read from a raw HTML resource.
 */
public class About extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText(BuildConfig.VERSION_NAME);
        
        WebView wv = (WebView) findViewById(R.id.change_history);
        wv.getSettings().setDefaultFontSize(12);
        // Base64 data keeps a '#' or '%' in the page as written.
        wv.loadData(Base64.encodeToString(readRawHtml(R.raw.change_history).getBytes(StandardCharsets.UTF_8),
                Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
    }
    
    /**
     * readLine strips line endings, so each line gets its break back. Any read error returns a
     * fixed HTML message instead of partial text. The reader and the resource are closed on every
     * path.
     */
    private String readRawHtml(int resourceId) {
    	InputStream inputStream = getResources().openRawResource(resourceId);
    	InputStreamReader in_s = new InputStreamReader(inputStream);    	

    	String line = "";
    	StringBuilder text = new StringBuilder();

    	try (BufferedReader buffreader = new BufferedReader(in_s)) {
    		while((line = buffreader.readLine()) != null) {
    			text.append(line).append('\n');
    		}
    	} catch (IOException e) {
    		return "<h3>Could not load change history</h3>";
    	} 

    	return text.toString();
    }
}
