/**
 * Two static string transforms. getHash folds the input plus hashKey into capital letters.
 * getCryptogram maps the first eight characters of the input plus cryptKey onto a 62-symbol
 * alphabet.
 */
class Hash {
  private static String hashKey = "HASH_KEY_PLACEHOLDER";
  private static String cryptKey = "CRYPT_KEY_PLACEHOLDER";
  /*
   * ハッシュ関数
   * @param  s
   * @return string
   ****************************************************************************/
  public static String getHash(String s) {
    String str = s + hashKey;
    int m=0;
    String hex = "";
    int wcode = str.charAt(0) + str.charAt(1);
    for (int i = 2 ; i < str.length() ; i += 2) {
          wcode += ((str.charAt(i) + str.charAt(i - 1) + str.charAt(i - 2)) * 7) % i;
            // One letter is produced per even i, ranging from 'A' to 'Y' as wcode % 25 + 65; a
            // 5-character combined string yields 2 letters.
            hex += (char)(wcode % 25 + 65);
        }
    return hex;
  }

  /*
   * 暗号化関数
   * @param  s
   * @return string
   ****************************************************************************/
  public static String getCryptogram(String s) {
    int i,j;
    int k = 41;                                  // 掛ける数
    String c = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    String s2 = s + cryptKey;
    int n = c.length();
    String cry = "";
    int ssum = 0;

    // 先頭8文字から1文字ずつ生成
    for (i=0 ; i < 8 ; i++){
      if (s2.charAt(i)<128) { ssum += s2.charAt(i); }
      j = (ssum + k * (i + 1)) % n;
      cry += c.substring(j,j + 1);
      // ssum is reset on each pass, so each output character depends only on one input character
      // and its position. '0' (48) at i 0 gives (48 + 41) % 62 = 27, which is 'R'; characters 128
      // and above count as 0.
      ssum = 0;
    }
    return cry;
  }
}
