import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the host starts: it creates the game canvas and passes the host's start, pause
 * and destroy calls on to it.
 */
public final class GameMIDlet extends MIDlet
{
    private MainCanvas canvas;

    protected void startApp()
    {
        if (canvas == null)
        {
            canvas = new MainCanvas(this, Display.getDisplay(this));
            canvas.init();
        }
        else
        {
            canvas.resume();
        }
    }

    protected void pauseApp()
    {
        canvas.pause();
    }

    protected void destroyApp(boolean unconditional)
    {
        GLLib.quit();
    }
}
