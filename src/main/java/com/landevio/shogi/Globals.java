/*
 * Holds app-wide state that the activities share through public fields: user names, opponent data,
 * game selection, display metrics and two progress dialogs. name1 and name2 persist in the private
 * files name1.txt and name2.txt. The version code and HyoukaFlg persist in default shared
 * preferences. GlobalsAllInit must precede Progress_load, and GlobalsInitFromAi must precede
 * Progress_load_ai, because each creates the dialog the other shows. tran_start and tran_end form
 * a busy-flag lock on this object.
 */
package com.landevio.shogi;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.landevio.shogi.lib.Access_Gps;
import com.landevio.shogi.lib.Access_Taisen;
import com.landevio.shogi.lib.Bonanza;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Globals extends Application{
	/**
	 * Set in onCreate. getAppContext returns null before that.
	 */
	private static Context context;





	public ProgressDialog progress_dlg;

	/**
	 * Chooses the name1 prefix in createName1 and, in Activity_Top, the layout and review dialog.
	 * The values checked are 0, 1 and 2.
	 */
	public int  amazonFlg = 0;
	public String id;
	public String name1;
	public String name2; //名前２
	public String name2_aite; //相手名前
	public String rate; //レート
	public String rate_aite; //相手レート
	public Bonanza bona;
	public Access_Gps gps;
	public int com_level;
	public int game_type; 
	public int game_id;
	public int display_width;
	public int display_height;
	public double display_inch;
	
	/**
	 * The game_type value for player-versus-player games.
	 */
	public int game_type_taisen = 2;
	public int max_taisen_count = 2;
	/**
	 * The number of days getEnddate adds to purchase_date.
	 */
	public int max_expire_date = 10;
	public String menu_comment1 = "";
	public String menu_comment2 = "";
	
	public Access_Taisen ts;
	public String aite_time = "";
	/**
	 * A count above 0 makes updateUi show the blinking ready label.
	 */
	public int machi_cnt = 0;
	public int taisen_count;
	public String main_avatar = "";
	public String sub_avatar = "";
	public ProgressDialog progress_dlg_ai;
	public int name_input_type = 0;
	public String password = "";
	/**
	 * Expected as "yyyy-MM-dd HH:mm:ss". Null or unparseable means getEnddate reports no active
	 * purchase.
	 */
	public String purchase_date;

	@Override
	public void onCreate() {
		super.onCreate();

		// Application/Activity/Service等で一度だけ呼び出す。
		context = getApplicationContext();
	}

	public static Context getAppContext() {

		// どこからでも呼べるようにする。
		return Globals.context;
	}
	/**
	 * Always resets id to empty. It creates name1 only when the file is missing or empty.
	 */
	public void GlobalsAllInit(Activity activity)
	{
		this.id = "";
		this.name1 = this.readName1();
		this.name2 = this.readName2();
		if( this.name1.equals("")){
			this.createName1();
		}
		this.progress_dlg = new ProgressDialog(activity);

	}
	/**
	 * Fills only null fields, so values already set are kept.
	 */
	public void GlobalsInitFromAi(Activity activity)
	{
		if( this.id == null){
			this.id = "";
		}
		if( this.name1 == null){
			this.name1 = this.readName1();
			if( this.name1.equals("")){
				this.createName1();
			}
		}
		if( this.name2 == null){
			this.name2 = this.readName2();
		}
		this.progress_dlg_ai = new ProgressDialog(activity);

	}
	public void Progress_load() {

		this.progress_dlg.setIndeterminate(true);
		this.progress_dlg.setMessage("しばらくお待ちください");
		this.progress_dlg.setCanceledOnTouchOutside(false);
		this.progress_dlg.show();
	}
	public void Progress_load_ai() {

		this.progress_dlg_ai.setIndeterminate(true);
		this.progress_dlg_ai.setMessage("しばらくお待ちください");
		this.progress_dlg_ai.setCanceledOnTouchOutside(false);
		this.progress_dlg_ai.show();
	}
	public String readName1() {
		String data = "";
		try {
			// Reads as many bytes as available() reports and decodes them with the default
			// charset. Any exception, including a missing file, gives "".
			FileInputStream fis = openFileInput("name1.txt");
			byte[] readBytes = new byte[fis.available()];
			fis.read(readBytes);
			fis.close();
			data = new String(readBytes);
			return  data;
		} catch (Exception e) {
			return "";
		}
	}
	public void writeName1(String setText) {
		try {
			FileOutputStream fos = openFileOutput("name1.txt",
					Context.MODE_PRIVATE);
			fos.write(setText.getBytes());
			fos.close();
		} catch (IOException e) {
		}
	}
	// 名前生成（ユーザー生成時のみ一回処理）
	public void createName1() {
		String name = "";
		try {
			name = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);

			if (name.length() > 90) {
				// 新規作成時
				name = name.substring(0, 90);
			} else if (name.length() < 10) {
				// 新規作成時
				Calendar calLatest = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
				name = sdf.format(calLatest.getTime());
			}

		} catch (Exception e) {
			// 数字生成
			Calendar calLatest = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			name = sdf.format(calLatest.getTime());

		}
		name = "shogi_ad_"+name;
		if( this.amazonFlg == 2 ){
			name = "shogi_apppass_"+name;
		}else if( this.amazonFlg == 1 ){
			name = "shogi_amazon_"+name;
		}
		this.name1 = name;
		writeName1(name);
	}
	public String readName2() {
		String data = "";
		try {
			FileInputStream fis = openFileInput("name2.txt");
			byte[] readBytes = new byte[fis.available()];
			fis.read(readBytes);
			fis.close();
			data = new String(readBytes);
			return  data;
		} catch (Exception e) {
			return "";
		}
	}
	public void writeName2(String setText) {
		try {
			FileOutputStream fos = openFileOutput("name2.txt",
					Context.MODE_PRIVATE);
			fos.write(setText.getBytes());
			fos.close();
		} catch (IOException e) {
		}
	}
	/**
	 * True while a caller holds the section between tran_start and tran_end.
	 */
	private boolean process_block;
	/**
	 * wait(100) releases the monitor so tran_end can run. tran_end only clears the flag, so a
	 * waiting thread sees it within about 100 ms. Each tran_start needs a matching tran_end, and a
	 * second call on the same thread waits on itself.
	 */
	synchronized public void tran_start(){
		while(true){
			if( this.process_block == true){
				try {
					// モニターを手放して待つ（tran_endが呼べるように）
					wait(100);

				}catch(Exception e){
					e.printStackTrace();
				};
				// 処理待ちにする。
			}else{
				// 処理できるのでtrueに変更し抜ける。
				this.process_block = true;
				return;
			}
		}
	}
	synchronized public void tran_end(){
		this.process_block = false;
	}
	/**
	 * Stores the installed versionCode under "VersionCode", the value load_avtivity compares with.
	 * Any exception leaves the old value.
	 */
	public void writeVersion() {
			try {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor e = pref.edit();

				PackageInfo packageInfo = null;
				try {
					packageInfo = this.getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
				} catch (PackageManager.NameNotFoundException ex) {
					ex.printStackTrace();
				}


				e.putInt("VersionCode", packageInfo.versionCode);
				e.commit();
			}catch(Exception e){}
	}
	/**
	 * Gives 0 when nothing was written, which makes any installed version count as newer.
	 */
	public int getVersion() {
			int ret=0;
			try {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor e = pref.edit();
				ret= pref.getInt("VersionCode", 0);
			}catch(Exception e){}
		return ret;
	}
	public void writeHyoukaFlg(int setflg) {
			try {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor e = pref.edit();

				e.putInt("HyoukaFlg", setflg);
				e.commit();
			}catch(Exception e){}
	}
	/**
	 * Defaults to 1 when never written or when reading fails.
	 */
	public int getHyoukaFlg() {
		int ret=1;
		try {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			ret= pref.getInt("HyoukaFlg", 1);
		}catch(Exception e){}
		return ret;
	}
	/**
	 * Strips half-width and full-width spaces and each listed punctuation character, so "a b&c=1"
	 * becomes "abc1". Other characters pass through unchanged.
	 */
	public static String tranUrlStr(String str) {
		str = str.toString();



		str = str.replace(" ", "");
		str = str.replace("　", "");
        str = str.replace("\\","");
        str = str.replace("'","");
        str = str.replace("|","");
        str = str.replace("`","");
        str = str.replace("^","");
        str = str.replace("\"","");
        str = str.replace(")","");
        str = str.replace("(","");
        str = str.replace("}","");
        str = str.replace("{","");
        str = str.replace("]","");
        str = str.replace("[","");
        str = str.replace(";","");
        str = str.replace("/","");
        str = str.replace("?","");
        str = str.replace(":","");
        str = str.replace("@","");
        str = str.replace("&","");
        str = str.replace("=","");
        str = str.replace("+","");
        str = str.replace("$","");
        str = str.replace(",","");
        str = str.replace("%","");
        str = str.replace("#","");
        str = str.replace("\"","");
        str = str.replace("<","");
        str = str.replace(">","");
        str = str.replace("'","");
        return str;
	}
}
