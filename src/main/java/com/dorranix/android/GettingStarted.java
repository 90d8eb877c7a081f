package com.dorranix.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GettingStarted extends Activity {
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.getting_started);
    WebView wv = (WebView) findViewById(R.id.wv_getting_started);
    wv.getSettings().setDefaultFontSize(12);
    wv.loadData(readRawHtml(R.raw.guide_main), "text/html; charset=utf-8", "utf-8");
  }

  /**
   * Helper function to read in raw resource with HTML contents and return string. 
   */
  private String readRawHtml(int resId) {
    // readLine drops line breaks, so lines are joined with nothing between them. Text split across
    // lines runs together.
    InputStream inputStream = getResources().openRawResource(resId);
    InputStreamReader in = new InputStreamReader(inputStream);
    BufferedReader buf = new BufferedReader(in);
    String line;
    StringBuilder text = new StringBuilder();
    try {
      while ((line = buf.readLine()) != null) text.append(line);
    } catch (IOException e) {
      // On a read error a short heading is shown in place of the guide.
      return "<h3>Could not load getting started guide</h3>";
    }
    return text.toString();
  }
}
