package com.dorranix.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class GettingStarted extends Activity {
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.getting_started);
    WebView wv = (WebView) findViewById(R.id.wv_getting_started);
    wv.getSettings().setDefaultFontSize(12);
    // Base64 data keeps a '#' or '%' in the page as written.
    wv.loadData(Base64.encodeToString(readRawHtml(R.raw.guide_main).getBytes(StandardCharsets.UTF_8),
        Base64.NO_PADDING), "text/html; charset=utf-8", "base64");
  }

  /**
   * Helper function to read in raw resource with HTML contents and return string. 
   */
  private String readRawHtml(int resId) {
    // readLine drops line breaks, so each line gets its break back and text split across lines
    // stays apart. The reader, and with it the resource, is closed on every path.
    InputStream inputStream = getResources().openRawResource(resId);
    InputStreamReader in = new InputStreamReader(inputStream);
    String line;
    StringBuilder text = new StringBuilder();
    try (BufferedReader buf = new BufferedReader(in)) {
      while ((line = buf.readLine()) != null) text.append(line).append('\n');
    } catch (IOException e) {
      // On a read error a short heading is shown in place of the guide.
      return "<h3>Could not load getting started guide</h3>";
    }
    return text.toString();
  }
}
