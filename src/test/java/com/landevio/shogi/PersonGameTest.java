/*
 * Plays a whole game between the app, driven through its UI, and a second player that speaks to
 * the stub game server over a plain WebSocket. The app enters the waiting queue first and so plays
 * first. The second player is created over HTTP, logs in and creates a game; the server then pairs
 * the two and sends both the game id. The app's move is made by tapping squares, and the second
 * player receives it as an "ok3" message; the second player's move and resignation are sent as
 * set_sashite, and the test checks the board and the final result panel.
 */
package com.landevio.shogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.landevio.shogi.lib.ListData;
import com.landevio.shogi.lib.Setting;

import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import start.Start;
import stubs.GameServer;

@RunWith(RobolectricTestRunner.class)
public class PersonGameTest {

	/** The second player: a plain WebSocket client of the game server. */
	static class Player extends WebSocketClient {
		/**
		 * onMessage runs on the socket's own thread; this queue hands each message over to the
		 * test thread in arrival order.
		 */
		final BlockingQueue<String> got = new LinkedBlockingQueue<>();

		Player() throws Exception {
			super(new URI("ws://localhost:" + GameServer.WS_PORT));
		}

		@Override public void onOpen(ServerHandshake h) {}
		@Override public void onMessage(String m) { got.add(m); }
		@Override public void onClose(int code, String reason, boolean remote) {}
		@Override public void onError(Exception e) {}

		/**
		 * Builds a JSON object from do_type plus key/value pairs taken two at a time; values are
		 * inserted as they are, so they must hold no quote or backslash.
		 */
		void send(String type, String... kv) {
			StringBuilder b = new StringBuilder("{\"do_type\":\"" + type + "\"");
			for (int i = 0; i < kv.length; i += 2) {
				b.append(",\"").append(kv[i]).append("\":\"").append(kv[i + 1]).append('"');
			}
			send(b + "}");
		}

		/** The next reply of this kind ("ok", "ok2" …), running the app's main thread meanwhile when asked. */
		String await(String kind, boolean runApp) throws InterruptedException {
			// Polls every 20 ms for up to 10 s, and messages of any other kind are discarded along
			// the way.
			for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end;) {
				if (runApp) {
					// Running the main looper lets the app handle what its network threads posted
					// while the test waits.
					shadowOf(Looper.getMainLooper()).idle();
				}
				String m = got.poll(20, TimeUnit.MILLISECONDS);
				// Example: for kind "ok", "ok" and "ok_5" match, but "ok2_x" does not, because it
				// does not start with "ok_".
				if (m != null && (m.equals(kind) || m.startsWith(kind + "_"))) {
					return m;
				}
			}
			throw new AssertionError("no " + kind);
		}
	}

	static void tap(Activity_Shogiban as, int x, int y) {
		((GridView) as.findViewById(R.id.ban)).performItemClick(null, ListData.getListDataposition(x, y), 0);
	}

	@Test
	public void playsAPersonWhoMovesAndResigns() throws Exception {
		Start.servers();
		// Gives both this app user and the second player names unique to this run.
		long n = System.nanoTime() % 1000000;
		ActivityController<Activity_Top> top = Start.register("hito" + n);
		Activity_Top at = top.get();
		at.findViewById(R.id.button0).performClick();
		Activity_Shogiban as = Start.follow(top, Activity_Shogiban.class).get();
		// the app waits first, so the game server makes it sente
		assertTrue(Start.idleUntil(() -> "現在の対戦待ちユーザは1人です".equals(String.valueOf(shadowOf(as.dialog_progress).getMessage())), 20000));

		String name1 = "p" + n, name2 = "aite" + n;
		// The create_user reply is split on "_", and its field 1 is the new user's id.
		String id = new String(new URL("https://" + Setting.http_ip + "/top3.php?do_type=create_user&id=0&name1=" + name1
				+ "&name2=" + name2).openStream().readAllBytes(), StandardCharsets.UTF_8).split("_")[1];
		Player p = new Player();
		assertTrue(p.connectBlocking());
		try {
			p.send("login", "name1", name1, "name2", name2, "game_type", "2", "appver", "1", "os", "ad");
			// The app's main thread is not run here, so pairing happens while the app is idle.
			p.await("ok", false);
			// paired while the app's main thread rests
			p.send("game_create", "seigen_flg", "1", "id", id, "game_type", "2");
			// Field 1 of "ok2" is the game id and field 2 the id of the player who moves first.
			String[] ok2 = p.await("ok2", false).split("_");
			assertEquals(at.globals.id, ok2[2]); // the app is sente
			String game = ok2[1];
			Thread.sleep(200);
			assertTrue(Start.idleUntil(() -> "main_user".equals(as.shogi.dm.teban), 10000));
			assertEquals("あなたの先手", as.ll1_txt1.getText().toString());
			assertEquals(name2, as.text22.getText().toString());

			tap(as, 7, 7);
			tap(as, 7, 6);
			// Field 2 of "ok3" carries the move the app sent.
			assertEquals("7776FU", p.await("ok3", true).split("_")[2]);
			// the app takes in the server's "ok" for its move before the answer comes
			long until = System.currentTimeMillis() + 300;
			assertTrue(Start.idleUntil(() -> System.currentTimeMillis() > until, 1000));
			// Move 2 with its remaining time; after it the piece stands on 3,4, square 3,3 is
			// empty and the app has the turn again.
			p.send("set_sashite", "id", id, "sashite", "3334FU", "game_id", game, "tesu", "2", "set_time", "9:58");
			p.await("ok", true);
			assertTrue(Start.idleUntil(() -> as.shogi.dm.ban.get(3, 4) != 0 && "main_user".equals(as.shogi.dm.teban), 10000));
			assertEquals(0, as.shogi.dm.ban.get(3, 3));
			assertEquals("sub_user", as.shogi.dm.koma[as.shogi.dm.ban.get(3, 4)].owner);
			assertEquals(View.INVISIBLE, as.ll3.getVisibility()); // the alive at the start ended nothing

			// A resignation at move 3 must show the win panel and stop the app's timer, seen as
			// tt_runing being false.
			p.send("set_sashite", "id", id, "sashite", "resigntoryo", "game_id", game, "tesu", "3", "set_time", "9:57");
			p.await("ok", true);
			assertTrue(Start.idleUntil(() -> as.ll3.getVisibility() == View.VISIBLE && !as.tt_runing, 10000));
			assertEquals("あなたの勝ち\n（投了により）", as.ll3_txt1.getText().toString());
		} finally {
			p.closeBlocking();
		}
	}
}
