import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite: one image cut into frame rectangles, and sequences of (frame, duration) pairs, the
 * durations counted in frames of 66 ms. The static part holds the pixel buffers that GLLib's
 * pixel effects share.
 */
final class Sprite
{
    /**
     * Transform bits, as GLLib's drawRGB and processEffects pass them: 1 flips across the
     * vertical axis, 2 across the horizontal axis, and 4 turns a quarter clockwise first, which
     * swaps width and height.
     */
    static final int FLIP_X = 0x01;
    static final int FLIP_Y = 0x02;
    static final int ROTATE = 0x04;

    /** Size of the shared buffers: one full screen of pixels. */
    private static final int BUFFER_SIZE = 400 * 188;

    /** Shared pixel buffer, null until getPixelBuffer first needs it. */
    static int[] pixelCache;
    private static int[] scaleBuffer;

    private final Image image;
    private final int dataSize;
    /** x, y, width, height of each frame. */
    private final short[] frames;
    /** Per sequence, pairs of frame index and duration. */
    private final short[][] sequences;

    /**
     * png is the encoded image, frames holds x, y, width and height per frame, and sequences
     * holds per sequence the pairs of frame index and duration.
     */
    Sprite(byte[] png, short[] frames, short[][] sequences)
    {
        this.image = Image.createImage(png, 0, png.length);
        this.dataSize = png.length;
        this.frames = frames;
        this.sequences = sequences;
    }

    int getDataSize()
    {
        return dataSize;
    }

    int getFrameCount(int sequence)
    {
        return sequences[sequence].length >> 1;
    }

    int getFrameDuration(int sequence, int frame)
    {
        return sequences[sequence][(frame << 1) + 1];
    }

    /**
     * Draws the given frame of a sequence at (x + dx, y + dy), flipped by mode.
     */
    void draw(Graphics g, int sequence, int frame, int x, int y, int mode, int dx, int dy)
    {
        drawFrame(g, sequences[sequence][frame << 1], x + dx, y + dy, mode);
    }

    /**
     * Draws one frame with its top-left corner at (x, y). Mode is a tile's render mode: 0 as it
     * is, 1 flipped across the vertical axis, 2 across the horizontal axis, 3 both.
     */
    void drawFrame(Graphics g, int frame, int x, int y, int mode)
    {
        int transform = javax.microedition.lcdui.game.Sprite.TRANS_NONE;
        switch (mode & (FLIP_X | FLIP_Y))
        {
            case FLIP_X:
                transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
                break;
            case FLIP_Y:
                transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR_ROT180;
                break;
            case FLIP_X | FLIP_Y:
                transform = javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
                break;
        }
        int at = frame << 2;
        g.drawRegion(image, frames[at], frames[at + 1], frames[at + 2], frames[at + 3], transform, x, y,
                Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Returns a new array of width x height pixels, the result's own size, each read from the
     * source through the transform bits. With ROTATE the source is height pixels wide.
     */
    static int[] transformPixels(int[] pixels, int width, int height, int flags)
    {
        int[] result = new int[width * height];
        int i = 0;
        for (int y = 0; y < height; ++y)
        {
            int dy = ((flags & FLIP_Y) != 0) ? height - 1 - y : y;
            for (int x = 0; x < width; ++x)
            {
                int dx = ((flags & FLIP_X) != 0) ? width - 1 - x : x;
                // A quarter turn clockwise takes source column dy and source row width-1-dx.
                result[i++] = ((flags & ROTATE) != 0) ? pixels[(width - 1 - dx) * height + dy] : pixels[dy * width + dx];
            }
        }
        return result;
    }

    /**
     * Returns buffer when given one, else the shared pixel cache.
     */
    static int[] getPixelBuffer(int[] buffer)
    {
        if (buffer != null)
        {
            return buffer;
        }
        if (pixelCache == null)
        {
            pixelCache = new int[BUFFER_SIZE];
        }
        return pixelCache;
    }

    /**
     * Returns the shared buffer that scaled pixels are written into, never the source array, and
     * at least as large as the source.
     */
    static int[] getScaleBuffer(int[] pixels, int width, int height)
    {
        if (scaleBuffer == null || scaleBuffer.length < width * height)
        {
            scaleBuffer = new int[Math.max(BUFFER_SIZE, width * height)];
        }
        return scaleBuffer;
    }
}
