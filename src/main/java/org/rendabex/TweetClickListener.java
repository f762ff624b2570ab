/*
 * Click handler for the About screen that opens a prefilled tweet page. The message text and
 * download link are URL-encoded into query parameters with a fixed hashtag, and the URL is opened
 * through an ACTION_VIEW intent started from the About activity.
 */
package org.rendabex;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class TweetClickListener implements View.OnClickListener {
  final About about;

  TweetClickListener(About about_) {
    about = about_;
  }

  @Override
  public final void onClick(View view) {
    try {
      String tweetUrl = "https://twitter.com/intent/tweet?text="+
        URLEncoder.encode("Rendabex saved my Day! Free internet sharing: Download", "UTF-8")+
        "&url="+URLEncoder.encode("http://download.example/app", "UTF-8")+
        "&hashtags=Rendabex";
      Intent intent = new Intent(Intent.ACTION_VIEW);
      intent.setData(Uri.parse(tweetUrl));
      about.startActivity(intent);
    }
    catch (UnsupportedEncodingException ueex) {
      Log.e("Rendabex::About", "error encoding tweet url");
    }
  }
}
