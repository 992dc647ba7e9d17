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

class Login extends Component {
    public Boolean visible = false;               // 画面表示中フラグ
    private static final long serialVersionUID = 2009032913203400L;
    private Container container;                    // 配置先コンテナ

    /* 座標原点 */
    final int baseX = 220;
    final int baseY = 160;

    /* 画面の部品 */
    private Label lblUsername = new Label("ドライバー名");
    private Label lblPassword = new Label("パスワード");
    private TextField tfUsername = new TextField();
    private TextField tfPassword = new TextField();
    private Label lblMsg = new Label("");
    private Button btnLogin = new Button("ログイン");
    private Button btnBack = new Button("戻る");

    /**
     * constructor
     * @param  container 配置先コンテナ
     */
    public Login(Container container) {
        this.container = container;
    }

    public void showScreen(){
        visible = true;                             // 画面表示中フラグ
        container.setLayout(null);                  // コンテナのレイアウトを解除

        // コンポーネントの追加
        container.add(lblUsername);                 // ラベル（ドライバー名）
        container.add(lblPassword);                 // ラベル（パスワード）
        container.add(tfUsername);                  // テキスト（ドライバー名）
        container.add(tfPassword);                  // テキスト（パスワード）
        container.add(lblMsg);
        container.add(btnLogin);                    // btnLogin
        container.add(btnBack);                     // btnBack

        // 配置
        lblUsername.setBounds(baseX,       baseY, 100, 20);
        lblPassword.setBounds(baseX,       baseY+32, 100, 20);
        tfUsername.setBounds(baseX + 120,  baseY, 100, 20);
        tfPassword.setBounds(baseX + 120,  baseY+32, 100, 20);
        lblMsg.setBounds(baseX,  baseY+120, 320, 20);
        btnLogin.setBounds(baseX,  baseY+96, 100, 20);
        btnBack.setBounds(baseX+120,  baseY+96, 100, 20);

        // パスワードを*で表示する
        tfPassword.setEchoChar('*');

        alLogin = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // ドライバー名、パスワードの確認
                if (checkData() == false) return;

                // ボタンの無効化
                lblMsg.setText("通信中…");
                btnLogin.setEnabled(false);

                try {

                    // 通信の準備
                    URL url = new URL(Common.urlPath + "nr_login.php");
                    URLConnection uc = url.openConnection();
                    uc.setDoOutput(true);
                    uc.setDoInput(true);
                    uc.setAllowUserInteraction(false);

                    // sendData
                    PrintWriter out = new PrintWriter(uc.getOutputStream());
                    out.print(makeSendData());
                    out.close();

                    // receiveData
                    BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream(), "UTF-8"));
                    Hashtable<String, String> tblResponse = analyzeReceiveData(in.readLine());
                    in.close();
                    Thread.sleep(1000);

                    // ログイン成功の場合LOGINフラグを立てる
                    if (tblResponse.get("response").equals("OK")) {
                        Common.loginStatus = Common.LOGGEDIN;
                        hideScreen();
                    } else {
                        lblMsg.setText("通信失敗");
                    }

                } catch(Exception err) {
                    System.out.println(err.toString());
                    lblMsg.setText("通信エラー");
                }

                // ボタンの有効化
                btnLogin.setEnabled(true);
            }
        };
        btnLogin.addActionListener(alLogin);

        alBack = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                hideScreen();
            }
        };
        btnBack.addActionListener(alBack);
    }

    private String makeSendData() {
        try {
            // 送信データ作成
            long intCode = Math.round(Math.random() * 100); // ランダムチェックコード
            String urlDriverName = Common.URLEncode(tfUsername.getText());
            String strTime = new SimpleDateFormat("yyyyMMddhhmmss").format(new Date());

            // パスワードを暗号化する
            String strCryptography = Hash.getCryptogram(tfPassword.getText());

            // ハッシュ値
            String strHash = Hash.getHash(intCode + strTime + urlDriverName + strCryptography);

            // ポスト変数の作成
            return  "code=" + intCode + "&sendtime=" + strTime + "&name=" + urlDriverName + "&pwd=" + strCryptography + "&hash=" + strHash;

        } catch(Exception err) {
            System.out.println("makeSendData:" + err.toString());
        }
        return "";
    }

    private Hashtable<String, String> analyzeReceiveData(String strReceiveData) {

        Hashtable<String, String> tblResponse = new Hashtable<String, String>();

        // update parameter
        String[] vars = strReceiveData.split("&");
        for (int i = 0 ; i < vars.length ; i++) {
            String[] var = vars[i].split("=");
            if (var.length == 2) {
                tblResponse.put(var[0], var[1]);
                System.out.println(var[1]);
            }
        }

        if (tblResponse.get("response").equals("OK")) {
            try {
                // ユーザーテーブル生成
                Common.tblUser  = new TableData("NAME,TEAM,LOGIN", URLDecoder.decode(tblResponse.get("udata"), "UTF-8"));
                // 履歴テーブル生成
                Common.tblRireki  = new TableData("NAME,DATE,WEEK,COURSE,TIME", URLDecoder.decode(tblResponse.get("rireki"), "UTF-8"));
            } catch(Exception err) {
                System.out.println("analyzeReceiveData:" + err.toString());
            }
        }

        return tblResponse;
    }

    private Boolean checkData() {

        // 入力チェック
        if (tfUsername.getText().length() <= 0) {
           lblMsg.setText("ドライバー名を入力してください");
           return false;
        }

        if (tfPassword.getText().length() <= 0) {
            lblMsg.setText("パスワードを入力してください");
            return false;
        }

        // 半角は1文字、全角は2文字として数える
        int z = 0, h = 0;
        final StringBuffer sb = new StringBuffer(tfUsername.getText());
        for (int i = 0; i < sb.length(); i++){
            if ('\u0000' <= sb.charAt(i) && sb.charAt(i) <= '\u00ff') {
                h++;
            } else {
                z++;
            }
            System.out.println(sb.charAt(i));
        }
        System.out.println("###" + h +":"+ z);

        if (h+z*2 > 16) {
            lblMsg.setText("ドライバー名は半角英数字16文字、全角８文字までです");
            return false;
        }

        // 半角英数字のみ許可
        if (tfPassword.getText().matches("^[0-9a-zA-Z]+$") == false) {
            lblMsg.setText("パスワードは半角英数字で入力してください");
            return false;
        }

        return true;
    }

    private void hideScreen(){
        visible = false;
        System.gc();
        container.remove(lblUsername);
        container.remove(lblPassword);
        container.remove(tfUsername);
        container.remove(tfPassword);
        container.remove(lblMsg);
        container.remove(btnLogin);
        container.remove(btnBack);
        btnLogin.removeActionListener(alLogin); //ボタンリスナーを削除する
        btnBack.removeActionListener(alBack);   //ボタンリスナーを削除する
    }

    /* アクションリスナ */
    private ActionListener alLogin;
    private ActionListener alBack;

}
