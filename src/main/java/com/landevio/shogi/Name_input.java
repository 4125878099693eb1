/*
 * Registers a nickname for a first-time user and hands it to Access_User_Input. The field is
 * prefilled with globals.name2, and btn1 is enabled only when the text is non-blank and differs
 * from that stored name. Pressing btn1 stages the tranUrlStr-converted name in name2_tmp and
 * constructs the access object with this activity. close() then commits the name to Globals and
 * returns 1 or 2 depending on the caller. The back key cancels with code 98 and btn2 with code 2.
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

import com.landevio.shogi.lib.Access_User_Input;

public class Name_input extends Activity implements TextWatcher, View.OnClickListener {
	public EditText editText;

	public Button btn1;
	public Button btn2;

	public Globals globals;
	public Handler handler;

	public AlertDialog.Builder confirm_dlg;
	public AlertDialog.Builder confirm_dlg2;
	public AlertDialog.Builder confirm_dlg3;

	public String name2_tmp = "";
	public Access_User_Input ai;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_input_name);

		globals = ((Globals) this.getApplication());

		handler = new Handler();

		confirm_dlg2 = new AlertDialog.Builder(this);

		TextView textview0 = findViewById(R.id.textView0);
		textview0.setText("初めての方はニックネームを登録してください。");

		btn1 = findViewById(R.id.button1);
		btn1.setOnClickListener(this);
		btn1.setEnabled(false);

		btn2 = findViewById(R.id.button2);
		btn2.setOnClickListener(this);

		editText = findViewById(R.id.editText1);
		editText.addTextChangedListener(this);
		// Triggers afterTextChanged once with the stored name, which leaves btn1 disabled because
		// the text equals globals.name2.
		editText.setText(globals.name2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			Intent intent = new Intent();
			setResult(98, intent);
			finish();

			return true;

		default:
			return false;
		}

	}

	public void close() {

		globals.name2 = name2_tmp;
		globals.writeName2(name2_tmp);

		Intent intent = new Intent();

		// Needs a caller that used startActivityForResult, since getCallingActivity() is null
		// otherwise. A caller class name containing "Top" or "Mypage" yields 1, and anything else
		// yields 2.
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
			// Disabled before staging so repeated taps cannot construct a second access object for
			// the same input.
			btn1.setEnabled(false);
			SpannableStringBuilder sb = (SpannableStringBuilder) editText.getText();
			name2_tmp = sb.toString();
			name2_tmp = Globals.tranUrlStr(name2_tmp);
			ai = new Access_User_Input(Name_input.this);

		} else if (view == btn2) {
			// Skipping here sets name_input_type to 1, whereas the back key returns 98 and leaves
			// that field unchanged.
			globals.name_input_type = 1;
			Intent intent = new Intent();
			setResult(2, intent);
			finish();
		}

	}

	@Override
	public void afterTextChanged(Editable s) {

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
