/*
 * Round-trips bytes through the record store after Host.start. A name never saved loads as null,
 * and a second save replaces the whole record, so no byte of the longer earlier one survives.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RecordTest
{
    @Test
    public void savedBytesLoadBackAndAnEmptyStoreGivesNull() throws Exception
    {
        Host.start();
        assertNull(GLLib.loadRecord("empty"));
        GLLib.saveRecord("save", new byte[] {1, 2, 3});
        assertArrayEquals(new byte[] {1, 2, 3}, GLLib.loadRecord("save"));
        GLLib.saveRecord("save", new byte[] {4});
        assertArrayEquals(new byte[] {4}, GLLib.loadRecord("save"));
    }
}
