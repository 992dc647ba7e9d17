/*
 * Uploads the driver's course time as a form-encoded POST and reads back a one-line key=value
 * reply. send builds the body with makeSendData from shared Common state, writes it, then passes
 * the reply to analyzeReceiveData. When the reply's response is OK, the history table in Common is
 * replaced and the login status is set to logged in. Exceptions are printed and swallowed, so a
 * failed upload leaves the shared state unchanged.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

/////////////////////////////////////////////////////////////////////
// タイム登録クラス
/////////////////////////////////////////////////////////////////////
class TimeRegist {
    private static final long serialVersionUID = 2009032913203400L;
    static String name = "";
    static String timeStr = "1800000";
    static String lapStr = "0";
    
	public static void send() {
		// Only times below 90000 are uploaded; any other time makes no connection.
		if (Common.time < 90000) {
			try {
			    // サーバーへの接続を設定する
				URLConnection conn = new URL("http://game-site.example/game/nrgpj/nr_time.php").openConnection();
				conn.setDoOutput(true);
				conn.setDoInput(true);
				conn.setAllowUserInteraction(false);

				// サーバーへデータを送信する
				PrintWriter out = new PrintWriter(conn.getOutputStream());
				out.print(makeSendData());
				out.close();
				// サーバーからデータを受信する
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(),"UTF-8"));
				Hashtable<String,String> tb = analyzeReceiveData(in.readLine());
				in.close();
				// メインスレッドに処理をわたす
				Thread.sleep(1000);
				// Reached only if parsing succeeded; analyzeReceiveData has already required the
				// response key.
				if (tb.get("response").equals("OK")) {
					Common.loginStatus = Common.LOGGEDIN;
				}
			} catch (Exception e) {
				System.out.print(e.toString());
			}
		}
	}
/////////////////////////////////////////////////////////////////////
// タイムのPOSTデータを作成する
/////////////////////////////////////////////////////////////////////
	private static String makeSendData() {
		String ret = "";
		try {
			// Random value from 0 to 100 inclusive, sent openly and also mixed into the hash.
			long code = Math.round(Math.random() * 100);
			String name = Common.URLEncode(Common.driverName);
			// "hh" is the 12-hour clock, so 14:05:09 is written as 020509.
			String sendtime = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());
			// The hash input is code, sendtime, encoded name, course and time joined with no
			// separators, in that order.
			String hash = Hash.getHash(""+code+sendtime+name+Common.course+Common.time);
			ret = ("code=" + code + "&"
					+ "name=" + name + "&"
					+ "sendtime=" + sendtime + "&"
					+ "course=" + Common.course + "&"
					+ "time=" + Common.time + "&"
					+ "hash=" + hash);
		} catch (Exception e) {
			System.out.print(e.toString());
		}
		return ret;
	}
/////////////////////////////////////////////////////////////////////
// サーバーから受け取ったデータを解析してHashtable形式で返す
/////////////////////////////////////////////////////////////////////
	private static Hashtable<String,String> analyzeReceiveData(String req) {
		Hashtable<String,String> ret = new Hashtable<String, String>();
		String[] keyvals = req.split("&");
		for (int i=0;i<keyvals.length;++i) {
			// A pair with more than one '=' or an empty value splits to a length other than 2 and
			// is dropped.
			String[] ar = keyvals[i].split("=");
			if (ar.length == 2) {
				ret.put(ar[0], ar[1]);
System.out.println(ar[1]);
			}
		}
		// A reply without a response key makes get return null and throws NullPointerException,
		// which reaches send's catch.
		if (ret.get("response").equals("OK")) {
			try {
				// The decoded history is parsed as rows of five named columns.
				Common.tblRireki = new TableData("NAME,DATE,WEEK,COURSE,TIME", URLDecoder.decode(ret.get("rireki"), "UTF-8"));
			} catch (Exception e) {
				System.out.print(e.toString());
			}
		}
		return ret;
	}
}
