/*
 * Checks rules that need no host, images or server by calling the classes directly: fixed outputs
 * of the hash and password functions, the z-hex name encoding, TableData parsing, Formula speed,
 * braking and drift limits, and KeyAction key state; only the key test borrows AppletHost, and
 * only its key() helper.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import org.junit.Test;

/**
 * 画像もサーバーも使わない規則：ハッシュ、名前のエンコード、テーブルデータ、車の動き、キー
 */
public class RulesTest {

	@Test
	public void hashAndCryptogram() {
		assertEquals("AADHJSSYIQEIQMNRULRD", Hash.getHash("1220261210120000z61abc"));
		assertEquals("EuaR7nic", Hash.getCryptogram("abc123"));
		// 先頭8文字だけが効く
		assertEquals("EuaR7nT9", Hash.getCryptogram("abc12345x"));
		// ASCII 以外の文字は 0 として数える
		assertEquals("fK4ykGzp", Hash.getCryptogram("パス"));
	}

	@Test
	public void urlEncodeGivesZAndTwoHexDigitsPerUtf8Byte() {
		// Each UTF-8 byte becomes z plus two lower-case hex digits: a = 0x61, B = 0x42, 9 = 0x39;
		// 走者 is six bytes, three per character.
		assertEquals("z61z42z39", Common.URLEncode("aB9"));
		assertEquals("ze8zb5zb0ze8z80z85", Common.URLEncode("走者"));
	}

	@Test
	public void tableDataSplitsRowsAndFields() {
		// The header names the columns; rows are split on | and fields on commas, and a row
		// shorter than the header throws ArrayIndexOutOfBoundsException.
		TableData t = new TableData("NAME,COURSE,TIME", "a,1,45000|b,12,60000");
		assertEquals(2, t.list.size());
		assertEquals("a", t.list.get(0).get("NAME"));
		assertEquals("60000", t.list.get(1).get("TIME"));
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> new TableData("NAME,COURSE,TIME", "a,1"));
	}

	@Test
	public void formulaMotion() {
		Formula car = new Formula(1, 10);
		// 止まっている間は曲がらない
		car.rotatePlus();
		// 加速は最高速度まで
		for (int i = 0; i < 100; i++) {
			car.acceleration();
		}
		// rotatePlus at rest left the angle at 0, so this run moves straight along x by the speed
		// reached, 10, with dY 0.
		car.run();
		assertEquals(10, car.getdX(), 1e-9);
		assertEquals(0, car.getdY(), 1e-9);
		// ブレーキ 10 回で 2.0 減速
		for (int i = 0; i < 10; i++) {
			car.braking();
		}
		car.run();
		assertEquals(10 + 7.95, car.getdX(), 1e-9);
		// ドリフト量は ±18 まで
		for (int i = 0; i < 10; i++) {
			car.driftPlus();
		}
		// drift is read directly; ten driftPlus calls stop at 18 and twenty driftMinus calls stop
		// at -18.
		assertEquals(18, car.drift);
		for (int i = 0; i < 20; i++) {
			car.driftMinus();
		}
		assertEquals(-18, car.drift);
	}

	@Test
	public void keyActionKeys() {
		KeyAction key = new KeyAction();
		key.init();
		AppletHost.key(key, KeyEvent.VK_Z, true);
		assertTrue(key.getAccelStatus());
		AppletHost.key(key, KeyEvent.VK_Z, false);
		assertFalse(key.getAccelStatus());
		// Z was released above, yet accel is expected on after this set, and releasing C alone
		// turns it off, so C also sets the accelerator state.
		int[] codes = {KeyEvent.VK_C, KeyEvent.VK_X, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_M};
		for (int code : codes) {
			AppletHost.key(key, code, true);
		}
		assertTrue(key.getAccelStatus() && key.getBrakeStatus() && key.getLeftStatus() && key.getRightStatus() && key.getMChangeStatus());
		AppletHost.key(key, KeyEvent.VK_C, false);
		assertFalse(key.getAccelStatus());
		// clearStatus is expected to reset brake, left, right and M.
		key.clearStatus();
		assertFalse(key.getBrakeStatus() || key.getLeftStatus() || key.getRightStatus() || key.getMChangeStatus());
	}
}
