/*
 * Collects a nickname and a six-character password for an existing account and hands them to
 * Access_User_Pass_Input. Editing either field re-checks whether the submit button btn1 is
 * enabled. Pressing btn1 stages the values in name2_tmp and password_tmp, then constructs the
 * access object with this activity. close() commits the staged name into Globals and returns a
 * result code that depends on the caller. The back key cancels with code 98 and btn2 with code 2;
 * both reset globals.name_input_type to 0.
 */
package com.landevio.shogi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landevio.shogi.lib.Access_User_Pass_Input;

public class Name_Pass_input extends Activity implements TextWatcher, View.OnClickListener {
	public EditText editText;
	public EditText editText2;
	public Button btn1;
	public Button btn2;

	public Globals globals;
	public Handler handler;

	public AlertDialog.Builder confirm_dlg;
	public AlertDialog.Builder confirm_dlg2;
	public AlertDialog.Builder confirm_dlg3;

	/**
	 * Staged request values: name2_tmp holds the nickname after tranUrlStr conversion, and
	 * password_tmp holds the raw password text.
	 */
	public String name2_tmp = "";
	public String password_tmp = "";

	public Access_User_Pass_Input ai;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_input_name_pass);

		globals = ((Globals) this.getApplication());

		handler = new Handler();

		confirm_dlg2 = new AlertDialog.Builder(this);

		TextView textview0 = findViewById(R.id.textView0);
		textview0.setText("旧機種でご使用のニックネーム、\nパスワードを入力してください。");

		btn1 = findViewById(R.id.button1);
		btn1.setOnClickListener(this);
		// Starts disabled because both fields begin empty; afterTextChanged enables it once the
		// pair is valid.
		btn1.setEnabled(false);

		btn2 = findViewById(R.id.button2);
		btn2.setOnClickListener(this);

		editText = findViewById(R.id.editText1);
		// Both fields share this activity as their listener, so a change in either one re-checks
		// the pair.
		editText.addTextChangedListener(this);
		editText2 = findViewById(R.id.editText2);
		editText2.addTextChangedListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			globals.name_input_type = 0;
			Intent intent = new Intent();
			setResult(98, intent);
			finish();

			return true;

		default:
			return false;
		}

	}

	/**
	 * Requires the activity to have been started for a result, since getCallingActivity() returns
	 * null otherwise. A caller class name containing "Top" or "Mypage" gets code 1, and any other
	 * caller gets 2. The name is set in memory and written through writeName2 before finishing.
	 */
	public void close() {

		globals.name2 = name2_tmp;
		globals.writeName2(name2_tmp);

		Intent intent = new Intent();

		if (this.getCallingActivity().getClassName().indexOf("Top") > -1
				|| this.getCallingActivity().getClassName().indexOf("Mypage") > -1) {
			setResult(1, intent);
		} else {
			setResult(2, intent);
		}

		finish();
	}

	@Override
	public void onClick(View view) {

		if (view == btn1) {

			// Disabled first so repeated taps cannot construct a second access object for the same
			// input; both fields are staged before the constructor runs.
			btn1.setEnabled(false);

			SpannableStringBuilder sb = (SpannableStringBuilder) editText.getText();
			SpannableStringBuilder sb2 = (SpannableStringBuilder) editText2.getText();

			name2_tmp = sb.toString();
			name2_tmp = Globals.tranUrlStr(name2_tmp);
			password_tmp = sb2.toString();
			ai = new Access_User_Pass_Input(Name_Pass_input.this);
		} else if (view == btn2) {
			globals.name_input_type = 0;
			Intent intent = new Intent();
			setResult(2, intent);
			finish();
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

		SpannableStringBuilder sb = (SpannableStringBuilder) editText.getText();
		SpannableStringBuilder sb2 = (SpannableStringBuilder) editText2.getText();

		// ニックネームが空でなく、パスワードが6文字のときだけ送信可能
		if (sb.length() > 0 && sb2.length() == 6) {
			// For example, name "a" with password "12345" leaves the button disabled and "123456"
			// enables it; length is counted on the untrimmed text, so spaces count.
			btn1.setEnabled(true);
		} else {
			btn1.setEnabled(false);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	public void showMessage(String message) {
		confirm_dlg2.setMessage(message);
		confirm_dlg2.setPositiveButton("はい", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		confirm_dlg2.show();
	}

}
