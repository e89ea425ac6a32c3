// Stand-in for EpMedia (VideoHandle.EpDraw): a PNG drawn over the video at x,y, scaled to w x h.
package VideoHandle;

public class EpDraw {
    final String path;
    final int x;
    final int y;
    final float width;
    final float height;

    public EpDraw(String path, int x, int y, float width, float height, boolean animation) {
        this.path = path;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
