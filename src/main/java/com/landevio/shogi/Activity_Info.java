/*
 * Shows a page of notices in a screen with no title bar. The page is info.php under
 * Setting.webaddr, loaded over HTTPS, and a button finishes the activity.
 */
package com.landevio.shogi;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.landevio.shogi.lib.Setting;

/**
 * Notices and instructions: the page on Setting.webaddr, and a button that closes the screen.
 */
public class Activity_Info extends Activity {

	public WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws when the title
		// feature is changed afterwards.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info);

		web = findViewById(R.id.info_web);
		// Links clicked on the page then open inside this view rather than in an outside browser.
		web.setWebViewClient(new WebViewClient());
		web.loadUrl("https://" + Setting.webaddr + "/info.php");

		Button closebutton = findViewById(R.id.closebutton);
		closebutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
