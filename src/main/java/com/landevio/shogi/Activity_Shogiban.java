/*
 * Runs one shogi game screen. A 9×9 board grid and two hand grids are filled from the game model
 * in shogi.dm through updateAdaptors. Taps on them select pieces and call komaIdo or komaUchi,
 * then Teban_change hands the turn over. Depending on globals.game_type, service_load starts an
 * Access_Gps or Access_Taisen object, and the public methods commandFromCom1, commandFromCom2,
 * change_footer and game_restart apply an incoming move, an evaluation value or a communication
 * failure. Teban_change is the hub after each move: it restarts the MyCountDownTimer clock for the
 * side to move and checks resignation, mate, repetition and check, ending games through Game_end.
 */
package com.landevio.shogi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landevio.shogi.lib.Access_Gps;
import com.landevio.shogi.lib.Access_Gps_Fail;
import com.landevio.shogi.lib.Access_Hyouka_Get;
import com.landevio.shogi.lib.Access_Log;
import com.landevio.shogi.lib.Access_Taisen;
import com.landevio.shogi.lib.AsyncDownload;
import com.landevio.shogi.lib.Dialog_Aiteinfo;
import com.landevio.shogi.lib.Dialog_ConfirmOKorNG;
import com.landevio.shogi.lib.Dialog_Message;
import com.landevio.shogi.lib.Dialog_NariConfirm;
import com.landevio.shogi.lib.ListData;
import com.landevio.shogi.lib.MyCountDownTimer;
import com.landevio.shogi.lib.Setting;
import com.landevio.shogi.lib.Shogi;
import com.landevio.shogi.lib.SslAlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Acts as the click listener for all three grids; onItemClick tells them apart by the adapter's
 * class name.
 */
@SuppressWarnings({ "deprecation", "unchecked" })
public class Activity_Shogiban extends Activity implements AdapterView.OnItemClickListener{

    // Application context held statically because the three adapter constructors read it; onCreate
    // sets it before the adapters are built and onDestroy clears it.
    private static Context mContext;
    public AssetManager assets;
    public Globals globals;

	public ImageAdapter_ban adapter_ban;
	public ImageAdapter_tegoma_main adapter_tegoma_main;
	public ImageAdapter_tegoma_sub adapter_tegoma_sub;

	public Vibrator vib;
	public TextView text1,text2,text11,text22;
	public GridView gv_main;
	public GridView gv_sub;
	// When true, onItemClick ignores every tap on the board and hand grids; onCreate starts it
	// false.
	public boolean ban_lock_flg;
	public LinearLayout ll0;
	public TextView text91,text92,text93;
	public Button btn_toryo,btn_aite;
	public Drawable drawable1,drawable2,drawable_caution_time,drawable_caution_teban,drawable_name1,drawable_name2;
	public Shogi shogi;
	public TranslateAnimation translate;
	// Id of the hand piece whose cell should shake on its next redraw; the hand adapters reset it
	// to 0 after starting the shake, and onItemClick clears it on every tap.
	public int anime1_koma_id;
	public int tmp_nariconfirm;
	public int tmp_tsumiCheck;
	public Handler handler;
	public ImageView image_tokei1,image_tokei2;
	public LinearLayout ll_tokei1,ll_tokei2;

	// ダイアログのコントロール群
	public ProgressDialog dlg;		// WebView読み込み中のダイアログ
	public ProgressDialog dialog_progress; // 進捗表示用ダイアログ
	public LinearLayout ll1;
	public TextView ll1_txt1;
	public LinearLayout ll2;
	public Button ll2_btn1,ll2_btn2;
	public HashMap<String, Integer> tmp_dragged_kifu;
	public LinearLayout ll3;
	public TextView ll3_txt1;
	public Button ll3_btn1,ll3_btn2;
	public LinearLayout ll4;
	public WebView ll4_web;
	public Button ll4_btn1;
	public Dialog_Aiteinfo dialog_aiteinfo;

	// ★ダイアログのクラス群
	public Dialog_Message dialog_message;
	public Dialog_NariConfirm dialog_nariconfirm;
	public Dialog_ConfirmOKorNG dialog_confirmokorng;

	// Clock of the side to move; Teban_change cancels it and starts a new one each turn, and
	// gameobj_close cancels it.
	public MyCountDownTimer cdt;
	// Polled by tt_close_done, which keeps waiting while this is true; it starts true.
	public boolean tt_runing = true;

	// DBデータの保持・転送
	public int dragged_id=0;
	// "0" allows game_restart one automatic retry for game type 1; game_restart sets it to "1" and
	// service_load resets it for each fresh start.
	public String restart_flg = "0";
	public String serverIp = "";
	public String key = "";

	public TextView alerm22;
	// Move number of the last usable evaluation, used by change_footer to say how many moves old
	// the shown value is.
	public int hyouka_tesu = 0;
	public int hyouka_value = 0;
	// t91 and t92 hold the two player lines, t91_2 and t92_2 the evaluation lines; setFooter
	// chooses which pair the footer shows.
	public String t91 = "",t92 = "",t91_2 = "",t92_2 = "";

    // Two single-stream pools: the first plays the piece sound after each move, the second the
    // game-start sound.
    SoundPool mSoundPool;
    int mSoundId;
    SoundPool mSoundPool2;
    int mSoundId2;

	//===================================================
	//===  ＡＣＴＩＶＩＴＹ系（共通）・オーバーライド  ===
	//===================================================
	/** Called when the activity is first created. */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);	// タイトルバーを消す

	    // Assetsを取得
	    assets = getResources().getAssets();

		setContentView(R.layout.activity_shogiban);

		// 画面を消灯させない
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		//各レイアウトをリソースから取得
	    mContext = getApplicationContext();
	    Resources resources = getResources();
	    drawable_caution_time = resources.getDrawable(R.drawable.layout_caution_time);
	    drawable_caution_teban = resources.getDrawable(R.drawable.layout_caution_teban);
	    drawable_name1 = resources.getDrawable(R.drawable.layout_name1);
	    drawable_name2 = resources.getDrawable(R.drawable.layout_name2);
	    handler = new Handler();
	    // A motionless animation so Anime1(view, false) has an object to reuse before any shake
	    // has been created.
	    translate = new TranslateAnimation(0f, 0f, 0f, 0f);

		dialog_progress = new ProgressDialog(this);

	    // ★ダイアログのコントロールオブジェクト
	    ll1 = findViewById(R.id.dialog1);
	    ll1_txt1 = findViewById(R.id.dialog1_text1);
		dialog_message = new Dialog_Message(this);

	    ll2 = findViewById(R.id.dialog2);
	    ll2_btn1 = findViewById(R.id.dialog2_btn1);
	    ll2_btn2 = findViewById(R.id.dialog2_btn2);
		dialog_nariconfirm = new Dialog_NariConfirm(this);

		ll3 = findViewById(R.id.dialog3);
	    ll3_txt1 = findViewById(R.id.dialog3_text1);
	    ll3_btn1 = findViewById(R.id.dialog3_btn1);
	    ll3_btn2 = findViewById(R.id.dialog3_btn2);
		dialog_confirmokorng = new Dialog_ConfirmOKorNG(this);

	    ll4 = findViewById(R.id.dialog4);
	    ll4_web = findViewById(R.id.dialog4_web);
	    // Creating MyWebViewClient also creates the dlg progress dialog shown while the panel's
	    // pages load.
	    ll4_web.setWebViewClient(new MyWebViewClient(this));
        ll4_web.getSettings().setJavaScriptEnabled(true);
        ll4_web.getSettings().setUseWideViewPort(false);
        ll4_web.getSettings().setLoadWithOverviewMode(true);
        ll4_web.setWebChromeClient(new WebChromeClient());
	    // LOAD_NO_CACHE makes every load go to the network instead of the WebView cache.
	    ll4_web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	    ll4_btn1 = findViewById(R.id.dialog4_btn1);
		dialog_aiteinfo = new Dialog_Aiteinfo(this);

		ll_tokei1 = findViewById(R.id.ll_tokei1);
		ll_tokei2 = findViewById(R.id.ll_tokei2);
		image_tokei1 = findViewById(R.id.image_tokei1);
		image_tokei2 = findViewById(R.id.image_tokei2);

		// Globals にアクセスするためのオブジェクト
		globals = (Globals)this.getApplication();

		// バイブレーターオブジェクト
		vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);

		// 効果音
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSoundId = mSoundPool.load(this, R.raw.striking, 0);

		mSoundPool2 = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSoundId2 = mSoundPool2.load(this, R.raw.crrect_answer3, 0);

		// フッター
	    ll0 = findViewById(R.id.footer);
	    text91 = findViewById(R.id.textView91);
	    text92 = findViewById(R.id.textView92);
	    text93 = findViewById(R.id.textView93);
	    text93.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//評価の表示・非表示を切り替え
				if(text93.getText().toString().equals("評価\n隠す")){
					setFooter(0);
					globals.writeHyoukaFlg(0);
				}else{
					setFooter(1);
					globals.writeHyoukaFlg(1);
				}
			}
	    });

	    //下の操作ボタンの取得
	    text1 = findViewById(R.id.textView1);
	    text2 = findViewById(R.id.textView2);
	    text11 = findViewById(R.id.textView11);
	    text22 = findViewById(R.id.textView22);
	    alerm22 = findViewById(R.id.textAlerm22);
	    btn_toryo = findViewById(R.id.button3);
	    btn_aite = findViewById(R.id.button_aite);

	    //ボタンにイベントリスナーを付加
	    btn_toryo.setOnClickListener(new View.OnClickListener() {
	    	@Override
            public void onClick(View v) {
	    		// Resigning is offered only while the opponent info panel is hidden.
	    		if(ll4.getVisibility()==View.INVISIBLE){
		    		dialog_confirmokorng.show(1, "投了しますか？");
	    		}
	        }
	    });

	    //ボタンにイベントリスナーを付加
	    btn_aite.setOnClickListener(new View.OnClickListener() {
	    	@Override
            public void onClick(View v) {
				// Both this button and the panel's own button call show on the same
				// Dialog_Aiteinfo.
				dialog_aiteinfo.show();
	        }
	    });
	    //ボタンにイベントリスナーを付加
	    ll4_btn1.setOnClickListener(new View.OnClickListener() {
	    	@Override
            public void onClick(View v) {
					dialog_aiteinfo.show();
	        }
	    });
	    ban_lock_flg = false;

	    // 一番最初に初期局面のShogi クラス（実態はデータメンバー "DM"）を生成
	    initDM();
	    // ここでGridViewの中身を生成する
	    adapter_ban = new ImageAdapter_ban();
	    adapter_tegoma_main = new ImageAdapter_tegoma_main();
	    adapter_tegoma_sub = new ImageAdapter_tegoma_sub();
	    // Fills the adapters from the model that initDM just built before they are attached, so
	    // the grids draw the initial position at once; gameobj_close and service_load then follow
	    // and also need shogi to exist.
	    updateAdaptors();

	    // GridView　の初期化
	    GridView gridview = findViewById(R.id.ban);
	    gridview.setOnItemClickListener(this);
	    gridview.setAdapter(adapter_ban);

	    gv_main = findViewById(R.id.tegoma_main);
	    gv_main.setOnItemClickListener(this);
	    gv_main.setAdapter(adapter_tegoma_main);

	    gv_sub = findViewById(R.id.tegoma_sub);
	    gv_sub.setOnItemClickListener(this);
	    gv_sub.setAdapter(adapter_tegoma_sub);

	    // 各種終了処理
	    gameobj_close();

		// GPS・対戦サービス開始
	    service_load(true);
	}

	@Override public void onPause() {
	    super.onPause();
	    // Only network games are suspended; the access object is told to pause and the pause is
	    // logged.
	    if(globals.ts != null && globals.game_type == globals.game_type_taisen){
			new Access_Log(globals.id,globals.game_id+"","puase1");
			globals.ts.setSuspend(true);
	    }
	}

	@Override protected void onResume() {
		super.onResume();
		// Logs the return only when a pause was recorded, then always clears the suspend flag.
		if(globals.ts != null && globals.game_type == globals.game_type_taisen){
			if(globals.ts.getSuspend() == true){
				new Access_Log(globals.id,globals.game_id+"","puase2");
			}
			globals.ts.setSuspend(false);
		}
	}

	//バックキー：2手目以降は無効、それ以前は終了する
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
		// Before move 2 the back key closes the services and finishes the screen; from move 2 on
		// it returns false without reaching super, so back does nothing during play.
		if (e.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if(shogi.dm.tesu>1){
				return false;
			}else{
				gameobj_close();
				finish();
			}
		}
		return super.dispatchKeyEvent(e);
	}

	//===================================================
	//===  ＡＣＴＩＶＩＴＹ系（共通）・独自メッソド   ===
	//===================================================
	//サービスの開始
	public void service_load(boolean first_flg){
		// もし既に動いていたら（復帰の場合などは）のために、止める。
		if(!first_flg){
			// On a restart, waits for tt_runing and tears down the previous services and clock
			// before starting again.
			tt_close_done();
			gameobj_close();
		}
		// Bonanzaサービスを開始する
    	if(globals.game_type==1){
    		// Each fresh start of game type 1 re-arms the single automatic retry in game_restart.
    		restart_flg = "0";
    		Bonanza_load(first_flg);
    	}else if(globals.game_type==globals.game_type_taisen){
    		Tasen_load(first_flg);
    	}else{
    		// その他の対局種別
    		this.shogi.dm.teban = "main_user";
    		// Other game types have no remote side: the user moves first, and Teban_change runs
    		// its start-of-game branch because sashite is still empty.
    		Teban_change("main_user","");
    	}
	}

	//このクラスの終了処理
	public void service_close(){
		tt_close_done();
		gameobj_close();
		finish();
	}
	// 「TT」が終了するまで待つ（最大で数回だけ待機）
	public void tt_close_done(){
		// Returns as soon as tt_runing is false; otherwise it gives up after seven 300 ms waits
		// (con 0 through 6), about 2.1 s.
		int con=0;
		while(tt_runing){
			sleep(300);
			if(con>5)break;
			con++;
		}
	}
	// synchronized because Object.wait needs this activity's monitor; the timed wait gives a pause
	// that a notify on the same object could end early.
	public synchronized void sleep(long msec){
		try{
			wait(msec);
		}catch (InterruptedException e){
			//割り込まれた場合はそのまま戻る
		}
	}

	// Bonanzaサービスを開始
	public void Bonanza_load(boolean first){
		// Indeterminate spinner that an outside tap cannot dismiss; Teban_change dismisses it when
		// its start-of-game branch runs.
		dialog_progress.setIndeterminate(true);	//プログレスダイアログ
		dialog_progress.setMessage("ゲーム開始準備中");
		//タップしても消えない
		dialog_progress.setCanceledOnTouchOutside(false);
		dialog_progress.show();

		// すでに動いてたら、ＧＰＳを停止して連信停止
		if(!first){
			// On a restart the board goes back to the initial position and the grids are redrawn
			// before a new Access_Gps is created.
			gameobj_close();
			tt_close_done();
			buttonSet();
			initDM();
			updateAdaptors();
			update_all();
		}
		//Bonanza用始動
		if(globals.gps==null){
			globals.gps = new Access_Gps(Activity_Shogiban.this);
		}else{
			// When an Access_Gps reference is still present, the board is reset the same way
			// before that reference is replaced.
			buttonSet();
			initDM();
			updateAdaptors();
			update_all();
			globals.gps = new Access_Gps(Activity_Shogiban.this);
		}

	}
	public void Tasen_load(boolean first){
		// Determinate style with a cancel button; cancelling closes the services and leaves the
		// screen.
		dialog_progress.setIndeterminate(false); //プログレスダイアログ
		dialog_progress.setMessage("対戦相手を探しています");
		dialog_progress.setButton(ProgressDialog.BUTTON_NEGATIVE, "キャンセル",new DialogInterface.OnClickListener() {
			@Override
	        public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
	        	gameobj_close();
				finish();
	        }
	    });
		//タップしても消えない
		dialog_progress.setCanceledOnTouchOutside(false);
		// Only on a restart is the board reset before the new Access_Taisen replaces the old
		// reference.
		if(first){
			globals.ts = new Access_Taisen(Activity_Shogiban.this);
		}else{
			buttonSet();
			initDM();
			updateAdaptors();
			update_all();
			globals.ts = new Access_Taisen(Activity_Shogiban.this);
		}
	}

	//ゲーム終了(　投了と詰みチェックを処理　)
	public void Game_end(String lose_user,String sashite){
		// The opponent info panel is closed before the result is shown.
		if(ll4.getVisibility()==View.VISIBLE){ 
			btn_aite.setText("相手\n情報");
			ll4.setVisibility(View.INVISIBLE);
		}

		//勝敗メッセージの処理
		String message = "";
		// A repetition draw overrides whichever side was passed as loser; otherwise "main" gives a
		// loss, "sub" a win, and "taisenover" reports the daily game limit taken from
		// globals.max_taisen_count.
		if(sashite.equals("resignsen")){
			message = "引き分け\n";
		}else{
			if(lose_user.equals("main")){
				message = "あなたの負け\n";
			}else if(lose_user.equals("sub")){
				message = "あなたの勝ち\n";
			}else if(lose_user.equals("taisenover")){
				message = "1日の対局数制限("+ globals.max_taisen_count +"局)\n" +
						"を超えました。\n「対局数制限解除」より、\n制限を解除頂けます。";
			}else{
				message = "ゲーム終了\n";
			}
		}
		String message2 = "";
		// The reason text is appended after the result line, and only "resignclose" replaces the
		// whole message with the matching-failure text. Example: lose_user "sub" with sashite
		// "resigntoryo" shows the win line followed by the resignation reason.
		if(sashite.equals("resigntimeup")){
			message2 = "(時間切れにより）";
			message += message2;
		}else if(sashite.equals("resigntimeup1")){
			message2 = "（投了により）";
			message += message2;
		}else if(sashite.equals("resigntoryo")){
			message2 = "（投了により）";
			message += message2;
		}else if(sashite.equals("resignsen")){
			message2 = "（千日手により）";
			message += message2;
		}else if(sashite.equals("resigntsumi")){
			message2 = "（詰みにより）";
			message += message2;
		}else if(sashite.equals("resigntimeout")){
			message2 = "（接続不良により）";
			message += message2;
		}else if(sashite.equals("resigntimeout3")){
			message2 = "（原因不明の接続不良）";
			message += message2;
		}else if(sashite.equals("comerror")){
			message2 = "(接続不良により）";
			message += message2;
		}else if(sashite.equals("resignclose")){
			message2 = "マッチング失敗\n再対局お願いします";
			message = message2;
		}

		//投了のダイアログをだす
		dialog_confirmokorng.show(0, message);

		// 手数を進める
		shogi.dm.tesu++;

		//手番をセットしない（なしに）
		shogi.dm.setTeban("");

		//ここでボタンを更新する
		buttonSet();

		//GPSと対戦を停止
		if(globals.gps!=null)globals.gps.stop();
		// By this point tesu has been advanced and teban cleared, so buttonSet has disabled resign
		// and no hand piece can be selected; the services are only stopped here, and gameobj_close
		// or game_restart later close them and clear the references.
		if(globals.ts!=null)globals.ts.stop();
	}

	// フッターのメッセージ連続部分（評価値の連続部など）
	public void setFooter(int hyouka_flg){
		// Mode 0 shows the player lines; for type 1 the toggle stays visible offering to show the
		// evaluation, while other types hide the toggle. Mode 1 shows the evaluation lines and
		// offers to hide them.
		if(hyouka_flg==0){
			if(globals.game_type==1){
				text91.setText(t91);
				text92.setText(t92);
				text93.setVisibility(View.VISIBLE);
				text93.setText("評価\n表示");
			}else{
				text91.setVisibility(View.VISIBLE);
				text92.setVisibility(View.VISIBLE);
				text93.setVisibility(View.GONE);
				text91.setText(t91);
				text92.setText(t92);
			}
		}else{
			text93.setVisibility(View.VISIBLE);
			text91.setText(t91_2);
			text92.setText(t92_2);
			text93.setText("評価\n隠す");
		}
	}

	// 手番の変更（＝ボタンの押し替え、時計を押させる）
	public void Teban_change(String next_teban,String aite_set_time){
		// Type 4 only advances the move count and sets the side to move, with no clock, sounds or
		// end checks.
		if(globals.game_type == 4){
			// 手番変更のみ
			shogi.dm.tesu++;
			shogi.dm.teban = next_teban;
		}else{
			//投了系の指し手がセットされてたら
			if(shogi.dm.sashite.indexOf("resign")>-1){
				// A resign-style sashite ends the game with the side currently to move as the
				// loser; for example teban "main_user" with "resigntimeup" reports the user's loss
				// on time.
				if(shogi.dm.teban.equals("main_user")){
					Game_end("main",shogi.dm.sashite);
				}else{
					Game_end("sub",shogi.dm.sashite);
				}
			}else{
				//通常の処理
				if(cdt!=null)cdt.cancel();

				// An empty sashite means no move has been played yet: both clocks are set to ten
				// minutes, the side passed in becomes both sente and teban, and the player lines,
				// start sound, vibration and avatar downloads are prepared.
				if(shogi.dm.sashite.equals("")){
					//開始時の処理
					hyouka_tesu = 0;
					t91_2 = "AI評価: 0(互角)";
					t92_2 = "";
					dialog_progress.dismiss();
					text1.setText("10:00");
					text2.setText("10:00");
					shogi.dm.sashite = "";
					shogi.dm.sente = next_teban;
					shogi.dm.teban = next_teban;
					text11.setText(globals.name2);
					text22.setText(globals.name2_aite);
					ll_tokei1.setBackgroundDrawable(drawable_name1);
					ll_tokei2.setBackgroundDrawable(drawable_name1);
					if(next_teban.equals("main_user")){
						dialog_message.show("あなたの先手",3000);
						t91 = "先手:"+globals.name2+" ("+globals.rate+")";
						t92 = "後手:"+globals.name2_aite+" ("+globals.rate_aite+")";
					}else{
						dialog_message.show("あなたの後手",3000);
						t91 = "先手:"+globals.name2_aite+" ("+globals.rate_aite+")";
						t92 = "後手:"+globals.name2+" ("+globals.rate+")";
					}
					mSoundPool2.play(mSoundId2, 1.0f, 1.0f, 0, 0, 1.0f);
					Vibrator vibrator = (Vibrator)getSystemService(VIBRATOR_SERVICE);
					vibrator.vibrate(500);
					// Type 1 restores the saved footer mode, type 2 forces the player lines, and
					// type 99 fills in a fixed opponent name and rate.
					if(globals.game_type==1){
						setFooter(globals.getHyoukaFlg());
					}else{
						if(globals.game_type==2){
							setFooter(0);
						}else if(globals.game_type==99){
							globals.name2_aite = "テスト";
							globals.rate_aite = "--";
							text22.setText(globals.name2_aite);
						}
					}
					asyncDownloadImage();
				}else{
					//駒音を鳴らす
					mSoundPool.play(mSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
					//連続投手の消化中か
					if(shogi.dm.renzoku==0){
						//連続投手でない時の処理
						//時間の停止
						cdt.cancel();
						//相手側の時間を通信から更新
						if(!aite_set_time.equals("")){
							// The opponent's remaining time arrives as text and replaces the
							// display only when given; local moves pass "".
							text2.setText(aite_set_time);
						}
						//手数をすすめる
						shogi.dm.tesu++;
						//手番をセット
						shogi.dm.setTeban(next_teban);
					}else{
						//連続投の続行する時の処理
						shogi.dm.renzoku = shogi.dm.renzoku-1;
						// Inside a multi-move sequence (renzoku above 0) the counter drops by one
						// and the move number rises, but teban does not change.
						shogi.dm.tesu++;
					}
				}

				String caution_time;
				//手番側の残り時間を取得
				if(shogi.dm.teban.endsWith("main_user")){
					// The new clock starts from the displayed remaining time of the side now to
					// move; in network games from move 2 the opponent display is refreshed from
					// globals.aite_time, and type 1 requests a new evaluation on the user's turn.
					caution_time = text1.getText().toString();
					if(globals.game_type==globals.game_type_taisen && shogi.dm.tesu >= 2){
						text2.setText(globals.aite_time);
					}
					//評価値の取得
					if(globals.game_type==1){
						if(shogi.dm.tesu >= 2){
							new Access_Hyouka_Get(Activity_Shogiban.this);
						}
					}
				}else{
					caution_time = text2.getText().toString();
				}

				//タイマーを設定する（残り時間から、0.1秒間隔）
				String[] t = caution_time.split(":", 0);
				// "m:ss" text becomes milliseconds: "10:00" gives (10*60+0)*1000 = 600000 ms,
				// counted down in 100 ms ticks; the text needs a colon with digits on both sides
				// or parseInt throws.
				cdt = new MyCountDownTimer((Integer.parseInt(t[0])*60+Integer.parseInt(t[1]))*1000, 100, Activity_Shogiban.this);
				cdt.start();
				change_time_back_color();
				//詰みチェック
				if(shogi.dm.tsumi_flg && shogi.dm.teban.equals("main_user")){
					// Mate is checked only when the user is to move: the loss is shown and the
					// turn is handed over with a resigntsumi sashite, so a later Teban_change call
					// sees the resign move and calls Game_end.
					dialog_confirmokorng.show(0, "あなたの負け\n（詰みにより）");
					shogi.dm.sashite = "resigntsumi";
					shogi.dm.tesu++;
					shogi.dm.setTeban("sub_user");
				}

				//千日手チェックのメッソド
				if(shogi.dm.teban.equals("main_user") && globals.game_type==globals.game_type_taisen){
					if(shogi.checkSennichi(shogi.dm)){
						dialog_confirmokorng.show(0, "引き分け\n（千日手により）");
						shogi.dm.sashite = "resignsen";
						shogi.dm.tesu++;
						shogi.dm.setTeban("sub_user");
					}
				}
				//王手の表示
				if(shogi.dm.oute_flg){
					dialog_message.show("王手！",0);
					shogi.dm.oute_flg=false;
				}

			}
			// The resign button is refreshed last, after every teban change made above.
			buttonSet();
		}
	}

	// 通信エラーが起こった場合の処理
	public void game_restart(){
		System.out.println("close1");
		// Both services are closed and their references cleared before the clock wait and
		// teardown.
		if(globals.gps!=null){
			globals.gps.close();
			globals.gps = null;
		}
		if(globals.ts!=null){
			globals.ts.close();
			globals.ts = null;
		}
        dialog_progress.dismiss();
		tt_close_done();
		gameobj_close();
		// Only game type 1 gets an automatic retry, and only while restart_flg is "0"; a second
		// failure, or a failure in any other type, is reported through Access_Gps_Fail and
		// Access_Log and the screen is closed.
		if(globals.game_type==1 && restart_flg == "0"){
			restart_flg = "1";
	    	Bonanza_load(false);
		}else{
			// 復旧できない時の処理
			// 異常のログを取る・盤はリセットする・盤は操作できなくなる
			new Access_Gps_Fail(this);
			new Access_Log(globals.id,globals.game_id+"","gps_fail");
			gameobj_close();
			finish();
		}
	}

	// 初期化（終了時・再初期化・エラー時）
	public void gameobj_close(){
		System.out.println("close1");

		if(globals.gps!=null){
			globals.gps.close();
			globals.gps = null;
		}
		if(globals.ts!=null){
			globals.ts.close();
			globals.ts = null;
		}
		// Afterwards tesu is 0 and teban is "", so the back key leaves the screen and the resign
		// button is disabled.
		if(cdt!=null)cdt.cancel();
		//手番をセットしない（なしに）
		shogi.dm.teban="";
		shogi.dm.tesu=0;
		buttonSet();
		System.out.println("close2");
	}
	//コンピュータの評価値を変更し、フッターも変更する
	public void change_footer(int tesu,int hyouka,String result){
		System.out.println("hyouka:"+tesu+" "+hyouka+" "+result);
		// An error result, or a value beyond ±10000 at com_level 0, keeps the previous evaluation.
		// When one is already shown, t92_2 states its age: current tesu 12 and hyouka_tesu 9 give
		// " (3手前の評価)". When none is shown, an error only records the move number.
		if(result.equals("err") || (globals.com_level == 0 && ( hyouka > 10000 || hyouka < -10000 ))){
			if(t91_2.equals("")){
				if(result.equals("err")){
					hyouka_tesu = tesu;
				}
			}else{
				t92_2 = " (" +(shogi.dm.tesu - hyouka_tesu) +"手前の評価)";
			}
		}else{
			String hantei = "互角";
			// Other values are clamped to ±9999 when past ±10000 and negated when sub_user is
			// sente, and the sign then picks the favourable or unfavourable labels.
			if(hyouka > 10000){
				hyouka = 9999;
			}else if(hyouka < -10000){
				hyouka = -9999;
			}
			if(shogi.dm.sente.equals("sub_user")){
				hyouka = hyouka * -1;
			}
			hyouka_tesu = tesu;
			hyouka_value = hyouka ;
			// Bands by size: under 200 is even, under 500 slightly ahead, under 1500 ahead,
			// otherwise winning, mirrored for negative values. Example: raw 350 with sub_user as
			// sente becomes -350, which falls in the slightly-behind band.
			if(hyouka == 0){
				hantei = "互角";
			}else if(hyouka > 0){
				if(hyouka < 200){
					hantei = "互角";
				}else if(hyouka < 500){
					hantei = "やや優勢";
				}else if(hyouka < 1500){
					hantei = "優勢";
				}else{
					hantei = "勝勢";
				}
			}else{
				if(hyouka > -200){
					hantei = "互角";
				}else if(hyouka > -500){
					hantei = "やや劣勢";
				}else if(hyouka > -1500){
					hantei = "劣勢";
				}else{
					hantei = "敗勢";
				}
			}

			//評価値をフッター用文字列へ
			t91_2 = "AI評価: "+ hyouka +"(" + hantei + ")";
			t92_2 = "";
		}

		//フッターの再セット
		if(globals.getHyoukaFlg()==1){
			// The footer changes only while mode 1 is active; otherwise the new strings wait until
			// setFooter shows them.
			text91.setText(t91_2);
			text92.setText(t92_2);
		}
	}
    //手番に応じて文字色を変える
	public void change_time_back_color(){
		// The side to move gets white time and name text and the other side light grey; the resign
		// text turns white only on the user's turn with the opponent panel hidden, and grey on the
		// opponent's turn.
		if(shogi.dm.teban.endsWith("main_user")){
			text1.setTextColor(Color.parseColor("#ffffffff"));
			text2.setTextColor(Color.parseColor("#ffdddddd"));
			text11.setTextColor(Color.parseColor("#ffffffff"));
			text22.setTextColor(Color.parseColor("#ffdddddd"));
			if(ll4.getVisibility()==View.INVISIBLE)btn_toryo.setTextColor(Color.parseColor("#ffffffff"));
		}else{
			text2.setTextColor(Color.parseColor("#ffffffff"));
			text1.setTextColor(Color.parseColor("#ffdddddd"));
			text22.setTextColor(Color.parseColor("#ffffffff"));
			text11.setTextColor(Color.parseColor("#ffdddddd"));
			btn_toryo.setTextColor(Color.parseColor("#ff666666"));
		}

	}
	//ボタンのディセーブルを処理
	public void buttonSet(){
		// Resign is enabled only while the user is to move; an empty teban (no game running) and
		// the opponent's turn both disable it.
		if(shogi.dm.teban.equals("")){
			btn_toryo.setEnabled(false);
		}else if(shogi.dm.teban.equals("main_user")){
			btn_toryo.setEnabled(true);
		}else{
			btn_toryo.setEnabled(false);
		}
	}

	public void Anime1(View l,boolean flg){
		// A 4 px horizontal offset driven by a five-cycle CycleInterpolator over 1000 ms shakes
		// the view five times.
		if(flg){
			int a = 4;
			translate = new TranslateAnimation(0f, a, 0f, 0f);
			translate.setDuration(1000);
		    translate.setInterpolator(new CycleInterpolator(5f));
		    l.startAnimation(translate);
		}else{
			// Reuses the last animation with zero cycles, whose sine output stays 0, so restarting
			// it replaces any running shake with no movement.
			translate.setInterpolator(new CycleInterpolator(0f));
		    l.startAnimation(translate);
		}
	}

	//初期局面をアセットから読み込んでDMに置く関数
	private void initDM() {
        // A new Shogi replaces the model; pieces 1 to 20 belong to the user and 21 to 40 to the
        // opponent before any of them is placed.
        shogi = new Shogi(Activity_Shogiban.this);
		for(int i=1;i<=20;i++){
			shogi.dm.koma[i].setOwner("main_user");
		}
		for(int i=21;i<=40;i++){
			shogi.dm.koma[i].setOwner("sub_user");
		}

		try{
		    // Each asset line is "id,x,y": the board square receives the id and the piece records
		    // its position. A read or parse error stops at that line, leaving the pieces placed so
		    // far.
		    InputStream is = assets.open("initial.txt");
		    BufferedReader in = new BufferedReader(new InputStreamReader(is));
	        String line = "";
	        while ((line = in.readLine()) != null) {
				String[] data = line.toString().split(",");
		       	shogi.dm.ban.set(Integer.valueOf(data[0]), Integer.valueOf(data[1]), Integer.valueOf(data[2]));
		       	shogi.dm.koma[Integer.valueOf(data[0])].setPosi(Integer.valueOf(data[1]), Integer.valueOf(data[2]), 0);

		    }
    		in.close();
	    }catch(Exception e){}
	}

	//コンピュータからの指し手に従う処理
	public void commandFromCom1(String sashite){
	   	//指し手を数値配列に変換する
		if(sashite.indexOf("resign")<=-1){
	    	// Highlights the piece named by an incoming move; resign moves are skipped. The first
	    	// four characters are single digits that tranSashite turns into source and target
	    	// coordinates, and characters 4 and 5 give the piece kind, lowercased to match shurui.
	    	int[] sashite_posi = new int[4];
	    	for(int i=0;i<4;i++){
	    		sashite_posi[i] = Integer.parseInt(String.valueOf(sashite.charAt(i)));
	    	}
	    	//文字の指し手を数字に変換する関数を使い、数字の配列に変換
	    	int[] posi = shogi.tranSashite(sashite_posi);
	    	String com_koma_shurui = sashite.substring(4,6).toLowerCase();
	    	ListData li = null;
	    	int koma_id;
	    	// A source x of 0 denotes a drop: the first hand piece of the side to move whose kind
	    	// ends with that suffix is found, and its cell is then looked up in the opponent hand
	    	// grid.
	    	if(posi[0]==0){
	    		//駒打ちの場合
	    		koma_id = 0;
	    		// 手駒から一個さがし、その一個が駒台上の何番目かを探す
	    		for(int i=1;i<=40;i++){
	    			if(shogi.dm.koma[i].isTegoma && shogi.dm.koma[i].owner.equals(shogi.dm.teban) && shogi.dm.koma[i].shurui.endsWith(com_koma_shurui)){
	    				koma_id = i;break;
	    			}
	    		}
	    		// 駒台から探す時、まず当該駒のIDを得ておき、駒台座標をGridViewから総当り
	    		for(int i=0;i<adapter_tegoma_sub.getCount();i++){
	    			if(adapter_tegoma_sub.getItem(i).koma_id==koma_id){
	    				li = adapter_tegoma_sub.getItem(i);break;
	    			}
	    		}
	    	}else{
	    		//駒を移動する時
	    		//ListDataに直接アクセス
	    		int p = ListData.getListDataposition(posi[0],posi[1]);
	    		// A board move maps the source square straight to its cell index through
	    		// ListData.getListDataposition.
	    		li = adapter_ban.getItem(p);
	    	}

	    	//Activeにすれば、あとは画像を更新する。
	    	li.active=true;
	    	update_gridview();
		}
	}
	public void commandFromCom2(String sashite,String com_time){
	   	//指し手を数値配列に変換する
		if(sashite.indexOf("resign")>-1){
			// A resign move is only stored in sashite; the Teban_change call at the end then ends
			// the game with the side to move as loser.
			shogi.dm.sashite = sashite;
		}else{
	    	int[] sashite_posi1= new int[4];
	    	for(int i=0;i<4;i++){
	    		sashite_posi1[i] = Integer.parseInt(String.valueOf(sashite.charAt(i)));
	    	}
	    	//文字の指し手を数字に変換する関数を使い、数字の配列に変換
	    	int[] posi = shogi.tranSashite(sashite_posi1);
	    	HashMap<String, Integer> sashite_goal = new HashMap<String, Integer>();
	    	sashite_goal.put("x", posi[2]);
	    	sashite_goal.put("y", posi[3]);
	    	String com_koma_shurui = sashite.substring(4,6).toLowerCase();

	    	int koma_id;
	    	// Drops use the same hand-piece search as commandFromCom1, then komaUchi places the
	    	// piece on the target square.
	    	if(posi[0]==0){
	    		//駒打ちの場合
	    		koma_id = 0;
	    		// 手駒から該当する駒を一個さがす
	    		for(int i=1;i<=40;i++){
	    			if(shogi.dm.koma[i].isTegoma && shogi.dm.koma[i].owner.equals(shogi.dm.teban) && shogi.dm.koma[i].shurui.endsWith(com_koma_shurui)){
	    				koma_id = i;break;
	    			}
	    		}
	    		shogi.komaUchi(shogi.dm,koma_id,sashite_goal,0);
	    		update_all();
	    	}else{
	    		// na stays 1 unless the piece can promote, is still unpromoted, and the move names
	    		// a different kind than it has now; then na is 2 and the move promotes.
	    		int a = shogi.dm.ban.get(posi[0],posi[1]);
	    		int na = 1;
	    		if(shogi.dm.koma[a].canNari && shogi.dm.koma[a].isNari.equals("Narazu")){
	    			if(!shogi.dm.koma[a].shurui.equals(com_koma_shurui.toLowerCase())){
	    				//指し手の駒種が今の駒と違えば成る
	    				na=2;
	    			}
	    		}
	    		//駒を移動する時
	            shogi.komaIdo(shogi.dm,a,sashite_goal,na,0);
	            update_all();
	    	}
            // コマの移動音を鳴らす
            mSoundPool.play(mSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
		}
		// com_time carries the opponent's remaining time into Teban_change.
		Teban_change(shogi.dm.aite(),com_time);
	}

	//===================================================
	//===          操作系　（共通）・オーバライド        ===
	//===================================================
	//盤・駒台のクリックの処理
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//ボタンバーを押されたらロックされたことなって処理無視
		if(ban_lock_flg){
			// A locked screen drops the tap before tran_start, so tran_start and tran_end stay
			// paired.
			return;
		}
		globals.tran_start();

		anime1_koma_id = 0;
		boolean koma_ido_flg = false;
		// Grids are told apart by the adapter's default toString, which contains its class name;
		// taps on the opponent hand grid match neither branch and change nothing.
		if(parent.getAdapter().toString().indexOf("ImageAdapter_ban")>-1){
			ListData li = adapter_ban.getItem(position);
			//ここは表示されている盤上のコマを移動した時の処理
			int koma_id = li.koma_id;
			// Empty square: if it is not highlighted the selection is cleared, and otherwise the
			// selected piece (dragged_id) moves or drops there.
			if(koma_id==0){
				//移動できない場所が押された時
				if(!li.movable){
					//すべてのコマの選択状態を解除
					shogi.removeKomaMovableClass();
					update_gridview();
				}else if(dragged_id==0){
					// 選択駒がないのでログだけ残す
					new Access_Log(String.valueOf(globals.id),String.valueOf(globals.game_id),"dragged_id0");
				}else{
					//コマを移動する処理
					// 盤面から盤面へコマを移動（つまり手駒でないコマ）
					if(!shogi.dm.koma[dragged_id].isTegoma){
						HashMap<String, Integer> sashite_goal = new HashMap<String, Integer>();
						sashite_goal.put("x", li.getX());
						sashite_goal.put("y", li.getY());
						int na = 0;
						// Only a true result counts as a move; it triggers the full redraw and, at
						// the end of this method, the turn change.
						if(shogi.komaIdo(shogi.dm,dragged_id,sashite_goal,na,0)){
							koma_ido_flg = true;
							update_all();
						}
					}else{
						// 盤面へ駒を打つ時
						HashMap<String, Integer> sashite_goal = new HashMap<String, Integer>();
						sashite_goal.put("x", li.getX());
						sashite_goal.put("y", li.getY());
						if(shogi.komaUchi(shogi.dm,dragged_id,sashite_goal,0)){
							koma_ido_flg = true;
							update_all();
						}
					}
				}
			}else{
				//相手の駒で移動可能なら取りに行く
				if(li.movable && !shogi.dm.koma[koma_id].owner.equals(shogi.dm.teban)){
					HashMap<String, Integer> sashite_goal = new HashMap<String, Integer>();
					sashite_goal.put("x", li.getX());
					sashite_goal.put("y", li.getY());
					int na = 0;
					if(shogi.komaIdo(shogi.dm,dragged_id,sashite_goal,na,0)){
						koma_ido_flg = true;
						update_all();
					}
				}else{
					//対象駒が自分の時（＝移動できるコマをアクティブに変更する。他は動かせ無くする）
					//自分の手番の時のみ
					if(li.owner.equals(shogi.dm.teban)){
						//自分の手番の処理
						if(shogi.dm.teban.equals("main_user")){
							// Tapping the selected piece again deselects it; tapping another own
							// piece clears the old highlights and selects the new piece.
							if(li.active){
								//選択中の駒なら解除
								shogi.removeKomaMovableClass();
								li.active=false;
								update_gridview();
							}else{
								//過去のコマの動かせる設定を消す
								shogi.removeKomaMovableClass();
								li.active=true;
								// dragged_id remembers the selection for the next tap, and
								// setKomaMovableClass_all marks the squares the piece can reach.
								dragged_id = koma_id;
								shogi.dm.setKomaMovableClass_all(koma_id);
								update_gridview();
							}
						}else{
							//相手の手番では、全部ActiveをOFFにして表示しなおす
							shogi.removeKomaMovableClass();
							update_gridview();

						}
					}else{
						// 相手を選択した場合
						shogi.removeKomaMovableClass();
						update_gridview();

					}

				}
			}
		}else if(parent.getAdapter().toString().indexOf("ImageAdapter_tegoma_main")>-1){
			//手番の時だけ手駒をクリックする
			if(shogi.dm.teban.equals("main_user")){
				//手駒を選択した時
				ListData li = adapter_tegoma_main.getItem(position);
				if(li.active){
					//コマ駒をＮＯＮＡＣＴＩＶＥへ変更
					shogi.removeKomaMovableClass();
					update_gridview();
				}else{
					int koma_id = li.koma_id;
					// The empty placeholder cell has koma_id 0 and cannot be selected; a real hand
					// piece becomes dragged_id and setSettableClass marks the drop squares.
					if(koma_id!=0){
						//ほかのコマ駒をＮＯＮＡＣＴＩＶＥへ
						shogi.removeKomaMovableClass();
						//クリックされたコマをACTIVEへ変更
						li.active=true;
						dragged_id = koma_id;
						shogi.dm.setSettableClass();
						update_gridview();
					}
				}
			}
		}
		// もし、コマ移動があれば、手番の入れ替えを行う
		if(koma_ido_flg){
			// The opponent of the side that just moved becomes the side to move; "" leaves the
			// opponent's clock text unchanged.
			Teban_change(shogi.dm.aite(),"");
		}
		globals.tran_end();
	}

	//===================================================
	//===          以降独自メッソド　　　　　　        ===
	//===================================================
	//DMからコントローラー（フォームの見た目側データ）へ吸い上げ
	private void updateAdaptors() {
		// Cells are numbered row by row from the top, with x counting down from 9: gn 0 is x 9, y
		// 1; gn 8 is x 1, y 1; gn 80 is x 1, y 9. Existing cell objects are reused; on the first
		// call getItem throws and a new cell is added.
		int gn = 0;
		//まず盤面を更新する
		for (int i=1; i<10; i++) {
			for (int j=1; j<10; j++) {
				ListData li = null;
				try{
					li = adapter_ban.getItem(gn);
				}catch(Exception e){
					li = new ListData();
					adapter_ban.add(li);
				}
				li.alterData(gn, 10-j, i, shogi);
				gn++;
			}
		}
		//次に手駒も更新する（同じ種類の駒はまとめて枚数を数える）
		adapter_tegoma_main.clear();
		adapter_tegoma_sub.getCount();
		adapter_tegoma_sub.clear();
		adapter_tegoma_sub.getCount();
		int m=0;
		int a=0;
		// Hand pieces of the same kind collapse into one cell whose koma_num counts them, for
		// example three pawns in hand give one cell with koma_num 3; new cells get consecutive ids
		// on each side.
		for (int i=1; i<=40; i++) {
			if(shogi.dm.koma[i].isTegoma){
				//この駒が自分のものかで判断する
				if(shogi.dm.koma[i].owner.equals("main_user")){
					//同じコマがないか総チェックする
					boolean flg = false;
					for(int n=0;n<adapter_tegoma_main.getCount();n++){
						if(shogi.dm.koma[adapter_tegoma_main.getItem(n).koma_id].shurui.equals(shogi.dm.koma[i].shurui)){
							adapter_tegoma_main.getItem(n).koma_num++;
							flg = true;
						}
					}
					if(!flg){
						adapter_tegoma_main.add(DMtolistDatas_koma(m,i));
						m++;
					}
				}else{
					//同じコマがないか総チェックする
					boolean flg = false;
					for(int n=0;n<adapter_tegoma_sub.getCount();n++){
						if(shogi.dm.koma[adapter_tegoma_sub.getItem(n).koma_id].shurui.equals(shogi.dm.koma[i].shurui)){
							adapter_tegoma_sub.getItem(n).koma_num++;
							flg = true;
						}
					}
					if(!flg){
						adapter_tegoma_sub.add(DMtolistDatas_koma(a,i));
						a++;
					}
				}
			}
		}
		// An empty hand still gets one placeholder cell with koma_id 0, so the grid draws an empty
		// slot.
		if(adapter_tegoma_main.getCount()==0){
			adapter_tegoma_main.add(DMtolistDatas_koma(0,0));
		}
		if(adapter_tegoma_sub.getCount()==0){
			adapter_tegoma_sub.add(DMtolistDatas_koma(0,0));
		}
	}
	//すべてのコントローラーの更新　
	public void update_all(){
		//DMから表示データへ更新
		shogi.removeKomaMovableClass();
		// Selection and reach marks are cleared before the cells are rebuilt, so a redraw after a
		// move shows no highlights.
		updateAdaptors();
		//GridViewの再描画
		update_gridview();
	}
	public void update_gridview(){
		//GridViewの再描画
		adapter_ban.notifyDataSetChanged();
		// Only notifies the grids; the cell data must already be current, as with the selection
		// changes onItemClick makes directly on ListData objects.
		adapter_tegoma_main.notifyDataSetChanged();
		adapter_tegoma_sub.notifyDataSetChanged();
	}
	//DM(shogi.dm)からオブジェクト（ListDatas)への吸い上げ
	//まず盤上の座標から吸い上げ
	private ListData DMtolistDatas_ban(int num,int x,int y) {
		// Reuses the board cell at num if it exists, otherwise makes a cell not added to the
		// adapter; board value 0 marks an empty square with owner "".
		ListData l = null;
		try{
			l = adapter_ban.getItem(num);
		}catch(Exception e){
			l = new ListData();
		}
		l.id = num;
		if(shogi.dm.ban.get(x, y)!=0){
			l.koma_id = shogi.dm.ban.get(x, y);
			l.owner = shogi.dm.koma[shogi.dm.ban.get(x, y)].owner;
		}else{
			//koma_id==0の場合
			l.koma_id = 0;
			l.owner = "";
		}
	    l.movable=false;
	    l.active=false;
		return l;
	}
	//手駒も吸い上げ
	private ListData DMtolistDatas_koma(int num,int koma_id) {
		// koma_id 0 builds the empty placeholder; koma_num starts at 1 and updateAdaptors raises
		// it for each duplicate.
		ListData l = new ListData();
		l.id = num;
	    l.koma_id = koma_id;
	    l.movable=false;
	    l.active=false;
	    if(koma_id==0){
	    	l.owner = "";
	    }else{
	    	l.owner = shogi.dm.koma[koma_id].owner;
	    }
	    l.koma_num = 1;
		return l;
	}


	// 他画面から戻った時にボタンを更新
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes below 3 refresh the resign button.
		if(resultCode<3){
			buttonSet();
		}
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    // Clearing the static context and releasing both sound pools lets them be freed along with
	    // this activity.
	    mContext = null;
	    mSoundPool.release();
	    mSoundPool2.release();
	}

	// アバター画像取得
	private void asyncDownloadImage() {
		// An avatar value of "" or "0" means no download; userflg tells each download which side's
		// image it fetches.
		if(!"".equals(globals.main_avatar) && !"0".equals(globals.main_avatar)){
			// 自分の画像
			AsyncDownload asyncDownload1 = new AsyncDownload(this);
			asyncDownload1.userflg = 1;
			asyncDownload1.execute(globals.main_avatar);
		}

		// In game type 1 the opponent avatar is chosen from com_level 0 to 3, and any other level
		// keeps the stored value.
		if(globals.game_type == 1){
			if(globals.com_level == 0){
				globals.sub_avatar = "9000";
			}else if(globals.com_level == 1){
				globals.sub_avatar = "9001";
			}else if(globals.com_level == 2){
				globals.sub_avatar = "9002";
			}else if(globals.com_level == 3){
				globals.sub_avatar = "9003";
			}
		}
		if(!"".equals(globals.sub_avatar) && !"0".equals(globals.sub_avatar)){
			// 相手の画像
			AsyncDownload asyncDownload2 = new AsyncDownload(this);
			asyncDownload2.userflg = 2;
			asyncDownload2.execute(globals.sub_avatar);
		}
	}


	// Puts a downloaded image into image_tokei1; setResultImage2 does the same for image_tokei2.
	public void setResultImage1(Bitmap bmp){
		image_tokei1.setImageBitmap(bmp);
	}

	public void setResultImage2(Bitmap bmp){
		image_tokei2.setImageBitmap(bmp);
	}
    // Decodes a PNG from the assets off the UI thread, then sets it on the ImageView given at
    // construction; an asset that cannot be opened leaves the stream null.
    class imageTask extends AsyncTask<String, Void, Bitmap> {
    	//非同期でアセットの画像を開く
        private ImageView mView;

        public imageTask(ImageView view) {
            // 引数のImageViewをメンバ変数にセット
            mView = view;
        }

        // UIとは別スレッドで実行される（重い処理）
        @Override
        protected Bitmap doInBackground(String... params) {
            InputStream is = null;
            try {
                is = getResources().getAssets().open(params[0]);
            } catch (IOException e) {}
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            try {
                // The stream is closed after decoding whether or not decoding worked.
                if (is != null) is.close();
            } catch (IOException e) {}
            return bitmap;
        }

        // doInBackgroundの処理が終わったあと、UIスレッドで実行される
        @Override
        protected void onPostExecute(Bitmap result) {
            mView.setImageBitmap(result);
        }
    }


	//===================================================
	//===          内部クラス群                        ===
	//===================================================
	public class MyWebViewClient extends WebViewClient {
        /** コンストラクター */
        public MyWebViewClient(Context c) {
            // Builds the outer dlg used while pages load, so dlg exists only after onCreate has
            // created this client.
            dlg = new ProgressDialog(c);
            dlg.setIndeterminate(true);
            dlg.setMessage("しばらくお待ちください");
        }

        @Override	//SSLエラーへの対処
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The decision on an SSL error is left to SslAlertDialog, which receives the handler
            // that continues or cancels the load.
            new SslAlertDialog(handler, Activity_Shogiban.this).show();
        }

        @Override	//読み込み中表示
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start shows the waiting dialog and every finish dismisses it.
            dlg.show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dlg.dismiss();
            url.indexOf("shogi");
        }
        @Override
        public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm){
            // アプリのWebサーバー以外には認証情報を渡さない
            if (host.equals(Uri.parse("https://" + Setting.webaddr).getHost())) {
                handler.proceed("HTTP_AUTH_USER" , "HTTP_AUTH_PASSWORD");
            } else {
                handler.cancel();
            }
        }
    }


	//===================================================
	//===          GridView表示用クラス                ===
	//===================================================
	// GridViewのセル用ビューホルダー
	static class ViewHolder{
		/**
		 * Per-cell record of what was last drawn (piece name, state, count, last-move mark);
		 * getView compares against it to skip reloading images and backgrounds.
		 */
		ImageView image;
		String koma_name;
		String state;
		public int koma_num;
		public boolean sashite_position;
	}

	// Serves the 81 board cells that updateAdaptors fills, built on the static mContext.
	public class ImageAdapter_ban extends ArrayAdapter<ListData> {
	    private final LayoutInflater mInflater;
	    ImageAdapter_ban() {
		    super(mContext, 0);
		    mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    }
	    @Override
	    public final View getView(int position, View convertView, ViewGroup parent) {
		    Resources resources = getResources();
		    ViewHolder holder;
		    ListData li = getItem(position);
            if (convertView == null) {
		    	// Screens under 4 inches keep the layout's own cell size; larger ones get a row
		    	// height computed from the screen, with landscape values swapped so h is the
		    	// longer side.
		    	if(globals.display_inch<4){
					convertView = mInflater.inflate(R.layout.imageview, parent, false);
		    	}else{
					convertView = mInflater.inflate(R.layout.imageview, parent, false);

					if(globals.display_width > 0 && globals.display_height > 0){
						int w = globals.display_width;
						int h = globals.display_height;
						if(globals.display_width>globals.display_height){
							h = globals.display_width;
							w = globals.display_height;
						}
						// Example: 1080×1920 gives wh_size 1920/14 = 137 and ratio 1920*10/1080 =
						// 17, neither above 17 nor below 15, so 137 stays. For 1080×2160 the ratio
						// is 20, so wh_size becomes (1080/9)*1.05 = 126.
						int wh_size = h/14;
						//縦横比×10
						int xcm10 = h*10/w;
						if(xcm10 > 17){
							wh_size = (int)((w/9)*1.05);
						}else if(xcm10 < 15){
							wh_size = h/13;
						}
			            convertView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.FILL_PARENT, wh_size));
					}
		    	}

	            holder = new ViewHolder();
	            holder.image = convertView.findViewById(R.id.image_grid_img);
				// Piece images load asynchronously, and empty squares keep the blank image view.
				if(li.koma_id!=0){
					new imageTask(holder.image).execute(shogi.dm.koma[li.koma_id].getKoma_name() +".png");
				}

	            if(li.active){
	            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.ban_active));
	            }else if(li.movable){
	            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.ban_keiro));
	            }else{
	            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.ban_default));
	            }

	        }else{
	            // A recycled cell reloads its image only when the piece name differs from the
	            // cached one.
	            holder = (ViewHolder) convertView.getTag();
				if(li.koma_id!=0){
					//非同期で新しいのを更新
					if(!holder.koma_name.equals(shogi.dm.koma[li.koma_id].getKoma_name())){
						new imageTask(holder.image).execute(shogi.dm.koma[li.koma_id].getKoma_name() +".png");
					}
		        	// The background is recomputed only when the cell's state changed or the
		        	// last-move mark is arriving or leaving; an occupied last-move square uses
		        	// ban_seted unless the cell is active or movable.
		        	if(!holder.state.equals(li.getState()) || holder.sashite_position || li.id == shogi.dm.sashite_position){
			            if(li.active){
			            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.ban_active));
			            }else if(li.movable){
			            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.ban_keiro));
			            }else if(li.id == shogi.dm.sashite_position){
			            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.ban_seted));
			            }else{
			            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.ban_default));
			            }
		        	}
				}else{
					// A recycled cell that showed a piece is blanked; on empty squares a movable
					// mark outranks the last-move mark, which outranks active.
					if(!holder.koma_name.equals("")){
						holder.image.setImageBitmap(null);
					}
		        	if(!holder.state.equals(li.getState()) || holder.sashite_position || li.id == shogi.dm.sashite_position){
			            if(li.movable){
			            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.ban_keiro));
			            }else if(li.id == shogi.dm.sashite_position){
			            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.ban_seted));
			            }else if(li.active){
			            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.ban_active));
			            }else{
			            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.ban_default));
			            }
		        	}
				}
	        }
			// The cache is written after every draw, so the next call compares against what this
			// call showed.
			if(li.koma_id!=0){
				holder.koma_name = shogi.dm.koma[li.koma_id].getKoma_name();
			}else{
				holder.koma_name = "";
			}
			holder.state = li.getState();

			int sashite_position = shogi.dm.sashite_position;
			if(li.id==shogi.dm.sashite_position){
				holder.sashite_position = true;
			}else{
				holder.sashite_position = false;
			}

		    convertView.setTag(holder);
	        return convertView;
	    }
	}


	// Serves the user's hand cells built by updateAdaptors: one cell per piece kind, or a single
	// placeholder.
	public class ImageAdapter_tegoma_main extends ArrayAdapter<ListData> {
	    private final LayoutInflater mInflater;
	    ImageAdapter_tegoma_main() {
	        super(mContext, 0);
		    mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	    @Override
	    public final View getView(int position, View convertView, ViewGroup parent) {
	    	Resources resources = getResources();
		    ViewHolder holder;
		    ListData li = getItem(position);
	        // Cell layout depends on screen size, with separate layouts for under 4 inches, under
	        // 6 inches, and larger.
	        if (convertView == null) {
		    	//inch
		    	if(globals.display_inch<4){
					convertView = mInflater.inflate(R.layout.imageview_tegoma, parent, false);
		    	}else if(globals.display_inch<6){
					convertView = mInflater.inflate(R.layout.imageview_tegoma50, parent, false);
		    	}else{
					convertView = mInflater.inflate(R.layout.imageview_tegoma60, parent, false);
		    	}

	            holder = new ViewHolder();
	            holder.image = convertView.findViewById(R.id.image_grid_img);
		    	// Placeholder cells show empty.png, real cells the piece image.
		    	imageTask img = new imageTask(holder.image);
	            if(li.koma_id==0){
	            	img.execute("empty.png");
	            }else{
	            	img.execute(shogi.dm.koma[li.koma_id].getKoma_name() +".png");
	            }
	            if(li.active){
	            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.tegoma_active));
	            }else{
	            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.tegoma_default));
	            }
	            TextView t = convertView.findViewById(R.id.textView1);
	            // The count label appears only for two or more pieces, on a white background; a
	            // single piece shows no number.
	            if(li.koma_num>1){
		            t.setBackgroundColor(Color.WHITE);
	            	t.setText(String.valueOf(li.koma_num));
	            }else{
	            	t.setBackgroundColor(0);
	            	t.setText("");
	            }
	        }else{
	            holder = (ViewHolder) convertView.getTag();

	            // Recycled placeholder cells always reload empty.png; piece cells reload only on a
	            // name change, and the background and count are redrawn only when they changed.
	            if(li.koma_id==0){
	            	new imageTask(holder.image).execute("empty.png");
	            }else if(!holder.koma_name.equals(shogi.dm.koma[li.koma_id].getKoma_name())){
		            new imageTask(holder.image).execute(shogi.dm.koma[li.koma_id].getKoma_name() +".png");
	            }
	            if(!holder.state.equals(li.getState())){
		            if(li.active){
		            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.tegoma_active));
		            }else{
		            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.tegoma_default));
		            }
	            }
	            if(holder.koma_num != li.koma_num){
		            TextView t = convertView.findViewById(R.id.textView1);
		            if(li.koma_num>1){
			            t.setBackgroundColor(Color.WHITE);
		            	t.setText(String.valueOf(li.koma_num));
		            }else{
		            	t.setBackgroundColor(0);
		            	t.setText("");
		            }
	            }
	        }
	        // Placeholder cells clear the cached name and state but keep the previous koma_num.
	        if(li.koma_id==0){
	        	holder.koma_name = "";
		        holder.state = "";
				holder.koma_name = "";
	            convertView.setTag(holder);
	        }else{
				holder.koma_name = shogi.dm.koma[li.koma_id].getKoma_name();
		        holder.state = li.getState();
			    holder.koma_num = li.koma_num;
	            convertView.setTag(holder);
				// A cell whose piece matches anime1_koma_id shakes once and the id is reset, so
				// later redraws do not repeat it; every other piece cell gets the motionless
				// animation.
				if(li.koma_id == anime1_koma_id && anime1_koma_id!=0){
					Anime1(convertView,true);
					anime1_koma_id = 0;
				}else{
					Anime1(convertView,false);
				}
	        }
	        return convertView;
	    }

	}

	// Mirrors ImageAdapter_tegoma_main for the opponent's hand, with the same layouts, count label
	// and shake handling; commandFromCom1 marks drop pieces active in these cells.
	public class ImageAdapter_tegoma_sub extends ArrayAdapter<ListData> {
	    private final LayoutInflater mInflater;
	    ImageAdapter_tegoma_sub() {
	        super(mContext, 0);
		    mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	    @Override
	    public final View getView(int position, View convertView, ViewGroup parent) {
	    	Resources resources = getResources();
		    ViewHolder holder;
		    ListData li = getItem(position);
	        if (convertView == null) {
		    	//inch
		    	if(globals.display_inch<4){
					convertView = mInflater.inflate(R.layout.imageview_tegoma, parent, false);
		    	}else if(globals.display_inch<6){
					convertView = mInflater.inflate(R.layout.imageview_tegoma50, parent, false);
		    	}else{
					convertView = mInflater.inflate(R.layout.imageview_tegoma60, parent, false);
		    	}

	            holder = new ViewHolder();
	            holder.image = convertView.findViewById(R.id.image_grid_img);
		    	imageTask img = new imageTask(holder.image);
	            if(li.koma_id==0){
	            	img.execute("empty.png");
	            }else{
	            	img.execute(shogi.dm.koma[li.koma_id].getKoma_name() +".png");
	            }
	            if(li.active){
	            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.tegoma_active));
	            }else{
	            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.tegoma_default));
	            }
	            TextView t = convertView.findViewById(R.id.textView1);
	            if(li.koma_num>1){
		            t.setBackgroundColor(Color.WHITE);
	            	t.setText(String.valueOf(li.koma_num));
	            }else{
	            	t.setBackgroundColor(0);
	            	t.setText("");
	            }
	        }else{
	            holder = (ViewHolder) convertView.getTag();

	            // Same recycling rules as the user's hand: placeholders reload empty.png on every
	            // draw, and piece cells reload only when the cached name differs.
	            if(li.koma_id==0){
	            	new imageTask(holder.image).execute("empty.png");
	            }else if(!holder.koma_name.equals(shogi.dm.koma[li.koma_id].getKoma_name())){
		            new imageTask(holder.image).execute(shogi.dm.koma[li.koma_id].getKoma_name() +".png");
	            }
	            if(!holder.state.equals(li.getState())){
		            if(li.active){
		            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.tegoma_active));
		            }else{
		            	convertView.setBackgroundDrawable(resources.getDrawable(R.drawable.tegoma_default));
		            }
	            }
	            if(holder.koma_num != li.koma_num){
		            TextView t = convertView.findViewById(R.id.textView1);
		            if(li.koma_num>1){
			            t.setBackgroundColor(Color.WHITE);
		            	t.setText(String.valueOf(li.koma_num));
		            }else{
		            	t.setBackgroundColor(0);
		            	t.setText("");
		            }
	            }
	        }
	        if(li.koma_id==0){
	        	holder.koma_name = "";
                holder.state = "";
				holder.koma_name = "";
	            convertView.setTag(holder);
	        }else{
				holder.koma_name = shogi.dm.koma[li.koma_id].getKoma_name();
                holder.state = li.getState();
			    holder.koma_num = li.koma_num;
	            convertView.setTag(holder);
				// Only a matching anime1_koma_id shakes a cell, and resetting it to 0 means one
				// request gives one shake.
				if(li.koma_id == anime1_koma_id && anime1_koma_id!=0){
					Anime1(convertView,true);
					anime1_koma_id = 0;
				}else{
					Anime1(convertView,false);
				}
	        }
	        return convertView;
	    }

	}

}
