/*
 * Builds text entries by hand and checks that loadText decodes each string in the encoding set at
 * load time. Also checks how formatNumber groups digits for each separator family.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class TextTest
{
    /** A text entry: the count, each string's end offset, then the bytes. */
    private static byte[] text(byte[][] strings)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Host.ints(out, new int[] {strings.length});
        int end = 0;
        for (int i = 0; i < strings.length; ++i)
        {
            // End offsets are cumulative: for Hi, the empty string and the 5 UTF-8 bytes of the
            // last pair, they are 2, 2 and 7.
            Host.ints(out, new int[] {end += strings[i].length});
        }
        for (int i = 0; i < strings.length; ++i)
        {
            out.write(strings[i], 0, strings[i].length);
        }
        return out.toByteArray();
    }

    @Test
    public void loadsStringsInTheirEncoding() throws Exception
    {
        byte[][] strings = {"Hi".getBytes("UTF-8"), new byte[0], "\u00e9\u20ac".getBytes("UTF-8")};
        Host.resource("text.pack", Host.pack(new byte[][] {{0}, text(strings)}));
        GLLib.loadText("/text.pack", 1);
        assertEquals("Hi", GLLib.getString(0));
        // A zero-length string loads as null, not as an empty string.
        assertNull(GLLib.getString(1));
        assertEquals("\u00e9\u20ac", GLLib.getString(2));

        GLLib.setTextEncoding("ISO-8859-1");
        GLLib.loadText("/text.pack", 1);
        // Read as ISO-8859-1, the two UTF-8 bytes of the first character become two characters, so
        // the encoding applies when loading, not when getting.
        assertEquals("\u00c3\u00a9", GLLib.getString(2).substring(0, 2));
        // The encoding is shared static state, and resetting it keeps other tests on UTF-8.
        GLLib.setTextEncoding("UTF-8");
    }

    @Test
    public void formatsNumbersPerSeparatorFamily()
    {
        assertEquals("999", GLLib.formatNumber(999, 0));
        assertEquals("1,234,567", GLLib.formatNumber(1234567, 0));
        assertEquals("1.002.003", GLLib.formatNumber(1002003, 5));
        assertEquals("1 234", GLLib.formatNumber(1234, 3));
        // Family 2 leaves four-digit numbers ungrouped but puts a space in 12 000, and family 14
        // does the same with a dot.
        assertEquals("5000", GLLib.formatNumber(5000, 2));
        assertEquals("12 000", GLLib.formatNumber(12000, 2));
        assertEquals("5000", GLLib.formatNumber(5000, 11));
        assertEquals("12.000", GLLib.formatNumber(12000, 14));
        assertEquals("5000", GLLib.formatNumber(5000, 99));
    }
}
