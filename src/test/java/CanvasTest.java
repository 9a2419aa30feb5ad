/*
 * Drives the game as GameMIDlet starts it on the headless host, and checks it by what frames paint
 * onto a 400 x 188 image and by GLLib's key states. Setup starts the MIDlet once and paints until
 * the loop thread has counted a frame. Each test then sets MainCanvas's static state, feeds key or
 * pointer events to the canvas or to the TouchInput and KeypadInput singletons, and paints frames
 * with the helpers before asserting. All tests share that static state, so values a test sets and
 * leaves, such as menuItems or the box in Layout, carry into later tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game as GameMIDlet starts it, its frames painted here onto an image of the screen. */
public class CanvasTest
{
    /**
     * Set once in startGame and shared by every test.
     */
    private static GameMIDlet midlet;
    private static MainCanvas canvas;
    private static Image screen;
    private static Graphics g;

    @BeforeClass
    public static void startGame() throws Exception
    {
        Host.start();
        midlet = new GameMIDlet();
        midlet.startApp();
        // startApp creates the MainCanvas, and the cast expects GLLib.instance to hold it.
        canvas = (MainCanvas)GLLib.instance;
        // The same size as the viewport that MainCanvas passes to TileMap.initViewport, so test
        // coordinates are screen pixels.
        screen = Image.createImage(400, 188);
        g = screen.getGraphics();
        // The loop thread accepts frames once it runs.
        for (int i = 0; i < 200 && GLLib.frameCount == 0; ++i)
        {
            Thread.sleep(10);
            // Up to 200 tries 10 ms apart, about two seconds; if no frame is counted by then,
            // setup still returns and the tests fail on their own.
            canvas.paint(g);
        }
    }

    private static int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off alpha so the expected values are plain 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    private static void frames(int count)
    {
        for (int i = 0; i < count; ++i)
        {
            // Each paint is one frame for the key states: as keysGoThroughPressedHeldAndReleased
            // shows, a press reads as pressed on one frame and only as held on the next.
            canvas.paint(g);
        }
    }

    /** Switches to a screen and lets the touch layer build its layout. */
    private static void show(int state, int subState)
    {
        MainCanvas.state = state;
        MainCanvas.subState = subState;
        TouchController.m_bIsTapGesture = true;
        frames(2);
    }

    private static void tap(int x, int y)
    {
        canvas.pointerPressed(x, y);
        // A frame between press and release, so the press is seen before the lift.
        frames(1);
        canvas.pointerReleased(x, y);
    }

    /** Whether a tap there presses the game key on one of the next frames. */
    private static boolean fires(int x, int y, int key)
    {
        tap(x, y);
        boolean pressed = false;
        // ORs the pressed state over eight frames, since a key reads as pressed on a single frame
        // and the tap may land on any of them.
        for (int i = 0; i < 8; ++i)
        {
            frames(1);
            pressed |= GLLib.isPressed(key);
        }
        return pressed;
    }

    @Test
    public void showsTheTileMap()
    {
        show(17, 0);
        // Three sample points of the map as render draws it, scrolled to (0, 0).
        assertEquals(0x2E8B3C, pixel(10, 10));
        assertEquals(0x8B6B3E, pixel(155, 60));
        assertEquals(0xD8C488, pixel(226, 10));
    }

    @Test
    public void frameDeltaIsCappedAtOneSecond() throws Exception
    {
        // Sleeping past a second makes the gap since the last frame exceed 1000 ms, and the next
        // frame's delta is expected to be exactly 1000.
        Thread.sleep(1100);
        frames(1);
        assertEquals(1000, GLLib.frameDelta);
    }

    @Test
    public void pauseStopsSoundAndPaintsNothingAndResumeClearsKeys() throws Exception
    {
        MainCanvas.inBattle = true;
        SoundManager.queuePlay(1, 0);
        // Polls up to 200 times, 5 ms apart, since isPlaying may not turn true at once.
        for (int i = 0; i < 200 && !SoundManager.isPlaying(); ++i)
        {
            Thread.sleep(5);
        }
        assertTrue(SoundManager.isPlaying());
        midlet.pauseApp();
        // Gives the stop time to take effect before checking.
        Thread.sleep(150);
        assertFalse(SoundManager.isPlaying());
        MainCanvas.inBattle = false;

        // While paused, a paint is expected not to count a frame.
        int painted = GLLib.frameCount;
        frames(1);
        assertEquals(painted, GLLib.frameCount);
        // A key pressed while paused must not survive resume: after startApp calls canvas.resume,
        // game key 1 is expected not held.
        canvas.keyPressed(50);
        midlet.startApp();
        frames(1);
        assertEquals(painted + 1, GLLib.frameCount);
        assertFalse(GLLib.isHeld(1));
    }

    @Test
    public void keysGoThroughPressedHeldAndReleased()
    {
        show(17, 0);
        // Key code 50 is read as game key 1, while game key 6 stays idle.
        canvas.keyPressed(50);
        frames(1);
        assertTrue(GLLib.isPressed(1));
        assertTrue(GLLib.isHeld(1));
        assertFalse(GLLib.isIdle(1));
        assertTrue(GLLib.isIdle(6));
        frames(1);
        assertFalse(GLLib.isPressed(1));
        assertTrue(GLLib.isHeld(1));
        canvas.keyReleased(50);
        // After release the key reads as released for one frame, then as idle.
        frames(1);
        assertTrue(GLLib.isReleased(1));
        frames(1);
        assertTrue(GLLib.isIdle(1));

        // A soft key reports its press, then its release while still held.
        canvas.keyPressed(-6);
        frames(1);
        assertTrue(GLLib.isPressed(18));
        frames(1);
        assertTrue(GLLib.isReleased(18));
        canvas.keyReleased(-6);

        // Maps key code 65 to game key 7, which a press then holds.
        GLLib.putKeyMapping(false, 65, 7);
        canvas.keyPressed(65);
        frames(1);
        assertTrue(GLLib.isHeld(7));
        canvas.keyReleased(65);
    }

    @Test
    public void padGivesDirectionsWhileTouchedAndButtonsFireOnLift()
    {
        show(17, 0);
        // While the finger stays down, (100, 135) is expected to hold game key 4 and (56, 180)
        // game key 2.
        canvas.pointerPressed(100, 135);
        frames(2);
        assertTrue(GLLib.isHeld(4));
        canvas.pointerDragged(56, 180);
        frames(2);
        assertFalse(GLLib.isHeld(4));
        assertTrue(GLLib.isHeld(2));
        // Through the dead zone at the centre and back, the direction is released and pressed again.
        canvas.pointerDragged(56, 135);
        frames(2);
        assertFalse(GLLib.isHeld(2));
        canvas.pointerDragged(56, 180);
        frames(2);
        assertTrue(GLLib.isHeld(2));
        canvas.pointerReleased(56, 180);
        frames(2);
        assertFalse(GLLib.isHeld(2));

        // Buttons fire on the lift, hence fires(): (340, 160) gives 5.
        assertTrue(fires(340, 160, 5));
        // The button at (370, 110) is expected to fire 6 once World.actionAvailable, which canAct
        // returns, is set and a frame has passed.
        World.actionAvailable = true;
        frames(1);
        assertTrue(fires(370, 110, 6));
        World.actionAvailable = false;
        assertTrue(fires(20, 55, 19));
        // Likewise the top-left corner fires 18 once leftSoftEnabled is set.
        MainCanvas.leftSoftEnabled = true;
        frames(1);
        assertTrue(fires(10, 10, 18));
        MainCanvas.leftSoftEnabled = false;
    }

    @Test
    public void rowsSelectAndFire()
    {
        // On each screen a tap is expected both to fire 5 and to move the selection to the row
        // under it.
        show(3, 0);
        assertTrue(fires(250, 130, 5));
        assertEquals(1, MainCanvas.selection);

        MainCanvas.menuItems = new String[5];
        show(7, 0);
        assertTrue(fires(375, 125, 5));
        assertEquals(2, MainCanvas.selection);

        // With three options in a box from y 40 to 140, the tap at y 90 is expected to pick option
        // 1.
        MainCanvas.optionCount = 3;
        Layout.boxY = 40;
        Layout.boxHeight = 100;
        show(9, 0);
        assertTrue(fires(150, 90, 5));
        assertEquals(1, MainCanvas.selection);

        MainCanvas.listTotal = 5;
        MainCanvas.listMaxRows = 3;
        TouchController.setDragOrigin(50, 30, 200, 0);
        // Screen 28 sets firstSelection with subState 0 and secondSelection with subState 4.
        show(28, 0);
        assertTrue(fires(100, 75, 5));
        assertEquals(1, MainCanvas.firstSelection);
        show(28, 4);
        assertTrue(fires(240, 120, 5));
        assertEquals(1, MainCanvas.secondSelection);

        // A disabled slot neither selects nor fires.
        MainCanvas.disabledSlots = 2;
        // disabledSlots 2 is bit 1, so isSlotDisabled(1) holds for the option that the same tap at
        // (150, 90) picked above.
        show(9, 0);
        assertFalse(fires(150, 90, 5));
        MainCanvas.disabledSlots = 0;
    }

    @Test
    public void arrowsAndSoftKeysFire()
    {
        // With five options, taps along the bottom of screen 9 are expected to fire 4 and 19.
        MainCanvas.optionCount = 5;
        show(9, 0);
        assertTrue(fires(200, 170, 4));
        assertTrue(fires(360, 170, 19));
        show(12, 0);
        assertTrue(fires(20, 100, 3));
        show(28, 7);
        assertTrue(fires(260, 110, 4));
        assertTrue(fires(30, 170, 18));
        // Screens 5 and 29 answer taps at the bottom corners: (30, 170) fires 18 and (360, 170)
        // fires 19.
        show(5, 0);
        assertTrue(fires(30, 170, 18));
        assertTrue(fires(360, 170, 19));
        show(29, 0);
        assertTrue(fires(360, 170, 19));
        // With no soft key shown, any tap answers with 53.
        show(4, 0);
        assertTrue(fires(200, 100, 5));
    }

    @Test
    public void verticalSwipeTurnsThePage()
    {
        // A downward drag of 100 pixels on screen 13 must raise the page index, and later frames
        // must leave it unchanged, so a finished swipe does not keep turning.
        show(13, 0);
        int page = MainCanvas.pageIndex;
        canvas.pointerPressed(200, 20);
        frames(1);
        canvas.pointerDragged(200, 120);
        frames(2);
        canvas.pointerReleased(200, 120);
        frames(2);
        assertTrue(MainCanvas.pageIndex > page);
        page = MainCanvas.pageIndex;
        frames(2);
        assertEquals(page, MainCanvas.pageIndex);
    }

    private static void code(int[] rects)
    {
        // Tap x positions along y 20 for code digits 0 to 3; digit 0 at x 0 lies outside the code
        // boxes.
        int[] x = {0, 100, 200, 270};
        for (int i = 0; i < rects.length; ++i)
        {
            tap(x[rects[i]], 20);
            // A frame after each tap lets that tap register before the next.
            frames(1);
        }
    }

    @Test
    public void hiddenTapCodesReachTheirHooks()
    {
        show(7, 0);
        // One tap away from the code boxes before the code starts.
        tap(200, 150);
        // On screen 7 the sequence 1 2 3 1 is expected to paint blue at (92, 1), and then 3 3 to
        // set m_bCoverShow.
        code(new int[] {1, 2, 3, 1});
        frames(1);
        assertEquals(0x0000FF, pixel(92, 1));
        code(new int[] {3, 3});
        assertTrue(MainCanvas.m_bCoverShow);
        // capture redirects System.out, where the hooks' GLLib.log lines land, until output
        // restores it.
        ByteArrayOutputStream printed = Host.capture();
        code(new int[] {2});
        assertTrue(Host.output(printed).contains("onSecretDigit 2"));

        show(17, 0);
        tap(200, 100);
        printed = Host.capture();
        // The twelve taps form six pairs, 1 1, 1 3, 2 1, 2 3, 3 1 and 3 2, each expected to reach
        // the hook named after it, so 1 1 reaches onSecretCode1100.
        code(new int[] {1, 1, 1, 3, 2, 1, 2, 3, 3, 1, 3, 2});
        String hooks = Host.output(printed);
        assertTrue(hooks.contains("onSecretCode1100"));
        assertTrue(hooks.contains("onSecretCode1300"));
        assertTrue(hooks.contains("onSecretCode2100"));
        assertTrue(hooks.contains("onSecretCode2300"));
        assertTrue(hooks.contains("onSecretCode3100"));
        assertTrue(hooks.contains("onSecretCode3200"));
        // A tap outside the boxes drops the 2 before it, so only the second pair toggles.
        boolean flag = MainCanvas.secretFlag;
        code(new int[] {2, 0, 2});
        assertEquals(flag, MainCanvas.secretFlag);
        code(new int[] {2});
        assertEquals(!flag, MainCanvas.secretFlag);
    }

    @Test
    public void touchInputFiresTapsOnLiftAndPadDirections()
    {
        show(4, 0);
        // TouchInput is driven directly with touch events and update calls; on screen 4 a tap
        // lifted where it began is expected to fire 5.
        TouchInput touch = TouchInput.getInstance(canvas);
        touch.update();
        touch.onTouchDown(200, 100);
        touch.update();
        touch.onTouchUp(200, 100);
        touch.update();
        frames(1);
        assertTrue(GLLib.isPressed(5));

        // Its pad: through the dead zone at the centre (92, 268) and back, the direction is
        // pressed again.
        show(17, 0);
        TouchInput.inputPending = true;
        touch.update();
        // (92, 318) lies 50 pixels below the pad centre, the spot expected to hold key 2.
        touch.onTouchDown(92, 318);
        touch.update();
        touch.onTouchDrag(92, 268);
        touch.update();
        touch.onTouchDrag(92, 318);
        touch.update();
        frames(1);
        assertTrue(GLLib.isHeld(2));
        touch.onTouchUp(92, 318);
        touch.update();
    }

    @Test
    public void keypadInputPadPressesADirectionAgainAfterTheCentre()
    {
        show(17, 0);
        KeypadInput keypad = KeypadInput.getInstance(canvas);
        KeypadInput.refreshPending = true;
        keypad.update();
        // Raw (x, y) is the rotated point (y, 480 - x): raw (130, 130) is the pad centre.
        keypad.onPointerPressed(80, 130);
        keypad.update();
        keypad.onPointerDragged(130, 130);
        keypad.update();
        // By the rotation above, raw (80, 130) becomes (130, 400), 50 pixels below the rotated
        // centre (130, 350).
        keypad.onPointerDragged(80, 130);
        keypad.update();
        frames(1);
        assertTrue(GLLib.isHeld(2));
        keypad.onPointerReleased(80, 130);
        keypad.update();
    }
}
