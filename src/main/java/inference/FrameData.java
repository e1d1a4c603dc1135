package inference;

/**
 * One queued camera frame with its index and the clip values sent with it.
 */
public class FrameData {
    private final int index;
    private final byte[] data;
    private final double clipWidth;
    private final double clipHeight;
    private final double clipOffsetW;
    private final double clipOffsetH;

    public FrameData(int index, byte[] data, double clipWidth, double clipHeight, double clipOffsetW, double clipOffsetH) {
        this.index = index;
        this.data = data;
        this.clipWidth = clipWidth;
        this.clipHeight = clipHeight;
        this.clipOffsetW = clipOffsetW;
        this.clipOffsetH = clipOffsetH;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getData() {
        return data;
    }

    public double getClipWidth() {
        return clipWidth;
    }

    public double getClipHeight() {
        return clipHeight;
    }

    public double getClipOffsetW() {
        return clipOffsetW;
    }

    public double getClipOffsetH() {
        return clipOffsetH;
    }
}
