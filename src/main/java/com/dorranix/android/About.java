package com.dorranix.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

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
        wv.loadData(readRawHtml(R.raw.change_history), "text/html; charset=utf-8", "utf-8");
    }
    
    /**
     * readLine strips line endings, so the lines are joined with nothing between them. Any read
     * error returns a fixed HTML message instead of partial text.
     */
    private String readRawHtml(int resourceId) {
    	InputStream inputStream = getResources().openRawResource(resourceId);
    	InputStreamReader in_s = new InputStreamReader(inputStream);    	
    	BufferedReader buffreader = new BufferedReader(in_s);

    	String line = "";
    	StringBuilder text = new StringBuilder();

    	try {
    		while((line = buffreader.readLine()) != null) {
    			text.append(line);
    		}
    	} catch (IOException e) {
    		return "<h3>Could not load change history</h3>";
    	} 

    	return text.toString();
    }
}
