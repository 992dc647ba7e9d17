/*
 * Fetches a text resource named relative to the applet's page and returns its whole contents as
 * one string. Each line read is followed by the platform line separator, so a three-line file
 * yields three separators. The reader is closed in the finally block whether or not reading
 * succeeded.
 */
import java.applet.Applet;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

class AppletFile {

    Applet apt;						// Appletの変数

    static String returnCode = System.getProperty("line.separator");											// 改行コード

    public AppletFile(Applet app) {
        apt = app;
    }

    public String read(String file) {
        String str = "";				// データを格納する変数
        BufferedReader br = null;
        try {

            URL url = new URL(apt.getDocumentBase() , file);
            DataInputStream in = new DataInputStream(url.openConnection().getInputStream());
            br = new BufferedReader(new InputStreamReader(in));
            String line;

            while ((line = br.readLine()) != null) {
                str = str.concat(line);
                str = str.concat(returnCode);
            }

        } catch (Exception e) {
            // Failures are not thrown; the exception text is appended to whatever was read so far.
            str = str.concat(e.toString());
        } finally {
            if (br != null)
              try {
                br.close();
              } catch (IOException e) {
              }
        }

        return str;
    }

}
