/*
 * Starts GameMIDlet through the host's own launch, waits up to about three seconds for five frames
 * with a delta between 0 and 1000 ms, then quits and checks that loopState reads -1 and the frame
 * count stops.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FrameLoopTest
{
    @Test
    public void theHostStartsTheGameWhoseLoopRendersUntilQuit() throws Exception
    {
        Host.start("GameMIDlet");
        for (int i = 0; i < 300 && GLLib.frameCount < 5; ++i)
        {
            Thread.sleep(10);
        }
        assertTrue(GLLib.instance instanceof MainCanvas);
        assertTrue(GLLib.frameCount >= 5);
        assertTrue(GLLib.frameDelta >= 0 && GLLib.frameDelta <= 1000);
        GLLib.quit();
        Thread.sleep(300);
        int frames = GLLib.frameCount;
        // Two frame counts 300 ms apart must match, so no frame is painted after quit.
        Thread.sleep(300);
        assertEquals(-1, GLLib.loopState);
        assertEquals(frames, GLLib.frameCount);
    }
}
