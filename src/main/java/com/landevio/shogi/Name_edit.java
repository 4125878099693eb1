/*
 * Lets the user change the stored nickname. The field is prefilled with globals.name2, and btn1 is
 * enabled only for a different, non-blank value. Pressing btn1 stages the converted name in
 * name2_tmp before constructing Access_User_Modify with this activity. close() then copies the
 * staged name into Globals, persists it with writeName2 and returns result code 1; btn2 returns 2
 * without changing anything.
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

import com.landevio.shogi.lib.Access_User_Modify;

public class Name_edit extends Activity implements TextWatcher, View.OnClickListener {

	public EditText editText;
	public Globals globals;
	public Handler handler;
	public Button btn1;
	public Button btn2;
	public AlertDialog.Builder confirm_dlg;
	public AlertDialog.Builder confirm_dlg2;
	public AlertDialog.Builder confirm_dlg3;
	public String name2_tmp = "";

	public Access_User_Modify ae;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_edit_name);

		globals = ((Globals) this.getApplication());

		TextView textview0 = findViewById(R.id.textView0);
		textview0.setText("ニックネームを変更してください。");

		handler = new Handler();

		confirm_dlg2 = new AlertDialog.Builder(this);

		btn1 = findViewById(R.id.button1);
		btn1.setOnClickListener(this);
		btn1.setEnabled(false);

		btn2 = findViewById(R.id.button2);
		btn2.setOnClickListener(this);

		editText = findViewById(R.id.editText1);
		editText.addTextChangedListener(this);
		// Set after btn1 is assigned and the listener is attached, so afterTextChanged runs on the
		// prefilled text; that text equals globals.name2, so the button stays disabled.
		editText.setText(globals.name2);
	}

	public void close() {

		globals.name2 = name2_tmp;
		globals.writeName2(name2_tmp);
		setResult(1, new Intent());
		finish();
	}

	@Override
	public void onClick(View view) {

		if (view == btn1) {
			// Disabled before the access object is built so repeated taps cannot create another
			// one for the same input.
			btn1.setEnabled(false);
			SpannableStringBuilder sb = (SpannableStringBuilder) editText.getText();
			name2_tmp = sb.toString();
			name2_tmp = Globals.tranUrlStr(name2_tmp);
			ae = new Access_User_Modify(Name_edit.this);

		} else if (view == btn2) {
			Intent intent = new Intent();
			setResult(2, intent);
			finish();
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

		// Blankness is judged on the trimmed text but equality on the raw text: with name2 "taro",
		// " taro" enables the button while "   " does not.
		if (s.toString().trim().length() > 0 && !s.toString().equals(globals.name2)) {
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
