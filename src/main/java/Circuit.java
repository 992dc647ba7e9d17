/*
 * Turns a course image into a coarse lookup grid of surface codes. The bottom pixel row of the
 * image is a legend of 16 reference colors. The rest of the image is shrunk by cutNumber, and each
 * shrunken pixel gets the code of the first legend color it equals. createData must run before
 * getData or getDataNo, which take full-size coordinates and return -1 outside the course area.
 */
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.PixelGrabber;
import java.awt.image.ReplicateScaleFilter;

class Circuit extends Component {
    private static final long serialVersionUID = 2009032913203400L;
    byte[] circuitData;
    int cutNumber = 2;
    int circuitX;
    int circuitY;
    Image circuitImage;
    byte dataNo[] = {0, 1, 2, 3, 4, 5};

    public Circuit() {}

    public void createData(Image circuitImg) {

        // Wait for Image
        while(circuitImg.getWidth(this) == -1 || circuitImg.getHeight(this) == -1) { }

        circuitX = circuitImg.getWidth(this);
        // The last row is the legend, so it is left out of the playable height and read separately
        // below.
        circuitY = circuitImg.getHeight(this) - 1;

        ReplicateScaleFilter rsf = new ReplicateScaleFilter(circuitX / cutNumber, circuitY / cutNumber);

        Image rsfImg = createImage(new FilteredImageSource(circuitImg.getSource(), rsf));

        // Wait for Image
        while(rsfImg.getWidth(this) == -1 || rsfImg.getHeight(this) == -1) { }

        int st[] = new int[16];
        // Legend slots 0 to 2 get their own codes, slots 3 to 7 share code 3, slots 8 to 11 share
        // code 4, and slots 12 to 15 share code 5.
        byte no[] = { 0, 1, 2, 3, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5};

        PixelGrabber pg = new PixelGrabber(circuitImg, 0, circuitY, 16, 1, true);
        try {
            pg.grabPixels();
        } catch (InterruptedException e) {}
        st = (int[])pg.getPixels();

        PixelGrabber pg2 = new PixelGrabber(rsfImg, 0, 0,
            rsfImg.getWidth(this), rsfImg.getHeight(this), true);
        try {
            pg2.grabPixels();
        } catch (InterruptedException e) {}
        int pix[] = (int[])pg2.getPixels();

        circuitData = new byte[pix.length];
        for (int i = 0 ; i < pix.length ; i++) {
            for (int j = 0 ; j < st.length ; j++) {
                circuitData[i] = -1;
                if (pix[i] == st[j]) {
                    circuitData[i] = no[j];
                    // Setting j to st.length ends the search at the first match; a pixel matching
                    // no legend color keeps -1.
                    j = st.length;
                }
            }
        }

        circuitImage = circuitImg;
        rsf = null;
        rsfImg = null;
    }

    /* get data */
    public int getData(int x, int y) {
        if (0 <= x && x < circuitX && 0 <= y && y < circuitY) {
            // Each coordinate is divided by cutNumber. With circuitX 640, point (10, 5) reads
            // index 5 + 640 = 645, which is row 2 of a 320-wide grid.
            return circuitData[x / cutNumber + y / cutNumber * circuitX / cutNumber];
        }
        return -1;
    }

    public int getDataNo(int x, int y) {
        if (0 <= x && x < circuitX && 0 <= y && y < circuitY) {
            byte no = circuitData[x / cutNumber + y / cutNumber * circuitX / cutNumber];
            // Returns the position of the code within dataNo, or -1 when the code is not listed
            // there, as with an unmatched -1.
            for (int i = 0 ; i < dataNo.length ; i++) {
                if (dataNo[i] == no) {
                    return i;
                }
            }
        }
        return -1;
    }

    /* draw data */
    public void drawImage(Graphics carG) {
        carG.drawImage(circuitImage, 0, 0, this);
    }

}
