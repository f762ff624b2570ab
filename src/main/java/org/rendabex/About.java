/*
 * Inflates the about layout and hands the tweet button a TweetClickListener built with this
 * activity.
 */
package org.rendabex;

import android.app.Activity;
import android.os.Bundle;

/**
 * About screen: its one button shares the app on Twitter.
 */
public class About extends Activity {
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.about);
    findViewById(R.id.tweet).setOnClickListener(new TweetClickListener(this));
  }
}
