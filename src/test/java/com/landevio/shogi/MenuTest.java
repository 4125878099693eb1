/*
 * Drives the menu screens under Robolectric: the cannot-connect panel, the menu texts and
 * waiting-player notice, nickname registration, moving an account to a new device by nickname and
 * password, the my page edits, the info page, the privacy form and the buffering of access logs.
 * Most tests start the stub servers with Start.servers(), register a fresh nickname with
 * Start.register, move between screens with Start.follow and Start.back, and poll with
 * Start.idleUntil because server answers reach the UI from background threads. Flags on the shared
 * Start.gameServer, such as maintenance, are set inside try and reset in finally, so a failing
 * test does not leave the next one facing a server in maintenance.
 */
package com.landevio.shogi;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import com.landevio.shogi.lib.Access_Log;
import com.landevio.shogi.lib.Setting;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import start.Start;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/**
	 * Appended to every nickname, so two names made within the same millisecond still differ.
	 */
	static int seq;

	/** A nickname no other user of this server holds. */
	static String nick(String p) {
		// Example: prefix "a", clock 1700000000123 ms and seq 0 give 1700000000123 % 1000000000 =
		// 123, so "a1230", and seq becomes 1.
		return p + System.currentTimeMillis() % 1000000000 + seq++;
	}

	/** Another device: the old menu is closed and the app's files are gone. */
	static ActivityController<Activity_Top> newDevice(ActivityController<Activity_Top> old) {
		// The old activity goes through its full lifecycle before its files are removed; the new
		// Activity_Top then finds no stored names, which is why the callers next expect it to open
		// Name_input.
		old.pause().stop().destroy();
		old.get().deleteFile("name1.txt");
		old.get().deleteFile("name2.txt");
		return Robolectric.buildActivity(Activity_Top.class).setup();
	}

	/**
	 * Any read failure, including logs.txt not existing yet, yields "", so an idleUntil poll can
	 * call this before the app has written the file.
	 */
	static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()));
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void serverDownShowsCannotConnectPanel() {
		// Nothing listens on port 1, so every request the menu makes fails and the panel must
		// appear.
		Setting.http_ip = "localhost:1";
		Activity_Top at = Robolectric.buildActivity(Activity_Top.class).setup().get();
		assertTrue(Start.idleUntil(() -> at.ll1.getVisibility() == View.VISIBLE, 20000));
		assertTrue(at.ll1_txt1.getText().toString().startsWith("サーバーに接続できません"));
		// The version label is set even though no server answered.
		assertEquals("ver3.68", ((android.widget.TextView) at.findViewById(R.id.txtver)).getText().toString());
	}

	@Test
	public void menuShowsCommentsWaitingPlayersAndMaintenance() throws Exception {
		Start.servers();
		ActivityController<Activity_Top> top = Start.register(nick("m"));
		Activity_Top at = top.get();
		// Both menu texts are copied from the stub server's fields, and txt0_2 stays empty while
		// nobody is waiting for a game.
		assertEquals(Start.gameServer.menuComment1, at.txt0.getText().toString());
		assertEquals(Start.gameServer.menuComment2, at.txt2.getText().toString());
		assertEquals("", at.txt0_2.getText().toString());
		// A second client logs in and creates a game of type 2, so it becomes a waiting player;
		// the replies start with "ok_" and then "notice_".
		PersonGameTest.Player ws = new PersonGameTest.Player();
		try {
			assertTrue(ws.connectBlocking(5, SECONDS));
			ws.send("login", "name1", at.globals.name1, "name2", at.globals.name2, "game_type", "2", "appver", "99044", "os", "ad");
			assertTrue(ws.got.poll(5, SECONDS).startsWith("ok_"));
			ws.send("game_create", "seigen_flg", "1", "id", at.globals.id, "game_type", "2");
			assertTrue(ws.got.poll(5, SECONDS).startsWith("notice_"));
			// Pausing and resuming makes the menu ask the server again; only after that does the
			// waiting-player text appear.
			top.pause().resume();
			assertTrue(Start.idleUntil(() -> at.txt0_2.getText().toString().equals("今すぐ対局可"), 20000));
			// With maintenance on, the next resume must show the maintenance panel instead of the
			// menu.
			Start.gameServer.maintenance = true;
			top.pause().resume();
			assertTrue(Start.idleUntil(() -> at.ll1.getVisibility() == View.VISIBLE, 20000));
			assertTrue(at.ll1_txt1.getText().toString().startsWith("メンテナンス中です"));
		} finally {
			Start.gameServer.maintenance = false;
			ws.closeBlocking();
		}
	}

	@Test
	public void registerNickname() throws Exception {
		Start.servers();
		String taken = nick("a"), mine = nick("b");
		// The nickname is first registered on one device, so the second device's attempt with the
		// same name is refused by the server.
		ActivityController<Activity_Top> top = newDevice(Start.register(taken));
		ActivityController<Name_input> in = Start.follow(top, Name_input.class);
		// A nickname of only a space keeps the register button disabled.
		in.get().editText.setText(" ");
		assertFalse(in.get().btn1.isEnabled());
		in.get().editText.setText(taken);
		in.get().btn1.performClick();
		// The refusal comes back from the server, so the dialog is polled for rather than expected
		// at once.
		assertTrue(Start.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("そのニックネームは使用されています"));
		// Registering an unused nickname completes and returns to the menu, which then shows the
		// server's comment.
		Start.enter(top, in, mine);
		assertEquals(mine, top.get().globals.readName2());
		assertEquals(Start.gameServer.menuComment1, top.get().txt0.getText().toString());
	}

	@Test
	public void nicknameAndPasswordMoveTheAccount() throws Exception {
		Start.servers();
		String name = nick("p");
		ActivityController<Activity_Top> a = Start.register(name);
		String id = a.get().globals.id, password = a.get().globals.password;
		// The app generates a six-character password at registration.
		assertEquals(6, password.length());
		// The password is URL-encoded here, so the server stores the literal "+" and "&"; the
		// login below succeeds only if the app's own request keeps these characters intact.
		password = "a+b&c1"; // one of the user's own, with characters a URL query reads as syntax
		new URL("https://" + Setting.http_ip + "/top3.php?do_type=update_pass&id=" + id + "&name1=" + a.get().globals.name1
				+ "&password=" + URLEncoder.encode(password, "UTF-8")).openStream().close();
		ActivityController<Activity_Top> top = newDevice(a);
		ActivityController<Name_input> in = Start.follow(top, Name_input.class);
		// The second button on Name_input sets name_input_type to 1, and after returning the menu
		// opens Name_Pass_input.
		in.get().btn2.performClick();
		assertEquals(1, top.get().globals.name_input_type);
		Start.back(in, top);
		ActivityController<Name_Pass_input> np = Start.follow(top, Name_Pass_input.class);
		Name_Pass_input p = np.get();
		p.editText.setText(name);
		// Five characters keep the login button disabled; six enable it, and "111111" is the wrong
		// password, so the server's refusal shows an error dialog.
		p.editText2.setText("11111");
		assertFalse(p.btn1.isEnabled());
		p.editText2.setText("111111");
		p.btn1.performClick();
		assertTrue(Start.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
		assertEquals("エラー発生", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		p.editText2.setText(password);
		assertTrue(p.btn1.isEnabled());
		p.btn1.performClick();
		// A successful login finishes the input screen; back on the menu, txt2 fills once the
		// moved account's data has loaded, and the id and nickname match the first device's.
		assertTrue(Start.idleUntil(() -> p.isFinishing(), 20000));
		Start.back(np, top);
		assertTrue(Start.idleUntil(() -> top.get().txt2.getText().length() > 0, 20000));
		assertEquals(id, top.get().globals.id);
		assertEquals(name, top.get().globals.readName2());
	}

	@Test
	public void myPageChangesNicknameAndPassword() throws Exception {
		Start.servers();
		String name = nick("y"), renamed = nick("z");
		ActivityController<Activity_Top> top = Start.register(name);
		Globals g = top.get().globals;
		// button5 opens my page, which shows the current nickname and password.
		top.get().findViewById(R.id.button5).performClick();
		ActivityController<Activity_Mypage> mp = Start.follow(top, Activity_Mypage.class);
		assertEquals("ニックネーム：" + name, mp.get().txt1.getText().toString());
		assertEquals("パスワード：" + g.password, mp.get().txt2.getText().toString());
		mp.get().btn1.performClick();
		ActivityController<Name_edit> ne = Start.follow(mp, Name_edit.class);
		ne.get().editText.setText(renamed);
		ne.get().btn1.performClick();
		assertTrue(Start.idleUntil(() -> ne.get().isFinishing(), 20000));
		Start.back(ne, mp);
		assertEquals("ニックネーム：" + renamed, mp.get().txt1.getText().toString());
		mp.get().btn2.performClick();
		ActivityController<Password_edit> pe = Start.follow(mp, Password_edit.class);
		// Again a password with URL syntax characters, checked both on the page and at the server.
		pe.get().editText.setText("n&w+23");
		pe.get().btn1.performClick();
		assertTrue(Start.idleUntil(() -> pe.get().isFinishing(), 20000));
		Start.back(pe, mp);
		assertEquals("パスワード：n&w+23", mp.get().txt2.getText().toString());
		// The server's login reply is split on "_"; field 2 holds the nickname and field 9 the
		// password, so both changes reached the server.
		try (InputStream login = new URL("https://" + Setting.http_ip + "/top3.php?do_type=login&name1=" + g.name1).openStream()) {
			String[] r = new String(login.readAllBytes(), "UTF-8").split("_");
			assertEquals(renamed, r[2]);
			assertEquals("n&w+23", r[9]);
		}
	}

	@Test
	public void infoShowsTheNoticePageAndCloses() throws Exception {
		Start.servers();
		ActivityController<Activity_Top> top = Start.register(nick("i"));
		// button6 opens the info page, whose WebView loads a page on Setting.webaddr.
		top.get().findViewById(R.id.button6).performClick();
		Activity_Info info = Start.follow(top, Activity_Info.class).get();
		assertTrue(shadowOf(info.web).getLastLoadedUrl().startsWith("https://" + Setting.webaddr + "/"));
		info.findViewById(R.id.closebutton).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void privacyOptionsButtonShowsTheForm() throws Exception {
		Start.servers();
		Activity_Top at = Robolectric.buildActivity(Activity_Top.class).setup().get();
		Button b = at.findViewById(R.id.button7);
		assertEquals(View.VISIBLE, b.getVisibility());
		// No dialog exists before the click, so the one showing afterwards comes from button7.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		b.performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void logsReachTheServerOrWaitForTheNextLogin() throws Exception {
		Start.servers();
		String sent = nick("log"), kept = nick("kept");
		// The log is sent in the background, and the stub server records it as a "send_log ..."
		// line.
		new Access_Log("13", "g", sent);
		assertTrue(Start.idleUntil(() -> Start.gameServer.logs().contains("send_log id=13 game_id=g sashite=" + sent), 10000));
		File logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "logs.txt");
		// While the server is in maintenance the log cannot be delivered, and it is kept in
		// logs.txt in the app's files directory instead.
		Start.gameServer.maintenance = true;
		try {
			new Access_Log("13", "g", kept);
			assertTrue(Start.idleUntil(() -> read(logs).contains(kept), 10000));
		} finally {
			Start.gameServer.maintenance = false;
		}
		// Starting the menu again sends the kept log, and it is then removed from logs.txt.
		Robolectric.buildActivity(Activity_Top.class).setup();
		assertTrue(Start.idleUntil(() -> Start.gameServer.logs().contains("send_log id=13 game_id=g sashite=" + kept), 20000));
		assertFalse(read(logs).contains(kept));
	}
}
