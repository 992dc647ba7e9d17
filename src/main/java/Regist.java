import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

// 新規登録時の処理
class Regist extends Component {

	/**
	 * シリアルID
	 */
	private static final long serialVersionUID = 2009032913203400L;

	/**
	 * コンテナ
	 */
	private Container container;

	/**
	 * 新規登録画面の表示状態
	 */
	public Boolean visible = false;

	/**
	 * X座標ラインの基準となるX座標
	 */
	final int baseX=220;
	/**
	 * Y座標ラインの基準となるY座標
	 */
	final int baseY=160;

	/**
	 * ラベル（ユーザーID）
	 */
	private Label lblUsername     = new Label("ドライバー名");
	/**
	 * ラベル（パスワード）
	 */
	private Label lblPassword     = new Label("パスワード");
	/**
	 * ラベル（パスワード再入力）
	 */
	private Label lblRePassword   = new Label("パスワード再入力");
	/**
	 * テキストエリア（ユーザーID）
	 */
	private TextField tfUsername  = new TextField();
	/**
	 * テキストエリア（パスワード）
	 */
	private TextField tfPassword  = new TextField();
	/**
	 * テキストエリア（パスワード再入力）
	 */
	private TextField tfRePassword= new TextField();
	/**
	 * ボタン（登録）
	 */
	private Button btnRegist = new Button("登録");
	/**
	 * ボタン（戻る）
	 */
	private Button btnBack = new Button("戻る");
	/**
	 * ラベル（メッセージ）
	 */
	private Label lblMsg = new Label("");

	/**
	 * リスナー（登録がクリックされた場合）
	 */
	private ActionListener alRegist;
	
	/**
	 * リスナー（戻るボタンがクリックされた場合）
	 */
	private ActionListener alBack;

	/**
	 * コンストラクタ
	 * @param c
	 */
	public Regist(Container c) {
		this.container = c;
	}

	/**
	 * 新規登録画面情報独自の表示メソッド
	 */
	public void showScreen() {
		visible = true;
		container.setLayout(null);
		// 新規登録フォームの初期化
		container.add(lblUsername);
		container.add(lblPassword);
		container.add(lblRePassword);
		container.add(tfUsername);
		container.add(tfPassword);
		container.add(tfRePassword);
		container.add(lblMsg);
		container.add(btnRegist);
		container.add(btnBack);

		lblUsername.setBounds(baseX,     baseY,    
		                          100,20);	         
		lblPassword.setBounds(baseX,     baseY+32, 
		                          100,20);
		lblRePassword.setBounds(baseX,     baseY+64,
		                          100,20);

		tfUsername.setBounds(baseX+120,  baseY,   
		                       100,20);         
		tfPassword.setBounds(baseX+120,  baseY+32,
		                       100,20);
		tfRePassword.setBounds(baseX+120,  baseY+64,
		                       100,20);

		lblMsg.setBounds(baseX,      baseY+120,
	                       320,20);
		
		btnRegist.setBounds(baseX,      baseY+96,
		                      100,20);
		btnBack.setBounds(baseX+120,   baseY+96,
		                      100,20);

		tfPassword.setEchoChar('*');
		tfRePassword.setEchoChar('*');

		// リスナーの設定
		alRegist = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// 登録ボタンのクリックイベント時処理
				// 入力エラー確認
				if ( !checkData() ) {
					return;
				}
				lblMsg.setText("通信中…");
				btnRegist.setEnabled(false);
				// 通信はイベントスレッドを止めないよう別スレッドで行う
				new Thread() {
					public void run() {
						// データの生成
						try {
				            URL urlObject = new URL("http://racing.example/game/nrgpj/nr_regist.php");
							URLConnection urlConnection = urlObject.openConnection();
							urlConnection.setDoOutput(true);
							urlConnection.setDoInput(true);
							urlConnection.setAllowUserInteraction(false);

							// サーバにデータを送信
							PrintWriter pw = new PrintWriter(urlConnection.getOutputStream());
							pw.print(makeSendData());
							pw.close();

							// サーバからデータを取得
							BufferedReader br = new BufferedReader(
							                         new InputStreamReader(urlConnection.getInputStream(),"UTF-8"));
							Hashtable<String ,String> hashData=analyzeReceiveData(br.readLine());
							br.close();
					
							// 1秒待機
					        Thread.sleep(1000);
					
							if ( hashData.get("response").equals("OK") ) {
					
								// ログイン処理
								Common.loginStatus = Common.LOGGEDIN;
								hideScreen();

							} else if ( hashData.get("response").equals("USED") ) {
								lblMsg.setText("そのユーザ名はすでに使用されています。");
							} else {
								lblMsg.setText("通信失敗");
							}

						} catch (Exception ex) {
							System.out.print(ex.toString());
							lblMsg.setText("通信エラー");
						}

						btnRegist.setEnabled(true);
					}
				}.start();

			}
		};
		btnRegist.addActionListener(alRegist);
		// 戻るボタンがクリックされた時の処理
		alBack = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hideScreen();
			}
		};
		btnBack.addActionListener(alBack);
	}
	
	/**
	 * サーバに送信するデータの生成メソッド
	 */
	private  String makeSendData() {

		try {
			long code = Math.round(Math.random()*100);
			String insertName = Common.URLEncode(tfUsername.getText());
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmss");
			String sendTime = sdf.format(new Date());
			String sendPwd = Hash.getCryptogram(tfPassword.getText());
			String hashtext = Hash.getHash(code+sendTime+insertName+sendPwd);
			return "code="+code
			                +"&sendtime="+sendTime
			                +"&name="+insertName
			                +"&pwd="+sendPwd
			                +"&hash="+hashtext;
		} catch(Exception ex) {
			System.out.print(ex.toString());
			return "";	
		}
	}
	
	/**
	 * サーバから受信したデータの解析メソッド
	 */
	private Hashtable<String ,String> analyzeReceiveData(String receiveData) {
		
		Hashtable<String ,String> result=new Hashtable<String ,String>();
		String[] arr = receiveData.split("&");
		for (int idx=0;idx<arr.length;idx++) {
			String[] arrVal = arr[idx].split("=");
			if (arrVal.length==2) {
				result.put(arrVal[0],arrVal[1]);
				System.out.println(arrVal[1]);
			}
		}
		if ( result.get("response").equals("OK") ) {
			try {
				Common.tblUser  =  new TableData("NAME,TEAM,LOGIN",
				                                 URLDecoder.decode(result.get("udata"),"UTF-8"));
				Common.tblRireki = new TableData("NAME,DATE,WEEK,COURSE,TIME",
				                                 URLDecoder.decode(result.get("rireki"),"UTF-8"));
			} catch(Exception e)
			{
				System.out.print(e.toString());
			}
		}
		return result;
	}

	/**
	 * 入力データチェックメソッド
	 */
	private  Boolean checkData() {
		if ( tfUsername.getText().length() <= 0 ) {
			lblMsg.setText("ドライバー名を入力してください");
			return false;
		}
		if ( tfPassword.getText().length() <= 0 ) {
			lblMsg.setText("パスワードを入力してください");
			return false;
		}
		if ( tfRePassword.getText().length() <= 0 ) {
			lblMsg.setText("パスワード再入力を入力してください");
			return false;
		}
		int ankLen=0;
		int anLen=0;
		StringBuffer sb = new StringBuffer(tfUsername.getText());
		for (int idx=0;idx<sb.length();idx++) {
			if ( '\u0000'<=sb.charAt(idx)&&sb.charAt(idx)<='\u00ff') {
				ankLen++;
			} else {
				anLen++;
			}
			System.out.println(sb.charAt(idx));
			
		}
		System.out.println("###"+ankLen+":"+anLen);
		if ( ankLen + anLen*2 > 16 ) {
			lblMsg.setText("ドライバー名は半角英数字16文字、全角８文字までです");
			return false;
		}
		if ( !tfPassword.getText().equals(tfRePassword.getText()) ) {
			lblMsg.setText("パスワードとパスワード再入力が一致していません");
			return false;
		}
		if ( !tfPassword.getText().matches("^[0-9a-zA-Z]+$") ) {
			lblMsg.setText("パスワードは半角英数字で入力してください");
			return false;
		}
		return true;
	}

	/**
	 * 新規登録特有のオブジェクトを破棄するメソッド
	 */
	private void hideScreen() {
		visible = false;
		System.gc(); // ガベージコレクションの実行
		// 新規登録フォームの除去
		container.remove(lblUsername);
		container.remove(lblPassword);
		container.remove(lblRePassword);
		container.remove(tfUsername);
		container.remove(tfPassword);
		container.remove(tfRePassword);
		container.remove(lblMsg);
		container.remove(btnRegist);
		container.remove(btnBack);

		btnRegist.removeActionListener(alRegist);
		btnBack.removeActionListener(alBack);
	}

}
