/*
 * Shows a help screen whose layout resource id comes from the launching intent's HELP_CONTENTS
 * extra. readRawHtml reads a raw resource into one string.
 */
package com.dorranix.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Help extends Activity {
	private WebView mGuideView;
	private ToggleButton mGuideButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle b = getIntent().getExtras();
		// The intent must carry extras; a null Bundle would throw here.
		setContentView(b.getInt("HELP_CONTENTS"));
	}

	/** Utility method to read from raw resources directory & convert to string */
	private String readRawHtml(int resourceId) {
		
		InputStream is = getResources().openRawResource(resourceId);
	    InputStreamReader isr = new InputStreamReader(is);
	    BufferedReader reader = new BufferedReader(isr);
	    StringBuilder content = new StringBuilder();
	    try {
	    	String input;
	        while ((input = reader.readLine()) != null) {
	        	// readLine strips line endings, so lines are joined without newlines.
	        	content.append(input);
	        }
	    } catch (IOException e) {
	    	// Any read error replaces the whole result with a short fallback heading.
	    	return "<h3>Could not load help guide</h3>";
		}

	    return content.toString();
	}
	
}
