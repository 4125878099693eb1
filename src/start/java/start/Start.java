package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.landevio.shogi.Activity_Top;
import com.landevio.shogi.Name_input;
import com.landevio.shogi.lib.Setting;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import stubs.GameServer;
import stubs.GpsServer;

/**
 * Starts the app as a user would, under Robolectric (its host here): the stand-in servers on
 * loopback, the settings that point the app at them, then the launcher Activity_Top. On a first
 * start (under Robolectric every start is one) the app asks for a nickname, and the start gives one
 * (-Dstart.name, "ゲスト" unless set).
 * It waits for the menu, prints what the menu shows and saves its picture as target/start-menu.png.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	public static final int HTTPS_PORT = 8443;
	public static final int GPS_PORT = 8081;
	public static GameServer gameServer;
	public static GpsServer gpsServer;

	@Test
	public void start() throws Exception {
		servers();
		Activity_Top at = register(System.getProperty("start.name", "ゲスト")).get();
		System.out.println("== menu ==");
		System.out.println(((TextView) at.findViewById(com.landevio.shogi.R.id.txtver)).getText() + "\n" + at.txt0.getText() + "\n" + at.txt0_2.getText() + "\n" + at.txt2.getText());
		for (int id : new int[] { com.landevio.shogi.R.id.button0, com.landevio.shogi.R.id.button1, com.landevio.shogi.R.id.button5,
				com.landevio.shogi.R.id.button6, com.landevio.shogi.R.id.button7 }) {
			Button b = at.findViewById(id);
			if (b.getVisibility() == View.VISIBLE) System.out.println("[" + b.getText() + "]");
		}
		if (at.ll1.getVisibility() == View.VISIBLE) System.out.println("panel: " + at.ll1_txt1.getText());
		File png = new File("target/start-menu.png");
		picture(at, png);
		System.out.println("picture: " + png.getAbsolutePath());
	}

	/**
	 * A first start on a new device: Activity_Top finds no user and opens Name_input; the nickname
	 * is registered there and the menu comes back logged in.
	 */
	public static ActivityController<Activity_Top> register(String name) {
		ActivityController<Activity_Top> top = Robolectric.buildActivity(Activity_Top.class).setup();
		return enter(top, follow(top, Name_input.class), name);
	}

	/** Types the nickname on Name_input, presses 登録, and goes back to the menu once it is logged in. */
	public static ActivityController<Activity_Top> enter(ActivityController<Activity_Top> top, ActivityController<Name_input> in, String name) {
		in.get().editText.setText(name);
		in.get().btn1.performClick();
		await(() -> in.get().isFinishing(), "Name_input to finish");
		back(in, top);
		await(() -> top.get().txt2.getText().length() > 0 || top.get().ll1.getVisibility() == View.VISIBLE, "the menu");
		return top;
	}

	/** idleUntil for 20 s, failing when the condition never holds. */
	public static void await(BooleanSupplier condition, String what) {
		if (!idleUntil(condition, 20000)) {
			throw new AssertionError("waited in vain for " + what);
		}
	}

	/** Starts both stand-ins once for this JVM, and points the app's settings at them. */
	public static synchronized void servers() throws Exception {
		if (gameServer == null) {
			gpsServer = new GpsServer(GPS_PORT);
			gpsServer.start();
			gameServer = new GameServer(HTTPS_PORT, System.getProperty("javax.net.ssl.trustStore"), "changeit");
			gameServer.gpsAddress = gpsServer.address();
			gameServer.start();
		}
		Setting.http_ip = "localhost:" + HTTPS_PORT;
		Setting.http_ip_backup = Setting.http_ip;
		Setting.webaddr = Setting.http_ip;
		Setting.gps_backup = gpsServer.address();
	}

	/** Runs the paused main looper until the condition holds; false once the time is up. */
	public static boolean idleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/**
	 * Opens the screen that `from` starts next, as Android would: `from` goes to the back and,
	 * when it asked for a result, the new screen knows it as its caller.
	 */
	public static <T extends Activity> ActivityController<T> follow(ActivityController<?> from, Class<T> type) {
		idleUntil(() -> shadowOf(from.get()).peekNextStartedActivityForResult() != null, 20000);
		ShadowActivity.IntentForResult started = shadowOf(from.get()).getNextStartedActivityForResult();
		if (started == null || !started.intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + (started == null ? "nothing" : started.intent));
		}
		from.pause().stop();
		ActivityController<T> next = Robolectric.buildActivity(type, started.intent);
		if (started.requestCode >= 0) {
			shadowOf(next.get()).setCallingActivity(from.get().getComponentName());
		}
		return next.setup();
	}

	/** Closes a finished screen and brings back the one below it, handing on its result. */
	public static void back(ActivityController<?> child, ActivityController<?> parent) {
		ShadowActivity finished = shadowOf(child.get());
		child.pause().stop().destroy();
		if (child.get().getCallingActivity() != null) {
			shadowOf(parent.get()).receiveResult(child.getIntent(), finished.getResultCode(), finished.getResultIntent());
		}
		parent.restart().resume();
	}

	public static void picture(Activity activity, File file) throws Exception {
		View view = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
