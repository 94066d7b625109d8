package at.evterel.atlibrary.blur;

/**
 * What BlurTask blurs: the view's size in pixels, the blur radius and the factor the view is
 * scaled down by before blurring.
 */
public class BlurParams {
    public int width;
    public int height;
    public int radius = 10;
    public int downsampleFactor = 1;
}
