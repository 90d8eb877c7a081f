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
      // The charset is given in the MIME type. The data goes base64 encoded, so a '#' or '%' in the
      // page stays as written.
      String mimeType = "text/html; charset=" + encoding;
      String html = this.readRawHtml(this.getIntent().getExtras().getInt("HELP_CONTENTS"));
      wv.loadData(Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_PADDING),
            mimeType, "base64");
   }

   private String readRawHtml(int resId) {
      InputStream is = getResources().openRawResource(resId);
      InputStreamReader isr = new InputStreamReader(is);
      String line = null;
      StringBuilder html = new StringBuilder();
      // Closing the reader closes the resource too, on every path.
      try (BufferedReader br = new BufferedReader(isr)) {
         while ((line = br.readLine()) != null) {
            // Each line gets back the break readLine drops.
            html.append(line).append('\n');
         }
      } catch (IOException e) {
         // A read failure shows a short message instead of partial content.
         return "<h3>Could not load help </h3>";
      }
      return html.toString();
   }
}
