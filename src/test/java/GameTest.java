/*
 * Steps a hosted Nrgp through play one tick at a time: each test opens a fresh host, takes its
 * timer task and key handler, then calls task.run() directly after placing the car, holding keys
 * or choosing a course. Positions are set with at(), which also stops the car, so each step starts
 * from a known state. Assertions read fields of the applet such as time, checkPoint, bestLap and
 * the offscreen image. The tests cover the first screen, driving on different ground, lap timing
 * through the checkpoints, switching cars with M, loading all twelve courses and reading files
 * from the document base.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TimerTask;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * ゲーム画面・走行・ラップ計測・車の切替・コース選択（ホストが Nrgp を動かす通りに）
 */
public class GameTest {

	Nrgp app;
	TimerTask task;
	/**
	 * Same object the game reads its keys from, so AppletHost.key() on it changes what the next
	 * tick sees.
	 */
	KeyAction key;

	@Before
	public void open() throws Exception {
		app = AppletHost.open();
		task = AppletHost.task(app);
		key = AppletHost.get(app, "key");
	}

	@After
	public void close() {
		AppletHost.close();
	}

	/**
	 * Read on each call because switching cars replaces formula, so a reference kept from before a
	 * switch would no longer be the car in play.
	 */
	Formula car() throws Exception {
		return AppletHost.get(app, "formula");
	}

	/**
	 * 車を (x, y) に止めて ticks 回タイマタスクを動かす
	 */
	void at(int x, int y, int ticks) throws Exception {
		// Stopping after the move makes the following ticks start from rest; ticks may be 0 just
		// to place the car.
		car().setXY(x, y);
		car().stop();
		for (int i = 0; i < ticks; i++) {
			task.run();
		}
	}

	@Test
	public void screenOpensOnCourse1WithTheCarAtItsStart() throws Exception {
		// One tick draws the first frame into imgOffscreen; the last image the host loaded must be
		// circuit 1.
		task.run();
		assertTrue(AppletHost.images.get(AppletHost.images.size() - 1).toString().endsWith("/gif/01circuit.gif"));
		assertEquals(48, car().getX());
		assertEquals(48, car().getY());
		BufferedImage screen = AppletHost.get(app, "imgOffscreen");
		// getRGB includes alpha, so the value is masked to RGB: grey road at (300, 80), red car at
		// its start (48, 48).
		assertEquals(0x808080, screen.getRGB(300, 80) & 0xFFFFFF);		// 道路
		assertEquals(0xE02020, screen.getRGB(48, 48) & 0xFFFFFF);		// 車
		assertTrue(((Button) AppletHost.get(app, "btnRegist")).isVisible());
		assertTrue(((Button) AppletHost.get(app, "btnLogin")).isVisible());
	}

	@Test
	public void drivingMeetsRoadGrassDirtAndTheWall() throws Exception {
		Formula car = car();
		AppletHost.key(key, KeyEvent.VK_Z, true);
		// 道路：最高速度のまま進む
		car.setSpeedMax();
		// At top speed from x = 48 one tick moves the car 10 pixels to 58, so the road does not
		// slow it.
		task.run();
		assertEquals(58, car.getX());
		// 芝生：減速する
		at(300, 8, 0);
		car.setSpeedMax();
		for (int i = 0; i < 10; i++) {
			task.run();
		}
		// getdX is the exact x; after ten ticks at (300, 8) one more tick must move the car less
		// than 5 pixels even with the accelerator held.
		double x = car.getdX();
		task.run();
		assertTrue(car.getdX() - x < 5);
		// 砂地：ハンドルを切ると横滑りで余分に曲がる
		double[] angles = new double[2];
		// Both places turn right for three ticks from the same start; the first is expected to end
		// at 18 steps of 2π/576 and the second at 24, six steps more.
		int[][] places = {{450, 400}, {320, 400}};
		for (int p = 0; p < 2; p++) {
			at(places[p][0], places[p][1], 1);
			car.initRotate();
			AppletHost.key(key, KeyEvent.VK_RIGHT, true);
			for (int i = 0; i < 3; i++) {
				task.run();
			}
			// Released so the next place starts without steering.
			AppletHost.key(key, KeyEvent.VK_RIGHT, false);
			angles[p] = car.getAngle();
		}
		assertEquals(2 * Math.PI / 576 * 18, angles[0], 1e-9);
		assertEquals(2 * Math.PI / 576 * 24, angles[1], 1e-9);
		// コース外：壁で止まって元の位置に戻る
		at(170, 240, 0);
		car.initRotate();
		car.setSpeedMax();
		task.run();
		AppletHost.key(key, KeyEvent.VK_Z, false);
		task.run();
		assertEquals(170, car.getX());
		assertEquals(240, car.getY());
	}

	/**
	 * ゴールライン→チェックポイント１→チェックポイント２→ゴールライン を３周
	 */
	void threeLaps(int idle) throws Exception {
		// One lap is idle ticks at (400, 80) then one tick each at (560, 240), (80, 240) and (208,
		// 80), so a lap lasts idle + 3 ticks.
		for (int lap = 0; lap < 3; lap++) {
			at(400, 80, idle);
			at(560, 240, 1);
			at(80, 240, 1);
			at(208, 80, 1);
		}
	}

	@Test
	public void lapTimingStartsAtTheGoalLineAndThreeLapsSetFastest() throws Exception {
		AppletHost.key(key, KeyEvent.VK_Z, true);
		// Drives from the start until checkPoint becomes 0, capped at 100 ticks; the clock must
		// still read 0 there.
		for (int i = 0; i < 100 && (int) AppletHost.get(app, "checkPoint") != 0; i++) {
			task.run();
		}
		assertEquals(0, (int) AppletHost.get(app, "time"));
		AppletHost.key(key, KeyEvent.VK_Z, false);
		// With idle 60 each lap is 63 ticks; bestLap is expected to cover all three laps, 3 * 63 *
		// 50 = 9450 ms within one 50 ms tick, and lap is back at 0.
		threeLaps(60);
		int best = AppletHost.get(app, "bestLap");
		assertEquals(3 * 63 * 50, best, 50);
		assertEquals(0, (int) AppletHost.get(app, "lap"));
		// Slower laps of 103 ticks must leave bestLap as it was; faster laps of 23 ticks give 3 *
		// 23 * 50 = 3450 ms, shown as 03.450.
		threeLaps(100);
		assertEquals(best, (int) AppletHost.get(app, "bestLap"));
		threeLaps(20);
		assertEquals("03.450", AppletHost.get(app, "bestLapStr"));
	}

	@Test
	public void mSwitchesTheCarAndPutsItBackAtTheStart() throws Exception {
		// Moved off the start and ticked once before M, so the return to (48, 48) is visible.
		at(400, 80, 1);
		AppletHost.key(key, KeyEvent.VK_M, true);
		task.run();
		assertSame(AppletHost.get(app, "formula2"), car());
		assertEquals(48, car().getX());
		assertEquals(48, car().getY());
		assertEquals(99950, (int) AppletHost.get(app, "time"));
		// A second press and tick bring back formula1, so M toggles between the two cars.
		AppletHost.key(key, KeyEvent.VK_M, true);
		task.run();
		assertSame(AppletHost.get(app, "formula1"), car());
	}

	@Test(timeout = 60000)
	public void courseChoiceLoadsEachCircuitAndItsStart() throws Exception {
		Choice choice = AppletHost.get(app, "choice");
		// Counting down means each step loads a course other than the one shown before; item n - 1
		// of the Choice is course n.
		for (int n = 12; n >= 1; n--) {
			choice.select(n - 1);
			// Choice.select does not fire item events, so the listeners are called by hand with
			// the selected item.
			for (ItemListener l : choice.getItemListeners()) {
				l.itemStateChanged(new ItemEvent(choice, ItemEvent.ITEM_STATE_CHANGED, choice.getSelectedItem(), ItemEvent.SELECTED));
			}
			assertTrue(AppletHost.images.get(AppletHost.images.size() - 1).toString().endsWith(String.format("/gif/%02dcircuit.gif", n)));
			// StartPosition(n) gives the expected start; after a tick the circuit must have data
			// at that point, not -1.
			StartPosition start = new StartPosition(n);
			assertEquals(start.getX(), car().getX());
			assertEquals(start.getY(), car().getY());
			task.run();
			assertNotEquals(-1, ((Circuit) AppletHost.get(app, "circuit")).getDataNo(start.getX(), start.getY()));
		}
	}

	@Test
	public void appletFileReadsATextFileOfTheDocumentBase() throws Exception {
		AppletFile file = new AppletFile(app);
		String sep = System.lineSeparator();
		// read() is expected to return the lines joined by the platform separator with a trailing
		// one, and for a missing file the exception text instead of throwing.
		assertEquals(String.join(sep, Files.readAllLines(Path.of("src/main/webapp/nrgp.jnlp"))) + sep, file.read("nrgp.jnlp"));
		assertTrue(file.read("missing.txt").startsWith("java.io.FileNotFoundException"));
	}
}
