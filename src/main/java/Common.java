/**
 * Holds shared constants and mutable static state for login and result recording. Also provides an
 * encoder that writes each UTF-8 byte of a string as 'z' followed by two hex digits.
 */
class Common {
    
    /* サーバーのURL */
    public static final String urlPath = "http://racing-game.example/game/nrgpj/";
    
    /* 定数 */
    public static final int NO_LOGIN   = 0;
    public static final int LOGGEDIN   = 1;
    public static final int LOGINEND   = 2;
    
    /* 変数 */
    public static int loginStatus = NO_LOGIN;       // 自身のログイン状態
    public static String driverName = "";           // ドライバー名
    /**
     * Milliseconds: 90 * 1000 is 90 seconds.
     */
    public static int time = 90 * 1000;
    public static int course = -1;                  // 記録するCOURSE
    public static TableData tblUser;                // 記録用のテーブルデータ (user)
    public static TableData tblRireki;              // 記録用のテーブルデータ (rireki)
    
    /**
     * 文字列をUTF-8のバイトごとに "z" + 16進数2桁でエンコードする
     * @param s 文字列
     * @return エンコードされた文字列
     */
    static String URLEncode(String s) {
        String r = "";
        byte[] bytes = null;

        try {
            bytes = s.getBytes("UTF-8");                  // UTF-8のバイト列
        } catch(Exception e) {
            System.out.println(e.toString());
        }
        
        for (int i = 0 ; i < bytes.length ; i++) {
            // A negative byte is formatted as its unsigned value, so 'é' (bytes C3 A9) becomes
            // "zc3za9" and 'A' becomes "z41".
            r += "z" + String.format("%02x", bytes[i]);   // z + 16進数2桁
        }
        
        System.out.println(r);

        return r;
    }
}
