/*
 * An image filter that makes each pixel whose RGB matches a given colour fully transparent,
 * comparing only the low 24 bits so alpha is ignored.
 */
import java.awt.image.RGBImageFilter;

/////////////////////////////////////////////////////////////////////
// 透過色フィルター
// 指定された透過色にアルファ値0を設定するフィルター
/////////////////////////////////////////////////////////////////////
class TransparentFilter extends RGBImageFilter {
    int white;

    public TransparentFilter(int white){
        // Lets the filter run on palette entries rather than on every pixel.
        canFilterIndexColorModel = true;
        this.white = white;
    }
    @Override
    public int filterRGB(int x,int y,int rgb){
        if((rgb & 0x00FFFFFF) == (white & 0x00FFFFFF)) {
            // Matching pixels become transparent black.
            rgb = 0x00000000;
        }
        return rgb;
    }
}
