package com.landevio.shogi;

import static org.junit.Assert.assertEquals;

import android.app.Application;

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
}
