/*
 * Checks GLLib's drawing helpers against a 100 x 60 image whose Graphics setUp hands to GLLib,
 * reading pixels back with alpha masked off. A new mutable MIDP image starts white, so 0xFFFFFF
 * marks pixels that a call left untouched.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class DrawingTest
{
    private Image image;
    private Graphics g;

    @Before
    public void setUp() throws Exception
    {
        Host.start();
        image = Image.createImage(100, 60);
        g = image.getGraphics();
        // GLLib calls that take no Graphics argument draw here.
        GLLib.setGraphics(g);
    }

    private int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void clipsAndFillsRectangles()
    {
        GLLib.setClip(10, 10, 20, 20);
        assertEquals(10, GLLib.getClipX());
        assertEquals(20, GLLib.getClipHeight());
        GLLib.setColor(0xFF0000);
        // Fills the whole image, but only the 20 x 20 clip at (10, 10) changes: (15, 15) turns red
        // and (5, 5) stays white.
        GLLib.fillRect(0, 0, 100, 60);
        assertEquals(0xFF0000, pixel(15, 15));
        assertEquals(0xFFFFFF, pixel(5, 5));
    }

    @Test
    public void drawsPixelsFlippedAndRotated()
    {
        int[] pixels = {0xFF0000FF, 0xFF00FF00, 0xFFFF0000, 0xFFFFFFFF, 0xFF000000, 0xFFFF00FF};
        // Three wide, two tall: flipped across the vertical axis, the first row reads red, green, blue.
        GLLib.drawRGB(g, pixels, 0, 3, 0, 0, 3, 2, false, true, 1);
        assertEquals(0xFF0000, pixel(0, 0));
        assertEquals(0x0000FF, pixel(2, 0));
        // The second row is reversed too, so its last pixel, magenta, comes first.
        assertEquals(0xFF00FF, pixel(0, 1));
        // Two wide, three tall turned a quarter clockwise: the first column, bottom up, becomes
        // the top row.
        GLLib.drawRGB(g, pixels, 0, 2, 10, 0, 2, 3, false, true, 4);
        // The quarter turn takes the bottom of the first column, black, to (10, 0), and its top,
        // blue, to (12, 0).
        assertEquals(0x000000, pixel(10, 0));
        assertEquals(0x0000FF, pixel(12, 0));
        assertEquals(0xFF00FF, pixel(10, 1));
    }

    @Test
    public void tilesTintAndDrawsGradients()
    {
        GLLib.fillTintImage(0xFF00FF00);
        // Tiling the green tint over 40 x 40 fills (35, 35) and leaves (45, 45) white.
        GLLib.drawTiled(g, 0, 0, 40, 40);
        assertEquals(0x00FF00, pixel(35, 35));
        assertEquals(0xFFFFFF, pixel(45, 45));
        // An 8-step gradient from black to blue across 100 pixels: black at the left edge, blue
        // between 100 and 150 mid-way, at least 250 at the right edge.
        GLLib.drawGradient(0, 50, 100, 10, 0x000000, 0x0000FF, 8);
        assertEquals(0x000000, pixel(0, 55));
        assertTrue((pixel(50, 55) & 0xFF) > 100 && (pixel(50, 55) & 0xFF) < 150);
        assertTrue((pixel(99, 55) & 0xFF) >= 250);
    }

    @Test
    public void drawsTextAtItsAnchor()
    {
        GLLib.setColor(0);
        // Anchored at its top right, the text must end before x 90, reach within 15 pixels of it,
        // and have some pixel at y 10 or lower.
        GLLib.drawString("WWW", 90, 5, Graphics.TOP | Graphics.RIGHT);
        boolean belowTop = false;
        boolean nearRight = false;
        boolean pastRight = false;
        for (int x = 0; x < 100; ++x)
        {
            for (int y = 0; y < 30; ++y)
            {
                if (pixel(x, y) != 0xFFFFFF)
                {
                    belowTop |= y >= 10;
                    nearRight |= x >= 75 && x < 90;
                    pastRight |= x >= 90;
                }
            }
        }
        assertTrue(belowTop);
        assertTrue(nearRight);
        assertFalse(pastRight);
    }

    @Test
    public void copiesBetweenPositions()
    {
        int[] dest = new int[5];
        // Copies three values from source index 1 to destination index 2, leaving the first two
        // slots zero.
        GLLib.copyArray(new int[] {1, 2, 3, 4}, 1, dest, 2, 3);
        assertArrayEquals(new int[] {0, 0, 2, 3, 4}, dest);
    }

    @Test
    public void scaleEffectDrawsTheDoubledImage()
    {
        GLLib.pfxInit();
        GLLib.pfxEnableEffect(11);
        // Parameter 1 of effect 11 is set to 200 and parameter 0 to 1; parameter 2, never set,
        // reads -1.
        GLLib.pfxSetParam(11, 1, 200);
        GLLib.pfxSetParam(11, 0, 1);
        assertEquals(200, GLLib.pfxGetParam(11, 1));
        assertEquals(-1, GLLib.pfxGetParam(11, 2));
        int[] pixels = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF000000};
        GLLib.processEffects(g, pixels, 10, 10, 2, 2, 0, false, false);
        // 2 x 2 at 200% is 5 x 5, each source pixel covering about a quarter.
        assertEquals(0xFF0000, pixel(10, 10));
        assertEquals(0x00FF00, pixel(14, 10));
        assertEquals(0x0000FF, pixel(10, 14));
        assertEquals(0x000000, pixel(14, 14));
        // (15, 15) lies just past the scaled 5 x 5 image at (10, 10), so it stays white.
        assertEquals(0xFFFFFF, pixel(15, 15));
    }
}
