/*
 * Changes the account password. The field is prefilled with globals.password, and btn1 is enabled
 * only for a six-character value that differs from it. Pressing btn1 stages the trimmed text in
 * password_tmp before constructing Access_User_Modify_pass with this activity. close() copies
 * password_tmp into globals.password and returns result code 1; btn2 returns 2 and leaves the
 * password as it was.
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.landevio.shogi.lib.Access_User_Modify_pass;

public class Password_edit extends Activity implements TextWatcher, View.OnClickListener {
	public EditText editText;

	public Button btn1;
	public Button btn2;

	public Globals globals;
	public Handler handler;

	public AlertDialog.Builder confirm_dlg;
	public AlertDialog.Builder confirm_dlg2;
	public AlertDialog.Builder confirm_dlg3;

	public String password_tmp = "";

	public Access_User_Modify_pass ae;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_input_password);

		globals = ((Globals) this.getApplication());

		TextView textview0 = findViewById(R.id.textView0);
		textview0.setText("パスワードを変更してください。");

		handler = new Handler();

		confirm_dlg2 = new AlertDialog.Builder(this);

		btn1 = findViewById(R.id.button1);
		btn1.setOnClickListener(this);
		btn1.setEnabled(false);

		btn2 = findViewById(R.id.button2);
		btn2.setOnClickListener(this);

		editText = findViewById(R.id.editText1);
		editText.addTextChangedListener(this);
		// Runs afterTextChanged with the current password; trimmed text equal to globals.password
		// disables btn1, so the screen opens with submit off.
		editText.setText(globals.password);

	}

	public void close() {

		// Only globals.password is assigned; this close() calls no write method, unlike the name
		// screens.
		globals.password = password_tmp;

		setResult(1, new Intent());

		finish();

	}

	@Override
	public void onClick(View view) {

		if (view == btn1) {
			// Disabled first so repeated taps cannot construct a second access object for the same
			// input.
			btn1.setEnabled(false);
			SpannableStringBuilder sb = (SpannableStringBuilder) editText.getText();
			password_tmp = sb.toString().trim();
			// Sent trimmed, with no tranUrlStr conversion.
			ae = new Access_User_Modify_pass(Password_edit.this);

		} else if (view == btn2) {
			setResult(2, new Intent());

			finish();
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

		// Length and equality are both checked on the trimmed text, which is what is sent.
		if (s.toString().trim().length() == 6 && !s.toString().trim().equals(globals.password)) {
			// For example, with stored "abc123", typing " xyz789 " trims to six differing
			// characters and enables the button, while "abc123" or "12345" keeps it disabled.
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
