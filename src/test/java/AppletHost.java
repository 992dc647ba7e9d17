/*
 * Hosts Nrgp in a visible Frame and starts it. open() clears Common's static login state, builds
 * reflection proxies for AppletStub and AppletContext that serve the webapp folder on disk, lays
 * the applet into the frame and calls init(). The other helpers reach into the running applet from
 * outside: task() builds its inner timer task so a caller can step the game one tick at a time,
 * get()/set() read and write fields by name, and key()/press() hand synthetic events straight to
 * listeners on the calling thread. images and frame are static, so images grows across every
 * open() in the JVM and close() disposes only the frame from the latest open().
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * テスト用のホスト：javaws と同じく Nrgp を表示中の Frame に載せ、
 * ドキュメントベース（src/main/webapp）を渡して init() を呼ぶ
 */
class AppletHost {

	/**
	 * ホストが読み込んだ画像のURL
	 */
	static List<URL> images = new ArrayList<URL>();

	/**
	 * アプレットを載せる Frame
	 */
	static Frame frame;

	/**
	 * 未ログインの状態から Nrgp を開く
	 */
	static Nrgp open() throws Exception {
		// Common's fields are static and outlive each host, so each open() starts logged out with
		// no driver name, user table or history table.
		Common.loginStatus = Common.NO_LOGIN;
		Common.driverName = "";
		Common.tblUser = null;
		Common.tblRireki = null;
		URL base = new File("src/main/webapp/").toURI().toURL();
		// The lambda ignores which method was called and treats the first argument as an image
		// URL: it records the URL in images, which callers read to learn the latest picture
		// loaded, then loads it through the default Toolkit.
		AppletContext context = (AppletContext) Proxy.newProxyInstance(AppletHost.class.getClassLoader(),
				new Class<?>[] {AppletContext.class}, (p, m, a) -> {
					images.add((URL) a[0]);
					return Toolkit.getDefaultToolkit().getImage((URL) a[0]);
				});
		// Gives context for getAppletContext and base for any other method, so getDocumentBase and
		// getCodeBase both return the webapp folder.
		AppletStub stub = (AppletStub) Proxy.newProxyInstance(AppletHost.class.getClassLoader(),
				new Class<?>[] {AppletStub.class},
				(p, m, a) -> m.getName().equals("getAppletContext") ? context : base);
		Nrgp app = new Nrgp();
		app.setStub(stub);
		frame = new Frame();
		// With no layout manager the applet keeps the bounds set just below, inside a frame made
		// larger than 728x480.
		frame.setLayout(null);
		frame.add(app);
		app.setBounds(0, 0, 728, 480);
		frame.setSize(760, 540);
		frame.setVisible(true);
		app.init();
		return app;
	}

	/**
	 * Calling this before any open() throws NullPointerException, since frame is still null.
	 */
	static void close() {
		frame.dispose();
	}

	/**
	 * Nrgp のタイマタスク（start() が 50ms ごとに実行するもの）
	 */
	static TimerTask task(Nrgp app) throws Exception {
		// The inner class is looked up by its binary name and its constructor takes the enclosing
		// Nrgp, so the task works on app's own state and run() can be called directly.
		Constructor<?> c = Class.forName("Nrgp$MyTimerTask").getDeclaredConstructor(Nrgp.class);
		c.setAccessible(true);
		return (TimerTask) c.newInstance(app);
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) throws Exception {
		// getDeclaredField looks only at the runtime class, not its superclasses; the cast to T is
		// unchecked, so a wrong type fails at the caller's assignment.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(o);
	}

	static void set(Object o, String name, Object value) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	/**
	 * キーを押す（down）/ 離す
	 */
	static void key(KeyAction key, int code, boolean down) {
		KeyEvent e = new KeyEvent(key, down ? KeyEvent.KEY_PRESSED : KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED);
		// Listeners run at once on the caller's thread, so the key state has changed before the
		// next statement without going through the AWT event queue.
		for (KeyListener l : key.getKeyListeners()) {
			if (down) {
				l.keyPressed(e);
			} else {
				l.keyReleased(e);
			}
		}
	}

	/**
	 * ボタンをクリックする
	 */
	static void press(Button b) {
		for (ActionListener l : b.getActionListeners()) {
			// The action command is the button label, and every listener gets the same kind of
			// event a click would send.
			l.actionPerformed(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getLabel()));
		}
	}
}
