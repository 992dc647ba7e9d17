class Common {
    
    /* RemoteControl URL */
    public static final String urlPath = "http://racing-game.example/game/nrgpj/";
    
    /* 常数 */
    public static final int NO_LOGIN   = 0;
    public static final int LOGGEDIN   = 1;
    public static final int LOGINEND   = 2;
    
    /* 变数 */
    public static int loginStatus = NO_LOGIN;       // 本身的登入状态
    public static String driverName = "";           // 车手名
    public static int time = 90 * 1000;
    public static int course = -1;                  // 紀录中的COURSE
    public static TableData tblUser;                // 紀录用的table data (user)
    public static TableData tblRireki;              // 紀录用的table data (rireki)
    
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
            r += "z" + String.format("%02x", bytes[i]);   // z + 16進数2桁
        }
        
        System.out.println(r);

        return r;
    }
}
