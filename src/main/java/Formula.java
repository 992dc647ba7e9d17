/*
 * Models one car: its position, heading, speed and drift, plus 64 pre-rotated sprites built from a
 * single source image. The heading is an integer step angleNo out of MAXANGLENO. run() converts
 * the heading to radians, moves the car by speed along it, then applies friction. Input methods
 * change speed, angleNo and drift between run() calls, and drawImage picks a sprite from angleNo
 * and drift. createImage must fill rotateCarImg before drawImage or initLoadImage is called.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.PixelGrabber;

class Formula extends Component {
    private static final long serialVersionUID = 2009032913203400L;
    Image rotateCarImg[];               // rotated Image
    int imgWidth, imgHeight;            // images size
    /**
     * Number of sprite frames per full turn; each frame covers MAXANGLENO / dataNum = 9 heading
     * steps.
     */
    int dataNum = 64;                   // angle data
    /**
     * Signed drift amount. driftPlus raises it in steps of 3 up to 18 and driftMinus lowers it
     * down to -18. Each drawImage call moves it one step back toward 0.
     */
    int drift = 0;                  // drift status

    /* formula parameters */
    final double SPEEDUP        = 0.2;  // 加速{km}
    final double SPEEDDOWN      = 0.05; // 減速{km}
    final int    HANDLING       = 6;    // 通常時の旋回量
    final int    DRIFTHANDLING  = 2;    // ドリフト時の旋回量
    final int    MAXANGLENO     = 576;  // 一周の角度分割数
    final int    DRIFTUP        = 3;    // ドリフト量の増分
    final int    DRIFTDOWN      = 1;    // ドリフト量の戻し量
    final int    MAXDRIFT       = 18;   // ドリフト量の上限
    final int    DIVISION       = 3;    // ドリフト量から画像番号への除数

    /* run */
    private double carX, carY;          /* Object position                  */
    private int angleNo;                /* 向き（0～MAXANGLENO-1）           */
    private double angle;               /* Object direction                 */
    private double speed;               /* speed[km]                        */

    /* formula parameter */
    private int machineNo;
    private double MAXSPEED;

    /** construction */
    public Formula(int mn, double ms) {
        machineNo = mn;                     // 車種
        MAXSPEED = ms;                      // 車種ごとの最大速度
        carX = 0;                           // 車X座標初期値
        carY = 0;                           // 車Y座標初期値
        angle = 0;                          // 自身の向き
        speed = 0;                          // 速度
    }
    
    /** 初期値セッター */
    public void setXY(int x, int y) {
        carX = x;
        carY = y;
    }

    public void drawImage(Graphics carG) {
        // 向きとドリフト量から表示する画像番号を求める
        int dno = (angleNo / (MAXANGLENO / dataNum)) + drift / DIVISION;

        // ドリフトの戻しの挙動角度の補正
        if (drift < 0) { drift += DRIFTDOWN; }
        if (0 < drift) { drift -= DRIFTDOWN; }

        // Adding dataNum before the modulo keeps a negative dno in range: angleNo 0 with drift -18
        // gives -6, which becomes frame 58.
        int no = (dno + dataNum) % dataNum;
        int x = (int)(carX - Math.rint(imgWidth / 2.0));
        int y = (int)(carY - Math.rint(imgHeight / 2.0));

        carG.drawImage(rotateCarImg[no], x, y, this);

    }

    public void run() {
        // One angleNo step is 2π/576 radians. angleNo 144 gives π/2, so cos is 0, sin is 1, and
        // the car moves only in +y.
        angle = 2 * Math.PI / MAXANGLENO * angleNo; // angleNoをラジアンに変換
        carX = carX + speed * Math.cos(angle);
        carY = carY + speed * Math.sin(angle);

        /* 減速 */
        speed = speed - SPEEDDOWN;
        if (speed <= 0) {
            speed = 0;
        }
    }

    /* 方向転換 */
    public void rotatePlus() {
        // Steering has no effect while the car is stopped.
        if (speed > 0) {
            angleNo = angleNo + HANDLING;
            angleNo = rotateAngleNo(angleNo);
        }
    }
    public void rotateMinus() {
        if (speed > 0) {
            angleNo = angleNo - HANDLING;
            angleNo = rotateAngleNo(angleNo);
        }
    }

    /* 方向転換-角度の補正 */
    private int rotateAngleNo(int a) {
        // Wraps into 0..MAXANGLENO-1, so -6 becomes 570 and 580 becomes 4. A single added
        // MAXANGLENO covers values down to -576.
        return ((a + MAXANGLENO) % MAXANGLENO);
    }

    /* 右ドリフト */
    public void driftPlus() {
        angleNo = angleNo + DRIFTHANDLING;
        angleNo = rotateAngleNo(angleNo);

        //ドリフト時の角度の修正量
        if (drift < MAXDRIFT) { drift += DRIFTUP; }
    }
    /* 左ドリフト */
    public void driftMinus() {
        angleNo = angleNo - DRIFTHANDLING;
        angleNo = rotateAngleNo(angleNo);

        //ドリフト時の角度の修正量
        if (- MAXDRIFT < drift) { drift -= DRIFTUP; }
    }

    /* 加速 */
    public void acceleration() {
        speed = speed + SPEEDUP;
        if (speed > MAXSPEED) {
            speed = MAXSPEED;
        }
    }

    /* 芝生の上・マイナス */
    public void inGrass() {
        // Grass slows the car by SPEEDUP * 4 = 0.8 per call, but only while speed is above 40% of
        // MAXSPEED.
        if (speed > 0.4 * MAXSPEED) {
            speed -= SPEEDUP * 4;
        }
    }

    /* 減速 */
    public void braking() {
        // There is no lower bound here. A negative speed moves the car backwards for one run()
        // step before run() clamps it to 0.
        speed = speed - SPEEDUP;
    }

    /* 即停 */
    public void stop() {
        speed = 0;
    }

    /* 車のx座標を返す */
    public int getX() {
        return ((int)carX);
    }

    /* 車のy座標を返す */
    public int getY() {
        return ((int)carY);
    }

    /* 車のX座標を返す */
    public double getdX() {
        return (carX);
    }

    /* 車のY座標を返す */
    public double getdY() {
        return (carY);
    }

    /* 車の角度を返す */
    public double getAngle() {
        return (angle);
    }

    /* 車の最大速度を返す */
    public double getMaxSpeed() {
        return (MAXSPEED);
    }

    /* 車の速度を最大にする */
    public void setSpeedMax() {
        speed = MAXSPEED;
    }

    /* 車の向きを初期化す */
    public void initRotate() {
        angleNo = 0;
    }

    public int getMachineNo() {
        return (machineNo);
    }

    /** 画像を一度描画して初回の表示を速める */
    public void initLoadImage(Graphics carG) {
        for(int i = 0 ; i < dataNum ; i++) {
            carG.drawImage(rotateCarImg[i], 0, 0, this);
        }
    }

    public void createImage(Image srcImg) {
        double itheta = (2 * Math.PI) / dataNum;

        // Wait for Image
        while (srcImg.getWidth(this) == -1 || srcImg.getHeight(this) == -1) {}

        // set image size
        imgWidth  = srcImg.getWidth(this);
        imgHeight = srcImg.getHeight(this);

        // 回転画像を横に並べる作業用画像
        Image wi = createImage(imgWidth * dataNum, imgHeight);
        Graphics wig = wi.getGraphics();
        wig.setColor(Color.white);
        wig.fillRect(0, 0, imgWidth * dataNum, imgHeight);

        // With forceRGB true, the pixels come back as default-model ARGB ints, row by row, indexed
        // y * imgWidth + x.
        PixelGrabber pg = new PixelGrabber(srcImg, 0, 0, imgWidth, imgHeight, true);
        try {
            pg.grabPixels();
        } catch (InterruptedException e) {}
        int pix[] = (int[])pg.getPixels();

        double mx = 0, my = 0, px = 0, py = 0, x = 0, y = 0, xx = 0, yy = 0, cos = 0 , sin = 0;
        int locx = 0, locy = 0;
        for (int ito = 0 ; ito < dataNum ; ito++) {
            mx = imgWidth / 2;
            my = imgHeight / 2;

            // 直進点の算出 X軸
            int ito1 = Math.abs(ito - dataNum);
            // The start point is the centre offset by half the image size along angle ito1*itheta
            // - π/2, then along ito1*itheta + π. For ito1 64 and even sizes, this gives (0, 0)
            // with cos 1 and sin 0, which is an unrotated copy.
            x = mx + Math.cos((ito1 - dataNum / 4)      * itheta) * (imgWidth / 2);
            y = my + Math.sin((ito1 - dataNum / 4)      * itheta) * (imgHeight / 2);
            xx = x + Math.cos((ito1 + dataNum / 2) * itheta) * (imgWidth / 2);
            yy = y + Math.sin((ito1 + dataNum / 2) * itheta) * (imgHeight / 2);

            // 角度の算出
            cos = Math.cos(ito1 * itheta);
            sin = Math.sin(ito1 * itheta);

            // 始点から回転方向に走査して元画像の画素を写す
            double rx = xx;
            double ry = yy;
            // Each output column steps the source point by (cos, sin) and each output row by
            // (-sin, cos), so the frame samples the source along rotated axes. Samples that land
            // outside the source are skipped.
            for (int i = 0 ; i < imgHeight ; i++) {
                px = rx;
                py = ry;
                for(int k = 0 ; k < imgWidth ; k++) {
                    if (0 <= px && px < imgWidth && 0 <= py && py < imgHeight) {
                        wig.setColor(new Color(pix[(int)py * imgWidth + (int)px]));
                        wig.drawLine(locx + k, locy + i, locx + k, locy + i);
                    }
                    px = px + cos;
                    py = py + sin;
                }
                rx = rx + (-sin);
                ry = ry + ( cos);
            }
            locx = locx + imgWidth;
        }

        // 作業用画像から1枚ずつ切り出す
        rotateCarImg = new Image[dataNum];

        int sx = 0, sy = 0;
        for (int i = 0 ; i < dataNum ; i++) {
            CropImageFilter cf = new CropImageFilter(sx, sy, imgWidth, imgHeight);
            rotateCarImg[i] = createImage(new FilteredImageSource(wi.getSource(), cf));
            // Frame 0 is cut straight from the source image at (0, 0) rather than from the sampled
            // strip.
            if (i == 0) { rotateCarImg[0] = createImage(new FilteredImageSource(srcImg.getSource(), cf)); }

            // Every frame, including frame 0, is passed through TransparentFilter with 0x00FFFFFF.
            TransparentFilter tf = new TransparentFilter(0x00FFFFFF);
            rotateCarImg[i] = createImage(new FilteredImageSource(rotateCarImg[i].getSource(), tf));
            tf = null;
            sx = sx + imgWidth;
        }

        wig.dispose();
        wi = null;
        srcImg = null;
    }
}
