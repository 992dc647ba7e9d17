/*
 * Runs the register, login and time screens of a hosted Nrgp against GameServer started in this
 * JVM. The http proxy properties send plain http requests to that port, so the applet's requests
 * reach GameServer unchanged. AppletHost.press returns before the exchange ends; done() then polls
 * until the button is enabled again and reads lblMsg. GameServer keeps drivers and records in
 * static maps for the whole class, so each test that registers uses its own driver name.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.awt.Button;
import java.awt.Label;
import java.awt.TextField;
import java.util.Hashtable;
import java.util.TimerTask;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * 新規登録・ログイン・タイム登録（ゲームサーバーはスタンドインをこのプロセスで動かす）
 */
public class ServerTest {

	static HttpServer server;

	Nrgp app;
	TimerTask task;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress.
		server = GameServer.start(0);
		// コード中のURLをスタンドインへ向ける
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	@AfterClass
	public static void stopServer() {
		// stop(0) ends at once without waiting for open exchanges.
		server.stop(0);
	}

	@Before
	public void open() throws Exception {
		app = AppletHost.open();
		task = AppletHost.task(app);
	}

	@After
	public void close() {
		AppletHost.close();
	}

	/**
	 * 新規登録（btnRegist）またはログイン（btnLogin）の画面を開いて入力する
	 */
	Object form(String button, String... texts) throws Exception {
		AppletHost.press(AppletHost.get(app, button));
		// The button opens the form, whose object is then read from the regist or login field of
		// the applet.
		Object form = AppletHost.get(app, button.equals("btnRegist") ? "regist" : "login");
		// texts fill username, password and re-entry in order; login calls pass two, leaving
		// re-entry untouched.
		String[] fields = {"tfUsername", "tfPassword", "tfRePassword"};
		for (int i = 0; i < texts.length; i++) {
			((TextField) AppletHost.get(form, fields[i])).setText(texts[i]);
		}
		return form;
	}

	String send(Object form, String button) throws Exception {
		AppletHost.press(AppletHost.get(form, button));
		return done(form, button);
	}

	/**
	 * 通信が終わる（ボタンが使えるようになる）まで待ち、メッセージを返す
	 */
	String done(Object form, String button) throws Exception {
		// Polls every 10 ms with no upper limit on waiting.
		while (!((Button) AppletHost.get(form, button)).isEnabled()) {
			Thread.sleep(10);
		}
		return ((Label) AppletHost.get(form, "lblMsg")).getText();
	}

	String regist(String name) throws Exception {
		return send(form("btnRegist", name, "abc123", "abc123"), "btnRegist");
	}

	void timeRegist(int time) throws Exception {
		// bestLap is set directly instead of driving laps, then btnTime sends it.
		AppletHost.set(app, "bestLap", time);
		AppletHost.press(AppletHost.get(app, "btnTime"));
	}

	@Test
	public void registrationLogsInAndTheSameNameIsRefused() throws Exception {
		Object form = form("btnRegist", "走者", "abc123", "abc123");
		AppletHost.press(AppletHost.get(form, "btnRegist"));
		// ボタンの処理は通信を待たずに戻る
		assertEquals("通信中…", ((Label) AppletHost.get(form, "lblMsg")).getText());
		assertEquals(Common.NO_LOGIN, Common.loginStatus);
		done(form, "btnRegist");
		assertEquals(Common.LOGGEDIN, Common.loginStatus);
		// driverName and btnTime are checked only after a tick.
		task.run();
		assertEquals("走者", Common.driverName);
		assertTrue(((Button) AppletHost.get(app, "btnTime")).isVisible());
		// Status is put back so the register form can be used again; the server already holds 走者,
		// answers USED and the form shows the taken-name message.
		Common.loginStatus = Common.NO_LOGIN;
		assertEquals("そのユーザ名はすでに使用されています。", regist("走者"));
	}

	@Test
	public void inputChecksGiveTheirMessagesAndSendNothing() throws Exception {
		// Each row is name, password, re-entry and expected message; every row fails a check in
		// the form, so loginStatus stays NO_LOGIN. あいうえおかきくa is eight full-width plus one
		// half-width character, past the limit.
		String[][] regists = {
			{"", "a1", "a1", "ドライバー名を入力してください"},
			{"n", "", "a1", "パスワードを入力してください"},
			{"n", "a1", "", "パスワード再入力を入力してください"},
			{"あいうえおかきくa", "a1", "a1", "ドライバー名は半角英数字16文字、全角８文字までです"},
			{"n", "a1", "a2", "パスワードとパスワード再入力が一致していません"},
			{"n", "a-1", "a-1", "パスワードは半角英数字で入力してください"},
		};
		for (String[] c : regists) {
			assertEquals(c[3], send(form("btnRegist", c[0], c[1], c[2]), "btnRegist"));
		}
		// Back to the main screen so btnLogin can be pressed.
		AppletHost.press(AppletHost.get(AppletHost.get(app, "regist"), "btnBack"));
		String[][] logins = {
			{"", "a1", "ドライバー名を入力してください"},
			{"n", "", "パスワードを入力してください"},
			{"12345678901234567", "a1", "ドライバー名は半角英数字16文字、全角８文字までです"},
			{"n", "a-1", "パスワードは半角英数字で入力してください"},
		};
		for (String[] c : logins) {
			assertEquals(c[2], send(form("btnLogin", c[0], c[1]), "btnLogin"));
		}
		assertEquals(Common.NO_LOGIN, Common.loginStatus);
	}

	@Test
	public void loginWithTheRightPasswordBringsTheRecords() throws Exception {
		// A time is stored first so the history has a row for login1 when it logs in again.
		regist("login1");
		task.run();
		timeRegist(50000);
		// アプレットを開き直してログインする
		AppletHost.close();
		open();
		// A wrong password gets response=NG from the server, which the form is expected to show as
		// 通信失敗.
		assertEquals("通信失敗", send(form("btnLogin", "login1", "abc124"), "btnLogin"));
		assertEquals(Common.NO_LOGIN, Common.loginStatus);
		send(form("btnLogin", "login1", "abc123"), "btnLogin");
		assertEquals(Common.LOGGEDIN, Common.loginStatus);
		// tblUser is built from udata and tblRireki from rireki, newest record first, so row 0 of
		// each is login1.
		assertEquals("login1", Common.tblUser.list.get(0).get("NAME"));
		assertEquals("login1", Common.tblRireki.list.get(0).get("NAME"));
		task.run();
		assertEquals("login1", Common.driverName);
	}

	@Test
	public void timeRegistStoresATimeUnder90Seconds() throws Exception {
		regist("timer1");
		task.run();
		timeRegist(90000);
		assertEquals(Common.LOGINEND, Common.loginStatus);
		timeRegist(45678);
		assertEquals(Common.LOGGEDIN, Common.loginStatus);
		// The 45678 record is the newest, so it is row 0 of the history sent back.
		Hashtable<String, String> newest = Common.tblRireki.list.get(0);
		assertEquals("timer1", newest.get("NAME"));
		// Course 1 is the course the host opens on.
		assertEquals("1", newest.get("COURSE"));
		assertEquals("45678", newest.get("TIME"));
		task.run();
	}
}
