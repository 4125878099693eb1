/*
 * Shows the user's nickname and password from the application-wide Globals and opens an edit
 * screen for each. onCreate binds the views and fills them. The two edit buttons start Name_edit
 * and Password_edit for a result, and whatever comes back, onActivityResult rereads Globals
 * through updateUi, so values written there by those screens show on return.
 */
package com.landevio.shogi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * My page: shows the nickname and password, and opens Name_edit and Password_edit to change them.
 */
public class Activity_Mypage extends Activity implements View.OnClickListener {

	public Globals globals;
	public TextView txt1;
	public TextView txt2;
	public Button btn1;
	public Button btn2;
	public Button closebutton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mypage);

		globals = ((Globals) this.getApplication());

		txt1 = findViewById(R.id.textView1);
		txt2 = findViewById(R.id.textView2);
		btn1 = findViewById(R.id.button1);
		btn1.setOnClickListener(this);
		btn2 = findViewById(R.id.button2);
		btn2.setOnClickListener(this);
		closebutton = findViewById(R.id.closebutton);
		closebutton.setOnClickListener(this);

		updateUi();
	}

	@Override
	public void onClick(View view) {
		if (view == btn1) {
			// Request codes 1 and 2 are not told apart on return, since any result triggers the
			// same refresh.
			startActivityForResult(new Intent(this, Name_edit.class), 1);
		} else if (view == btn2) {
			startActivityForResult(new Intent(this, Password_edit.class), 2);
		} else if (view == closebutton) {
			finish();
		}
	}

	// 変更画面から戻ったら新しい値を表示
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are ignored, so a cancelled edit also refreshes and simply
		// shows the unchanged values.
		updateUi();
	}

	public void updateUi() {
		// Reads Globals on every call instead of caching, so the labels follow the current fields.
		txt1.setText("ニックネーム：" + globals.name2);
		txt2.setText("パスワード：" + globals.password);
	}
}
