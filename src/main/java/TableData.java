/*
 * Parses a delimited text block into a list of rows, each a Hashtable from column name to cell
 * text. The record string is split into rows on '|' and each row into cells on ','; cells are
 * paired by position with the comma-separated key list.
 */
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/////////////////////////////////////////////////////////////////////
// テーブルデータオブジェクト
/////////////////////////////////////////////////////////////////////
class TableData {
    public List < Hashtable < String, String > > list = new ArrayList < Hashtable < String, String > > ();
    public TableData(String var,String dat) {
        // キーの配列
        String[] keys = var.split(",");
        // 記録とタイムの配列
        String[] rireki = dat.split("\\|");
        // 記録とタイムの配列を配列に格納する
        for (int i=0; i<rireki.length; ++i) {
            Hashtable < String, String > hashtable = new Hashtable < String, String > ();
            // The row is added before it is filled, so a row that fails partway stays in the list.
            this.list.add(hashtable);
            // 一行分の配列に格納する
            String[] rec = rireki[i].split(",");
            // 行の構造体(キーごとの値)に格納する
            for (int j=0; j<keys.length; ++j) {
                // A row with fewer cells than keys throws ArrayIndexOutOfBoundsException, and
                // extra cells are ignored; split drops trailing empty cells, so "a,b," yields only
                // two cells.
                hashtable.put(keys[j], rec[j]);
System.out.println( keys.length + " " + rec.length + " " + keys[j] + ":" + rec[j]);
            }
        }
    }
}
