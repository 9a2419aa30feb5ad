/*
 * Drives the pack reader over a pack split across two files. It covers random-access reads of raw
 * entries and typed arrays, entries kept in the numbered subpack file, raw streaming with
 * readFully, and MIME loading while a pack is open. Type codes are checked by what they read back
 * as: 0x01 and 0x11 give short[], 0x02 and 0x22 give int[], and 0x25 gives an array of such
 * arrays.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class PackTest
{
    @Test
    public void readsEntriesArraysSubpacksAndBackwards() throws Exception
    {
        // Entries 0..2 in the pack, 3 and 4 in its subpack file, which starts with its own table.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Host.shorts(out, new int[] {5, 2, 0, 3});
        byte[][] first = {
            {9, 8, 7, 6},
            Host.array(0x11, new int[] {-2, 300}),
            Host.arrays(0x25, new byte[][] {Host.array(0x01, new int[] {-1, 5}), Host.array(0x11, new int[] {1000})}),
        };
        byte[] table = Host.table(first, 8);
        out.write(table, 0, table.length);
        Host.resource("test.pack", out.toByteArray());
        Host.resource("test.pack.1", Host.table(new byte[][] {Host.array(0x02, new int[] {7}), Host.array(0x22, new int[] {-70000, 5})}, 0));

        // Reads go to entry 1, then 4 and 3 in the subpack, then 2 and 0, so the reader must seek
        // backward as well as forward and switch files either way.
        GLLib.openPack("/test.pack");
        assertArrayEquals(new short[] {-2, 300}, (short[])GLLib.readArray(1));
        assertArrayEquals(new int[] {-70000, 5}, (int[])GLLib.readArray(4));
        assertArrayEquals(new int[] {7}, (int[])GLLib.readArray(3));
        short[][] nested = (short[][])GLLib.readArray(2);
        assertArrayEquals(new short[] {-1, 5}, nested[0]);
        assertArrayEquals(new short[] {1000}, nested[1]);
        assertArrayEquals(new byte[] {9, 8, 7, 6}, GLLib.readData(0));

        // readFully places the bytes at its offset.
        GLLib.openResource(0);
        byte[] buffer = new byte[5];
        GLLib.readFully(buffer, 2, 3);
        assertArrayEquals(new byte[] {0, 0, 9, 8, 7}, buffer);
        GLLib.closePack();
    }

    @Test
    public void loadsMimeTypes() throws Exception
    {
        // A count byte comes first, then each type as a length byte and its characters: 9 for
        // audio/wav, 1 for x.
        Host.resource("test.mime", new byte[] {2, 9, 'a', 'u', 'd', 'i', 'o', '/', 'w', 'a', 'v', 1, 'x'});
        // loadMime reads class resources once a pack has been opened; the pack left open reads on
        // from where it was.
        Host.resource("mime.pack", Host.pack(new byte[][] {{1}, new byte[20], {2, 3}}));
        GLLib.openPack("/mime.pack");
        GLLib.readData(0);
        GLLib.loadMime("/test.mime");
        // Entry 1's 20 bytes are skipped, and the loadMime in between must not move this pack's
        // position.
        assertArrayEquals(new byte[] {2, 3}, GLLib.readData(2));
        GLLib.closePack();
        assertEquals("audio/wav", GLLib.getMime(0));
        assertEquals("x", GLLib.getMime(1));
        // An index past the loaded types gives an empty string.
        assertEquals("", GLLib.getMime(2));
    }
}
