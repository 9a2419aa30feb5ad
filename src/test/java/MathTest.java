/*
 * Checks the fixed-point math helpers against hand-worked values, with 256 standing for 1.0 in
 * both the arithmetic and the trig results, and 256 angle units making a full turn. The trig test
 * builds a quarter-wave cosine table, serves it as a pack and loads it through initMath. Sine and
 * cosine at any angle must therefore come from folding that angle into the table. Overflow shows
 * up as printed reports, which the test captures rather than expecting exceptions.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class MathTest
{
    @Test
    public void sineAndCosineComeFromTheTableInitMathLoads() throws Exception
    {
        int[] cos = new int[65];
        for (int i = 0; i <= 64; ++i)
        {
            // Entry i holds cos(i*pi/128) scaled by 256, so the 65 entries cover a quarter turn:
            // cos[0] is 256 and cos[64] is 0.
            cos[i] = (int)Math.round(256 * Math.cos(i * Math.PI / 128));
        }
        // The table is entry 1 and the discarded one entry 2; entry 0 is something else.
        Host.resource("math.pack", Host.pack(new byte[][] {{0}, Host.array(0x22, cos), Host.array(0x02, new int[] {0})}));
        GLLib.initMath("/math.pack", 1, 2);
        assertEquals(256, GLLib.sin(64));
        assertEquals(0, GLLib.sin(0));
        assertEquals(-256, GLLib.cosine(128));
        // -32 units is -45 degrees, and 256*cos(pi/4) = 181.02 rounds to 181, so negative angles
        // must fold onto the table too.
        assertEquals(181, GLLib.cosine(-32));
        // 100 units is past a quarter turn, so cos at 100 is -cos at 128-100 = 28.
        assertEquals(-cos[28], GLLib.cosine(100));
        // 200 units is in the last quarter, so cos at 200 equals cos at 256-200 = 56.
        assertEquals(cos[56], GLLib.cosine(200));
    }

    @Test
    public void fixedPointArithmeticReportsOverflow()
    {
        // 1.5 times 2.5 is 3.75: 384*640/256 = 960.
        assertEquals(960, GLLib.mulFixed(384, 640));
        assertEquals(85, GLLib.fixedDivide(256, 768));
        assertEquals(2, GLLib.fromFixed(384));
        // 1.5 rounds to 2 but -1.5 rounds to -1, so halves go toward positive infinity, not away
        // from zero.
        assertEquals(-1, GLLib.fromFixed(-384));
        assertEquals(512, GLLib.magnitude(512, 0));
        // A 3-4-5 triangle scaled by 256: sqrt(768^2 + 1024^2) = 1280.
        assertEquals(1280, GLLib.magnitude(768, 1024));
        ByteArrayOutputStream printed = Host.capture();
        assertEquals(300, GLLib.addFixed(100, 200));
        assertEquals(-100, GLLib.subFixed(100, 200));
        String quiet = Host.output(printed);
        printed = Host.capture();
        GLLib.addFixed(Integer.MAX_VALUE, 1);
        GLLib.subFixed(Integer.MIN_VALUE, 1);
        GLLib.mulFixed(Integer.MAX_VALUE, 512);
        String reports = Host.output(printed);
        assertFalse(quiet.contains("Overflow"));
        // Limit -1 keeps a trailing empty piece, so the piece count minus one counts every report,
        // one per overflowing call.
        assertEquals(3, reports.split("Integer Overflow", -1).length - 1);
    }

    @Test
    public void log2AndRandomRange()
    {
        assertEquals(0, GLLib.log2(1));
        assertEquals(3, GLLib.log2(8));
        assertEquals(3, GLLib.log2(9));
        GLLib.seedRandom(42);
        for (int i = 0; i < 200; ++i)
        {
            int value = GLLib.randomRange(5, 10);
            assertTrue(value >= 5 && value < 10);
        }
        assertEquals(7, GLLib.randomRange(7, 7));
    }

    @Test
    public void rectanglesAndSegmentsIntersect()
    {
        assertTrue(GLLib.rectsIntersect(0, 0, 10, 10, 10, 10, 20, 20));
        assertFalse(GLLib.rectsIntersect(0, 0, 10, 10, 11, 0, 20, 10));
        assertEquals(1, GLLib.segmentIntersect(0, 0, 10, 10, 0, 10, 10, 0));
        assertEquals(5, GLLib.intersectX);
        assertEquals(5, GLLib.intersectY);
        assertEquals(0, GLLib.segmentIntersect(0, 0, 10, 0, 0, 5, 10, 5));
        assertEquals(0, GLLib.segmentIntersect(0, 0, 4, 4, 6, 0, 10, -4));
        assertEquals(-1, GLLib.segmentIntersect(0, 0, 10, 0, 5, 0, 15, 0));
    }

    @Test
    public void quadraticCurveStartsAtTheFirstPoint()
    {
        GLLib.barycentricWeights(100, 200, 300, 0, 0, 0, 40, 80, 120, 0);
        assertEquals(100, GLLib.weightA);
        assertEquals(200, GLLib.weightB);
        assertEquals(300, GLLib.weightC);
        GLLib.barycentricWeights(100, 200, 300, 0, 0, 0, 40, 80, 120, 256);
        assertEquals(40, GLLib.weightA);
        GLLib.barycentricWeights(100, 0, 0, 20, 0, 0, 40, 0, 0, 128);
        assertEquals(100 / 4 + 20 / 2 + 40 / 4, GLLib.weightA);
    }
}
