/*
 * Runs the top menu screen. On creation it initialises the shared Globals, stores the screen size
 * and diagonal in Globals, wires the menu buttons and starts the consent check that gates ad
 * loading. Buttons 0, 1 and 5 set globals.game_type and start Access_User_Get. load_avtivity then
 * acts on game_type: 0 refreshes the menu text through updateUi, and the other known values open
 * one game or info screen, guarded by load_flg until the next onResume. Between onPause and
 * onResume all key and touch input is dropped.
 */
package com.landevio.shogi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.landevio.android.trivialdrivesample.util.IabHelper;
import com.landevio.shogi.lib.Access_Log;
import com.landevio.shogi.lib.Access_User_Get;
import com.landevio.shogi.lib.Dialog_ConfirmOK;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Activity_Top extends Activity {

	static final String TAG = "AI_SHOGI";
	private static final boolean DEBUG = false;

	public Handler handler;

	/**
	 * While false, the two dispatch overrides swallow every key and touch event. onPause clears it
	 * and onResume sets it again.
	 */
	private boolean mInputEnable = true;
	/**
	 * Set to 1 when load_avtivity starts another screen, so later calls return early. onResume
	 * resets it to 0.
	 */
	int load_flg; // 画面遷移チェック
	public IabHelper mHelper;

	public SharedPreferences pref;// 保存設定ファイル

	public TextView txt0;
	public TextView txt2;
	public TextView txt0_2;

	public LinearLayout ll1;
	public TextView ll1_txt1;
	public Button ll1_btn1;
	public Button btn7;
	static final String SKU_GAS  = "gas";

	 /**
	  * onActivityResult passes this request code to mHelper only when resultCode is not 1, because
	  * resultCode 1 is checked first.
	  */
	 static final int RC_REQUEST = 10001;

	private int errorCode;

	private FirebaseAnalytics mFirebaseAnalytics;

	public Dialog_ConfirmOK dialog_confirmok;

	public ConsentInformation consentInformation;

	public Globals globals;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// タイトルバーを非表示にする
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The cast only succeeds when Globals is this app's Application class.
		globals = (Globals)this.getApplication();
		// Must run before any Progress_load call, because it creates progress_dlg bound to this
		// activity. It also reads name1, or creates it when empty.
		globals.GlobalsAllInit(this);

		// With amazonFlg 0 this gets the analytics instance and uses the main layout. Any other
		// value uses the alternate layout.
		if( globals.amazonFlg == 0) {
			mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
			setContentView(R.layout.activity_top);
		}else{
			setContentView(R.layout.activity_top_amazon);
		}

		this.handler = new Handler();

		getResources().getDrawable(R.drawable.aaa);
		this.pref = getSharedPreferences("pref", MODE_PRIVATE);


		PackageManager pm = getPackageManager();
		String ver;
		try {
			// The label shows "ver" plus the version name. If the package lookup fails, it shows
			// just "ver".
			ver = pm.getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
			ver = "";
		}

		((TextView) findViewById(R.id.txtver)).setText("ver"+ver);

		this.ll1 = this.findViewById(R.id.dialog1);
		//  メッセージ表示用コントロール
		this.ll1_txt1 = this.findViewById(R.id.dialog1_text1);
		//  ボタンコントロール
		this.ll1_btn1 = this.findViewById(R.id.dialog1_btn1);

		dialog_confirmok = new Dialog_ConfirmOK(this);


		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int _display_width = metrics.widthPixels;
		int _display_height = metrics.heightPixels;

		float _display_densityX = metrics.xdpi;
		float _display_densityY = metrics.ydpi;

		// The int width divided by float dpi is a float division, giving inches per axis. For
		// example, 1080x1920 px at 420 dpi on both axes gives w≈2.57 and h≈4.57, so the diagonal
		// is ≈5.24.
		float w = _display_width/_display_densityX;
		float h = _display_height/_display_densityY;
		double inch = Math.sqrt((w * w) + (h * h));

		// These are kept in Globals for the display log entries written by Input_name and
		// showReviewDialog.
		this.globals.display_width = _display_width;
		this.globals.display_height = _display_height;
		this.globals.display_inch = inch;



		final Button button0 = findViewById(R.id.button0);
		this.txt2 = findViewById(R.id.txt2);
		this.txt0 = findViewById(R.id.txt0);
		this.txt0_2 = findViewById(R.id.txt0_2);
		button0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 対人戦
				if (globals.readName2().equals("")) {
					// ユーザーなし
					globals.game_type = 0; // ユーザー情報取得後画面遷移

					new Access_User_Get(Activity_Top.this);
				} else {
					globals.Progress_load();
					// game_type_taisen is 2, which load_avtivity maps to Activity_Shogiban.
					globals.game_type = globals.game_type_taisen; // 対人戦
					new Access_User_Get(Activity_Top.this);
				}
			}
		});
		final Button button1 = findViewById(R.id.button1);
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 対AI
				if (globals.readName2().equals("")) {
					// ユーザーなし
					globals.game_type = 0; // ユーザー情報取得後画面遷移
					new Access_User_Get(Activity_Top.this);
				} else {
					globals.Progress_load();
					// load_avtivity maps game_type 1 to Activity_Ai.
					globals.game_type = 1;
					globals.com_level = 1;
					new Access_User_Get(Activity_Top.this);
				}
			}
		});
		final Button button5 = findViewById(R.id.button5);
		button5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				globals.Progress_load();
				// Unlike buttons 0 and 1, this skips the name2 check. load_avtivity maps 5 to
				// Activity_Mypage.
				globals.game_type = 5;

				new Access_User_Get(Activity_Top.this);
			}
		});
		final Button button6 = findViewById(R.id.button6);
		button6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the info screen directly, without Access_User_Get or game_type.
				Intent intent = new Intent(Activity_Top.this,
						Activity_Info.class);
				startActivity(intent);
			}
		});

		// Set tag for under age of consent. false means users are not under age
		// of consent.
		ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false)
				.build();

		// The update runs asynchronously. On success the form is shown only if required, and ads
		// start once canRequestAds holds. On failure the error is only logged.
		consentInformation = UserMessagingPlatform.getConsentInformation(this);
		consentInformation.requestConsentInfoUpdate(
				this,
				params,
				() -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
						this,
						loadAndShowError -> {
							// Consent gathering failed.
							if (loadAndShowError != null) {
								Log.w(TAG, String.format("%s: %s",
										loadAndShowError.getErrorCode(),
										loadAndShowError.getMessage()));
							}

							// Consent has been gathered.
							if (consentInformation.canRequestAds()) {
								initAD();
							}
						}
				),
				requestConsentError -> {
					// Consent gathering failed.
					Log.w(TAG, String.format("%s: %s",
							requestConsentError.getErrorCode(),
							requestConsentError.getMessage()));
				});

		// Check if you can initialize the Google Mobile Ads SDK in parallel
		// while checking for new consent information. Consent obtained in
		// the previous session can be used to request ads.
		if (consentInformation.canRequestAds()) {
			// On one creation initAD can run twice, here and in the consent callback. It checks
			// canRequestAds again itself.
			initAD();
		}

		Button btn7 = findViewById(R.id.button7);
		btn7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UserMessagingPlatform.showPrivacyOptionsForm(
						Activity_Top.this,
						formError -> {});

			}
		});

		// The status is read synchronously, so the asynchronous update above may not have finished
		// yet. Button 7 is shown only when privacy options are REQUIRED.
		final ConsentInformation.PrivacyOptionsRequirementStatus status =
				consentInformation.getPrivacyOptionsRequirementStatus();
		if (status == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
			btn7.setVisibility(Button.VISIBLE);
		} else {
			btn7.setVisibility(Button.GONE);
		}



	}
	
	  @Override
	  protected void onResume() {
	    super.onResume();
	    // Resets the once-only guard and input. game_type 0 makes a later load_avtivity call
	    // refresh the menu rather than open a screen.
	    load_flg = 0;
		mInputEnable = true;
		this.globals.game_type = 0;
		new Access_User_Get(Activity_Top.this);

	  }

 
@Override
public void onRestart() {
	super.onRestart();
	// Reloads the banner when the activity comes back from the stopped state.
	initAD();

}
// コントロールの活性非活性
@Override
public void onPause() {
	super.onPause();
	mInputEnable = false;
}
// キーの活性非活性
@Override
public boolean dispatchKeyEvent(KeyEvent event) {
	// Returning false drops the event before any view sees it.
	if (!mInputEnable) {
		return false;
	}

	return super.dispatchKeyEvent(event);
}
// タッチの活性非活性
@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
	if (!mInputEnable) {
		return false;
	}

	return super.dispatchTouchEvent(ev);
}
/**
 * Only the first call after onResume does anything. Types 2 and 3 both open Activity_Shogiban. Any
 * other unlisted value starts nothing, but the version check and dialog dismissal still run.
 */
public void load_avtivity() {
	if (load_flg != 0)
		return;
	if (this.globals.game_type == 0) {
	    updateUi();
	} else// 対AI
	if (this.globals.game_type == 1) {
		load_flg = 1;
		Intent intent = new Intent(Activity_Top.this, Activity_Ai.class);
	    startActivity(intent);

	} else // 対人
	if (this.globals.game_type == this.globals.game_type_taisen) {
		load_flg = 1;
		Intent intent = new Intent(Activity_Top.this,
												Activity_Shogiban.class);
	    startActivity(intent);

	} else // 対人
	if (this.globals.game_type == 3) {
		load_flg = 1;
		Intent intent = new Intent(Activity_Top.this,
												Activity_Shogiban.class);
	    startActivity(intent);

		
	} else // マイページ
	if (this.globals.game_type == 5) {
		load_flg = 1;
		Intent intent = new Intent(Activity_Top.this,
				Activity_Mypage.class);
	    startActivity(intent);
			
	} else // 取説
	if (this.globals.game_type == 6) {
		load_flg = 1;
		Intent intent = new Intent(Activity_Top.this,
				Activity_Info.class);
	    startActivity(intent);

	} else {

		
	}

	PackageInfo packageInfo = null;
	try {
		packageInfo = getPackageManager().getPackageInfo(
				getPackageName(), PackageManager.GET_META_DATA);
	} catch (PackageManager.NameNotFoundException e) {
		e.printStackTrace();
	}
	// getVersion returns 0 when nothing is stored, so a newer installed versionCode shows the
	// update dialog. Storing the code right after means the dialog appears once per version.
	if (packageInfo != null) {
		if (packageInfo.versionCode > globals.getVersion()) {

			showReviewDialog();
			this.globals.writeVersion();
		}
	}

	// This runs on every path past the load_flg guard, including game_type 0, where no dialog may
	// have been shown.
	this.globals.progress_dlg.dismiss();
}
/**
 * Stores the current version, so the update dialog is not shown later for it. It then logs the
 * display as inch_width_height, for example "5.24..._1080_1920", under display_data1.
 */
public void Input_name(int req_code) {
	Intent intent;
	intent = new Intent(this, com.landevio.shogi.Name_input.class);
	
	startActivityForResult(intent, req_code);
	this.globals.writeVersion();

	new Access_Log(this.globals.id,
			String.valueOf(this.globals.display_inch) + "_" + 
			String.valueOf(this.globals.display_width) + "_"+ 
			String.valueOf(this.globals.display_height),
			"display_data1");

	
}
public void Input_name_pass(int req_code) {
	Intent intent;
	intent = new Intent(this, com.landevio.shogi.Name_Pass_input.class);
	
	startActivityForResult(intent, req_code);
}
/**
 * Logs the same display string under display_data2. With amazonFlg 0 the positive button opens the
 * app's store page through a market: URI. Otherwise only a close button is offered.
 */
public void showReviewDialog() {
	new Access_Log(this.globals.id,
			String.valueOf(this.globals.display_inch) + "_" + 
			String.valueOf(this.globals.display_width) + "_"+ 
			String.valueOf(this.globals.display_height),
			"display_data2");
	if( this.globals.amazonFlg == 0){
		new AlertDialog.Builder(this)
        .setTitle("アップデートお知らせ")
        .setMessage("いつもご利用ありがとうございます。\n\n■主な変更点\n・バグ修正とパフォーマンスの改善\n\n少しでもいいアプリになるように改善を行っています。\n\n★5つレビューで応援いただけると開発者の励みになります!")
        .setNegativeButton("応援しない", null)
        .setPositiveButton("応援する",new DialogInterface.OnClickListener() {
   		    @Override
            public void onClick(DialogInterface dialog, int which) {
    		    Uri uri = Uri.parse("market://details?id=com.landevio.shogi");
    		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    		    startActivity(intent);
   		    }
        })
        .show();
	}else{
		new AlertDialog.Builder(this)
        .setTitle("アップデートお知らせ")
        .setMessage("いつもご利用ありがとうございます。\n\n■主な変更点\n・不具合修正\n")
        .setNegativeButton("閉じる", null)
        .show();		
	}
}
	// 画面遷移後onActivityResultが呼ばれる
@Override
protected void onActivityResult(final int requestCode, final int resultCode,
		final Intent data) {

		// The checks run in order. resultCode 1 wins whatever the requestCode. Next, RC_REQUEST
		// goes to mHelper, then resultCode 98 closes this screen, and anything else just hides the
		// progress dialog.
		if (resultCode == 1) {
			load_avtivity();
		} else
	 if (requestCode == RC_REQUEST) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// When mHelper is null the result is dropped without calling super.
		if (mHelper == null) return;

		// Pass on the activity result to the helper for handling
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// not handled, so handle it ourselves (here's where you'd
			// perform any handling of activity results not related to in-app
			// billing...
			super.onActivityResult(requestCode, resultCode, data);
		}
		else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}

	}else
		if (resultCode == 98) {
			finish();
		}else {
		this.globals.progress_dlg.dismiss();
	}
}
	/**
	 * A non-null getEnddate means the purchase has not expired, so the banner is hidden, but only
	 * in the amazonFlg 0 layout.
	 */
	public void updateUi() {
		// 広告終了
		if( this.getEnddate() != null){
			if( this.globals.amazonFlg == 0 ){
				final AdView adView = findViewById(R.id.adView);
    			adView.setVisibility(View.GONE);
			}
		}

		
		this.txt0.setText(this.globals.menu_comment1);
		this.txt2.setText(this.globals.menu_comment2);

		if( this.globals.machi_cnt > 0){
			this.txt0_2.setText("今すぐ対局可");
			// The fade is 600 ms, reversed, with repeat count 10, so it plays 11 times: about 6.6
			// s plus a 20 ms offset. The eleventh play runs forward, and fill-after leaves the
			// label at alpha 0.
			Animation myAnimation = new AlphaAnimation(1.0f, 0.0f);
			myAnimation.setDuration(600);
			myAnimation.setStartOffset(20);
			myAnimation.setRepeatMode(Animation.REVERSE);
			myAnimation.setRepeatCount(10);
			myAnimation.setFillAfter(true);
			this.txt0_2.startAnimation(myAnimation);
			        
		}else{
			this.txt0_2.setText("");
		}


	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		Log.d(TAG, "Destroying helper.");
		// Disposes the helper and clears the field, so onActivityResult no longer forwards to it.
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}


	}

	/**
	 * Parses purchase_date and adds max_expire_date days at the same clock time. It returns that
	 * Calendar while it is not before now; equality still counts. It returns null when expired, or
	 * when purchase_date is null or not in the "yyyy-MM-dd HH:mm:ss" form, since parse throws in
	 * both cases.
	 */
	public Calendar  getEnddate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d;

		try {
			d = sdf.parse(this.globals.purchase_date);
		} catch (Exception e) {

			return null;
		}

		// 有効期限日を取得
		Calendar calExpireDate = Calendar.getInstance();
		calExpireDate.setTime(d);
		calExpireDate.add(Calendar.DAY_OF_MONTH,
				this.globals.max_expire_date);
		Calendar cal2 = Calendar.getInstance();

		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日 E曜日");
		String str2 = sdf2.format(calExpireDate.getTime());
		String str3 = sdf2.format(cal2.getTime());
		calExpireDate.compareTo(cal2);
		if (!(calExpireDate.compareTo(cal2) < 0)) {
			return calExpireDate;
		}else{
			return null;
		}

	}
	/**
	 * Returns the MD5 of the device ANDROID_ID as lowercase hex.
	 */
	public static String getIdentifier(Context context) {

		String android_id = Settings.Secure.getString(context
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		return getMD5Hash(android_id);
	}

	public static String getMD5Hash(String org) {
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
		md5.reset();
		md5.update(org.getBytes());
		byte[] digest = md5.digest();
		StringBuffer sb = new StringBuffer();
		for (byte b : digest) {
			// Each byte becomes two hex digits, high nibble first. The 0xf masks drop sign
			// extension, so byte -1 gives "ff", and the result is 32 characters long.
			sb.append(Integer.toHexString((b >> 4) & 0xf));
			sb.append(Integer.toHexString((b & 0xf)));
		}
		return sb.toString();
	}

	public int getConsentStatus() {
		return consentInformation.getConsentStatus();
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Loads the consent form and shows it only while the status is REQUIRED. Load and show errors
	 * are ignored.
	 */
	private void loadForm(Context context,Activity activity) {
		UserMessagingPlatform.loadConsentForm(
				context,
				consentForm -> {
					if (this.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
						consentForm.show(
								activity,

								formError -> {
									// Handle form error
								}
						);
					}
				},

				formError -> {
					// Handle the error.
				}
		);
	}
	/**
	 * Initialises the ads SDK and loads a banner into R.id.adView, but only when consent allows.
	 * It is called from onCreate and onRestart.
	 */
	public void initAD(){
		// Check if you can initialize the Google Mobile Ads SDK in parallel
		// while checking for new consent information. Consent obtained in
		// the previous session can be used to request ads.
		if (consentInformation.canRequestAds()) {
			MobileAds.initialize(this, initializationStatus -> {});
			((AdView)findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
		}
	}

}
