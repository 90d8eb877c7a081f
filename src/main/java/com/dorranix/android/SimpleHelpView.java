package com.dorranix.android;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Shows an HTML raw resource in a WebView. The resource id comes from the "HELP_CONTENTS" int
 * extra.
 */
public class SimpleHelpView extends Activity {
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.simple_help_view);
      WebView wv = (WebView)findViewById(R.id.wv_help);
      wv.getSettings().setDefaultFontSize(12);
      String encoding = "utf-8";
      // The charset is given in the MIME type as well as in the encoding argument.
      String mimeType = "text/html; charset=" + encoding;
      String html = this.readRawHtml(this.getIntent().getExtras().getInt("HELP_CONTENTS"));
      wv.loadData(html, mimeType, encoding);
   }

   private String readRawHtml(int resId) {
      InputStream is = getResources().openRawResource(resId);
      InputStreamReader isr = new InputStreamReader(is);
      BufferedReader br = new BufferedReader(isr);
      String line = null;
      StringBuilder html = new StringBuilder();
      try {
         while ((line = br.readLine()) != null) {
            // Lines are joined without line breaks.
            html.append(line);
         }
      } catch (IOException e) {
         // A read failure shows a short message instead of partial content.
         return "<h3>Could not load help </h3>";
      }
      return html.toString();
   }
}
