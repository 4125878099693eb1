/*
 * Connects Java to the native "bonanza" library, which is loaded by the constructor. bonanza
 * creates a work folder and an empty game record file, points the data file paths at external
 * storage, and then runs the native main. getCommand hands input over by spinning until
 * setCommand, called from another thread, stores a line in the shared static volatile command
 * field, while status shows whether that wait is under way. The other queries read native game
 * state and move flags and test them against the bit constants.
 */
package use.lib.bonanza;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class BonanzaMain {

	public native String HelloWorld();

	public native int main();

	public native int getRootTurn();

	public native int getGameStatus();

	public native int getMoveFlag();

	public native String CPUWay();

	public static String _csaPath = "";
	public static String _fvPath = "/mnt/sdcard/external_sd/bonanza/fv.bin";
	public static String _hashPath = "/mnt/sdcard/external_sd/bonanza/hash.bin";
	public static String _bookPath = "/mnt/sdcard/external_sd/bonanza/book.bin";

	private static final int flag_normally_move = 1 << 0;
	/**
	 * Some flags share a bit, for example mated with normally_move and resigned with illegal_move,
	 * because they are tested against different values: game status or move flag.
	 */
	private static final int flag_mated = 1 << 0;
	private static final int flag_resigned = 1 << 1;
	private static final int flag_illegal_move = 1 << 1;
	private static final int flag_drawn = 1 << 2;
	private static final int flag_suspend = 1 << 3;
	private static final int flag_quit = 1 << 4;
	private static final int flag_puzzling = 1 << 5;
	private static final int flag_pondering = 1 << 6;
	private static final int flag_thinking = 1 << 7;
	private static final int flag_move_now = 1 << 9;
	private static final int flag_problem = 1 << 8;
	private static final int flag_quit_ponder = 1 << 10;
	private static final int flag_search_error = 1 << 12;
	private static final int flag_quiet = 1 << 13;
	private static final int flag_narrow_book = 1 << 15;
	private static final int flag_reverse = 1 << 14;
	private static final int flag_time_extendable = 1 << 16;
	private static final int flag_learning = 1 << 17;
	private static final int flag_nobeep = 1 << 18;
	private static final int flag_nostress = 1 << 19;
	private static final int flag_nopeek = 1 << 20;
	private static final int flag_noponder = 1 << 21;
	public static final int RUN = 1;
	public static final int COMMAND_WAIT = 0;

	private static volatile int status = RUN;
	private static volatile String _command = "";
	private static final int mask_game_end = 
			flag_mated | flag_resigned | flag_drawn | flag_suspend;


	public BonanzaMain() {
		System.loadLibrary("bonanza");
	}

	public void bindedTest() {
		Log.d("JNI EXPORT", HelloWorld());
	}

	public void bonanza(Activity activity) {

		final String WORK_DIR = "/data/data/" + activity.getPackageName() + "/work/";
		File work_dir = new File(WORK_DIR);
		if (!work_dir.exists()) {
			Log.d("JNI INNER", "Create Folder");
			// mkdir creates only the last level, so the app data folder must already exist.
			work_dir.mkdir();
		}
		else {
			Log.d("JNI INNER", "Exist Folder");
		}

		_csaPath = WORK_DIR + "game.csa";
		File file = new File(_csaPath);
		if (!file.exists()) {
			try {
				Log.d("JNI INNER", "Create File");
				file.createNewFile();			
			} catch (IOException e) {
				// If the file cannot be created, the paths keep their earlier values and the
				// native main is never started.
				return;				
			}
		}
		else {
			Log.d("JNI INNER", "Exist File");
		}

		// These external paths replace the defaults on every call.
		final String EXTERNAL_DIR_PATH = Environment.getExternalStorageDirectory().getPath();
		_fvPath = EXTERNAL_DIR_PATH + "/external_sd/bonanza/fv.bin";
		_bookPath = EXTERNAL_DIR_PATH + "/external_sd/bonanza/book.bin";
		_hashPath = EXTERNAL_DIR_PATH + "/external_sd/bonanza/hash.bin";

		Log.d("JNI INNER", _fvPath);
		Log.d("JNI INNER", _bookPath);
		Log.d("JNI INNER", _hashPath);
		Log.d("JNI INNER", _csaPath);

		this.main();
	}

	synchronized public void setCommand(String command) {
		// The added newline turns "END" into "END\n", which is the string getCommand matches.
		_command = command + "\n";
		Log.d("GAME", "<<<<<<<<<<<<<<<COMMAND:" + 
				_command  + ">>>>>>>>>>>>>>>>>>");
	}

	public static String getFVName() {
		return _fvPath;
	}

	public static String getGameCSAName() {
		return _csaPath;
	}

	public static String getBookName() {
		return _bookPath;
	}

	public static String getHashName() {
		return _hashPath;
	}

	synchronized public boolean isWait() {
		// Returns true only between getCommand clearing the command and a new one arriving; the
		// identity test matches the "" literal that getCommand stores.
		if (("" == _command) && 
				(getStatus() == COMMAND_WAIT)) {
			return true;
		}
		return false;
	}

	synchronized public int getStatus() {
		return status;
	}

	public boolean isGameMated() {
		int status = getBonanzaStatus();		
		// Tests bit 0 alone: a status of 3 gives 3 & 1 = 1, so the result is true.
		if (flag_mated == (flag_mated & status)) {
			return true;
		}
		return false;
	}

	public boolean isWarning() {
		// Any value other than exactly 1, including 0, counts as a warning.
		if (getMoveFlag() != flag_normally_move) {
			return true;
		}
		return false;
	}

	public boolean isIllegalMove() {
		int move_flag = getMoveFlag();
		return (move_flag == flag_illegal_move);
	}

	synchronized public int getBonanzaStatus() {
		return getGameStatus();
	}

	synchronized public int getRootTrun() {
		int root_turn = getRootTurn(); 
		Log.d("GAME", "" + root_turn);
		// Any other native value, such as 2 or -1, maps to 0.
		if (root_turn == 1) {
			return 1;
		}
		return 0;
	}

	public static String getCommand() {
		// Clearing both fields first lets isWait report waiting.
		status = COMMAND_WAIT;
		_command = "";

		// This locks the string object, not the instance, so the synchronized setCommand can still
		// run and end the spin.
		synchronized (_command) {
			Log.d("JNI INNER", "Command wait");
			// Busy-waits until setCommand supplies a new command
			while (_command == "");

			if (_command.equals("END\n")) {
				// END is returned as an empty string.
				_command = "";
			}
		}
		// RUN is restored before the command is returned, so isWait turns false again.
		status = RUN;
		return _command;
	}

}
