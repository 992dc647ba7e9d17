/////////////////////////////////////////////////////////////////////
// スタート地点オブジェクト
// 引数:スタート地点目標(1-12), 出力:スタート地点の座標
/////////////////////////////////////////////////////////////////////
class StartPosition {
    int sx,sy;

    public StartPosition(int position) {

	// スタート地点座標, id=1-12
        int[] sxs = {48,32,32,48,48,128,80,32,160,32,64,80};
        int[] sys = {48,40,40,48,48,88,48,32,32,32,32,32};

	// Positions outside 1-12 give (0,0). For example, position 6 reads index 5, giving (128,88).
	if (1 <= position && position <= 12) {
	    sx = sxs[position-1];
	    sy = sys[position-1];
	} else {
	    sx = 0;
	    sy = 0;
        }
    }

    public int getX() {
	return sx;
    }

    public int getY() {
	return sy;
    }
}
