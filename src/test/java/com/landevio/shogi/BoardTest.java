package com.landevio.shogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebViewClient;
import android.widget.GridView;

import com.landevio.shogi.lib.ListData;
import com.landevio.shogi.lib.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {

	/** Opens the board outside any game type that starts a network thread. */
	static Activity_Shogiban openBoard() {
		Application app = RuntimeEnvironment.getApplication();
		((Globals) app).game_type = 3;
		return Robolectric.buildActivity(Activity_Shogiban.class).setup().get();
	}

	@Test
	public void opensWithTheFortyPiecesOfInitialTxt() {
		Activity_Shogiban as = openBoard();
		int placed = 0;
		for (int i = 1; i <= 40; i++) {
			if (as.shogi.dm.ban.get(as.shogi.dm.koma[i].x, as.shogi.dm.koma[i].y) == i) {
				placed++;
			}
		}
		assertEquals(40, placed);
		assertEquals(1, as.shogi.dm.ban.get(5, 9));
		assertEquals(21, as.shogi.dm.ban.get(5, 1));
		assertEquals(81, as.adapter_ban.getCount());
	}

	/** Tap a piece, its legal squares are marked, it moves and the turn passes; a promotion asks, and the promoted piece gives check. */
	@Test
	public void tapsMovePiecesAndAPromotionGivesCheck() {
		Activity_Shogiban as = openBoard();
		GridView ban = as.findViewById(R.id.ban);
		ban.performItemClick(null, ListData.getListDataposition(7, 7), 0);
		int marked = 0;
		for (int i = 0; i < 81; i++) {
			marked += as.adapter_ban.getItem(i).movable && !as.adapter_ban.getItem(i).active ? 1 : 0;
		}
		assertEquals(1, marked);
		assertTrue(as.adapter_ban.getItem(ListData.getListDataposition(7, 6)).movable);
		ban.performItemClick(null, ListData.getListDataposition(7, 6), 0);
		assertEquals("7776FU", as.shogi.dm.sashite);
		assertEquals("sub_user", as.shogi.dm.teban);
		// the opponent's move, handed over as the app's opponent threads do
		as.commandFromCom1("3334FU");
		as.commandFromCom2("3334FU", "");
		assertEquals(34, as.shogi.dm.ban.get(3, 4));
		assertEquals(2, as.shogi.dm.tesu);
		assertEquals("main_user", as.shogi.dm.teban);
		ban.performItemClick(null, ListData.getListDataposition(8, 8), 0);
		ban.performItemClick(null, ListData.getListDataposition(3, 3), 0);
		assertEquals(View.VISIBLE, as.ll2.getVisibility());
		assertEquals(2, as.shogi.dm.tesu);
		as.ll2_btn1.performClick();
		assertEquals("Nari", as.shogi.dm.koma[as.shogi.dm.ban.get(3, 3)].isNari);
		assertEquals("sub_user", as.shogi.dm.teban);
		assertEquals(View.VISIBLE, as.ll1.getVisibility());
		assertEquals("王手！", as.ll1_txt1.getText().toString());
	}

	/** A tap and the opponent's thread take turns on the board through tran_start and tran_end. */
	@Test
	public void aWaitingTurnGetsTheBoardOnceTheOtherEnds() throws Exception {
		Globals g = openBoard().globals;
		g.tran_start();
		Thread waiting = new Thread(g::tran_start), ending = new Thread(g::tran_end);
		waiting.setDaemon(true);
		ending.setDaemon(true);
		waiting.start();
		Thread.sleep(300);
		ending.start();
		waiting.join(5000);
		assertFalse(waiting.isAlive());
		g.tran_end();
	}

	/** The opponent info page gives its login to the app's web server and no other host. */
	@Test
	public void opponentInfoLoginGoesOnlyToTheWebServer() {
		Activity_Shogiban as = openBoard();
		String[] answer = new String[1];
		HttpAuthHandler handler = new HttpAuthHandler() {
			@Override public void proceed(String user, String password) { answer[0] = "proceed"; }
			@Override public void cancel() { answer[0] = "cancel"; }
		};
		WebViewClient client = shadowOf(as.ll4_web).getWebViewClient();
		client.onReceivedHttpAuthRequest(as.ll4_web, handler, "other.example", "");
		assertEquals("cancel", answer[0]);
		client.onReceivedHttpAuthRequest(as.ll4_web, handler, Uri.parse("https://" + Setting.webaddr).getHost(), "");
		assertEquals("proceed", answer[0]);
	}
}
