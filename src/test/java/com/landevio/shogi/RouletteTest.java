package com.landevio.shogi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class RouletteTest {

	/** Runs frame by frame on the fake clock until the roulette closes or the time is up. */
	static void frames(Roulette r, int millis) {
		for (int t = 0; t < millis && !r.isFinishing(); t += 15) {
			shadowOf(Looper.getMainLooper()).idleFor(ShadowChoreographer.getFrameDelay());
		}
	}

	@Test
	public void spinsUntilStoppedAndReturnsTheLabelShown() {
		// Unpaused, Robolectric plays the whole 10000-turn spin in one idle; paused, a frame comes
		// each 15 ms of the fake clock (Robolectric resets this after the test).
		ShadowChoreographer.setPaused(true);
		Roulette r = Robolectric.buildActivity(Roulette.class).setup().get();
		Button label = r.findViewById(R.id.button0);
		frames(r, 1500);
		assertFalse(r.isFinishing());
		assertNotEquals("ルーレット", label.getText().toString()); // it spins
		r.findViewById(R.id.button5).performClick();
		frames(r, 10000);
		assertTrue(r.isFinishing());
		int code = Arrays.asList("はずれ", "2手進める", "手駒強奪").indexOf(label.getText().toString().replace("相手の", ""));
		assertTrue(label.getText().toString(), code >= 0);
		assertEquals(code, shadowOf(r).getResultCode());
	}
}
