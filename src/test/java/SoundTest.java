/*
 * Plays a bank of 57 identical silent MIDI clips through SoundManager's queue and checks that a
 * request takes effect only while MainCanvas.inBattle is true. Setup opens and closes the pack
 * once before loadMime, because MIME loading reads class resources only after a pack has been
 * opened. It then initializes the manager and loads the sounds.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoundTest
{
    @BeforeClass
    public static void loadBank() throws Exception
    {
        Host.start();
        // A silent clip that waits 4800 ticks, 25 seconds, before it ends.
        byte[] midi = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0, 0, 5,
            (byte)0xA5, 0x40, (byte)0xFF, 0x2F, 0};
        byte[][] entries = new byte[57][];
        for (int i = 0; i < entries.length; ++i)
        {
            entries[i] = midi;
        }
        Host.resource("test-sounds.pack", Host.pack(entries));
        Host.resource("test-mime", new byte[] {1, 10, 'a', 'u', 'd', 'i', 'o', '/', 'm', 'i', 'd', 'i'});
        GLLib.openPack("/test-sounds.pack");
        GLLib.closePack();
        GLLib.loadMime("/test-mime");
        SoundManager.initialize(0);
        SoundManager.loadSounds("/test-sounds.pack");
    }

    private static boolean waitFor(boolean playing) throws InterruptedException
    {
        // Polls for up to 200 x 10 ms, about 2 s, which is well inside the 25-second clip, so the
        // clip counts as playing until it is stopped.
        for (int i = 0; i < 200 && SoundManager.isPlaying() != playing; ++i)
        {
            Thread.sleep(10);
        }
        return SoundManager.isPlaying() == playing;
    }

    @Test
    public void playsAndStopsOnlyWhileInBattle() throws Exception
    {
        MainCanvas.inBattle = false;
        SoundManager.queuePlay(1, 0);
        Thread.sleep(300);
        MainCanvas.inBattle = true;
        // The request made outside battle was dropped, not held back, since setting inBattle
        // afterwards does not start it.
        assertFalse(SoundManager.isPlaying());

        SoundManager.queuePlay(1, 0);
        assertTrue(waitFor(true));
        SoundManager.queueStop();
        assertTrue(waitFor(false));

        // Sound 0 has no prefetched player and gets a new one.
        SoundManager.queuePlay(0, 0);
        assertTrue(waitFor(true));
        SoundManager.queueClose();
        assertTrue(waitFor(false));
    }
}
