/*
 * Runs a MIDP game on a Canvas. init starts a thread whose run loop calls repaint and
 * serviceRepaints about every 66 ms. Each paint call copies live key state into keyStates,
 * measures the frame time and calls the subclass's render with currentGraphics set to the paint
 * target. Assets come from pack files: openPack reads an index of entry offsets, seekToEntry
 * positions one shared stream, and readData, readArray, initMath and loadText decode entries from
 * it. Around this sit 8.8 fixed-point math, drawing helpers on currentGraphics, a
 * one-record-per-store save API and a scaling pixel effect. reportError only prints and returns,
 * so code after a failed check still runs.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The order of calls matters. The constructor sets the static instance, the display and the key
 * tables. init then creates the key arrays and starts the thread. Only after run clears the busy
 * flag does paint start producing frames. Subclasses supply render, and most state lives in static
 * fields, so one instance is assumed at a time.
 */
public abstract class GLLib extends Canvas implements Runnable
{
   /**
    * Target of every drawing helper here that takes no Graphics argument. paint sets it to the
    * frame's Graphics just before render. setGraphics can point it at another target, and
    * setGraphics(null) points it back at paintGraphics.
    */
   public static Graphics currentGraphics = null;
   /**
    * The Graphics of the paint in progress, kept so setGraphics(null) can restore drawing to the
    * screen after drawing into an off-screen target.
    */
   private static Graphics paintGraphics = null;
   /**
    * Holds the paint argument from the start of a paint call until the end of a frame that
    * renders. It is set even when the call returns early because of a pause or a paint already in
    * progress.
    */
   private static Graphics pendingGraphics = null;
   /**
    * Set by pause and cleared by resume. While it is true, run polls in 1 ms sleeps without
    * repainting, and paint returns before touching keys or timing.
    */
   static boolean paused;
   /**
    * Loop control read by run and init: -1 means not started or asked to stop, and 0 means the
    * loop is running. The constructor, quit, and a failure in run or render set -1. init sets 0
    * just before starting the thread.
    */
   static int loopState;
   private static long resumeTime;
   static boolean repaintPending;
   /**
    * Defaults match the printed configuration. sizeChanged can replace them, and getScreenWidth,
    * getScreenHeight and scale read the result.
    */
   private static int screenWidth = 400;
   private static int screenHeight = 188;
   static Display display;
   /**
    * Used as a busy guard rather than a one-time flag. It is true from construction until run
    * starts, and again while a paint call is inside render. paint returns at once while it is set,
    * and resume only forces a repaint while it is clear.
    */
   private static boolean initialized;
   static MIDlet midlet;
   /**
    * Target frame time in milliseconds. run sleeps for whatever part of it the frame did not use,
    * which caps the rate at about 15 frames per second (1000 / 66).
    */
   private static int framePeriod = 66;
   /**
    * Time at which the previous frame's sleep ended. run measures how long the next frame took
    * from this value.
    */
   private long lastTick;
   private static int pendingValue = -1;
   private static Image bufferImage = null;
   private static Graphics bufferGraphics = null;
   private static boolean active = true;
   /**
    * Milliseconds between the two latest rendered paints, clamped to 0..1000. It is also what the
    * input-blocking countdown subtracts each frame.
    */
   static int frameDelta;
   private static long lastPaintTime;
   /**
    * Running total of frameDelta over all rendered frames, so it excludes paused time.
    */
   private static int elapsedTime;
   static int frameCount;
   static GLLib instance;
   /**
    * Per-frame key snapshot the game reads. 0 means idle, 1 pressed this frame, a value above 1
    * counts the frames held, and a negative value means released this frame. paint overwrites it
    * from prevKeyStates once per frame.
    */
   static byte[] keyStates;
   /**
    * Live key state written by keyPressed and keyReleased on the event thread. paint copies it
    * into keyStates and then advances it, so a change seen by the game lasts exactly one frame.
    */
   private static byte[] prevKeyStates;
   private static int pendingKey = -9999;
   /**
    * Milliseconds during which each rendered frame clears all key state, blocking input.
    * Integer.MAX_VALUE keeps it from counting down.
    */
   private static int timerCountdown;
   /**
    * Maps device key codes to game key slots. mapKey looks here first and then in softKeyMap. A
    * mapped slot must be below keyCount, because it indexes the key arrays directly.
    */
   private static Hashtable keyMap;
   private static Hashtable softKeyMap;
   /**
    * Length of both key arrays, and so the number of game key slots.
    */
   private static int keyCount = 24;
   /**
    * Fixed-point 1.0 with 8 fractional bits. HALF (128) is added before a right shift by 8 so
    * results round to nearest instead of down.
    */
   static final int ONE = 256;
   static final int HALF = ONE >> 1;
   private static Random random;
   /**
    * Crossing point stored by segmentIntersect when it returns 1. Other results leave these values
    * as they were.
    */
   static int intersectX;
   static int intersectY;
   /**
    * Outputs of barycentricWeights: the x, y and z of the quadratic curve at the requested t.
    */
   static int weightA;
   static int weightB;
   static int weightC;
   /**
    * Quarter-wave cosine table loaded by initMath. cosine mirrors it into all four quadrants, so
    * only indexes 0 to quarterTurn are read.
    */
   private static int[] cosTable;
   /**
    * Angle units per full turn. Angles here run 0..255 for 0..360 degrees, and cosine wraps them
    * with a mask, so this must stay a power of two.
    */
   private static int angleScale = 256;
   /**
    * With angleScale 256, the four turn constants are 64, 128, 192 and 256. They are computed
    * during class initialization in declaration order, so angleScale must stay declared above them
    * or they would all be 0.
    */
   private static int quarterTurn = GLLib.degreesToUnits(90);
   private static int halfTurn = GLLib.degreesToUnits(180);
   private static int threeQuarterTurn = GLLib.degreesToUnits(270);
   private static int fullTurn = GLLib.degreesToUnits(360);
   private static int startAngle = 804;

   static {
      GLLib.fixedDivide(180 << 8, GLLib.startAngle);
      GLLib.fixedDivide(256, 360);
   }

   /**
    * Name of the pack whose header is loaded. openPack compares against it to skip reloading, and
    * seekToEntry builds subpack file names from it by appending a dot and the subpack number.
    */
   private static String packName;
   /**
    * Single stream shared by all pack read helpers, so only one entry can be read at a time.
    * loadMime borrows it and restores it afterwards.
    */
   private static InputStream packStream;
   /**
    * Source selector for openPackStream: 1 reads a class resource, 3 reads from packData starting
    * at packDataOffset, and 2 opens nothing. openPack always sets 1.
    */
   private static int packMode;
   private static byte[] packData;
   private static int packDataOffset;
   /**
    * Bytes consumed from packStream since it was opened. Entry offsets are absolute positions in
    * the file, so seekToEntry compares them with this count to decide between skipping forward and
    * reopening.
    */
   private static int readPosition;
   private static short entryCount;
   /**
    * Offsets of the current subpack's entries plus one closing offset, so entry i spans
    * entryOffsets[i] to entryOffsets[i + 1].
    */
   private static int[] entryOffsets;
   private static short subpackCount;
   /**
    * Global index of the first entry in each subpack, read in order from the pack header.
    * seekToEntry searches it from the end to find the subpack holding an index.
    */
   private static short[] subpackStarts;
   private static int currentSubpack;
   /**
    * First byte of the entry last positioned by seekToEntry. seekToEntry consumes that byte, and
    * the size it returns does not include it.
    */
   static int lastByte;
   private static boolean hasPendingByte;
   /**
    * 256-byte scratch array, allocated on first use. skipBytes reads into it and throws the data
    * away.
    */
   private static byte[] skipBuffer;
   /**
    * MIME type names as raw bytes, one array per type. loadMime fills it once, and run's shutdown
    * clears it.
    */
   private static byte[][] mimeTypes;
   /**
    * The MIME table index of the sound format in use.
    */
   static int soundMode;
   /**
    * Tally of bytes read through readMemByte and readStreamFully, which bypass readByte. readArray
    * adds it to readPosition so the pack position stays correct.
    */
   private static int memReadCount = 0;
   /**
    * Number of strings in the loaded text pack. Valid getString indexes are 0..stringCount-1.
    */
   private static int stringCount;
   /**
    * With "UTF-8" getString decodes through decodeUtf8. Any other name is passed to the platform
    * String constructor instead.
    */
   private static String textEncoding = "UTF-8";
   /**
    * Raw string bytes and their start offsets from readTextTable. textOffsets has stringCount + 1
    * entries, the last being the total byte length. Both are dropped once cacheStrings has built
    * textCache.
    */
   private static byte[] textData;
   private static int[] textOffsets;
   /**
    * Decoded strings. While it is non-null, getString answers from here and no longer decodes.
    */
   private static String textCache[];
   /**
    * Open only for the length of one readRecord or saveRecord call. Both close it before
    * returning.
    */
   private static RecordStore recordStore;
   /**
    * Color, pixel buffer and 32x32 image built by fillTintImage. drawTiled tiles the image.
    */
   private static int tintColor;
   private static int[] tintPixels;
   private static Image tintImage;
   private static boolean unusedFlag = false;
   static final boolean debugEnabled = true;
   private static boolean pfxReady = false;
   /**
    * Bit set of enabled effects. The enable and disable calls here only touch bit 0x800 (1 << 11),
    * which processEffects treats as the scaling effect.
    */
   private static int effectFlags = 0;
   /**
    * Parameter arrays indexed by effect number. pfxInit creates only slot 11, holding blend mode,
    * scale percent and alpha in the order processEffects reads them.
    */
   private static int[][] effectParams = null;
   /**
    * Written by processEffects from its arguments for the current call. The width and height are
    * swapped there when a transform with bit 0x4 is applied.
    */
   static boolean flipColors;
   static int effectWidth;
   static int effectHeight;
   private static Image effectImage = null;
   private static Graphics effectGraphics = null;
   private static int enabledEffects = 0;
   private static int effectCounter = 0;
   private static boolean assertFailed = false;

   /**
    * Draws one frame. paint calls it once per rendered frame with currentGraphics and
    * paintGraphics already set. Any exception thrown from it stops the game.
    */
   abstract void render();

   /**
    * Both arguments are cast without checks, so they must be a MIDlet and a Display. loopState -1
    * and the busy flag set here keep paint from rendering until run starts. The key tables are
    * filled here, but the key arrays wait for init.
    */
   public GLLib(final Object midlet, final Object display) {
      System.out.println("GLLib.constructor");
      printConfig();
      GLLib.assertFailed = false;
      if (GLLib.assertFailed) {
         System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
         System.out.println("!!!!!            GLLibConfiguration Assertions Failed                     !!!!!");
         System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
      }
      // Static handle to the running canvas, replaced by each new construction.
      GLLib.instance = this;
      // -1 marks the loop as not started; init checks this value.
      GLLib.loopState = -1;
      GLLib.initialized = true;
      GLLib.midlet = (MIDlet)midlet;
      GLLib.display = (Display)display;
      // Takes over the screen in full-screen mode before the first frame.
      this.applyDisplay();
      GLLib.softKeyMap = new Hashtable();
      GLLib.keyMap = new Hashtable();
      // Device key codes mapped to game slots. A code absent from both tables falls into slot 0
      // through mapKey.
      GLLib.keyMap.put(new Integer(48), new Integer(6));
      GLLib.keyMap.put(new Integer(49), new Integer(7));
      GLLib.keyMap.put(new Integer(50), new Integer(1));
      GLLib.keyMap.put(new Integer(51), new Integer(9));
      GLLib.keyMap.put(new Integer(52), new Integer(3));
      GLLib.keyMap.put(new Integer(53), new Integer(5));
      GLLib.keyMap.put(new Integer(54), new Integer(4));
      GLLib.keyMap.put(new Integer(55), new Integer(13));
      GLLib.keyMap.put(new Integer(56), new Integer(2));
      GLLib.keyMap.put(new Integer(57), new Integer(15));
      GLLib.keyMap.put(new Integer(35), new Integer(17));
      GLLib.keyMap.put(new Integer(42), new Integer(16));
      GLLib.keyMap.put(new Integer(-6), new Integer(18));
      GLLib.keyMap.put(new Integer(-7), new Integer(19));
      // Consulted only when keyMap has no entry for the code.
      GLLib.softKeyMap.put(new Integer(-5), new Integer(5));
      GLLib.softKeyMap.put(new Integer(-1), new Integer(1));
      GLLib.softKeyMap.put(new Integer(-2), new Integer(2));
      GLLib.softKeyMap.put(new Integer(-3), new Integer(3));
      GLLib.softKeyMap.put(new Integer(-4), new Integer(4));
      // Both timestamps start here, so the first frameDelta measures from construction and is
      // capped at 1000 by paint.
      GLLib.lastPaintTime = System.currentTimeMillis();
      this.lastTick = GLLib.lastPaintTime;
   }
   
   /**
    * Must run after the constructor, which builds the key maps. Because of the loopState check,
    * calls while the loop is running do nothing. The thread it starts executes run.
    */
   protected final void init() {
      System.out.println("GLLib.init");
      if (GLLib.loopState >= 0) {
         return;
      }
      GLLib.screenWidth = 400;
      GLLib.screenHeight = 188;
      // The key arrays are created here, so key events before init find them null and are
      // dropped.
      GLLib.keyStates = new byte[GLLib.keyCount];
      GLLib.prevKeyStates = new byte[GLLib.keyCount];
      // Seeds from the clock so randomRange yields a different sequence on each launch.
      seedRandom(System.currentTimeMillis());
      // Set before the thread starts, because run only loops while loopState is at least 0.
      GLLib.loopState = 0;
      new Thread(this).start();
   }
   
   protected void pause() {
      System.out.println("GLLib.Pause Call");
      // Repeated calls do nothing, so SoundManager.queueStop runs once per pause.
      if (GLLib.paused) {
         return;
      }
      // Set before the sound call so that run and paint see the pause on their next check.
      GLLib.paused = true;
      System.out.println("GLLib.Pausing");
      SoundManager.queueStop();
   }
   
   /**
    * Acts only after a pause. The timestamps are reset so the first frameDelta after resuming does
    * not include the time spent paused.
    */
   protected void resume() {
      System.out.println("GLLib.Resume Call");
      if (!GLLib.paused) {
         return;
      }
      System.out.println("GLLib.Resuming");
      final long currentTimeMillis = System.currentTimeMillis();
      GLLib.resumeTime = currentTimeMillis;
      GLLib.lastPaintTime = currentTimeMillis;
      this.lastTick = currentTimeMillis;
      GLLib.paused = false;
      this.applyDisplay();
      // Marks that a frame should be shown. run clears this after its next serviceRepaints.
      GLLib.repaintPending = true;
      // Requests a frame at once, unless run has not started yet or a paint is already inside
      // render.
      if (!GLLib.initialized) {
         this.repaint();
      }
      // Drops key state from before the pause, so a key held while hidden does not fire on return.
      clearKeys();
   }
   
   /**
    * MIDP calls hideNotify and showNotify when the canvas leaves or returns to the screen. They
    * map onto pause and resume.
    */
   public void hideNotify() {
      this.pause();
   }
   
   public void showNotify() {
      this.resume();
   }
   
   /**
    * init overwrites these values with 400x188 when it runs.
    */
   public void sizeChanged(final int width, final int height) {
      GLLib.screenWidth = width;
      GLLib.screenHeight = height;
   }
   
   /**
    * Switches to full-screen mode and makes this canvas the current displayable, unless it already
    * is.
    */
   private void applyDisplay() {
      this.setFullScreenMode(true);
      if (GLLib.display != null && GLLib.display.getCurrent() != this) {
         GLLib.display.setCurrent(this);
      }
   }
   
   /**
    * Only requests the stop. run finishes its current iteration, frees the key arrays and the MIME
    * table, and then calls notifyDestroyed.
    */
   protected static final void quit() {
      System.out.println("GLLib.quit");
      GLLib.loopState = -1;
   }
   
   /**
    * Body of the game thread started by init. It runs until loopState goes below 0, then cleans up
    * and ends the MIDlet.
    */
   public void run() {
      System.out.println("GLLib.run");
      try {
         this.applyDisplay();
         // Clearing the guard lets paint render frames from here on.
         GLLib.initialized = false;
         while (GLLib.loopState >= 0) {
            if (!GLLib.paused) {
               // serviceRepaints blocks until the pending paint has been delivered, so each
               // iteration renders one whole frame before the sleep is measured.
               this.repaint();
               this.serviceRepaints();
               GLLib.repaintPending = false;
               final long currentTimeMillis = System.currentTimeMillis();
               // Taking the minimum guards against the clock stepping backwards, which would
               // otherwise make the sleep longer than a frame.
               this.lastTick = Math.min(this.lastTick, currentTimeMillis);
               // Example: lastTick is 1000 and the frame ends at 1020, so the thread sleeps 66 -
               // 20 = 46 ms. A frame longer than 65 ms still sleeps 1 ms, which gives other
               // threads a turn.
               Thread.sleep(Math.max(1L, GLLib.framePeriod - (currentTimeMillis - this.lastTick)));
               this.lastTick = System.currentTimeMillis();
            }
            else {
               // While paused, lastTick keeps following the clock downwards only, and the thread
               // polls every millisecond.
               this.lastTick = Math.min(this.lastTick, System.currentTimeMillis());
               Thread.sleep(1L);
            }
         }
      }
      catch (Exception ex) {
         // A failure in the loop itself ends the game the same way quit does.
         final String message = new StringBuffer().append("!!FATAL ERROR!! in cGame.run().").append(ex).toString();
         System.out.println(message);
         ex.printStackTrace();
         GLLib.loopState = -1;
      }
      System.out.println("GLLib.Quitting main loop");
      System.out.println("GLLib.deInit");
      // With the key arrays null, later key events and clearKeys return at once.
      GLLib.keyStates = null;
      GLLib.prevKeyStates = null;
      GLLib.mimeTypes = null;
      System.gc();
      // Ends the MIDlet once the loop is done, whether it stopped through quit or through an
      // error.
      GLLib.midlet.notifyDestroyed();
   }
   
   /**
    * Runs on the UI thread for each repaint. The key snapshot, the input-blocking timer, the
    * timing and render happen in that order, so render sees this frame's keys and frameDelta.
    */
   public void paint(final Graphics graphics) {
      GLLib.pendingGraphics = graphics;
      // A paint that arrives during a pause, before run starts, or while another paint is inside
      // render only records the Graphics.
      if (GLLib.paused || GLLib.initialized) {
         return;
      }
      GLLib.initialized = true;
      // Copies each live slot into the snapshot, then advances the live value. Trace for slot 5: a
      // press stores 1, and this frame copies 1 and stores 2. Held frames copy 2, 3 and so on up
      // to 126. A release turns the live value negative; the next frame copies it and stores 0.
      for (int i = 0; i < GLLib.keyCount; ++i) {
         GLLib.keyStates[i] = GLLib.prevKeyStates[i];
         if (GLLib.prevKeyStates[i] != 0) {
            // A release already shown to the game returns to idle.
            if (GLLib.prevKeyStates[i] < 0) {
               GLLib.prevKeyStates[i] = 0;
            }
            else if (GLLib.prevKeyStates[i] < 126) {
               ++GLLib.prevKeyStates[i];
               // Slots 18 and above never stay held. Their count is negated, so the next frame
               // reports a release. Trace for slot 18: a press stores 1, this frame copies 1 and
               // stores -2, and the next frame copies -2 and stores 0.
               if (i >= 18) {
                  GLLib.prevKeyStates[i] = (byte)-GLLib.prevKeyStates[i];
               }
            }
         }
      }
      // While the countdown is positive, all key state is cleared each frame, so presses made
      // during it are lost. It subtracts the previous frame's frameDelta, since frameDelta is only
      // updated below.
      if (GLLib.timerCountdown > 0) {
         if (GLLib.timerCountdown != Integer.MAX_VALUE) {
            GLLib.timerCountdown -= GLLib.frameDelta;
         }
         clearKeys();
      }
      GLLib.resumeTime = System.currentTimeMillis();
      // Example: the previous paint was at 5000 and this one at 5070, giving 70. A clock jump
      // backwards gives 0, and a gap over a second is capped at 1000.
      GLLib.frameDelta = (int)(GLLib.resumeTime - GLLib.lastPaintTime);
      if (GLLib.frameDelta < 0) {
         GLLib.frameDelta = 0;
      }
      if (GLLib.frameDelta > 1000) {
         GLLib.frameDelta = 1000;
      }
      GLLib.lastPaintTime = GLLib.resumeTime;
      GLLib.elapsedTime += GLLib.frameDelta;
      ++GLLib.frameCount;
      try {
         GLLib.paintGraphics = graphics;
         GLLib.currentGraphics = graphics;
         this.render();
      }
      catch (Exception ex) {
         final String message = new StringBuffer().append("!!FATAL ERROR!! in Game_paint().").append(ex).toString();
         System.out.println(message);
         ex.printStackTrace();
         // Render failures stop the game: run sees loopState -1 once serviceRepaints returns and
         // leaves its loop.
         GLLib.loopState = -1;
      }
      // Clearing the guard and the pending Graphics lets the next paint render.
      GLLib.initialized = false;
      GLLib.pendingGraphics = null;
   }
   
   /**
    * Prints a fixed configuration listing to the console. Every value is a literal, and a leading
    * * or w marks the lines the legend at the end describes as different from the default. Nothing
    * here is read back by the code.
    */
   private static void printConfig() {
      System.out.println("");
      System.out.println("");
      System.out.println("GLLib configuration (after the merge with your GLLibConfiguration.java file):");
      System.out.println("");
      System.out.println("This GLLib was compiled for   : MIDP2");
      System.out.println("");
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("screenWidth                                            = ").append(400).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("screenHeight                                           = ").append(188).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useSystemGc                                            = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("lowMemoryLimit                                         = ").append(0).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("highMemoryLimit                                        = ").append(0).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useFrameDT                                             = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("platformRequestOnExit                                  = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("disableNotifyDestroyed                                 = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("exitOnFailedAssert                                     = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useRepaintAtResume                                     = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useSafeFillRect                                        = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useDrawLineClippingBug                                 = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useSafeDrawRegion                                      = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useSoftwareDoubleBuffer                                = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useSoftwareDoubleBufferScaling                         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useSoftwareDoubleBufferLarge                           = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("FPSLimiter                                             = ").append(15).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useSleepInsteadOfYield                                 = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    sleepDurationWhenSuspended                         = ").append(1).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("allowCustomSleepTime                                   = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useCallSerially                                        = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    threadWaitOnInterrupt                              = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useServiceRepaints                                     = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useFakeInterruptHandling                               = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    FakeInterruptThreshold                             = ").append(3000).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useDrawPartialRGB                                      = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useDrawRGBTranslationFix                               = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("MIDP2forceNonFullScreen                                = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useNokiaS60SetClipBugfix                               = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useDrawRGBOffsetFix                                    = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("alphaRectBufferSize                                    = ").append(32).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("alphaRectUseImage                                      = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useFillTriangleSoft                                    = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useGetDisplayColorMagentaFix                           = ").append(-1).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("divideLargeImageDrawing                                = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("softkeyOKOnLeft                                        = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("keycodeLeftSoftkey                                     = ").append(-6).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("keycodeRightSoftkey                                    = ").append(-7).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("keycodeFire                                            = ").append(-5).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("keycodeUp                                              = ").append(-1).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("keycodeDown                                            = ").append(-2).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("keycodeLeft                                            = ").append(-3).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("keycodeRight                                           = ").append(-4).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useKeyAccumulation                                     = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    useQwertyKeyboard                                  = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useAbsoluteValueOfKeyCode                              = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("blackberryTrackballSensitivity                         = ").append(0).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useBBFirmware420                                       = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useBugFixMultipleKeyPressed                            = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useNativeKeyBehavior                                   = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useVolumeKeys                                          = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    keycodeVolumeUp                                    = ").append(0).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    keycodeVolumeDown                                  = ").append(0).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("simulateNavigation                                     = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("simulatedHoldDuration                                  = ").append(2).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("useFlashLightInsteadOfVibration                        = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("math_fixedPointBase                                    = ").append(8).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("math_angleFixedPointBase                               = ").append(8).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("math_AtanUseCacheTable                                 = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("text_useStringCache                                    = ").append(true).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("text_useInternalUTF8Converter                          = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("text_useMultipleTextPacks                              = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("    text_maxPacks                                      = ").append(3).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("    text_maxStringsLog2                                = ").append(11).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sound_enable                                           = ").append(true).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("    sound_numberOfChannels                             = ").append(1).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    sound_enableThread                                 = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("        sound_useSynchronization                       = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    sound_useJSR135                                    = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    sound_useCachedPlayers                             = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("        sound_useRealizedPlayers                       = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("        sound_usePrefetchedPlayers                     = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("    sound_useSetMediaTimeBeforePlay                    = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    sound_useFakeMediaDuration                         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    sound_useFreeChannelOnStop                         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    sound_useStopSoundsOnInterrupt                     = ").append(true).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("    sound_useSetLevel                                  = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sound_allowURLCreation                                 = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    sound_forcePromptOnURLLoad                         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sound_debugVerbose                                     = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sound_usePlayerListener                                = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sound_useADPCMtoPCMConversion                          = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sound_maxQueueLength                                   = ").append(7).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pack_skipbufferSize                                    = ").append(256).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pack_keepLoaded                                        = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pack_dbgDataAccess                                     = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pack_useBlackBerryGZipDecompression                    = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pack_supportLZMADecompression                          = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pack_useSDCard                                         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pack_use_CORE_ResourceManager                          = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    pack_CORE_ReadFromStreamBug                        = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    pack_CORE_UseStreamReset                           = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("rms_usePackRead                                        = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("rms_useSharing                                         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("rms_maxRecordSize                                      = ").append(-1).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("rms_disableScratchPad                                  = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("tileset_useTileShift                                   = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("tileset_maxLayerCount                                  = ").append(4).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("tileset_useIndexAsShort                                = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("tileset_usePixelEffects                                = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("tileset_useClip                                        = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("tileset_useBugFixImageOddSize                          = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("tileset_useLayerLastUpdatedArea                        = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    tileset_maxUpdatedAreas                            = ").append(6).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("tileset_useMultiSprites                                = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("tileset_useMultiBlockTileset                           = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("tileset_useDrawRegionForBackBufferBlit                 = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_animFPS                                         = ").append(15).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_noFrameSkip                                     = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("MAX_SPRITE_PALETTES                                    = ").append(68).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("MAX_FLIP_COUNT                                         = ").append(3).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("TMP_BUFFER_SIZE                                        = ").append(10201).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("TMP_ALT_BUFFER_SIZE                                    = ").append(-1).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("PNG_BUFFER_SIZE                                        = ").append(256).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("FIXED_PRECISION                                        = ").append(8).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useNokiaUI                                      = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useDynamicPng                                   = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    sprite_usePrecomputedCRC                           = ").append(false).toString());
      System.out.print("*");
      System.out.print("w");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("        sprite_useBSpriteFlags                         = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useCreateRGB                                    = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useGifHeader                                    = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useLoadImageWithoutTransf                       = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useTransfRot                                    = ").append(true).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useTransfFlip                                   = ").append(true).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useTransMappings                                = ").append(true).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_usePrecomputedFrameRect                         = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useDynamicTransformBuffer                       = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useBugFixImageOddSize                           = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useDrawRegionClipping                           = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useNokia7650DrawPixelBug                        = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_drawPixelClippingBug                            = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_fillRoundRectBug                                = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_drawRegionFlippedBug                            = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_drawRegionRotationBug                           = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useDrawStringSleep                              = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    SLEEP_DRAWSTRINGB                                  = ").append(1).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useCreateRGBTransparencyBug                     = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_drawRGBTransparencyBug                          = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_getRGBTransparencyBug                           = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useA870CreateRGBTransparencyFix                 = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useSingleDirectGraphics                         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useSingleImageForAllModules                     = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    sprite_fpsRegion                                   = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    sprite_useCacheFlipXY                              = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_allowRAWSprites                                 = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_ModuleMapping_useModuleImages                   = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useCacheRGBArrays                               = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useManualCacheRGBArrays                         = ").append(true).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_RGBArraysUseDrawRGB                             = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    useDrawRGBClipNotOnScreenBugFix                    = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    sprite_useTruncatedRGBBuffer                       = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useSkipFastVisibilityTest                       = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useModuleMapping                                = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    MAX_MODULE_MAPPINGS                                = ").append(16).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useSingleArrayForFMAF                           = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useExternImage                                  = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useModuleDataOffAsShort                         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useCachePool                                    = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useARGBCachePool                                = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useSingleFModuleCache                           = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_usePixelFormat8888                              = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_usePixelFormat0888                              = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_usePixelFormat4444                              = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_usePixelFormat1555                              = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_usePixelFormat0565                              = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_usePixelFormat0332                              = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useEncodeFormatI2                               = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useEncodeFormatI4                               = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useEncodeFormatI16                              = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useEncodeFormatI64RLE                           = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useEncodeFormatI127RLE                          = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useEncodeFormatI256RLE                          = ").append(true).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useEncodeFormatI256                             = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useEncodeFormatA8_I32                           = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useEncodeFormatA32_I8                           = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useEncodeFormatA256_I64                         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useEncodeFormatA256_I128                        = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useEncodeFormatA256_I256                        = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useEncodeFormatA256_I64RLE                      = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useEncodeFormatA256_I127RLE                     = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useEncodeFormatA256_I256RLE                     = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useNonInterlaced                                = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useModuleXY                                     = ").append(true).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useModuleXYShort                                = ").append(true).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useModuleWHShort                                = ").append(true).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useIndexExFmodules                              = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_allowShortIndexForFModules                      = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_forceShortIndexForFModules                      = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_allowShortNumOfFModules                         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_forceShortNumOfFModules                         = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useFMOffShort                                   = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_alwaysBsNfm1Byte                                = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useFMPalette                                    = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useHyperFM                                      = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_alwaysBsNoFmStart                               = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useAfOffShort                                   = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_alwaysBsNoAfStart                               = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useIndexExAframes                               = ").append(true).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_allowShortIndexForAFrames                       = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_forceShortIndexForAFrames                       = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_allowShortNumOfAFrames                          = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_forceShortNumOfAFrames                          = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useOperationRecord                              = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useOperationRect                                = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useOperationMark                                = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useModuleUsageFromSprite                        = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_fontUseOneFramePerLetter                        = ").append(true).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_fontBackslashChangePalette                      = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_fontDisableUnderlineBoldEffect                  = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_fontDisableBackslashChangePaletteEffect         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useResize                                       = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useGenPalette                                   = ").append(16).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useMultipleModuleTypes                          = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    sprite_useModuleColorAsByte                        = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    sprite_useOriginalDrawRect                         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_convertMarkersToImageTypes                      = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useFrameRects                                   = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    sprite_alwaysBsSkipFrameRc                         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useFrameCollRC                                  = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_useDeactivateSystemGc                           = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useCreateImageOnDrawPFX                         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_debugLoading                                    = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_debugErrors                                     = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_debugUsedMemory                                 = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_debugModuleUsage                                = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_debugColision                                   = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_debugTogglePaintModule                          = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_newTextRendering                                = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_allowRotatedFont                                = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_allowCharYOffset                                = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useIntCharMap                                   = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_bufferTextPageFormatting                        = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("MAX_WRAP_TEXT_INFO                                     = ").append(100).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useCanBreakLine                                 = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useDynamicPaletteBlendingCache                  = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useBitmapFont                                   = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useBitmapFontCachePool                          = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useBitmapFontFreeWrap                           = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useBitmapFontFixedWidth                         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useSystemFont                                   = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useCacheEffectReflection                        = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useCachedFrames                                 = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useCacheFramesWithCustomBlit                    = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_allowPixelArrayGraphics                         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_allowModuleMarkerMasking                        = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("sprite_animStillDrawWhenOver                           = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_animDurationZeroAsInfinite                      = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_removeOnePixelModule                            = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useDoubleArrayForModuleData                     = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_drawImageOffscreenBug                           = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_supportTransparentIndexData                     = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("sprite_useAsphaltFunctionality                         = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_XPLAYER_VERSION                                = ").append(1).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_ENABLE_DEBUG                                   = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_ENABLE_TIMEOUT                                 = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_CONN_TIMEOUT                                   = ").append(30000).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_HTTP_NO_CANCEL                                 = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_USE_HTTP_POST                                  = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_CARRIER_USSPRINT                               = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_CARRIER_USNEXTEL                               = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_CARRIER_USCINGULAR_ORANGE                      = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_CARRIER_USCINGULAR_BLUE                        = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_CARRIER_USVIRGIN                               = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_ENABLE_M7_SUPPORT                              = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_CARRIER_MXTELCEL                               = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_USE_BUG_FIX_MESSAGE_SIZE                       = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_ENABLE_MULTIPLAYER                             = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_ENABLE_DUAL_TCP                                = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_ENABLE_PLAYER_SPECIFIC_DATA                    = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_ENABLE_FIND_PLAYER                             = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_KEEP_ALIVE_TIME                                = ").append(7000).toString());
      if ("UTF-8" != "UTF-8") {
         System.out.print("*");
         System.out.print(" ");
         System.out.print(" ");
      }
      else {
         System.out.print("   ");
      }
      System.out.println(new StringBuffer().append("xplayer_DEFAULT_ENCODING                               = ").append("UTF-8").toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_ENABLE_DOWNLOAD                                = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_MAX_USERNAME_PASSWORD_LEN                      = ").append(15).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_FULLSCREEN_CHANGE                              = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_ENABLE_KEEP_ALIVE                              = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_KEEP_ALIVE_INTERVAL                            = ").append(90000).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_ENABLE_READ_COMMUNICATION_SUPPORT              = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_LOBBY_KEEP_ALIVE_INTERVAL                      = ").append(7000).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_CONFIG_OUT_OF_DATE                             = ").append(10).toString());
      if ("server.cfg" != "server.cfg") {
         System.out.print("*");
         System.out.print(" ");
         System.out.print(" ");
      }
      else {
         System.out.print("   ");
      }
      System.out.println(new StringBuffer().append("xplayer_SERVER_CONFIG_SAVE_FILE                        = ").append("server.cfg").toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("xplayer_USE_NEW_VERSION                                = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("doja_ScratchPad_EOF                                    = ").append(-1).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("doja_ScratchPad_SaveGameFile                           = ").append(-1).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("doja_ScratchPad_CreditsFile                            = ").append(-1).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("doja_Network_NoError                                   = ").append(-1).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("doja_Network_ErrorNoNetwork                            = ").append(0).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("doja_Network_ErrorNoNetworkAccess                      = ").append(1).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("doja_Network_ErrorNoCredits                            = ").append(4).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pathfinding_MaxNode                                    = ").append(400).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pathfinding_Debug                                      = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pathfinding_UseTunnelingMoveCostFunc                   = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pfx_useScreenBuffer                                    = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pfx_useFullScreenEffectBlur                            = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pfx_useFullScreenEffectBlend                           = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pfx_useFullScreenEffectAdditive                        = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pfx_useFullScreenEffectSubtractive                     = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pfx_useFullScreenEffectMultiplicative                  = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pfx_useEffectGlow                                      = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("    pfx_glowUseOneBuffer                               = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pfx_useSpriteEffectAdditive                            = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pfx_useSpriteEffectMultiplicative                      = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pfx_useSpriteEffectGrayscale                           = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pfx_useSpriteEffectShine                               = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pfx_useSpriteEffectBlend                               = ").append(false).toString());
      System.out.print("*");
      System.out.print(" ");
      System.out.print(" ");
      System.out.println(new StringBuffer().append("pfx_useSpriteEffectScale                               = ").append(true).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pfx_useSpriteEffectStencil                             = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("pfx_useSpriteEffectReflection                          = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("time_prof_enabled                                      = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("landscape_useRotateBuffer                              = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("landscape_useRotateBuffer_divisionRows                 = ").append(4).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("landscape_useRotateBuffer_divisionCols                 = ").append(2).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("landscape_useRotateBuffer_rotate270                    = ").append(false).toString());
      System.out.print("   ");
      System.out.println(new StringBuffer().append("landscape_useRotatedModules                            = ").append(false).toString());
      System.out.println("Legend :");
      System.out.println("* - Different from default");
      System.out.println("w - Different from default, be carefull with this modification");
      System.out.println("E - Different from default, Invalid value for your plateform");
      System.out.println("");
      System.out.println("");
      System.out.println("");
   }
   
   /**
    * Records a press in the live array that the next paint copies. A press for a slot that is
    * already held is ignored, so key repeat does not restart the count. A release not yet seen by
    * paint is dropped and replaced by a fresh press of 1. Before init the array is null and the
    * event is lost.
    */
   protected void keyPressed(final int keyCode) {
      final byte mapKey = mapKey(keyCode);
      if (GLLib.prevKeyStates == null) {
         return;
      }
      if (GLLib.prevKeyStates[mapKey] > 0) {
         return;
      }
      if (GLLib.prevKeyStates[mapKey] < 0) {
         GLLib.prevKeyStates[mapKey] = 0;
      }
      if (GLLib.prevKeyStates[mapKey] < 126) {
         ++GLLib.prevKeyStates[mapKey];
      }
   }
   
   /**
    * Turns a held count into its negative, and paint then shows it as a release for one frame
    * before resetting it. Example: a count of 3 becomes -3. A release with no recorded press, for
    * example one carried over from before clearKeys, changes nothing.
    */
   protected void keyReleased(final int keyCode) {
      final byte mapKey = mapKey(keyCode);
      if (GLLib.prevKeyStates == null) {
         return;
      }
      if (GLLib.prevKeyStates[mapKey] > 0) {
         GLLib.prevKeyStates[mapKey] = (byte)(-GLLib.prevKeyStates[mapKey]);
      }
   }
   
   /**
    * Adds or replaces the slot for one device key code in keyMap. Since mapKey checks keyMap
    * before softKeyMap, an entry added here overrides a soft mapping of the same code.
    */
   public static void putKeyMapping(final boolean flag, final int keyCode, final int gameKey) {
      final Integer value = new Integer(keyCode);
      final Hashtable keyMap = GLLib.keyMap;
      final Object previous = keyMap.get(value);
      if (previous != null) {
         keyMap.remove(value);
      }
      keyMap.put(value, new Integer(gameKey));
   }
   
   /**
    * Gives slot 0 for unknown codes and for any code that arrives before the constructor builds
    * keyMap, so all unmapped keys share that slot.
    */
   private static byte mapKey(final int keyCode) {
      final Integer value = new Integer(keyCode);
      if (GLLib.keyMap == null) {
         return 0;
      }
      final Integer mapped = (Integer)GLLib.keyMap.get(value);
      if (mapped != null) {
         return mapped.byteValue();
      }
      final Integer softMapped = (Integer)GLLib.softKeyMap.get(value);
      if (softMapped != null) {
         return softMapped.byteValue();
      }
      return 0;
   }
   
   /**
    * Clears both the snapshot and the pending state. Before init and after shutdown it does
    * nothing.
    */
   public static void clearKeys() {
      if (GLLib.keyStates == null || GLLib.prevKeyStates == null) {
         return;
      }
      for (int i = 0; i < GLLib.keyCount; ++i) {
         GLLib.keyStates[i] = 0;
         GLLib.prevKeyStates[i] = 0;
      }
   }
   
   /**
    * This is true on every frame the key is down, including the first. It needs the arrays created
    * by init.
    */
   public static boolean isHeld(final int key) {
      if (GLLib.keyStates[key] > 0) {
         return true;
      }
      return false;
   }
   
   /**
    * True both for idle slots and for a slot released this frame, since both hold 0 or less.
    */
   public static boolean isIdle(final int key) {
      if (GLLib.keyStates[key] <= 0) {
         return true;
      }
      return false;
   }
   
   /**
    * Scans from the highest slot down, so when several keys go down in the same frame the highest
    * slot is returned. Returns -1 when no key went down this frame.
    */
   public static int findPressedKey() {
      int i = GLLib.keyCount;
      while (--i >= 0) {
         if (GLLib.keyStates[i] == 1) {
            return i;
         }
      }
      return -1;
   }
   
   /**
    * Scans from the highest slot down like findPressedKey. Returns -1 when nothing was released
    * this frame.
    */
   public static int findReleasedKey() {
      int i = GLLib.keyCount;
      while (--i >= 0) {
         if (GLLib.keyStates[i] < 0) {
            return i;
         }
      }
      return -1;
   }
   
   /**
    * Only the first frame of a press holds 1, because paint raises the count after copying it.
    */
   public static boolean isPressed(final int key) {
      if (GLLib.keyStates[key] == 1) {
         return true;
      }
      return false;
   }
   
   /**
    * True for exactly the one frame after paint copies the negated count.
    */
   public static boolean isReleased(final int key) {
      if (GLLib.keyStates[key] < 0) {
         return true;
      }
      return false;
   }
   
   static void log(final String message) {
      System.out.println(message);
   }
   
   /**
    * Prints the message and a stack trace whatever condition is, then returns without throwing.
    * Every caller here passes false after making its own test, and the calling code carries on
    * afterwards.
    */
   static void reportError(final boolean condition, final String message) {
      System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
      System.out.println(new StringBuffer().append("ERROR . ").append(message).toString());
      System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
      new Throwable().printStackTrace();
   }
   
   /**
    * Entry first of the pack becomes cosTable, which must cover indexes 0..64. Entry second is read
    * but not kept.
    */
   static void initMath(final String packFile, final int first, final int second) {
      if (packFile == null) {
         reportError(false, "Math_Init.packName is null");
      }
      // closePack keeps the header tables, so a later openPack of the same file skips rereading
      // them, and seekToEntry reopens the stream when it finds it closed.
      openPack(packFile);
      GLLib.cosTable = (int[])readArray(first);
      readArray(second);
      closePack();
   }
   
   /**
    * Example: 3 becomes 768. Values outside -8388608..8388607 overflow the int.
    */
   static final int toFixed(final int value) {
      return value << 8;
   }
   
   /**
    * Rounds to nearest, with halves going up: 384 (1.5) gives 2, 383 gives 1, and -384 gives -1.
    */
   static final int fromFixed(final int value) {
      return value + GLLib.HALF >> 8;
   }
   
   /**
    * Floor of log2, found by counting shifts. Both 8 and 9 give 3, and 0 and 1 give 0. A negative
    * value is reported and then also gives 0, because the loop test fails at once.
    */
   static final int log2(final int value) {
      if (value < 0) {
         reportError(false, "Math_Log2.value is negative");
      }
      int result = 0;
      while (value >> result > 1) {
         ++result;
      }
      return result;
   }
   
   /**
    * The XOR of two numbers is non-negative exactly when their sign bits match. Zero counts as
    * positive here, so sameSign(0, -5) is false.
    */
   private static boolean sameSign(final long a, final long b) {
      if ((a ^ b) >= 0L) {
         return true;
      }
      return false;
   }
   
   /**
    * Creates the generator on first use and reseeds it on later calls, so one seed reproduces the
    * same sequence.
    */
   static final void seedRandom(final long seed) {
      if (GLLib.random == null) {
         GLLib.random = new Random(seed);
         return;
      }
      GLLib.random.setSeed(seed);
   }
   
   /**
    * For a < b the result lies in a..b-1, so b itself is returned only when a equals b. Example: a
    * 10, b 13 and nextInt -7 give 10 + 7 % 3 = 11.
    */
   static int randomRange(final int a, final int b) {
      if (GLLib.random == null) {
         reportError(false, "Math_Rand.GLLib mut be initialised prior to using this function");
      }
      if (a > b) {
         reportError(false, "Math_Rand.a must be <= b");
      }
      if (b != a) {
         int nextInt = GLLib.random.nextInt();
         if (nextInt < 0) {
            nextInt = -nextInt;
         }
         return a + nextInt % (b - a);
      }
      return b;
   }
   
   /**
    * Integer division truncates: 90 gives 64, 45 gives 32 and 1 gives 0.
    */
   private static int degreesToUnits(final int degrees) {
      return degrees * GLLib.angleScale / 360;
   }
   
   /**
    * Uses sin(a) = cos(90 degrees - a) in 256-unit angles, so sin(64) reads cosTable[0] and sin(0)
    * reads cosTable[64].
    */
   static final int sin(final int angle) {
      if (GLLib.cosTable == null) {
         reportError(false, "!!ERROR!! Math_Sin.s_math_cosTable is null, call Math_Init first");
      }
      return cosine(GLLib.quarterTurn - angle);
   }
   
   /**
    * Accepts any int. The sign is dropped because cosine is even, and the angle is wrapped with a
    * mask. Example: angle 100 stays 100, falls in the second quadrant and returns -cosTable[28].
    * Angle -300 becomes 300, wraps to 44 and returns cosTable[44].
    */
   static int cosine(final int angle) {
      if (GLLib.cosTable == null) {
         reportError(false, "!!ERROR!! Math_Cos.s_math_cosTable is null, call Math_Init first");
      }
      int abs = angle;
      if (abs < 0) {
         abs = -abs;
      }
      final int wrapped = abs & GLLib.fullTurn - 1;
      if (wrapped <= GLLib.quarterTurn) {
         return GLLib.cosTable[wrapped];
      }
      if (wrapped < GLLib.halfTurn) {
         return -GLLib.cosTable[GLLib.halfTurn - wrapped];
      }
      if (wrapped <= GLLib.threeQuarterTurn) {
         return -GLLib.cosTable[wrapped - GLLib.halfTurn];
      }
      return GLLib.cosTable[GLLib.fullTurn - wrapped];
   }
   
   /**
    * Edges are inclusive, so rectangles that only share an edge count as intersecting: ax1 equal
    * to bx0 passes. Swapped corners are reported but still tested as given.
    */
   static final boolean rectsIntersect(final int ax0, final int ay0, final int ax1, final int ay1, final int bx0, final int by0, final int bx1, final int by1) {
      if (ax0 > ax1) {
         reportError(false, "Math_RectIntersect. Ax0 is bigger than Ax1");
      }
      if (ay0 > ay1) {
         reportError(false, "Math_RectIntersect. Ay0 is bigger than Ay1");
      }
      if (bx0 > bx1) {
         reportError(false, "Math_RectIntersect. Bx0 is bigger than Bx1");
      }
      if (by0 > by1) {
         reportError(false, "Math_RectIntersect. By0 is bigger than By1");
      }
      return ax1 >= bx0 && ax0 <= bx1 && ay1 >= by0 && ay0 <= by1;
   }
   
   // Returns 1 and stores the crossing point when the segments intersect, -1 when they are collinear, 0 otherwise
   static int segmentIntersect(final int ax0, final int ay0, final int ax1, final int ay1, final int bx0, final int by0, final int bx1, final int by1) {
      // bdx and bdy run from B's end back to its start, the reverse of A's direction. The sign
      // tests and products below depend on that orientation.
      final long adx = ax1 - ax0;
      final long bdx = bx0 - bx1;
      int minX;
      int maxX;
      // A's x extent for a bounding-box test, which rejects segments that cannot meet before any
      // multiplication is done.
      if (adx < 0L) {
         minX = ax1;
         maxX = ax0;
      }
      else {
         maxX = ax1;
         minX = ax0;
      }
      if (bdx > 0L) {
         if (maxX < bx1 || bx0 < minX) {
            return 0;
         }
      }
      else if (maxX < bx0 || bx1 < minX) {
         return 0;
      }
      final long ady = ay1 - ay0;
      final long bdy = by0 - by1;
      int minY;
      int maxY;
      if (ady < 0L) {
         minY = ay1;
         maxY = ay0;
      }
      else {
         maxY = ay1;
         minY = ay0;
      }
      if (bdy > 0L) {
         if (maxY < by1 || by0 < minY) {
            return 0;
         }
      }
      else if (maxY < by0 || by1 < minY) {
         return 0;
      }
      final long cx = ax0 - bx0;
      final long cy = ay0 - by0;
      // numA / denom is how far along A the lines cross, and numB / denom how far along B. Both
      // must lie in 0..1 for the segments to meet. The comparisons flip with the sign of denom, so
      // no division is needed.
      final long numA = bdy * cx - bdx * cy;
      final long denom = ady * bdx - adx * bdy;
      if (denom > 0L) {
         if (numA < 0L || numA > denom) {
            return 0;
         }
      }
      else if (numA > 0L || numA < denom) {
         return 0;
      }
      final long numB = adx * cy - ady * cx;
      if (denom > 0L) {
         if (numB < 0L || numB > denom) {
            return 0;
         }
      }
      else if (numB > 0L || numB < denom) {
         return 0;
      }
      // Reaching here with denom 0 needs numA and numB both 0, which is the collinear case, and no
      // point is stored.
      if (denom == 0L) {
         return -1;
      }
      // Adds half of denom with the quotient's sign so the division rounds to nearest instead of
      // toward zero. Example: A (0,0)-(10,0) and B (5,-5)-(5,5) give numA 50 and denom 100, so x =
      // 0 + (500 + 50) / 100 = 5 and y = 0 + 50 / 100 = 0.
      final long offsetX = numA * adx;
      final long roundX = sameSign(offsetX, denom) ? denom >> 1 : -denom >> 1;
      GLLib.intersectX = (int)(ax0 + (offsetX + roundX) / denom);
      final long offsetY = numA * ady;
      final long roundY = sameSign(offsetY, denom) ? denom >> 1 : -denom >> 1;
      GLLib.intersectY = (int)(ay0 + (offsetY + roundY) / denom);
      return 1;
   }
   
   /**
    * Weights built from t in 0..256 satisfy w0 + 2*w1 + w2 = (256 - t + t)^2 = 65536. Dividing by
    * 65536 therefore yields a weighted blend of p0, p1 and p2.
    */
   private static final int interpolateQuad(final int p0, final int p1, final int p2, final int w1, final int w0, final int w2) {
      return (p0 * w0 + p1 * 2 * w1 + p2 * w2) / (1 << 16);
   }
   
   /**
    * This evaluates a quadratic curve at t, where 0..256 means 0..1: t = 0 gives x0, y0, z0 and
    * t = 256 gives x2, y2, z2.
    */
   static void barycentricWeights(final int x0, final int y0, final int z0, final int x1, final int y1, final int z1, final int x2, final int y2, final int z2, final int t) {
      // Example: t 128 makes all three products 16384, so each result is (p0 + 2*p1 + p2) / 4.
      final int tt = t * t;
      final int inverse = GLLib.ONE - t;
      final int inverseSquared = inverse * inverse;
      final int cross = inverse * t;
      GLLib.weightA = interpolateQuad(x0, x1, x2, cross, inverseSquared, tt);
      GLLib.weightB = interpolateQuad(y0, y1, y2, cross, inverseSquared, tt);
      GLLib.weightC = interpolateQuad(z0, z1, z2, cross, inverseSquared, tt);
   }
   
   /**
    * Adds in long so a sum past the int range is visible to the check. The returned value is then
    * cut back to int.
    */
   static final int addFixed(final int a, final int b) {
      final long sum = a + (long)b;
      if (sum > Integer.MAX_VALUE) {
         reportError(false, "Math_FixedPoint_Add(): Multiplication Integer Overflow");
      }
      return (int)sum;
   }
   
   /**
    * Subtracts in long so a result below the int range is visible to the check before the cast
    * back to int.
    */
   static final int subFixed(final int a, final int b) {
      final long difference = a - (long)b;
      if (difference < Integer.MIN_VALUE) {
         reportError(false, "Math_FixedPoint_Add(): Multiplication Integer Overflow");
      }
      return (int)difference;
   }
   
   /**
    * Multiplies in long and rounds back to 8 fractional bits. Example: 384 (1.5) times 640 (2.5)
    * gives (245760 + 128) >> 8 = 960, which is 3.75.
    */
   static int mulFixed(final int a, final int b) {
      final long product = a * (long)b + GLLib.HALF >> 8;
      if (product > Integer.MAX_VALUE) {
         reportError(false, "Math_FixedPoint_Multiply(): Multiplication Integer Overflow");
      }
      return (int)product;
   }
   
   /**
    * Shifts a left by 9 (8 for the fixed point plus one guard bit), divides, adds 1 and drops the
    * guard bit to round. Example: 256 / 512 gives 131072 / 512 = 256, then 257 >> 1 = 128, which
    * is 0.5.
    */
   static int fixedDivide(final int a, final int b) {
      if (b == 0) {
         reportError(false, "Math_FixedPoint_Divide(): Division by Zero");
      }
      return (int)(((long)a << 8 << 1) / b + 1L) >> 1;
   }
   
   // Fixed-point length of the vector (x, y), computed with an integer square root
   static final int magnitude(final int x, final int y) {
      // x*x + y*y has 16 fractional bits. Adding HALF and shifting by 8 leaves the squared length
      // in 8.8. The values 0 and 256 (0.0 and 1.0) are their own roots and are returned unchanged.
      final long squared = (long)x * x + (long)y * y + GLLib.HALF >> 8;
      if (squared != 0L && squared != GLLib.ONE) {
         int result;
         if (squared < Integer.MAX_VALUE) {
            final int value = (int)squared;
            if (value != 0 && value != GLLib.ONE) {
               long remainder = value;
               long root = 0L;
               // Digit-by-digit square root that shifts the remainder left each step instead of
               // shifting the root right, so root gathers extra low bits and >> 12 rescales it to
               // 8.8. Example: value 1024 (4.0) subtracts once at bit 2^20, leaving root 2^21, and
               // 2^21 >> 12 = 512, which is 2.0.
               for (long bit = 1 << 30; bit >= 256L; bit >>= 1) {
                  final long trial = root + bit;
                  if (remainder >= trial) {
                     remainder -= trial;
                     root = trial + bit;
                  }
                  remainder <<= 1;
               }
               return (int)(root >> 12);
            }
            result = value;
         }
         else {
            // Sums too large for an int go through a second digit-by-digit loop on the long value.
            // Its result is returned as it stands.
            int shift = 22;
            int bit = 1073741824;
            int root = 0;
            long remainder = squared;
            do {
               final long trial = (long)(root + root + bit) << shift;
               if (remainder >= trial) {
                  root += bit;
                  remainder -= trial;
               }
               bit >>= 1;
            } while (shift-- >= 0);
            result = root;
         }
         return result;
      }
      return (int)squared;
   }
   
   /**
    * Each product is rounded on its own before the two are added.
    */
   static final int dotFixed(final int x0, final int y0, final int x1, final int y1) {
      return mulFixed(x0, x1) + mulFixed(y0, y1);
   }
   
   static final int abs(final int value) {
      return Math.abs(value);
   }
   
   static final int min(final int a, final int b) {
      return Math.min(a, b);
   }
   
   /**
    * Reads count + 1 little-endian 32-bit offsets for the current subpack. count is the gap to the
    * next subpack's start, or to entryCount for the last subpack. Example: starts {0, 40} with 70
    * entries make subpack 0 read 41 offsets and subpack 1 read 31. The stream must sit right at
    * the table.
    */
   private static void readEntryOffsets() {
      int count;
      if (GLLib.currentSubpack == GLLib.subpackCount - 1) {
         count = GLLib.entryCount - GLLib.subpackStarts[GLLib.currentSubpack];
      }
      else {
         count = GLLib.subpackStarts[GLLib.currentSubpack + 1] - GLLib.subpackStarts[GLLib.currentSubpack];
      }
      GLLib.entryOffsets = new int[count + 1];
      for (int i = 0; i < count + 1; ++i) {
         GLLib.entryOffsets[i] = ((readByte() & 0xFF) | (readByte() & 0xFF) << 8 | ((readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 24));
      }
   }
   
   /**
    * Loads the header only when the name differs from the loaded pack's. The header is two
    * little-endian shorts (entry and subpack counts), the subpack start table, and then subpack
    * 0's offset table. Reopening the same name leaves the stream and its position untouched.
    */
   static final void openPack(final String filename) {
      if (filename == null) {
         reportError(false, "Pack_Open.filename is null");
      }
      // Forces resource mode, so packs opened here always come from a class resource.
      GLLib.packMode = 1;
      if (GLLib.packName == null || filename == null || filename.compareTo(GLLib.packName) != 0) {
         closePack();
         GLLib.packName = filename;
         GLLib.packData = null;
         GLLib.packDataOffset = 0;
         GLLib.packStream = openPackStream(GLLib.packName);
         if (GLLib.packStream == null) {
            reportError(false, "Pack_Open.unable to find file");
         }
         GLLib.entryCount = (short)readShort();
         GLLib.subpackCount = (short)readShort();
         GLLib.subpackStarts = new short[GLLib.subpackCount];
         for (int i = 0; i < GLLib.subpackCount; ++i) {
            GLLib.subpackStarts[i] = (short)readShort();
         }
         GLLib.currentSubpack = 0;
         readEntryOffsets();
      }
   }
   
   /**
    * Mode 3 reads packData from packDataOffset, mode 1 reads a class resource, and mode 2 yields
    * null. Resources are looked up through GLLib's own class, in its class loader.
    */
   private static InputStream openPackStream(final String filename) {
      Object resourceAsStream = null;
      if (GLLib.packMode == 3) {
         resourceAsStream = new ByteArrayInputStream(GLLib.packData, GLLib.packDataOffset, GLLib.packData.length - GLLib.packDataOffset);
      }
      else if (GLLib.packMode == 2) {
         System.out.println("Pack_GetInputStream: rms_usePackRead is FALSE!");
      }
      else if (GLLib.packMode == 1) {
         resourceAsStream = GLLib.class.getResourceAsStream(filename);
      }
      return (InputStream)resourceAsStream;
   }
   
   /**
    * Closes the stream but keeps packName and the offset tables. A later openPack of the same name
    * then does nothing, and seekToEntry reopens the stream when it finds it null.
    */
   static final void closePack() {
      closeStream();
      if (GLLib.packMode == 3) {
         GLLib.packData = null;
      }
      System.gc();
   }
   
   /**
    * readPosition goes back to 0 so it matches the next freshly opened stream. Errors from close
    * are ignored.
    */
   private static final void closeStream() {
      if (GLLib.packStream != null) {
         try {
            GLLib.packStream.close();
         }
         catch (Exception ex) {}
         GLLib.packStream = null;
      }
      GLLib.readPosition = 0;
   }
   
   /**
    * The subpack holding index is the last one whose start is not above it. Example: starts {0,
    * 40} and index 45 give subpack 1 and local index 5, read from the pack name followed by ".1".
    */
   static int seekToEntry(final int index) {
      if (index < 0) {
         reportError(false, "Pack_PositionAtData.idx is invalid");
      }
      if (index >= GLLib.entryCount) {
         reportError(false, "Pack_PositionAtData.idx is invalid");
      }
      int subpack;
      for (subpack = GLLib.subpackCount - 1; subpack >= 0 && GLLib.subpackStarts[subpack] > index; --subpack) {}
      // Moving to another subpack reopens the stream. Subpack 0 goes through openPack with
      // packName cleared, forcing the header and its offsets to be reread. Any other subpack opens
      // its own file, which begins with its own offset table.
      if (GLLib.currentSubpack != subpack) {
         GLLib.currentSubpack = subpack;
         closePack();
         if (GLLib.currentSubpack == 0) {
            final String name = GLLib.packName;
            GLLib.packName = null;
            openPack(name);
         }
         else {
            GLLib.packStream = openPackStream(new StringBuffer().append(GLLib.packName).append(".").append(GLLib.currentSubpack).toString());
            readEntryOffsets();
         }
      }
      else if (GLLib.packStream == null) {
         if (GLLib.currentSubpack == 0) {
            final String name = GLLib.packName;
            GLLib.packName = null;
            openPack(name);
         }
         else {
            GLLib.packStream = openPackStream(new StringBuffer().append(GLLib.packName).append(".").append(GLLib.currentSubpack).toString());
         }
      }
      final int localIndex = index - GLLib.subpackStarts[GLLib.currentSubpack];
      final int offset = GLLib.entryOffsets[localIndex];
      int size = GLLib.entryOffsets[localIndex + 1] - GLLib.entryOffsets[localIndex];
      int skip = offset;
      // Streams only move forward. A target behind the current position reopens the file and skips
      // from its start, while a target ahead skips only the gap. Example: offsets {100, 150, 180}
      // with readPosition 120 and local entry 1 skip 30 bytes.
      if (GLLib.readPosition != skip) {
         if (GLLib.readPosition > skip) {
            closeStream();
            if (GLLib.currentSubpack == 0) {
               GLLib.packStream = openPackStream(GLLib.packName);
            }
            else {
               GLLib.packStream = openPackStream(new StringBuffer().append(GLLib.packName).append(".").append(GLLib.currentSubpack).toString());
            }
            if (GLLib.packStream == null) {
               reportError(false, "Pack_Seek.internal error");
            }
         }
         else {
            skip -= GLLib.readPosition;
         }
         skipBytes(skip);
      }
      // The entry's first byte is consumed into lastByte, and the returned size leaves it out.
      // Entry 1 above spans 30 bytes, so 29 is returned.
      GLLib.hasPendingByte = false;
      if (size > 0) {
         GLLib.lastByte = (readByte() & 0xFF);
         --size;
      }
      return size;
   }
   
   /**
    * Positions the open pack at the entry, past its first byte, for reads with readInt, readByte
    * and readFully.
    */
   static void openResource(final int index) {
      seekToEntry(index);
   }
   
   /**
    * The returned array holds the bytes after the entry's first byte, which seekToEntry leaves in
    * lastByte.
    */
   static final byte[] readData(final int index) {
      if (index < 0) {
         reportError(false, "Pack_ReadData.idx is invalid");
      }
      if (index >= GLLib.entryCount) {
         reportError(false, "Pack_ReadData.idx is invalid");
      }
      final byte[] array = new byte[seekToEntry(index)];
      readFully(array, 0, array.length);
      return array;
   }
   
   /**
    * Memory packs use InputStream.skip and count the bytes here. Other modes read through the
    * scratch buffer in pieces of up to 256 bytes, and readFully does the counting. Example: 600
    * bytes are read as 256, 256 and 88.
    */
   private static void skipBytes(final int count) {
      if (count == 0) {
         return;
      }
      if (GLLib.packMode == 3) {
         GLLib.readPosition += count;
         try {
            int remaining = count;
            while (remaining > 0) {
               remaining = (int)(remaining - GLLib.packStream.skip(remaining));
            }
         }
         catch (Exception ex) {
            reportError(false, "Pack_Skip.IO exception occured");
         }
         return;
      }
      if (GLLib.skipBuffer == null) {
         GLLib.skipBuffer = new byte[256];
      }
      int remaining = count;
      while (remaining > 256) {
         readFully(GLLib.skipBuffer, 0, 256);
         remaining -= 256;
      }
      if (remaining > 0) {
         readFully(GLLib.skipBuffer, 0, remaining);
      }
   }
   
   /**
    * Every call moves readPosition by one, even a failed read. Errors and end of stream are
    * reported, and the caller then receives 0 or -1.
    */
   static int readByte() {
      int read = 0;
      try {
         read = GLLib.packStream.read();
      }
      catch (Exception ex) {
         reportError(false, "Pack_Read.IO exception occured");
      }
      if (read < 0) {
         reportError(false, "Pack_Read.EOF");
      }
      ++GLLib.readPosition;
      return read;
   }
   
   /**
    * Java evaluates the left operand first, so the first byte read is the low one: bytes 0x34 then
    * 0x12 give 0x1234. The value is unsigned, 0..65535.
    */
   static int readShort() {
      return (readByte() & 0xFF) | (readByte() & 0xFF) << 8;
   }
   
   /**
    * Little-endian, as readShort: the first byte read is the lowest.
    */
   static int readInt() {
      return readShort() | readShort() << 16;
   }
   
   /**
    * Loops because InputStream.read may return fewer bytes than requested.
    */
   static int readFully(final byte[] array, final int offset, final int length) {
      if (array == null) {
         reportError(false, "Pack_ReadFully.array is null");
      }
      if (length < 0) {
         reportError(false, "Pack_ReadFully.length is negative");
      }
      if (offset + length > array.length) {
         reportError(false, "Pack_ReadFully.offset+length is bigger than array size");
      }
      int position = offset;
      int remaining = length;
      try {
         while (remaining > 0) {
            final int read = GLLib.packStream.read(array, position, remaining);
            if (read < 0) {
               reportError(false, "Pack_ReadFully.EOF");
            }
            remaining -= read;
            position += read;
         }
      }
      catch (Exception ex) {
         reportError(false, "Pack_Read.IO exception occured");
      }
      // readPosition grows by the requested length, keeping it in step for seekToEntry.
      GLLib.readPosition += length;
      return length;
   }
   
   /**
    * readMemArray reads the stream directly and tallies its bytes in memReadCount. That tally is
    * added to readPosition so later seeks still match the file. The entry's leading byte is
    * consumed by seekToEntry before the array header is read.
    */
   static final Object readArray(final int index) {
      if (index < 0) {
         reportError(false, "Pack_ReadArray.idx is invalid");
      }
      if (index >= GLLib.entryCount) {
         reportError(false, "Pack_ReadArray.idx is invalid");
      }
      seekToEntry(index);
      GLLib.memReadCount = 0;
      final Object readMemArray = readMemArray(GLLib.packStream);
      GLLib.readPosition += GLLib.memReadCount;
      return readMemArray;
   }
   
   /**
    * The MIME table loads once; later calls do nothing until run's shutdown clears mimeTypes. The
    * current pack stream and its read position are set aside and restored afterwards. The format
    * is a count byte, then for each type a length byte followed by that many bytes.
    */
   static void loadMime(final String filename) {
      if (filename == null) {
         reportError(false, "Pack_LoadMIME.filename is null");
      }
      if (GLLib.mimeTypes == null) {
         // Saved because the MIME file is read through the same packStream field and readByte path
         // that any open pack uses.
         final InputStream packStream = GLLib.packStream;
         final int readPosition = GLLib.readPosition;
         GLLib.packStream = openPackStream(filename);
         GLLib.mimeTypes = new byte[(int)readByte()][];
         for (int i = 0; i < GLLib.mimeTypes.length; ++i) {
            final int length = (int)readByte();
            GLLib.mimeTypes[i] = new byte[length];
            readFully(GLLib.mimeTypes[i], 0, length);
         }
         try {
            GLLib.packStream.close();
         }
         catch (Exception ex) {
            reportError(false, "Pack_LoadMIME.IO Error");
         }
         GLLib.packStream = packStream;
         GLLib.readPosition = readPosition;
      }
   }
   
   /**
    * An index past the table gives an empty string. A negative index fails inside the try and also
    * gives an empty string.
    */
   static String getMime(final int index) {
      if (GLLib.mimeTypes == null) {
         reportError(false, "GetMIME. MIME type not loaded yet, use Pack_LoadMIME first");
      }
      if (index >= GLLib.mimeTypes.length) {
         return "";
      }
      try {
         return new String(GLLib.mimeTypes[index], "UTF-8");
      }
      catch (Exception ex) {
         return "";
      }
   }
   
   /**
    * Passing null sends drawing back to the Graphics of the current paint.
    */
   static final void setGraphics(final Graphics graphics) {
      if (graphics == null) {
         GLLib.currentGraphics = GLLib.paintGraphics;
         return;
      }
      GLLib.currentGraphics = graphics;
   }
   
   static final int getScreenWidth() {
      return GLLib.screenWidth;
   }
   
   static final int getScreenHeight() {
      return GLLib.screenHeight;
   }
   
   /**
    * Scales a size laid out for an 800-pixel-wide screen to this screen's width: 60 gives 30.
    */
   static final int scale(final int size) {
      return size * GLLib.screenWidth / 800;
   }
   
   static final void collectGarbage() {
      System.gc();
   }
   
   static final void setColor(final int color) {
      GLLib.currentGraphics.setColor(color);
   }
   
   /**
    * Channels are expected in 0..255 each. MIDP's setColor ignores the top byte that is set here.
    */
   private static void setRgbColor(final int red, final int green, final int blue) {
      GLLib.currentGraphics.setColor(0xFF000000 | red << 16 | green << 8 | blue);
   }
   
   /**
    * Clip getters and setters without a Graphics argument act on currentGraphics, so they follow
    * setGraphics.
    */
   static final int getClipX() {
      return GLLib.currentGraphics.getClipX();
   }
   
   static final int getClipY() {
      return GLLib.currentGraphics.getClipY();
   }
   
   static final int getClipWidth() {
      return GLLib.currentGraphics.getClipWidth();
   }
   
   static final int getClipHeight() {
      return GLLib.currentGraphics.getClipHeight();
   }
   
   static final void setClip(final int x, final int y, final int width, final int height) {
      setClip(GLLib.currentGraphics, x, y, width, height);
   }
   
   static final int getClipX(final Graphics graphics) {
      return graphics.getClipX();
   }
   
   static final int getClipY(final Graphics graphics) {
      return graphics.getClipY();
   }
   
   static final int getClipWidth(final Graphics graphics) {
      return graphics.getClipWidth();
   }
   
   static final int getClipHeight(final Graphics graphics) {
      return graphics.getClipHeight();
   }
   
   static final void clipRect(final Graphics graphics, final int x, final int y, final int width, final int height) {
      graphics.clipRect(x, y, width, height);
   }
   
   static final void setClip(final Graphics graphics, final int x, final int y, final int width, final int height) {
      graphics.setClip(x, y, width, height);
   }
   
   static final boolean isValid(final Graphics graphics) {
      if (graphics != null) {
         return true;
      }
      return false;
   }
   
   /**
    * Drawing helpers without a Graphics argument draw on currentGraphics, which paint sets.
    * Outside a frame, setGraphics must give them a target first.
    */
   static final void drawLine(final int x1, final int y1, final int x2, final int y2) {
      drawLine(GLLib.currentGraphics, x1, y1, x2, y2);
   }
   
   static final void drawLine(final Graphics graphics, final int x1, final int y1, final int x2, final int y2) {
      graphics.drawLine(x1, y1, x2, y2);
   }
   
   static final void fillRect(final int x, final int y, final int width, final int height) {
      fillRect(GLLib.currentGraphics, x, y, width, height);
   }
   
   static final void fillRect(final Graphics graphics, final int x, final int y, final int width, final int height) {
      graphics.fillRect(x, y, width, height);
   }
   
   static final void drawRect(final int x, final int y, final int width, final int height) {
      drawRect(GLLib.currentGraphics, x, y, width, height);
   }
   
   static final void drawRect(final Graphics graphics, final int x, final int y, final int width, final int height) {
      graphics.drawRect(x, y, width, height);
   }
   
   static final void fillRoundRect(final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
      fillRoundRect(GLLib.currentGraphics, x, y, width, height, arcWidth, arcHeight);
   }
   
   static final void fillRoundRect(final Graphics graphics, final int x, final int y, final int width, final int height, final int arcWidth, final int arcHeight) {
      graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
   }
   
   static final void fillArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
      final Graphics currentGraphics = GLLib.currentGraphics;
      currentGraphics.fillArc(x, y, width, height, startAngle, arcAngle);
   }
   
   static final void drawArc(final int x, final int y, final int width, final int height, final int startAngle, final int arcAngle) {
      final Graphics currentGraphics = GLLib.currentGraphics;
      currentGraphics.drawArc(x, y, width, height, startAngle, arcAngle);
   }
   
   /**
    * MIDP text anchors do not accept VCENTER, so it is swapped for BASELINE before drawing, and
    * any failure from drawString is swallowed. Example: VCENTER | HCENTER becomes BASELINE |
    * HCENTER.
    */
   static final void drawString(final String text, final int x, final int y, final int anchor) {
      if (text == null) {
         reportError(false, "DrawString.str is null");
      }
      int adjusted = anchor;
      if ((anchor & Graphics.VCENTER) != 0) {
         adjusted &= ~Graphics.VCENTER;
         adjusted |= Graphics.BASELINE;
      }
      try {
         GLLib.currentGraphics.drawString(text, x, y, adjusted);
      }
      catch (Exception ex) {}
   }
   
   static final void fillTriangle(final int x1, final int y1, final int x2, final int y2, final int x3, final int y3) {
      GLLib.currentGraphics.fillTriangle(x1, y1, x2, y2, x3, y3);
   }
   
   /**
    * With processAlpha true, the top byte of each int is used as the pixel's alpha.
    */
   static final Image createImage(final int[] array, final int width, final int height, final boolean processAlpha) {
      return Image.createRGBImage(array, width, height, processAlpha);
   }
   
   /**
    * Draws without a transform, with keepAlpha true and no mask color.
    */
   static final void drawRGB(final Graphics graphics, final int[] array, final int offset, final int scanLength, final int x, final int y, final int width, final int height, final boolean processAlpha) {
      drawRGB(graphics, array, offset, scanLength, x, y, width, height, processAlpha, true, 0);
   }
   
   static final void drawRGB(final Graphics graphics, final int[] array, final int offset, final int scanLength, final int x, final int y, final int width, final int height, final boolean processAlpha, final boolean keepAlpha, final int flags) {
      drawRGBFlags(graphics, array, offset, scanLength, x, y, width, height, processAlpha, keepAlpha, flags, -1, true);
   }
   
   /**
    * Bounds example: offset 0, width 10, height 5 and scanLength 10 need 0 + 10 + 4 * 10 = 50
    * ints. Transform flags are allowed only on tightly packed rows, because the transformed array
    * replaces the input.
    */
   static final void drawRGBFlags(final Graphics graphics, int[] array, final int offset, int scanLength, final int x, final int y, int width, int height, final boolean processAlpha, final boolean keepAlpha, final int flags, final int maskColor, final boolean clipped) {
      if (array == null) {
         reportError(false, "DrawRGB. invalid parameter: rgbData is null");
      }
      if (offset < 0) {
         reportError(false, "DrawRGB. invalid parameter: offset < 0");
      }
      if (width < 0) {
         reportError(false, "DrawRGB. invalid parameter: width < 0");
      }
      if (height < 0) {
         reportError(false, "DrawRGB. invalid parameter: height < 0");
      }
      if (scanLength <= 0) {
         reportError(false, "DrawRGB. invalid parameter: scanlength <= 0");
      }
      if (offset + width + (height - 1) * scanLength > array.length) {
         reportError(false, "DrawRGB. invalid parameter(s) out of array bounds");
      }
      if (flags != 0 && scanLength != width) {
         reportError(false, "DrawRGB. invalid parameter mix: flags are not 0 and scanlength is not the width!");
      }
      if (flags != 0) {
         // Bit 0x4 swaps the drawn width and height before Sprite.transformPixels receives them,
         // and the scan length follows the new width.
         if ((flags & 0x4) != 0x0) {
            final int swap = width;
            width = height;
            height = swap;
            scanLength = width;
         }
         array = Sprite.transformPixels(array, width, height, flags);
      }
      graphics.drawRGB(array, offset, scanLength, x, y, width, height, processAlpha);
   }
   
   /**
    * Copies a region of the image into array, scanLength ints per row.
    */
   public static final void getRGB(final Image image, final int[] array, final int offset, final int scanLength, final int x, final int y, final int width, final int height) {
      image.getRGB(array, offset, scanLength, x, y, width, height);
   }
   
   /**
    * Little-endian and sign-extended: bytes 0xFF then 0xFF give -1, and 0x34 then 0x12 give
    * 0x1234.
    */
   static short readShortAt(final byte[] array, int offset) {
      return (short)((array[offset++] & 0xFF) | (array[offset] & 0xFF) << 8);
   }
   
   static void copyArray(final Object src, final int srcPos, final Object dest, final int destPos, final int length) {
      System.arraycopy(src, srcPos, dest, destPos, length);
   }
   
   // Header byte: high nibble is the stored element size, bit 3 selects a 16-bit count, low bits the array type
   private static Object readMemArray(final InputStream is) {
      if (is == null) {
         reportError(false, "Mem_ReadArray.is is null");
      }
      Object o = null;
      try {
         final int header = readMemByte(is);
         final int elementSize = header >> 4;
         final int type = header & 0x7;
         int count;
         // Example: header 0x2A has element size 2, bit 3 set and type 2, so a 16-bit count
         // follows, then that many 32-bit ints.
         if ((header & 0x8) != 0x0) {
            count = readMemShort(is);
         }
         else {
            count = readMemByte(is);
         }
         switch (type) {
            case 0: {
               final byte[] bytes = new byte[count];
               for (int i = 0; i < count; ++i) {
                  bytes[i] = (byte)readMemByte(is);
               }
               o = bytes;
               break;
            }
            case 1: {
               final short[] shorts = new short[count];
               // Size 0 stores each short as one signed byte. Any other size reads a full 16-bit
               // value.
               if (elementSize == 0) {
                  for (int i = 0; i < count; ++i) {
                     shorts[i] = (byte)readMemByte(is);
                  }
               }
               else {
                  for (int i = 0; i < count; ++i) {
                     shorts[i] = (short)readMemShort(is);
                  }
               }
               o = shorts;
               break;
            }
            case 2: {
               final int[] ints = new int[count];
               // Size 0 reads signed bytes, size 1 signed shorts, and larger sizes full 32-bit
               // ints.
               if (elementSize == 0) {
                  for (int i = 0; i < count; ++i) {
                     ints[i] = (byte)readMemByte(is);
                  }
               }
               else if (elementSize == 1) {
                  for (int i = 0; i < count; ++i) {
                     ints[i] = (short)readMemShort(is);
                  }
               }
               else {
                  for (int i = 0; i < count; ++i) {
                     ints[i] = readMemInt(is);
                  }
               }
               o = ints;
               break;
            }
            // Types 3 to 7 are arrays of arrays. type & 3 picks the base type, with 3 treated like
            // int. Size 2 makes one level, such as short[][], and any other size makes two levels.
            // Each element is a complete nested record read recursively. Example: header 0x25
            // gives short[count][].
            default: {
               Object[] arrays;
               switch (type & 0x3) {
                  case 0: {
                     if (elementSize == 2) {
                        arrays = new byte[count][];
                        break;
                     }
                     arrays = new byte[count][][];
                     break;
                  }
                  case 1: {
                     if (elementSize == 2) {
                        arrays = new short[count][];
                        break;
                     }
                     arrays = new short[count][][];
                     break;
                  }
                  default: {
                     if (elementSize == 2) {
                        arrays = new int[count][];
                        break;
                     }
                     arrays = new int[count][][];
                     break;
                  }
               }
               for (int i = 0; i < count; ++i) {
                  arrays[i] = readMemArray(is);
               }
               o = arrays;
               break;
            }
         }
      }
      catch (Exception ex) {
         // Failures, including a negative count read at end of stream, are reported and make the
         // result null.
         reportError(false, "Mem_ReadArray.IO error");
      }
      return o;
   }
   
   /**
    * Counts only successful reads. At end of stream it returns -1 and the tally is not advanced.
    */
   private static int readMemByte(final InputStream inputStream) throws IOException {
      final int read;
      if ((read = inputStream.read()) >= 0) {
         ++GLLib.memReadCount;
      }
      return read;
   }
   
   private static int readMemShort(final InputStream is) throws IOException {
      return (readMemByte(is) & 0xFF) | (readMemByte(is) & 0xFF) << 8;
   }
   
   private static int readMemInt(final InputStream is) throws IOException {
      return (readMemByte(is) & 0xFF) | (readMemByte(is) & 0xFF) << 8 | ((readMemByte(is) & 0xFF) << 16 | (readMemByte(is) & 0xFF) << 24);
   }
   
   /**
    * Same contract as readFully, but it reads from any stream and adds to memReadCount instead of
    * readPosition.
    */
   private static int readStreamFully(final InputStream is, final byte[] array, final int offset, final int length) {
      if (array == null) {
         reportError(false, "Stream_ReadFully.array is null");
      }
      if (length < 0) {
         reportError(false, "Stream_ReadFully.length is negative");
      }
      if (offset + length > array.length) {
         reportError(false, "Stream_ReadFully.offset+length is bigger than array size");
      }
      int position = offset;
      int remaining = length;
      try {
         while (remaining > 0) {
            final int read = is.read(array, position, remaining);
            if (read < 0) {
               reportError(false, "Pack_ReadFully.EOF");
            }
            remaining -= read;
            position += read;
         }
      }
      catch (Exception ex) {
         reportError(false, "Stream_ReadFully.IO exception occured");
      }
      GLLib.memReadCount += length;
      return length;
   }
   
   /**
    * Layout: a little-endian int count, then count end offsets (offset 0 is implied), then the
    * string bytes. Example: count 2 with end offsets 5 and 12 gives textOffsets {0, 5, 12}, a
    * 12-byte textData, and string 1 at bytes 5..11. The return value is 12 + 3 * 4 = 24.
    */
   private static int readTextTable(final InputStream inputStream) {
      try {
         GLLib.stringCount = readMemInt(inputStream);
         GLLib.textOffsets = new int[GLLib.stringCount + 1];
         for (int i = 1; i < GLLib.stringCount + 1; ++i) {
            GLLib.textOffsets[i] = readMemInt(inputStream);
         }
         GLLib.textData = new byte[GLLib.textOffsets[GLLib.stringCount]];
         readStreamFully(inputStream, GLLib.textData, 0, GLLib.textData.length);
      }
      catch (Exception ex) {}
      return GLLib.textData.length + (GLLib.stringCount + 1 << 2);
   }
   
   /**
    * clearStringCache must run first: getString answers from textCache whenever it is set, so
    * cacheStrings would otherwise copy the old pack's strings. seekToEntry consumes the entry's
    * first byte before the table is read.
    */
   static void loadText(final String packFile, final int index) {
      clearStringCache();
      openPack(packFile);
      seekToEntry(index);
      readTextTable(GLLib.packStream);
      closePack();
      cacheStrings();
   }
   
   /**
    * Takes effect for strings decoded afterwards. Strings already cached keep the encoding used
    * when they were loaded.
    */
   static final void setTextEncoding(final String textEncoding) {
      GLLib.textEncoding = textEncoding;
   }
   
   /**
    * Handles 1-, 2- and 3-byte sequences. One malformed or truncated sequence makes the whole
    * result empty. Example: 0xC3 then 0xA9 give char 0xE9, while a lone 0x80 byte gives an empty
    * string.
    */
   private static String decodeUtf8(final byte[] array, final int offset, final int length) {
      final char[] value = new char[length];
      int i = offset;
      int count = 0;
      final int end = offset + length;
      while (i < end) {
         if ((array[i] & 0x80) == 0x0) {
            value[count++] = (char)array[i++];
         }
         else if ((array[i] & 0xE0) == 0xE0 && i + 2 < end && (array[i + 1] & 0xC0) == 0x80 && (array[i + 2] & 0xC0) == 0x80) {
            value[count++] = (char)((array[i] & 0xF) << 12 | (array[i + 1] & 0x3F) << 6 | (array[i + 2] & 0x3F));
            i += 3;
         }
         else {
            if ((array[i] & 0xC0) != 0xC0 || i + 1 >= end || (array[i + 1] & 0xC0) != 0x80) {
               return "";
            }
            value[count++] = (char)((array[i] & 0x1F) << 6 | (array[i + 1] & 0x3F));
            i += 2;
         }
      }
      return new String(value, 0, count);
   }
   
   /**
    * Zero-length strings give null. Before the cache is built, the index must be below
    * stringCount, because textOffsets is read at index + 1.
    */
   static String getString(final int index) {
      if (GLLib.textEncoding == null) {
         reportError(false, "Text_GetString.current text encoding is not set, use Text_SetEncoding()");
      }
      if (GLLib.textCache != null) {
         return GLLib.textCache[index];
      }
      try {
         final int length = GLLib.textOffsets[index + 1] - GLLib.textOffsets[index];
         if (length == 0) {
            return null;
         }
         if (!GLLib.textEncoding.equals("UTF-8")) {
            return new String(GLLib.textData, GLLib.textOffsets[index], length, GLLib.textEncoding);
         }
         return decodeUtf8(GLLib.textData, GLLib.textOffsets[index], length);
      }
      catch (Exception ex) {
         reportError(false, new StringBuffer().append(new StringBuffer().append("Text").append(new StringBuffer().append("_GetString").append(".unable to create string, might try another encoding.").append(ex).toString()).toString()).toString());
         return null;
      }
   }
   
   /**
    * Decodes each string once into textCache, then drops the raw bytes. The warning counts 2 bytes
    * per char: 8000 chars make 16000 bytes, which exceeds the 15360 limit.
    */
   private static void cacheStrings() {
      int totalLength = 0;
      final String[] textCache = new String[GLLib.stringCount];
      for (int i = 0; i < GLLib.stringCount; ++i) {
         textCache[i] = getString(i);
         if (textCache[i] != null) {
            totalLength += textCache[i].length();
         }
      }
      GLLib.textCache = textCache;
      GLLib.textOffsets = null;
      GLLib.textData = null;
      System.gc();
      final int bytesUsed = totalLength << 1;
      if (bytesUsed > 15360) {
         final String s = "you are caching " + GLLib.stringCount + " string, this comsume " + bytesUsed + " byte of memory, you may consider dividing your text in smaller text package";
         System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
         System.out.println("WARNING . " + s);
         System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
      }
   }
   
   /**
    * Resets all text state, so getString decodes again only after a new loadText.
    */
   static void clearStringCache() {
      if (GLLib.textCache != null) {
         for (int i = 0; i < GLLib.stringCount; ++i) {
            GLLib.textCache[i] = null;
         }
         GLLib.textCache = null;
      }
      GLLib.textOffsets = null;
      GLLib.textData = null;
      GLLib.stringCount = 0;
   }
   
   /**
    * Values below 1000, negatives included, and unknown formats are returned with no separator.
    * Some formats add a separator only from 10000 up: 5000 in format 2 stays "5000".
    */
   static String formatNumber(final int value, final int format) {
      if (value < 1000) {
         return new StringBuffer().append("").append(value).toString();
      }
      String separator = "";
      switch (format) {
         case 0:
         case 7:
         case 8:
         case 9: {
            separator = ",";
            break;
         }
         case 1:
         case 5: {
            separator = ".";
            break;
         }
         case 2:
         case 4:
         case 6:
         case 10: {
            if (value >= 10000) {
               separator = " ";
            }
            break;
         }
         case 3:
         case 12:
         case 13: {
            separator = " ";
            break;
         }
         case 11:
         case 14: {
            if (value >= 10000) {
               separator = ".";
            }
            break;
         }
         default: {
            return new StringBuffer().append("").append(value).toString();
         }
      }
      String result = "";
      // Works in three-digit groups from the right, padding inner groups with zeros. Example:
      // 1234567 in format 0 gives "567", then "234,567", and the last group 1 is added unpadded to
      // give "1,234,567". 1005 in format 1 gives "1.005".
      int group = (value % 1000 < 0) ? (-(value % 1000)) : (value % 1000);
      int rest = value / 1000;
      while (group != 0 || rest != 0) {
         if (group < 10) {
            result = new StringBuffer().append("00").append(((group < 0) ? (-group) : group)).append(result).toString();
         }
         else if (group < 100) {
            result = new StringBuffer().append("0").append(((group < 0) ? (-group) : group)).append(result).toString();
         }
         else {
            result = new StringBuffer().append(((group < 0) ? (-group) : group)).append(result).toString();
         }
         group = rest % 1000;
         rest /= 1000;
         if (rest != 0) {
            result = new StringBuffer().append(separator).append(result).toString();
         }
         else if (group != 0) {
            result = new StringBuffer().append(group).append(separator).append(result).toString();
            group = 0;
         }
      }
      return result;
   }
   
   /**
    * Close errors are printed, and the field is cleared either way.
    */
   private static void closeRecordStore() {
      if (GLLib.recordStore == null) {
         return;
      }
      try {
         GLLib.recordStore.closeRecordStore();
      }
      catch (RecordStoreException ex) {
         System.out.println(new StringBuffer().append("ERROR! Failed closing RMS: ").append(ex).toString());
      }
      GLLib.recordStore = null;
   }
   
   /**
    * The true argument makes openRecordStore create the store when it does not exist.
    */
   private static void openRecordStore(final String name) throws RecordStoreException {
      System.out.println(" Open recordstore : " + name);
      GLLib.recordStore = RecordStore.openRecordStore(name, true);
   }
   
   /**
    * Each store name holds one save, in record 1. The result is null when the store is empty or
    * reading fails, and reading creates the store when it is missing.
    */
   static byte[] loadRecord(final String name) {
      return readRecord(name);
   }
   
   private static byte[] readRecord(final String name) {
      byte[] array = null;
      try {
         openRecordStore(name);
         if (GLLib.recordStore.getNumRecords() > 0) {
            array = GLLib.recordStore.getRecord(1);
         }
      }
      catch (RecordStoreException ex) {
         System.out.println(new StringBuffer().append("ERROR! Failed reading from RMS: ").append(ex).toString());
         array = null;
      }
      closeRecordStore();
      return array;
   }
   
   /**
    * Overwrites record 1 when the store has records, and adds one otherwise. A fresh store gives
    * its first record the ID 1. Errors are printed and the save is lost.
    */
   static void saveRecord(final String name, final byte[] array) {
      final int length = array.length;
      final int offset = 0;
      try {
         openRecordStore(name);
         if (GLLib.recordStore.getNumRecords() > 0) {
            GLLib.recordStore.setRecord(1, array, offset, length);
         }
         else {
            GLLib.recordStore.addRecord(array, offset, length);
         }
      }
      catch (RecordStoreException ex) {
         System.out.println(new StringBuffer().append("ERROR! Failed writing into RMS: ").append(ex).toString());
      }
      closeRecordStore();
   }
   
   /**
    * Rebuilds only when the color changes or no image exists yet. Sprite.pixelCache is used as the
    * scratch buffer when it is set, so its first 1024 ints are overwritten with the color.
    */
   public static void fillTintImage(final int color) {
      if (color != GLLib.tintColor || GLLib.tintImage == null) {
         GLLib.tintColor = color;
         if ((GLLib.tintPixels = Sprite.pixelCache) == null) {
            GLLib.tintPixels = new int[1024];
         }
         int index = 1024;
         while (--index >= 0) {
            GLLib.tintPixels[index] = GLLib.tintColor;
         }
         GLLib.tintImage = createImage(GLLib.tintPixels, 32, 32, true);
      }
   }
   
   /**
    * Intersects the target rectangle with the current clip, clips to it, and tiles tintImage in
    * 32-pixel steps before restoring the old clip. fillTintImage must run first. Example: x 10, y
    * 10, size 100x50 inside the full screen draws tiles at x 10, 42, 74 and 106 and y 10 and 42.
    */
   public static void drawTiled(final Graphics graphics, final int x, final int y, final int width, final int height) {
      final int clipX = graphics.getClipX();
      final int clipY = graphics.getClipY();
      final int clipWidth = graphics.getClipWidth();
      final int clipHeight = graphics.getClipHeight();
      int left = (x > clipX) ? x : clipX;
      int top = (y > clipY) ? y : clipY;
      int areaWidth = ((x + width < clipX + clipWidth) ? (x + width) : (clipX + clipWidth)) - left;
      int areaHeight = ((y + height < clipY + clipHeight) ? (y + height) : (clipY + clipHeight)) - top;
      if (areaWidth <= 0 || areaHeight <= 0) {
         return;
      }
      setClip(graphics, left, top, areaWidth, areaHeight);
      // From here areaWidth and areaHeight hold the right and bottom edges, which the loops run up
      // to.
      areaWidth += left;
      areaHeight += top;
      for (int tileX = left; tileX < areaWidth; tileX += 32) {
         for (int tileY = top; tileY < areaHeight; tileY += 32) {
            final Image image = GLLib.tintImage;
            final int anchor = Graphics.TOP | Graphics.LEFT;
            if (image == null) {
               reportError(false, "DrawImage.data is null");
            }
            if ((anchor & 0x32) == 0) {
               reportError(false, "DrawImage.anchor miss vertical positioning");
            }
            if ((anchor & 0xD) == 0) {
               reportError(false, "DrawImage.anchor miss horizontal positioning");
            }
            try {
               graphics.drawImage(image, tileX, tileY, anchor);
            }
            catch (Exception ex) {}
         }
      }
      setClip(graphics, clipX, clipY, clipWidth, clipHeight);
   }
   
   /**
    * Drawing starts at index 0 of array. Every caller here passes offset 0.
    */
   private static final void drawPixels(final Graphics graphics, final int[] array, final int offset, final int scanLength, final int x, final int y, final int width, final int height, final boolean processAlpha) {
      if (array == null) {
         reportError(false, "Error in PFX_WritePixelData: source buffer is null!");
      }
      drawRGB(graphics, array, 0, scanLength, x, y, width, height, processAlpha);
   }
   
   /**
    * Must run before pfxSetParam and before scaling in processEffects, since both read slot 11.
    * The defaults are blend mode -1, scale 100 and alpha -1, a combination processEffects treats
    * as no scaling.
    */
   static final void pfxInit() {
      GLLib.effectFlags = 0;
      GLLib.effectParams = new int[13][];
      GLLib.effectParams[11] = new int[3];
      switch (11) {
         case 11: {
            GLLib.effectParams[11][1] = 100;
            GLLib.effectParams[11][2] = -1;
            GLLib.effectParams[11][0] = -1;
            break;
         }
      }
      GLLib.enabledEffects = 0;
      GLLib.pfxReady = true;
   }
   
   /**
    * The effect number is fixed at 11, so the bit is 0x800. Both mask tests give 0 and no message
    * prints, so the call only sets 0x800.
    */
   static final void pfxEnableEffect(final int index) {
      final int effect = 11;
      GLLib.effectFlags |= 1 << effect;
      if ((1 << effect & 0x27F) != 0) {
         System.out.println("PFX_EnableEffect: Setting a full-screen effect when neither NokiaUI is available nor a full-screen buffer!");
         GLLib.effectFlags &= 0xFFFFFD80;
      }
      if ((1 << effect & 0x1F) != 0) {
         GLLib.enabledEffects |= 1 << effect;
      }
      if (effect == 12) {
         System.out.println("PFX_EnableEffect: Stencil Effect is not enabled, you must set pfx_useSpriteEffectStencil to TRUE!");
      }
      else if (effect == 10) {
         System.out.println("PFX_EnableEffect: Blend Effect is not enabled, you must set pfx_useSpriteEffectBlend to TRUE!");
      }
      else if (effect == 7) {
         System.out.println("PFX_EnableEffect: Grayscale Effect is not enabled, you must set pfx_useSpriteEffectGrayscale to TRUE!");
      }
      else if (effect == 8) {
         System.out.println("PFX_EnableEffect: Shine Effect is not enabled, you must set pfx_useSpriteEffectShine to TRUE!");
      }
      else if (effect == 5) {
         System.out.println("PFX_EnableEffect: Additive Effect is not enabled, you must set pfx_useSpriteEffectAdditive to TRUE!");
      }
      else if (effect == 6) {
         System.out.println("PFX_EnableEffect: Multiplicative Effect is not enabled, you must set pfx_useSpriteEffectMultiplicative to TRUE!");
      }
   }
   
   /**
    * Clears bit 0x800 whatever index is passed.
    */
   static final void pfxDisableEffect(final int index) {
      final int effect = 11;
      GLLib.effectFlags &= ~(1 << effect);
      if ((1 << effect & 0x1F) != 0) {
         GLLib.enabledEffects &= ~(1 << effect);
      }
   }
   
   /**
    * Tests bit 0x800 whatever index is passed.
    */
   static final boolean pfxIsEffectEnabled(final int index) {
      if ((GLLib.effectFlags & 0x800) != 0) {
         return true;
      }
      return false;
   }
   
   /**
    * Mask 0x1DE0 includes 0x800. clearSpriteEffects uses its complement, so it clears exactly the
    * bits reported here.
    */
   static final int getSpriteEffectFlags() {
      return GLLib.effectFlags & 0x1DE0;
   }
   
   static final void clearSpriteEffects() {
      GLLib.effectFlags &= 0xFFFFE21F;
   }
   
   /**
    * Writes slot 11 whatever effect is passed. param must be 0, 1 or 2: blend mode, scale percent
    * or alpha.
    */
   static final void pfxSetParam(final int effect, final int param, final int value) {
      if (GLLib.effectParams == null) {
         reportError(false, "PFX_SetParam: Parameters are null, did you call PFX_Init?");
      }
      if (GLLib.effectParams[11] == null) {
         reportError(false, "PFX_SetParam: Parameters for this effect are null, did you call PFX_Init? Did you enable this effect in GLLibConfig?");
      }
      GLLib.effectParams[11][param] = value;
   }
   
   static final int pfxGetParam(final int effect, final int param) {
      return GLLib.effectParams[11][param];
   }
   
   /**
    * Copies the image's pixels into the buffer from Sprite.getPixelBuffer with scan length width,
    * so that buffer must hold width * height ints.
    */
   static final int[] processSpriteEffects(final Graphics g, final Image img, final int x, final int y, final int width, final int height, final int transform, final boolean processAlpha, final boolean useAlphaBlend) {
      if (img == null) {
         reportError(false, "PFX_ProcessSpriteEffects: img parameter is null!");
      }
      final int[] pixels = Sprite.getPixelBuffer((int[])null);
      getRGB(img, pixels, 0, width, 0, 0, width, height);
      return processEffects(g, pixels, x, y, width, height, transform, processAlpha, useAlphaBlend);
   }
   
   /**
    * Returns the (possibly transformed) pixels only when scaling is on with scale 100 and alpha
    * -1. Otherwise it draws the scaled result and returns null, or returns null without drawing
    * when bit 0x800 is off.
    */
   static final int[] processEffects(final Graphics g, int[] pixels, final int x, final int y, int width, int height, final int transform, final boolean processAlpha, final boolean useAlphaBlend) {
      GLLib.flipColors = processAlpha;
      GLLib.effectWidth = width;
      GLLib.effectHeight = height;
      // Mask 0x1D80 includes 0x800, so scaling always applies the transform first. Bit 0x4 of the
      // transform swaps width and height.
      if ((GLLib.effectFlags & 0x1D80) != 0) {
         if ((transform & 0x4) != 0x0) {
            GLLib.effectWidth = height;
            GLLib.effectHeight = width;
            width = GLLib.effectWidth;
            height = GLLib.effectHeight;
         }
         pixels = Sprite.transformPixels(pixels, width, height, transform);
      }
      final int[] buffer = Sprite.getScaleBuffer(pixels, width, height);
      if ((GLLib.effectFlags & 0x800) != 0) {
         final int blendMode = GLLib.effectParams[11][0];
         // Blend mode 1 forces plain alpha replacement, 2 forces scaling of the source alpha, and
         // any other value follows useAlphaBlend.
         final boolean blendAlpha = (blendMode == 1) ? false : ((blendMode == 2) ? true : useAlphaBlend);
         if (GLLib.effectParams[11][1] == 100 && GLLib.effectParams[11][2] == -1) {
            return pixels;
         }
         final int scale = GLLib.effectParams[11][1];
         final int alpha = GLLib.effectParams[11][2];
         final int length = pixels.length;
         int writeIndex = 0;
         if (width < 0) {
            reportError(false, "PFX_ProcessScaling: The module source width is negative!");
         }
         if (height < 0) {
            reportError(false, "PFX_ProcessScaling: The module source height is negative!");
         }
         if (scale < 0) {
            reportError(false, "PFX_ProcessScaling: The scale is negative!");
         }
         // The + 1 keeps at least one output pixel per axis: width 40 at 50 percent gives 21, and
         // scale 0 gives 1.
         final int scaledWidth = width * scale / 100 + 1;
         final int scaledHeight = height * scale / 100 + 1;
         if (scaledWidth > 0) {
            // The buffer holds as many scaled rows as fit; each full band is drawn and the buffer reused
            final int bandHeight = buffer.length / scaledWidth;
            int rowsLeft = bandHeight;
            int drawY = y;
            // Source step per output pixel in 8.8. Width 10 over 21 columns gives
            // fixedDivide(2560, 5376) = 122, about 0.48.
            final int stepX = fixedDivide(width << 8, scaledWidth << 8);
            final int stepY = fixedDivide(height << 8, scaledHeight << 8);
            // A negative alpha copies source pixels with their own alpha and draws using the
            // caller's processAlpha.
            if (alpha < 0) {
               // Fill backwards, starting with the bottom band
               final int bandSize = bandHeight * scaledWidth;
               final int lastColumn = (scaledWidth - 1) * stepX;
               // The bottom band takes the leftover rows so all bands above it are full. Example:
               // scaledHeight 21 with bandHeight 8 gives a 5-row band drawn at y + 16, then 8-row
               // bands at y + 8 and y.
               int rowsInBand = scaledHeight - scaledHeight / bandHeight * bandHeight;
               if (rowsInBand == 0) {
                  rowsInBand = bandHeight;
               }
               int bandRows = rowsInBand;
               int bufferIndex = rowsInBand * scaledWidth;
               int bandY = y + scaledHeight - rowsInBand;
               int row = scaledHeight;
               int srcY = scaledHeight * stepY;
               while (--row >= 0) {
                  // The source index stays in 8.8 so the fractional column step accumulates. >> 8
                  // turns it into an array index.
                  int srcIndex = (((srcY -= stepY) >> 8) * width << 8) + lastColumn;
                  int column = scaledWidth;
                  while (--column >= 0) {
                     if (srcIndex >> 8 >= length) {
                        reportError(false, "PFX_ProcessScaling: Source image position it's outside image range!");
                     }
                     bufferIndex--;
                     buffer[bufferIndex] = pixels[srcIndex >> 8];
                     srcIndex -= stepX;
                  }
                  if (--rowsInBand == 0) {
                     drawPixels(g, buffer, 0, scaledWidth, x, bandY, scaledWidth, bandRows, processAlpha);
                     bandRows = bandHeight;
                     bandY -= bandHeight;
                     rowsInBand = bandHeight;
                     bufferIndex = bandSize;
                  }
               }
            }
            else {
               // Non-negative alpha fills from the top down in one of three ways. Each full band
               // is drawn with alpha processing on, and writeIndex restarts at 0.
               if (!blendAlpha && !processAlpha) {
                  // The alpha byte replaces the source alpha on each pixel, and the color is kept.
                  final int alphaMask = alpha << 24;
                  int row = 0;
                  int srcY = 0;
                  while (row < scaledHeight) {
                     final int rowStart = (srcY >> 8) * width;
                     int column = 0;
                     int srcX = 0;
                     while (column < scaledWidth) {
                        final int srcIndex = rowStart + (srcX >> 8);
                        if (srcIndex < length) {
                           buffer[writeIndex++] = alphaMask | pixels[srcIndex] & 0xFFFFFF;
                        }
                        else {
                           // Positions past the end of the source become 0, a fully transparent
                           // pixel.
                           buffer[writeIndex++] = 0;
                        }
                        column++;
                        srcX += stepX;
                     }
                     if (--rowsLeft == 0) {
                        drawPixels(g, buffer, 0, scaledWidth, x, drawY, scaledWidth, bandHeight, true);
                        drawY += bandHeight;
                        rowsLeft = bandHeight;
                        writeIndex = 0;
                     }
                     row++;
                     srcY += stepY;
                  }
               }
               else if (!blendAlpha && processAlpha) {
                  final int alphaMask = alpha << 24;
                  int row = 0;
                  int srcY = 0;
                  while (row < scaledHeight) {
                     final int rowStart = (srcY >> 8) * width;
                     int column = 0;
                     int srcX = 0;
                     while (column < scaledWidth) {
                        final int srcIndex = rowStart + (srcX >> 8);
                        if (srcIndex < length) {
                           final int color = pixels[srcIndex] & 0xFFFFFF;
                           // Magenta marks transparent pixels
                           if (color != 0xFF00FF) {
                              buffer[writeIndex++] = alphaMask | color;
                           }
                           else {
                              buffer[writeIndex++] = 0;
                           }
                        }
                        else {
                           buffer[writeIndex++] = 0;
                        }
                        column++;
                        srcX += stepX;
                     }
                     if (--rowsLeft == 0) {
                        drawPixels(g, buffer, 0, scaledWidth, x, drawY, scaledWidth, bandHeight, true);
                        drawY += bandHeight;
                        rowsLeft = bandHeight;
                        writeIndex = 0;
                     }
                     row++;
                     srcY += stepY;
                  }
               }
               else {
                  int row = 0;
                  int srcY = 0;
                  while (row < scaledHeight) {
                     final int rowStart = (srcY >> 8) * width;
                     int column = 0;
                     int srcX = 0;
                     while (column < scaledWidth) {
                        final int srcIndex = rowStart + (srcX >> 8);
                        if (srcIndex < length) {
                           // Scales the source alpha by the parameter: 255 with alpha 128 gives
                           // 127.
                           final int sourceAlpha = pixels[srcIndex] >>> 24;
                           final int blended = sourceAlpha * alpha >> 8;
                           final int alphaBits = (blended & 0xFF) << 24;
                           buffer[writeIndex++] = alphaBits | pixels[srcIndex] & 0xFFFFFF;
                        }
                        else {
                           buffer[writeIndex++] = 0;
                        }
                        column++;
                        srcX += stepX;
                     }
                     if (--rowsLeft == 0) {
                        drawPixels(g, buffer, 0, scaledWidth, x, drawY, scaledWidth, bandHeight, true);
                        drawY += bandHeight;
                        rowsLeft = bandHeight;
                        writeIndex = 0;
                     }
                     row++;
                     srcY += stepY;
                  }
               }
               // Draws the rows left in a partly filled last band: 21 rows in bands of 8 leave 5.
               if (rowsLeft != bandHeight) {
                  drawPixels(g, buffer, 0, scaledWidth, x, drawY, scaledWidth, bandHeight - rowsLeft, true);
               }
            }
         }
         return null;
      }
      return null;
   }
   
   /**
    * The rx and by arguments arrive as width and height and become inclusive right and bottom
    * edges. Channels step in 16.16 fixed point. Type 4 fills columns right to left, 8 left to
    * right, 16 rows bottom to top and 32 top to bottom, each starting with sColor; other types
    * draw nothing.
    */
   public static void drawGradient(int lx, int ty, int rx, int by, int sColor, int eColor, int gradType) {
      final int sR = sColor >> 16 & 0xFF;
      final int sG = sColor >> 8 & 0xFF;
      final int sB = sColor & 0xFF;
      final int eR = eColor >> 16 & 0xFF;
      final int eG = eColor >> 8 & 0xFF;
      final int eB = eColor & 0xFF;
      final int minRedDif = eR - sR;
      final int minGreenDif = eG - sG;
      final int minBlueDif = eB - sB;
      rx += lx - 1;
      by += ty - 1;
      int cR = sR << 16;
      int cG = sG << 16;
      int cB = sB << 16;
      if (gradType == 4) {
         final int span = rx - lx;
         // Example: lx 0 and width 11 give span 10. Red from 0 to 100 steps by 655360, that is 10
         // per column, so column 10 is drawn with 0 and column 0 with 100.
         int redInc = (minRedDif << 16) / span;
         int greenInc = (minGreenDif << 16) / span;
         int blueInc = (minBlueDif << 16) / span;
         int column = rx;
         while (column >= lx) {
            // Each step draws one full-height line in the current color on currentGraphics.
            setRgbColor(cR >> 16, cG >> 16, cB >> 16);
            drawLine(column, ty, column, by);
            cR += redInc;
            cG += greenInc;
            cB += blueInc;
            --column;
         }
      }
      else if (gradType == 8) {
         int column = lx;
         int redInc = (minRedDif << 16) / (rx - lx);
         int greenInc = (minGreenDif << 16) / (rx - lx);
         int blueInc = (minBlueDif << 16) / (rx - lx);
         while (column <= rx) {
            setRgbColor(cR >> 16, cG >> 16, cB >> 16);
            drawLine(column, ty, column, by);
            cR += redInc;
            cG += greenInc;
            cB += blueInc;
            ++column;
         }
      }
      else if (gradType == 16) {
         int row = by;
         // Vertical gradients divide by the height span instead. A one-pixel height makes that
         // span 0.
         int redInc = (minRedDif << 16) / (by - ty);
         int greenInc = (minGreenDif << 16) / (by - ty);
         int blueInc = (minBlueDif << 16) / (by - ty);
         while (row >= ty) {
            setRgbColor(cR >> 16, cG >> 16, cB >> 16);
            drawLine(lx, row, rx, row);
            cR += redInc;
            cG += greenInc;
            cB += blueInc;
            --row;
         }
      }
      else if (gradType == 32) {
         int row = ty;
         int redInc = (minRedDif << 16) / (by - ty);
         int greenInc = (minGreenDif << 16) / (by - ty);
         int blueInc = (minBlueDif << 16) / (by - ty);
         while (row <= by) {
            setRgbColor(cR >> 16, cG >> 16, cB >> 16);
            drawLine(lx, row, rx, row);
            cR += redInc;
            cG += greenInc;
            cB += blueInc;
            ++row;
         }
      }
   }
}
