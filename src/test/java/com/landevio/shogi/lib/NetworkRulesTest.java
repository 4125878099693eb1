/*
 * Checks the rules the app's network code applies to server replies, using a loopback HttpServer
 * that answers each request with its own query. Access_BaseModule accepts replies starting "ok",
 * "er" or "no", refuses the rest and HTTP 500, and keeps failed send_log requests for later.
 * Access_BaseModule2 also accepts "end" replies and returns the error text otherwise. The last
 * test builds a network game's state without starting its thread and feeds RunnableAlive replies
 * that set the wait, reconnect or end the game.
 */
package com.landevio.shogi.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.landevio.shogi.Activity_Shogiban;
import com.landevio.shogi.Globals;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Start;
import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {
	/**
	 * Nothing listens on port 1, so a send_log to this URL always fails.
	 */
	static final String DOWN = "http://127.0.0.1:1/top3.php?do_type=send_log&id=1&game_id=2&sashite=";
	HttpServer server;

	/** A loopback server that answers each request's query as its body; a query starting "500" gets HTTP 500. */
	@Before
	public void serve() throws Exception {
		// Port 0 takes any free port; answering reads it back.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			String q = ex.getRequestURI().getRawQuery();
			// A raw query stays ASCII, so its character count equals the byte count written.
			ex.sendResponseHeaders(q.startsWith("500") ? 500 : 200, q.length());
			ex.getResponseBody().write(q.getBytes());
			ex.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	String answering(String reply) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/?" + reply;
	}

	@Test
	public void baseModuleTakesOkErNoAndKeepsFailedLogsForLater() {
		Access_BaseModule m = new Access_BaseModule();
		// The reply is split on "_", so "ok_12_abc" gives "ok", "12" and "abc".
		assertTrue(m.webAccess(answering("ok_12_abc")));
		assertEquals("abc", m.result[2]);
		assertTrue(m.webAccess(answering("er_x")));
		assertTrue(m.webAccess(answering("no_user")));
		assertFalse(m.webAccess(answering("xx_1")));
		assertFalse(m.webAccess(answering("500_ok")));
		assertEquals(500, m.status_code);
		// A send_log request is accepted whatever the body.
		assertTrue(m.webAccess(answering("xx&do_type=send_log"))); // a log takes any reply
		assertFalse(m.webAccess(DOWN + "a"));
		assertFalse(m.webAccess(DOWN + "b"));
		// The two failed logs are buffered with set_time appended; put_buffer hands out "a" first,
		// after which the stored logs hold only "b".
		assertTrue(m.put_buffer().startsWith(DOWN + "a&set_time="));
		String rest = m.readLogs();
		assertTrue(rest, rest.startsWith(DOWN + "b&set_time=") && !rest.contains("sashite=a"));
	}

	@Test
	public void baseModule2AlsoTakesEnAndReturnsTheErrorOtherwise() {
		Access_BaseModule2 m = new Access_BaseModule2();
		// "end1" is accepted, and result[0] holds the whole reply.
		assertEquals("", m.webAccess(answering("end1"), "127.0.0.1"));
		assertEquals("end1", m.result[0]);
		for (String ok : new String[] { "ok_3", "er_x", "no_x" }) assertEquals("", m.webAccess(answering(ok), "127.0.0.1"));
		assertNotEquals("", m.webAccess(answering("xx"), "127.0.0.1"));
		// An HTTP 500 returns the status code as text.
		assertEquals("500", new Access_BaseModule2().webAccess(answering("500"), "127.0.0.1"));
		String err = new Access_BaseModule2().webAccess("http://127.0.0.1:1/", "127.0.0.1");
		// A refused connection returns a short error text with no space, colon or slash.
		assertTrue(err, err.length() > 0 && err.length() <= 80 && !err.matches(".*[ :/].*"));
	}

	@Test
	public void tranUrlStrDropsSpacesAndUrlPunctuation() {
		// The ordinary and ideographic spaces and every listed punctuation character are dropped;
		// "-", "_", ".", "!", "*", "~" and "ü" are kept.
		assertEquals("a-b_c.d!*~ü", Globals.tranUrlStr(" a\u3000-b_c\\'|`^\"(){}[];/?:@&=+$,%#<>.d!*~ü"));
	}

	@Test
	public void aliveAnswersSetTheWaitReconnectOrEndTheGame() throws Exception {
		Start.servers();
		((Globals) RuntimeEnvironment.getApplication()).game_type = 3;
		Activity_Shogiban as = Robolectric.buildActivity(Activity_Shogiban.class).setup().get();
		// A network game's state without its thread running: the answers act on its fields.
		Field f = Unsafe.class.getDeclaredField("theUnsafe");
		f.setAccessible(true);
		// allocateInstance makes an Access_Taisen without running its constructor, so no thread or
		// socket starts, and its fields are set by hand below.
		Access_Taisen ts = (Access_Taisen) ((Unsafe) f.get(null)).allocateInstance(Access_Taisen.class);
		RunnableTaisenMainThread tt = new RunnableTaisenMainThread();
		tt.as = as;
		ts.taisenThread = tt;
		as.globals.ts = ts;
		Interface iface = new Interface(as, "main_user");
		// "ok_7" sets the wait to 7 and clears the retry flag.
		tt.retry_alive_flg = 1;
		alive(as, iface, "ok_7");
		assertEquals(7, tt.alive_wait_time);
		assertEquals(0, tt.retry_alive_flg);
		// This reply clears retry_hito_flg and opens a new client, which is closed again before
		// the end cases.
		alive(as, iface, "ok_x_getfail");
		assertEquals(0, tt.retry_hito_flg);
		assertNotNull(tt.mClient);
		assertTrue(Start.idleUntil(() -> tt.mClient.isOpen(), 5000));
		ts.close();
		// "end" ends the game as a loss by connection failure, and "end1" as a win.
		alive(as, iface, "end");
		assertTrue(Start.idleUntil(() -> as.ll3_txt1.getText().toString().equals("あなたの負け\n（接続不良により）"), 5000));
		alive(as, iface, "end1");
		assertTrue(Start.idleUntil(() -> as.ll3_txt1.getText().toString().equals("あなたの勝ち\n（接続不良により）"), 5000));
	}

	/**
	 * Runs one RunnableAlive on the test thread against the loopback server that echoes the given
	 * reply.
	 */
	void alive(Activity_Shogiban as, Interface iface, String reply) {
		RunnableAlive r = new RunnableAlive();
		r.at = as;
		r.iface = iface;
		r.url = answering(reply);
		r.server_ip = "127.0.0.1";
		r.run();
	}
}
