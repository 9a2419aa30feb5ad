import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/** Starts the host's MIDP classes headless, and writes packs as class resources. */
final class Host
{
    /** Writes data as the class resource of that absolute name. */
    static void resource(String name, byte[] data) throws Exception
    {
        FileOutputStream out = new FileOutputStream(new File(new File(Host.class.getResource("/Host.class").toURI()).getParentFile(), name));
        out.write(data);
        out.close();
    }

    /** A pack of one subpack: entry count, subpack count and start 0, then the table. */
    static byte[] pack(byte[][] entries)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        shorts(out, new int[] {entries.length, 1, 0});
        byte[] table = table(entries, 6);
        out.write(table, 0, table.length);
        return out.toByteArray();
    }

    /**
     * A subpack's offset table, the end offsets counted from the file's start at base, then the
     * entries, each behind the one byte that seekToEntry consumes.
     */
    static byte[] table(byte[][] entries, int base)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = base + 4 * (entries.length + 1);
        for (int i = 0; i <= entries.length; ++i)
        {
            ints(out, new int[] {offset});
            offset += (i < entries.length) ? entries[i].length + 1 : 0;
        }
        for (int i = 0; i < entries.length; ++i)
        {
            out.write(0);
            out.write(entries[i], 0, entries[i].length);
        }
        return out.toByteArray();
    }

    /** A readArray record: header (element size, type), a one-byte count, then the values. */
    static byte[] array(int header, int[] values)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        out.write(values.length);
        int size = header >> 4;
        for (int i = 0; i < values.length; ++i)
        {
            if ((header & 7) == 0 || size == 0)
            {
                out.write(values[i]);
            }
            else if (size == 1)
            {
                shorts(out, new int[] {values[i]});
            }
            else
            {
                ints(out, new int[] {values[i]});
            }
        }
        return out.toByteArray();
    }

    /** A readArray record of records. */
    static byte[] arrays(int header, byte[][] items)
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(header);
        out.write(items.length);
        for (int i = 0; i < items.length; ++i)
        {
            out.write(items[i], 0, items[i].length);
        }
        return out.toByteArray();
    }

    static void shorts(ByteArrayOutputStream out, int[] values)
    {
        for (int i = 0; i < values.length; ++i)
        {
            out.write(values[i]);
            out.write(values[i] >> 8);
        }
    }

    static void ints(ByteArrayOutputStream out, int[] values)
    {
        for (int i = 0; i < values.length; ++i)
        {
            shorts(out, new int[] {values[i], values[i] >> 16});
        }
    }

    private static boolean started;
    private static final PrintStream CONSOLE = System.out;

    /** Collects what the program prints until output() is called. */
    static ByteArrayOutputStream capture()
    {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        return printed;
    }

    static String output(ByteArrayOutputStream printed)
    {
        System.setOut(CONSOLE);
        return printed.toString();
    }

    static void start() throws Exception
    {
        start(null);
    }

    /**
     * Sets the host up once; with a MIDlet class name the host also starts that MIDlet, loaded by
     * the tests' own class loader.
     */
    static synchronized void start(String midlet) throws Exception
    {
        if (started)
        {
            return;
        }
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common emulator = (Common)field.get(new Headless());
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        if (midlet != null)
        {
            params.add("--appclassloader");
            params.add("system");
            params.add(midlet);
        }
        emulator.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        if (midlet != null)
        {
            emulator.initMIDlet(true);
        }
        started = true;
    }
}
