/*
 * Turns touch-screen pointer events into key presses and releases on MainCanvas, with a layout
 * chosen per game screen. The pointer callbacks only swap the axes into an 800 by 480 frame and
 * record a pointer state. The one exception is a digit code read from three hidden boxes on
 * screens 7 and 17, which is handled at press time. Each update call runs any pending delayed
 * press, releases keys pressed in the previous call, and rebuilds the layout when the screen or
 * list sub-state changes. It then hit-tests the pointer against keyTable rows for buttons,
 * touchRegions for list rows that send key 53, and the id-sorted touchTable for areas such as the
 * virtual direction pad. Most of this state is static and is shared with the single instance that
 * getInstance creates.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Only one instance exists: the constructor is private and getInstance builds it on the first
 * call, so owner arguments passed later are ignored.
 */
public final class KeypadInput
{
    /**
     * Number of rows in keyTable and the length of keyHeld and keyActive; rows 0 to 9 are ordered
     * so that row n holds Canvas.KEY_NUMn.
     */
    private static final int KEY_NUM                    = 15;

    // pointer states
    private static final int PS_NONE                    = -1;
    /**
     * handleSoftKeys returns at once for any inputMode below zero, so PS_NONE must stay the only
     * negative pointer state.
     */
    private static final int PS_DRAGGED                 = 0;
    private static final int PS_RELEASED                = 1;
    private static final int PS_PRESSED                 = 2;

    // states of an on-screen key
    private static final int KS_OFF                     = 0;
    /**
     * isKeyEnabled counts any value above KS_OFF as enabled, so both KS_SHOWN and KS_HELD rows are
     * hit-tested; KS_HELD marks a row under a pressed finger, and releaseKey sends keyReleased
     * only for that state.
     */
    private static final int KS_SHOWN                   = 1;
    private static final int KS_HELD                    = 2;

    // columns of keyTable, the first five also used by touchRegions
    private static final int TOUCH_X                    = 0;
    private static final int TOUCH_Y                    = 1;
    private static final int TOUCH_W                    = 2;
    private static final int TOUCH_H                    = 3;
    private static final int TOUCH_KEY                  = 4;
    /**
     * In keyTable this column holds a single KS_ value; touchTable, which is read with literal
     * offsets, keeps its TFLAG_ bits at offset 5 instead.
     */
    private static final int TOUCH_FLAGS                = 5;
    /**
     * Picks how handleTouchInput treats the row: 0 presses while touched and releases on lift, 1
     * presses on lift, 2 presses on touch.
     */
    private static final int TOUCH_MODE                 = 6;
    /**
     * Delay, counted in update calls, before a mode 1 or 2 press is sent; activateKey writes 4
     * here, and the full reset in update zeroes it, which makes those presses immediate.
     */
    private static final int TOUCH_REPEAT               = 7;
    /**
     * Column 8 holds the icon id that setKeyIconId writes and getKeyIconX returns; getKeyIconY and
     * getKeyIconW read columns 9 and 10, and the full reset in update keeps all three.
     */
    private static final int KEY_ICON_X                 = 8;
    private static final int KEY_ICON_Y                 = 9;
    private static final int KEY_ICON_W                 = 10;

    /**
     * Caps both touchRegions and touchTable at 20 entries; addTouchRegion and addKeyEntry drop
     * anything beyond that without an error.
     */
    private static final int MAX_TOUCH                  = 20;
    /**
     * Stride of touchRegions: x, y, width, height and key code, read through the TOUCH_X to
     * TOUCH_KEY offsets.
     */
    private static final int MAX_TOUCH_REGION           = 5;
    /**
     * Stride of touchTable: id, x, y, width, height and TFLAG_ bits.
     */
    private static final int MAX_TOUCH_ENTRY            = 6;

    /**
     * ACTIVE marks a used touchTable slot, and addKeyEntry reuses any slot without it; an entry is
     * hit-tested only with both ACTIVE and ENABLE; HOVER is set while a pressed or dragged pointer
     * is inside it and is read by the screen-17 pad code.
     */
    private static final int TFLAG_ACTIVE               = 1;
    private static final int TFLAG_ENABLE               = 2;
    private static final int TFLAG_HOVER                = 4;

    /**
     * repeatMode 1 replays keyTable row repeatKeyIndex when the countdown ends, while mode 2
     * replays the key code in repeatKey from a touchRegions hit.
     */
    private static final int REP_SINGLE                 = 1;

    /**
     * Centre of the virtual pad for computeKeyFromAngle; it is the middle of touchTable entry 99
     * added on screen 17, whose box starts at -20,200 with a side of 300.
     */
    private static final int PAD_X                      = 130;
    private static final int PAD_Y                      = 350;

    /**
     * Box shared by keyTable rows 5 and 11 on screen 17; because handleTouchInput scans rows from
     * 14 down, row 11 wins a touch here whenever both are enabled.
     */
    private static final int GUARD_PAD_X                = 640;
    private static final int GUARD_PAD_Y                = 350;
    private static final int GUARD_PAD_S                = 90;

    /**
     * Box of keyTable row 0 on screen 17.
     */
    private static final int GUARD_HERO_X               = 700;
    private static final int GUARD_HERO_Y               = 240;
    private static final int GUARD_HERO_S               = 90;

    /**
     * On screen 28 this mirrors MainCanvas.subState. While it differs, every update rebuilds.
     */
    private static int          lastState                   = -1;
    /**
     * Hold MainCanvas list values only while the screen-28 list layout is built, and are set back
     * to -1 right after.
     */
    private static int          listCount                   = -1;
    private static int          listMaxRows                 = -1;
    private static int          listScroll                  = -1;
    private static int          listVisible                 = -1;

    /**
     * Set by setListArea and read once by the screen-28 list layout, which then resets them; while
     * selectX is negative for sub-states 0 to 3 the layout sets lastState to -1, so every update
     * rebuilds until an area is supplied.
     */
    private static int          selectX                     = -1;
    private static int          selectY                     = -1;
    private static int          selectSize                  = -1;

    /**
     * Compared at the start of each update, screenState against classifyScreen and lastScreenId
     * against the raw MainCanvas.state, so moving between two states of one group still forces the
     * full reset.
     */
    private int screenState                     = -1;
    private int lastScreenId                  = -1;
    /**
     * Set from outside to rerun the current screen's layout on the next update without the full
     * reset that a screen change performs.
     */
    public static boolean refreshPending               = false;
    /**
     * Rows pressed through markKeyHeld; the next update sends keyReleased for each and clears it,
     * so a tap gives a press in one update and its release in the next.
     */
    private boolean[] keyHeld                        = new boolean[KEY_NUM];
    /**
     * While true, update does nothing but count repeatCounter down.
     */
    public static boolean repeating                     = false;
    /**
     * Counts update calls left before the delayed press; the press goes out when the pre-decrement
     * takes it below zero.
     */
    private static int          repeatCounter               = -1;
    private static int          repeatMode                  = 0;
    /**
     * Set when the screen-28 sub-state changes and cleared by the layout branch of update, which
     * then returns before any hit test.
     */
    private boolean stateChanged                 = false;

    // per key: x, y, w, h, key code, state, touch mode, repeat delay, icon, icon x, icon y
    private static int[][] keyTable = {
        { -1, -1, -1, -1, Canvas.KEY_NUM0, 0, 0, 0, 9, 700, 240 }
        , { -1, -1, -1, -1, Canvas.KEY_NUM1, 0, 0, 0, 19, 130, 350 }
        , { -1, -1, -1, -1, Canvas.KEY_NUM2, 0, 0, 0, 20, 130, 350 }
        , { -1, -1, -1, -1, Canvas.KEY_NUM3, 0, 0, 0, 21, 130, 350 }
        , { -1, -1, -1, -1, Canvas.KEY_NUM4, 0, 0, 0, 22, 130, 350 }
        , { -1, -1, -1, -1, Canvas.KEY_NUM5, 0, 0, 0, 14, 640, 350 }
        , { -1, -1, -1, -1, Canvas.KEY_NUM6, 0, 0, 0, 23, 130, 350 }
        , { -1, -1, -1, -1, Canvas.KEY_NUM7, 0, 0, 0, 24, 130, 350 }
        , { -1, -1, -1, -1, Canvas.KEY_NUM8, 0, 0, 0, 25, 130, 350 }
        , { -1, -1, -1, -1, Canvas.KEY_NUM9, 0, 0, 0, 26, 130, 350 }
        , { -1, -1, -1, -1, Canvas.KEY_POUND, 0, 0, 0, -1, -1, -1 }
        , { -1, -1, -1, -1, Canvas.KEY_STAR, 0, 0, 0, 15, 640, 350 }
        , { -1, -1, -1, -1, -6, 0, 0, 0, 8, 5, 15 }
        , { -1, -1, -1, -1, -7, 0, 0, 0, -1, -1, -1 }
        , { -1, -1, -1, -1, -7, 0, 0, 0, -1, -1, -1 }
    };

    /**
     * Per-row highlight flags set by handleTouchInput, handleSoftKeys and the pad code; this class
     * clears them only during the full reset on a screen change.
     */
    public static boolean[]        keyActive;

    /**
     * keyTable row whose press is delayed under REP_SINGLE; isRepeatingKey compares its argument
     * against it.
     */
    private static int          repeatKeyIndex              = -1;
    /**
     * Applied by update when a REP_SINGLE delay ends; the handlers store KS_SHOWN and flags 7, so
     * all three flag actions run.
     */
    private int keyRepeatValue                 = -1;
    private int keyRepeatFlags               = 0;
    /**
     * After handleTouchInput this is a keyTable row index, but the screen-17 pad code stores a key
     * code from computeKeyFromAngle in it and maps that code to a row itself.
     */
    private static int          hitKeyIndex                 = -1;
    /**
     * Set when handleSoftKeys sees a press, so a release counts as a centre-key tap only if its
     * press was also seen; clearPointer drops it.
     */
    private static boolean flagHeld = false;

    private int touchCount;
    /**
     * Row areas that send key 53, touchCount of them with five ints each; filled by layoutRegions
     * and addTouchRegion and tested by hitTestTouchRegions.
     */
    private int[] touchRegions                      = new int[(MAX_TOUCH * MAX_TOUCH_REGION)];
    /**
     * Index of the touchRegions row under the pointer, or -1 once the pointer leaves every row.
     */
    private int touchHit;
    /**
     * Delay for presses from touchRegions; zero sends the key at once on release.
     */
    private int repeatLimit              = 0;
    /**
     * Key code sent when a repeatMode 2 delay ends.
     */
    private int repeatKey                = 0;

    // per entry: id, x, y, w, h, flags
    private int touchTable[]                = new int[(MAX_TOUCH * MAX_TOUCH_ENTRY)];
    /**
     * Count of used touchTable entries; only the full reset sets it back to zero.
     */
    private int touchTableSize              = 0;
    /**
     * Starts at -9999 so the first idle pass of updateTouchState clears the hover bits once; later
     * idle passes do nothing until a press or release has been seen.
     */
    private int prevTouchMode            = -9999;
    private int touchX                   = -9999;
    /**
     * A dragDx of -9999 marks no drag in progress; the anchor is taken on the first update inside
     * an entry, and dragDx and dragDy are offsets from it until release.
     */
    private int anchorX             = -9999;
    private int touchY                   = -9999;
    private int anchorY             = -9999;
    /**
     * hitRegion is the touchTable index hovered in this update and lastHit the one from the
     * previous update; releaseHit is the id, not the index, of the entry a release landed on.
     */
    private int hitRegion      = -1;
    private int lastHit        = -1;
    private int releaseHit     = -1;
    private int dragDx             = -9999;
    private int dragDy             = -9999;

    /**
     * Requested soft-key visibility; updateSoftKeyImages turns these into rectangles for keyTable
     * rows 12 and 13, so they take effect only when it runs.
     */
    public static boolean softKeyLeft                  = false;
    public static boolean softKeyRight                 = false;
    /**
     * When true, row 12 is placed as a 70 by 70 box in the top-left corner; when false it uses the
     * 123 by 68 bar at the bottom-left.
     */
    public static boolean cancelVisible                 = false;

    /**
     * Three hidden 80 by 80 boxes along the top edge; box i enters digit i plus one into the code
     * buffer.
     */
    private static int[][] softKeyRegions = {
        {196, 0, 80, 80}, {440, 0, 80, 80}, {584, 0, 80, 80}
    };

    /**
     * Digits of the hidden-box code as a decimal number; inputModulus is 1000 after
     * resetCodeEntry, so at most three earlier digits stay in front of each new one.
     */
    private static int inputBuffer = 0;
    private static int inputModulus = 1;
    /**
     * Toggled by the code 1231 on screen 7; while true, paintCodeEntry outlines the boxes and the
     * further codes are acted on.
     */
    private static boolean codeEntryMode = false;
    /**
     * Copy of MainCanvas.state written by classifyScreen, so onPointerPressed and paintCodeEntry
     * see the state from the latest update.
     */
    private static int screenId = -1;

    // key codes for the pad directions, three per quadrant
    private static int[] keyMap = {Canvas.KEY_NUM6, Canvas.KEY_NUM9, Canvas.KEY_NUM8,
                           Canvas.KEY_NUM8, Canvas.KEY_NUM7, Canvas.KEY_NUM4,
                           Canvas.KEY_NUM4, Canvas.KEY_NUM1, Canvas.KEY_NUM2,
                           Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM6
                           };

    /**
     * Enables the screen-17 pad; flushPendingKey and the per-update pad code act only while it is
     * true, and clearAllKeys turns it off.
     */
    public static boolean keyGuardActive                = false;

    /**
     * touchKey is the direction under the finger in this update and lastTouchKey the one currently
     * pressed; a negative value means none.
     */
    private static int touchKey                       = -1;
    private static int lastTouchKey                   = -1;
    /**
     * Set to 0 by the screen-17 setup; the pad presses keys continuously in update only when it is
     * 0, and flushPendingKey presses on leave only when it is not.
     */
    private static int touchMode                      = -1;
    private static boolean    keyLocked                   = false;

    /**
     * Every key event casts owner to GLLib, so the MainCanvas passed in must also be a
     * GameCanvas.
     */
    private static MainCanvas owner;

    /**
     * Current pointer state, one of the PS_ values; the pointer callbacks set it, and clearPointer
     * or a consumed release puts it back to PS_NONE.
     */
    private int inputMode            = -1;

    private static KeypadInput instance;

    /**
     * Pointer position after the axis swap; clearPointer moves it to -9999, outside every
     * rectangle.
     */
    private int pointerX;
    private int pointerY;

    /**
     * Records a press and runs the hidden-box code entry, which acts on the press at once rather
     * than in update.
     */
    final void onPointerPressed(int x, int y)
    {
        InputState.onPointerPressed(x, y);

        // The axes are swapped, raw y becoming x and 480 minus raw x becoming y, so a raw touch at
        // 100,300 lands at 300,380 in the 800 by 480 frame that the rectangles use.
        int point[] = convertPoint(y, 480 - x);
        pointerX = point[0];
        pointerY = point[1];
        inputMode = PS_PRESSED;

        int _pointerX = pointerX;
        int _pointerY = pointerY;

        // taps on the hidden boxes at the top build a number code
        if (((screenId == 7) || (screenId == 17)) && (inputMode == PS_PRESSED))
        {
            // Boxes are tested with inclusive edges, so box 0 covers x 196 to 276 and y 0 to 80;
            // the loop stops at the first box hit.
            boolean pressed = false;

            for (int i = 0; i < softKeyRegions.length; i++)
            {
                if (!((_pointerX >= softKeyRegions[i][0] &&
                       _pointerX <= softKeyRegions[i][0] +
                       softKeyRegions[i][2]) &&
                      (_pointerY >= softKeyRegions[i][1] &&
                       _pointerY <=
                       softKeyRegions[i][1] +
                       softKeyRegions[i][3])))
                    continue;

                pressed = true;
                int key = i + 1;
                // The modulo keeps the last three digits before appending: buffer 123 stays 123
                // and becomes 1231, and the next tap first cuts it to 231.
                inputBuffer %= inputModulus;
                inputBuffer = inputBuffer * 10 + key;

                // Short buffers are padded with trailing zeros to at least four digits, so taps 3
                // then 3 give buffer 33 and code 3300, and a single tap 2 gives 2000.
                int code = inputBuffer;

                while (code < inputModulus)
                    code *= 10;

                // On screen 17 this code only clears the buffer; codeEntryMode changes on screen 7
                // alone.
                if (code == 1231)
                {
                    if (screenId == 7)
                        codeEntryMode = !codeEntryMode;
                    inputBuffer = 0;
                }
                else if (codeEntryMode)
                {
                    // Until m_bCoverShow is true only the code 3300 acts here: it sets
                    // m_bCoverShow, sets m_iSoftChoice to -1 and clears the buffer, while other
                    // codes leave the buffer growing.
                    if (screenId == 7)
                    {
                        // Once codeUnlocked is set, every tap that does not complete 1231 goes to
                        // owner.onSecretDigit as a single digit from 1 to 3.
                        if (MainCanvas.m_bCoverShow)
                            owner.onSecretDigit(key);
                        else if (code == 3300)
                        {
                            MainCanvas.m_bCoverShow = true;
                            MainCanvas.m_iSoftChoice = -1;
                            inputBuffer = 0;
                        }
                    }
                    else
                        switch (code)
                        {
                            // On screen 17 each listed code runs its action and clears the buffer
                            // so another two-tap code can follow; for example taps 2 then 2 flip
                            // MainCanvas.secretFlag, and unlisted codes keep the buffer.
                            case 1100:
                                MainCanvas.onSecretCode1100();
                                inputBuffer = 0;
                                break;
                            case 1300:
                                MainCanvas.onSecretCode1300();
                                inputBuffer = 0;
                                break;
                            case 2100:
                                MainCanvas.onSecretCode2100();
                                inputBuffer = 0;
                                break;
                            case 2200:
                                MainCanvas.secretFlag = !MainCanvas.secretFlag;
                                inputBuffer = 0;
                                break;
                            case 2300:
                                MainCanvas.onSecretCode2300();
                                inputBuffer = 0;
                                break;
                            case 3100:
                                MainCanvas.onSecretCode3100();
                                inputBuffer = 0;
                                break;
                            case 3200:
                                MainCanvas.onSecretCode3200();
                                inputBuffer = 0;
                                break;
                            default:
                                break;
                        }
                }
                break;
            }

            // A press outside all three boxes clears the buffer, so the taps of a code must not be
            // separated by other presses.
            if (!pressed)
                inputBuffer = 0;
        }
    }

    /**
     * Only records the moved position and state; code entry reacts to presses alone.
     */
    final void onPointerDragged(int x, int y)
    {
        InputState.onPointerDragged(x, y);

        int point[] = convertPoint(y, 480 - x);
        pointerX = point[0];
        pointerY = point[1];
        inputMode = PS_DRAGGED;
    }

    /**
     * The release is consumed later by whichever hit test the current screen runs in update.
     */
    final void onPointerReleased(int x, int y)
    {
        InputState.onPointerReleased(x, y);

        int point[] = convertPoint(y, 480 - x);
        pointerX = point[0];
        pointerY = point[1];
        inputMode = PS_RELEASED;
    }

    /**
     * Only packs the pair; the axis swap comes from the argument order at each call site.
     */
    private static int[] convertPoint(int x, int y)
    {
        return new int[] { x, y };
    }

    // groups screens that share one touch layout
    private static int classifyScreen()
    {
        // Also records the raw state in screenId as a side effect, which the code-entry paths
        // read.
        screenId = MainCanvas.state;
        switch (MainCanvas.state)
        {
            // States that share a layout map to one group value, for example 4 and 15 both give
            // 15; a state without a case returns itself, and update lays out only the values it
            // has a case for.
            case 3:
            case 14:
            case 32:
            case 34:
                return 3;
            case 4:
            case 15:
                return 15;
            case 5:
            case 23:
            case 24:
            case 35:
            case 40:
                return 5;
            case 9:
            case 10:
            case 11:
            case 16:
            case 18:
            case 19:
            case 20:
            case 21:
            case 30:
            case 33:
            case 36:
            case 37:
                return 9;
            case 12:
            case 22:
                return 12;
            case 29:
            case 31:
                return 29;
            default:
                return MainCanvas.state;
        }
    }

    /**
     * Stores a row index plus MainCanvas.listScroll as the selection, so slot 2 with listScroll 5
     * selects 7; on screen 28 the target field depends on lastState, and lastState values outside
     * 0 to 6 write nothing.
     */
    private void setSelectedSlot(int slot)
    {
        if (classifyScreen() == 28)
        {
            if (lastState == 0 || lastState == 1 || lastState == 2 || lastState == 3)
            {
                MainCanvas.firstSelection = slot + MainCanvas.listScroll;
                return;
            }
            if (lastState == 4 || lastState == 6 || lastState == 5)
            {
                MainCanvas.secondSelection = slot + MainCanvas.listScroll;
                return;
            }
        }
        else
        {
            MainCanvas.selection = slot + MainCanvas.listScroll;
        }
    }

    // the last argument is ignored
    public static void setListArea(int x, int y, int size, int ignored)
    {
        // The area is consumed by the next screen-28 list layout, which resets these fields to -1,
        // so it must be set again before each such rebuild.
        selectX = x;
        selectY = y;
        selectSize = size;
    }

    /**
     * Moving the pointer off screen with PS_NONE makes every later hit test in the same update see
     * no touch, which keeps a handled tap from also acting in another table.
     */
    public final void clearPointer()
    {
        pointerX = -9999;
        pointerY = -9999;
        inputMode = PS_NONE;

        flagHeld = false;
    }

    /**
     * Each call either runs the delayed-press countdown and returns, or releases keys from the
     * previous call, resets everything on a screen change and then runs the current screen's
     * branch. A branch that rebuilds its layout returns at once, so the first call after a change
     * or refresh does no hit testing.
     */
    public final void update()
    {
        if (repeating)
        {
            // The press goes out when the counter drops below zero: with a delay of 4 it fires on
            // the fifth call after it was set, and every call in between returns here.
            if (--repeatCounter < 0)
            {
                repeating = false;

                // REP_SINGLE replays the keyTable row saved in repeatKeyIndex, reading its key
                // code from the table at firing time.
                if (repeatMode == REP_SINGLE)
                {
                    int keyId = repeatKeyIndex;
                    int repKey = keyTable[keyId][TOUCH_KEY];

                    owner.keyPressed(repKey);

                    // bit 1: clear pointer, bit 2: restore state, bit 4: mark held
                    if ( (keyRepeatFlags & 1) != 0)
                        clearPointer();
                    if ( (keyRepeatFlags & 2) != 0)
                        keyTable[keyId][TOUCH_FLAGS] = keyRepeatValue;
                    if ( (keyRepeatFlags & 4) != 0)
                        markKeyHeld(keyTable[keyId][TOUCH_KEY]);
                    // Returns without releasing held keys; those go out on the next call, together
                    // with the release that markKeyHeld just queued.
                    return;
                }
                // Mode 2 comes from a touchRegions release and sends repeatKey, queuing its
                // release for the next call.
                if (repeatMode == 2)
                {
                    owner.keyPressed(repeatKey);
                    markKeyHeld(repeatKey);
                }
            }
            return;
        }

        // Releases every key pressed through markKeyHeld in the previous call, so key-up follows
        // key-down by one call.
        for (int i = 0; i < KEY_NUM; i++)
        {
            if (keyHeld[i])
            {
                owner.keyReleased(keyTable[i][TOUCH_KEY]);
                inputMode = PS_NONE;
                keyHeld[i] = false;
            }
        }

        // A change of group, of raw state, or of the screen-28 sub-state triggers the full reset
        // and a fresh layout.
        int newScreenState = classifyScreen();
        int newScreenId = MainCanvas.state;
        boolean stateChangedNow = false;
        if (newScreenState != screenState)
        {
            screenState = newScreenState;
            stateChangedNow = true;
        }
        if (newScreenId != lastScreenId)
        {
            lastScreenId = newScreenId;
            stateChangedNow = true;
        }
        // lastState is written only by the screen-28 layout, so on that screen a sub-state change,
        // or a layout that set lastState to -1, forces the reset on each call until they match.
        if (classifyScreen() == 28 && lastState != MainCanvas.subState)
        {
            stateChanged = true;
            stateChangedNow = true;
        }

        if (stateChangedNow)
        {
            // The full reset drops a touch in progress, empties touchRegions and touchTable,
            // zeroes the keyTable rows, turns both soft keys off and switches the pad off.
            clearPointer();

            resetTouchState();

            hitKeyIndex = -1;

            // Column 5 is zeroed in this loop, so the releaseKey loop below finds no KS_HELD row
            // and sends no keyReleased; it only rewrites KS_OFF.
            for (int i = 0; i < keyTable.length; i++)
            {
                keyActive[i] = false;

                for (int j = 0; j < keyTable[i].length; j++)
                {
                    // Column 4 keeps the key code and columns 8 to 10 keep the icon data;
                    // rectangle, state, mode and repeat delay start again from zero.
                    if (j != TOUCH_KEY && j < 8)
                        keyTable[i][j] = 0;
                }
            }

            repeatKeyIndex = -1;
            // Back to mode 2, so isRepeatingKey reports no row until a new REP_SINGLE delay is
            // set.
            repeatMode = 2;

            touchTableSize = 0;

            GLLib.clearKeys();
            setSoftKeyFlags(false, false);

            for (int i = 0; i < keyTable.length; i++)
            {
                this.releaseKey(i);
            }

            keyGuardActive = false;
        }

        switch (this.screenState)
        {
            default:
                break;

            // Two 176 by 70 buttons side by side and 200 apart, both sending key 53; with the
            // default centre of 304,395 they start at x 216 and 416, y 360.
            case 3:
                if (refreshPending || stateChanged)
                {
                    stateChanged = false;
                    refreshPending = false;

                    MainCanvas.selection = -1;
                    MainCanvas.listScroll = 0;

                    int centerX;
                    int centerY;
                    switch (MainCanvas.state)
                    {
                        case 14:
                            centerX = 304;
                            centerY = 350;
                            break;
                        case 32:
                            centerX = 300;
                            centerY = 240;
                            break;
                        case 34:
                            centerX = 304;
                            centerY = 430;
                            break;
                        default:
                            centerX = 304;
                            centerY = 395;
                            break;
                    }
                    layoutRegions(2, centerX - 88, centerY - 35, 176, 70, 200, 0, 53);
                    // Presses on these rows reach the owner only after a delay of 4 counted down
                    // in update under repeatMode 2.
                    repeatLimit = 4;
                    setSoftKeyFlags(false, false);

                    updateSoftKeyImages();
                    return;
                }

                // This screen tests only touchRegions, not keyTable rows, so no button or soft key
                // is handled here.
                hitTestTouchRegions();

                // This lastHit, hitRegion and releaseHit tail repeats in every branch: leaving a
                // touchTable entry or releasing on one calls flushPendingKey, which does nothing
                // unless keyGuardActive. Only updateTouchState, run on screens 13 and 17, writes
                // hitRegion and releaseHit.
                if (lastHit != hitRegion)
                {
                    if (lastHit >= 0)
                        flushPendingKey();
                    lastHit = hitRegion;
                }

                if (releaseHit >= 0)
                {
                    flushPendingKey();
                    releaseHit = -1;
                    return;
                }
                break;

            // Soft keys only: both are on, except state 40 which keeps only the left one, and
            // their presses come from handleTouchInput after a delay of 4.
            case 5:
                if (refreshPending || stateChanged)
                {
                    stateChanged = false;
                    refreshPending = false;

                    MainCanvas.selection = -1;
                    MainCanvas.listScroll = 0;
                    if (MainCanvas.state != 40)
                        setSoftKeyFlags(true, true);
                    else
                    {
                        setSoftKeyFlags(true, false);
                    }

                    activateKey(12, 4);
                    activateKey(13, 4);

                    updateSoftKeyImages();
                    return;
                }
                handleTouchInput();

                if (lastHit != hitRegion)
                {
                    if (lastHit >= 0)
                        flushPendingKey();
                    lastHit = hitRegion;
                }

                if (releaseHit >= 0)
                {
                    flushPendingKey();
                    releaseHit = -1;
                    return;
                }
                break;

            case 7:
                if (refreshPending || stateChanged)
                {
                    stateChanged = false;
                    refreshPending = false;

                    MainCanvas.selection = -1;
                    MainCanvas.listScroll = 0;

                    // One entry of menuItems is left out unless InputState.hasExtraMenuItem
                    // reports otherwise.
                    int itemCount = MainCanvas.menuItems.length;

                    if (!InputState.hasExtraMenuItem())
                        --itemCount;

                    int totalItems = itemCount;
                    resetTouchState();

                    int rowX = 255;
                    int rowY = 194;

                    // the last three entries form a column on the right
                    for (int i = 0; i < totalItems; i++)
                    {
                        // Rows are 290 by 62 and stacked from 255,194, and the last three become
                        // 70 by 70 boxes at x 705, y 240, 310 and 380; with six items the rows sit
                        // at y 194, 256 and 318.
                        if (i < (totalItems - 3))
                        {
                            addTouchRegion(rowX, rowY, 290, 62, 53);
                            rowY += 62;
                        }
                        else
                        {
                            int eqIndex = i - (totalItems - 3);
                            rowX = 705;
                            rowY = 240 + eqIndex * 70;
                            addTouchRegion(705, rowY, 70, 70, 53);
                        }
                    }

                    // Row 0 starts as the current hit; hitTestTouchRegions sets touchHit to -1
                    // once the pointer is outside every row.
                    touchHit = 0;

                    repeatLimit = 4;

                    setSoftKeyFlags(false, false);

                    updateSoftKeyImages();
                    return;
                }

                // keyTable rows are handled before list rows; a handled key press that calls
                // clearPointer leaves hitTestTouchRegions with no pointer to test.
                handleTouchInput();
                hitTestTouchRegions();

                if (lastHit != hitRegion)
                {
                    if (lastHit >= 0)
                        flushPendingKey();
                    lastHit = hitRegion;
                }

                if (releaseHit >= 0)
                {
                    flushPendingKey();
                    releaseHit = -1;
                    return;
                }
                break;

            case 9:
                if (refreshPending || stateChanged)
                {
                    stateChanged = false;
                    refreshPending = false;

                    MainCanvas.selection = -1;
                    MainCanvas.listScroll = 0;

                    int rows = MainCanvas.optionCount;
                    int rowStep = 63;
                    int rowWidth = 290;

                    // more than four entries get scroll arrows
                    if (rows > 4)
                    {
                        // With more than four options the up and down keys, rows 4 and 6, become
                        // 78 by 78 boxes above and below the list at x 361, and only four rows are
                        // laid out.
                        setKeyRegion(4, 361, 60, 78, 78);
                        setKeyRegion(6, 361, 390, 78, 78);
                        rows = 4;
                    }

                    int centerY = Layout.boxY + (Layout.boxHeight >> 1);
                    if (MainCanvas.state == 33)
                    {
                        centerY = 220;
                    }
                    else if (MainCanvas.state == 36)
                    {
                        rowStep = 48;
                        rowWidth = 720;
                        centerY = 215;
                    }

                    // For four rows with the default step 63 and a centre of 240, firstY is 240
                    // minus 93 minus 25, which is 122, and gap is 13, so the rows start at y 116,
                    // each 63 high and 63 apart with no space between them.
                    int firstY = centerY - ((rows < 4 ? rows : 4) - 1) * (rowStep >> 1) - 25;
                    int gap = rowStep - 50;
                    // The x is (800 minus rowWidth) shifted right by one, since subtraction binds
                    // before the shift: 255 for width 290 and 40 for width 720.
                    layoutRegions(rows, 800 - rowWidth >> 1, firstY - gap / 2, rowWidth, gap + 50, 0, rowStep, 53);
                    repeatLimit = 4;

                    setSoftKeyFlags(false, true);
                    activateKey(13, 4);
                    updateSoftKeyImages();
                    return;
                }

                handleTouchInput();
                hitTestTouchRegions();

                if (lastHit != hitRegion)
                {
                    if (lastHit >= 0)
                        flushPendingKey();
                    lastHit = hitRegion;
                }

                if (releaseHit >= 0)
                {
                    flushPendingKey();
                    releaseHit = -1;
                    return;
                }
                break;

            case 12:
                if (refreshPending || stateChanged)
                {
                    stateChanged = false;
                    refreshPending = false;

                    // Rows 4 and 6 sit at the left and right edges as 78 by 78 boxes at y 200,
                    // with only the right soft key on.
                    setKeyRegion(4, 0, 200, 78, 78);
                    setKeyRegion(6, 722, 200, 78, 78);
                    setSoftKeyFlags(false, true);
                    activateKey(13, 4);
                    updateSoftKeyImages();
                    return;
                }
                handleTouchInput();

                if (lastHit != hitRegion)
                {
                    if (lastHit >= 0)
                        flushPendingKey();
                    lastHit = hitRegion;
                }

                if (releaseHit >= 0)
                {
                    flushPendingKey();
                    releaseHit = -1;
                    return;
                }
                break;

            case 13:
                if (refreshPending || stateChanged)
                {
                    stateChanged = false;
                    refreshPending = false;

                    // A touchTable entry covering the whole 800 by 480 frame, so updateTouchState
                    // tracks every drag on this screen.
                    addKeyEntry(0, 0, 0, 800, 480);

                    if (!MainCanvas.useLeftSoftKey)
                    {
                        setSoftKeyFlags(false, true);
                        activateKey(13, 4);
                    }
                    else
                    {
                        setSoftKeyFlags(true, false);
                        activateKey(12, 4);
                    }
                    updateSoftKeyImages();
                    return;
                }

                // a vertical drag scrolls the page
                if (this.dragDy > 70)
                {
                    // dragDy is measured from the drag anchor and stays set until release, so a
                    // drag held more than 70 pixels down steps pageIndex on each call rather than
                    // once. The -9999 test keeps the idle value from counting as an upward drag,
                    // and the offset read here comes from the previous call since updateTouchState
                    // runs after it.
                    MainCanvas.pageIndex++;
                }
                else if (this.dragDy < -70 &&
                         this.dragDy != -9999)
                {
                    MainCanvas.pageIndex--;
                }

                handleTouchInput();
                updateTouchState();

                if (lastHit != hitRegion)
                {
                    if (lastHit >= 0)
                        flushPendingKey();
                    lastHit = hitRegion;
                }

                if (releaseHit >= 0)
                {
                    flushPendingKey();
                    releaseHit = -1;
                    return;
                }
                break;

            case 15:
                if (refreshPending || stateChanged)
                {
                    stateChanged = false;
                    refreshPending = false;

                    setSoftKeyFlags(false, false);

                    updateSoftKeyImages();
                    return;
                }
                // Both soft-key tests are off, so a press and release anywhere sends key 53.
                handleSoftKeys(false, false);

                if (lastHit != hitRegion)
                {
                    if (lastHit >= 0)
                        flushPendingKey();
                    lastHit = hitRegion;
                }

                if (releaseHit >= 0)
                {
                    flushPendingKey();
                    releaseHit = -1;
                }
                break;

            case 17:
                if (refreshPending || stateChanged)
                {
                    stateChanged = false;
                    refreshPending = false;

                    hitKeyIndex = -1;

                    keyGuardActive = false;
                    touchKey = -1;
                    lastTouchKey = -1;
                    touchMode = 0;

                    keyLocked = false;

                    // Pad entry 99 is added and buttons get their rectangles and modes: rows 5 and
                    // 11 share the guard box, row 0 gets the hero box in mode 1, row 10 the 106 by
                    // 84 area at the top-right and row 14 a 94 by 94 box at 5,80.
                    addKeyEntry(99, -20, 200, 300, 300);
                    keyGuardActive = true;
                    setKeyRegionState(5, GUARD_PAD_X, GUARD_PAD_Y,
                                      GUARD_PAD_S, GUARD_PAD_S, 0);
                    setKeyRegion(11, GUARD_PAD_X, GUARD_PAD_Y,
                                 GUARD_PAD_S, GUARD_PAD_S);
                    setKeyRegionState(0, GUARD_HERO_X, GUARD_HERO_Y,
                                      GUARD_HERO_S, GUARD_HERO_S, 1);
                    setKeyRegion(10, 694, 0, 106, 84);
                    setKeyRegion(14, 5, 80, 94, 94);

                    cancelVisible = true;
                    setSoftKeyFlags(true, true);
                    // clearAllKeys turns rows 0 to 11 and the pad off again right away, so only
                    // their rectangles and modes are kept; the per-update code below decides which
                    // ones to enable.
                    clearAllKeys();
                    // Two 390 by 40 rows at x 205, y 70 and 120, tested only in cursor mode.
                    layoutRegions(2, 205, 70, 390, 40, 0, 50, 53);

                    updateSoftKeyImages();
                    return;
                }

                // While the overlay is shown only the soft keys respond, and a tap elsewhere sends
                // key 53.
                if (MainCanvas.overlayMenuShown)
                {
                    releaseKey(5);
                    releaseKey(11);
                    releaseKey(0);
                    // setActive enables row 13 with whatever rectangle updateSoftKeyImages last
                    // gave it.
                    setActive(13);
                    releaseKey(14);
                    clearAllKeys();
                    handleSoftKeys(true, true);
                }
                else if (MainCanvas.messageShown)
                {
                    releaseKey(5);
                    releaseKey(11);
                    releaseKey(0);
                    // The cancel key moves from the top-left box to the bottom-left bar while a
                    // message is shown.
                    if (cancelVisible)
                    {
                        cancelVisible = false;
                        setKeyRegion(12, 0, 412, 123, 68);
                    }
                    clearAllKeys();
                    setActive(13);
                    releaseKey(14);
                    handleTouchInput();
                }
                else
                {
                    // Back in play the cancel key returns to the 70 by 70 top-left box, row 13 is
                    // turned off and row 14 on.
                    if (!cancelVisible)
                    {
                        setKeyRegion(12, 0, 0, 70, 70);
                        cancelVisible = true;
                    }

                    releaseKey(13);
                    setActive(14);

                    if (!MainCanvas.leftSoftEnabled)
                    {
                        releaseKey(12);
                    }
                    else
                    {
                        setActive(12);
                    }

                    // The pad and action buttons are set up only when MainCanvas reports none of
                    // these busy conditions; otherwise clearAllKeys turns them all off and the pad
                    // stays disabled.
                    if (MainCanvas.pendingEvent == -1 && !MainCanvas.scriptRunning &&
                        !MainCanvas.transitionActive && !MainCanvas.popupActive &&
                        !MainCanvas.messageShown &&
                        (MainCanvas.messageTimer != 0 || MainCanvas.messageText == ""))
                    {
                        keyGuardActive = true;
                        // setKeyRegionState keeps a row that is already shown or held, so a finger
                        // holding row 5 or row 0 is not let go by this per-call refresh.
                        setKeyRegionState(5, GUARD_PAD_X, GUARD_PAD_Y,
                                          GUARD_PAD_S, GUARD_PAD_S, 0);
                        releaseKey(11);
                        setKeyRegionState(0, GUARD_HERO_X, GUARD_HERO_Y,
                                          GUARD_HERO_S, GUARD_HERO_S, 1);
                        setActive(10);

                        // Row 5 is off in cursor mode and during an action, where row 11 replaces
                        // it if the item count at World.itemIndex(9) is positive. On tile type 9
                        // row 11 replaces it, and tile type 0 switches it to mode 1, firing on
                        // lift. World modes 12 and 13, or mode 6 without canInteract, turn it off.
                        if (MainCanvas.cursorMode)
                        {
                            releaseKey(5);
                        }
                        else if (MainCanvas.player.isInAction())
                        {
                            releaseKey(5);
                            if (MainCanvas.itemCounts[World.itemIndex(9)] > 0)
                                setActive(11);
                        }
                        else
                        {
                            if (MainCanvas.currentTileType() == 9)
                            {
                                releaseKey(5);
                                setActive(11);
                            }
                            else if (MainCanvas.currentTileType() == 0)
                            {
                                setKeyRegionState(5, GUARD_PAD_X, GUARD_PAD_Y,
                                                  GUARD_PAD_S, GUARD_PAD_S, 1);
                            }
                            if (World.mode != 12 && World.mode != 13)
                            {
                                if (World.mode == 6 && !MainCanvas.canInteract)
                                    releaseKey(5);
                            }
                            else
                            {
                                releaseKey(5);
                            }
                        }

                        // Row 0 is off in cursor mode or when World.canAct is false without
                        // forceAction; in World mode 6 with a target it switches to mode 0, held
                        // while touched, instead of the mode 1 set above.
                        if (MainCanvas.cursorMode)
                        {
                            releaseKey(0);
                        }
                        else if (!World.canAct() && !MainCanvas.forceAction)
                        {
                            releaseKey(0);
                        }
                        else if (World.mode == 6 && MainCanvas.player.targetId != 0)
                        {
                            setKeyRegionState(0, GUARD_HERO_X, GUARD_HERO_Y,
                                              GUARD_HERO_S, GUARD_HERO_S, 0);
                        }

                        // Row 10 stays on only while mapEnabled is set.
                        if (!MainCanvas.mapEnabled)
                        {
                            releaseKey(10);
                        }
                    }
                    else
                    {
                        clearAllKeys();
                        keyGuardActive = false;
                    }

                    // Icon ids are chosen on each call: row 5 shows 14 on tile type 0 and 13
                    // otherwise.
                    int keyIcon = 13;
                    int equipped = MainCanvas.currentTileType();
                    if (isKeyEnabled(5))
                    {
                        if (equipped == 0)
                            keyIcon = 14;
                        setKeyIconId(5, keyIcon);
                    }

                    // Row 0 shows 12 in World mode 10 or with forceAction or actionLocked, except
                    // 9 when forceAction and actionReady are both set. In mode 6 it shows 11, or
                    // 10 outside a dialog when idleAltIcon is set for an idle player or
                    // busyAltIcon for a moving or acting one; any other mode shows 9.
                    if (isKeyEnabled(0))
                    {
                        int actionIcon = 9;
                        if (World.mode != 10 && !MainCanvas.forceAction &&
                            !MainCanvas.actionLocked)
                        {
                            if (World.mode == 6)
                            {
                                if (MainCanvas.player.targetId != 0)
                                {
                                    actionIcon = 11;
                                }
                                else
                                {
                                    actionIcon = 11;
                                    if (MainCanvas.inDialog)
                                    {
                                        actionIcon = 11;
                                    }
                                    else if (!MainCanvas.player.isInMotion() &&
                                             !MainCanvas.player.isInAction())
                                    {
                                        if (World.idleAltIcon)
                                            actionIcon = 10;
                                    }
                                    else if (World.busyAltIcon)
                                    {
                                        actionIcon = 10;
                                    }
                                }
                            }
                        }
                        else
                        {
                            actionIcon = 12;
                            if (MainCanvas.forceAction && MainCanvas.actionReady)
                                actionIcon = 9;
                        }
                        setKeyIconId(0, actionIcon);
                    }

                    // Computes hover and release state for entry 99 before the pad code reads its
                    // HOVER bit.
                    updateTouchState();

                    // the virtual pad is touch entry 99
                    if (keyGuardActive && touchMode == 0)
                    {
                        // Binary search for id 99 over the half-open range low to high; it relies
                        // on addKeyEntry keeping touchTable sorted by id.
                        int target = 99;
                        int low = 0;
                        int high = touchTableSize;
                        int found;

                        while (true)
                        {
                            if (high <= low)
                            {
                                found = -1;
                                break;
                            }

                            int mid = low + (high - low >> 1);
                            int id = touchTable[mid * MAX_TOUCH_ENTRY];

                            if (target > id)
                            {
                                low = mid;
                                continue;
                            }
                            if (target >= id)
                            {
                                found = mid;
                                break;
                            }
                            high = mid;
                        }

                        // While the finger hovers on the pad, a change of direction releases the
                        // old key and presses the new one; the dead zone gives -9999, which
                        // presses nothing but is kept as lastTouchKey, so leaving the dead zone
                        // presses again.
                        if (found >= 0 &&
                            (touchTable[found * MAX_TOUCH_ENTRY + TOUCH_FLAGS] &
                             TFLAG_HOVER) != 0)
                        {
                            hitKeyIndex = touchKey = computeKeyFromAngle();
                            if (lastTouchKey != touchKey)
                            {
                                if (lastTouchKey >= 0)
                                {
                                    owner.keyReleased(lastTouchKey);
                                }
                                lastTouchKey = touchKey;
                                if (touchKey >= 0)
                                {
                                    owner.keyPressed(touchKey);
                                }
                            }
                        }
                        else
                        {
                            // Off the pad both the current and the last direction are released, so
                            // no direction stays down after lifting or sliding out.
                            if (touchKey >= 0)
                            {
                                owner.keyReleased(touchKey);
                            }

                            if (lastTouchKey >= 0)
                            {
                                owner.keyReleased(lastTouchKey);
                            }

                            hitKeyIndex = -1;
                            touchKey = -1;
                            lastTouchKey = -1;
                        }

                        // Here hitKeyIndex holds a key code; the switch lights the keyTable row
                        // with the same digit, since row n holds KEY_NUMn.
                        if (hitKeyIndex != -1)
                        {
                            switch (hitKeyIndex)
                            {
                                case Canvas.KEY_NUM1:
                                    keyActive[1] = true;
                                    break;
                                case Canvas.KEY_NUM2:
                                    keyActive[2] = true;
                                    break;
                                case Canvas.KEY_NUM3:
                                    keyActive[3] = true;
                                    break;
                                case Canvas.KEY_NUM4:
                                    keyActive[4] = true;
                                    break;
                                case Canvas.KEY_NUM6:
                                    keyActive[6] = true;
                                    break;
                                case Canvas.KEY_NUM7:
                                    keyActive[7] = true;
                                    break;
                                case Canvas.KEY_NUM8:
                                    keyActive[8] = true;
                                    break;
                                case Canvas.KEY_NUM9:
                                    keyActive[9] = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // Buttons are tested after the pad, and list rows only in cursor mode.
                    handleTouchInput();

                    if (MainCanvas.cursorMode)
                        hitTestTouchRegions();

                    // forceAction lasts one call: it is cleared after the checks above have read
                    // it.
                    MainCanvas.forceAction = false;
                }

                if (lastHit != hitRegion)
                {
                    if (lastHit >= 0)
                        flushPendingKey();
                    lastHit = hitRegion;
                }

                if (releaseHit >= 0)
                {
                    flushPendingKey();
                    releaseHit = -1;
                    return;
                }
                break;

            case 28:
                if (refreshPending || stateChanged)
                {
                    stateChanged = false;
                    refreshPending = false;

                    cancelVisible = false;

                    MainCanvas.listScroll = 0;

                    // Sub-state 10 gets no layout, only the soft-key update.
                    if ((lastState = MainCanvas.subState) != 10)
                    {
                        switch (lastState)
                        {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                // A list layout needs the area from setListArea; without it
                                // lastState is set to -1 so the next call tries again.
                                if (selectX < 0)
                                {
                                    lastState = -1;
                                    break;
                                }
                                listCount = MainCanvas.listTotal;
                                listScroll = MainCanvas.listStart;
                                listMaxRows = MainCanvas.listMaxRows;
                                // Visible rows are the entries from listStart on, capped at
                                // listMaxRows: 12 entries from 10 with a cap of 5 give 2 rows, and
                                // a start past the end falls back to the full count before the
                                // cap.
                                if ((listVisible = listCount - listScroll) < 0)
                                    listVisible = listCount;
                                if (listVisible > listMaxRows)
                                    listVisible = listMaxRows;
                                layoutRegions(listVisible, selectX, selectY, selectSize,
                                              MainCanvas.rowHeight, 0,
                                              MainCanvas.rowHeight, 53);
                                repeatLimit = 4;
                                setSoftKeyFlags(false, true);
                                listCount = -1;
                                listMaxRows = -1;
                                listScroll = -1;
                                listVisible = -1;
                                selectX = -1;
                                selectY = -1;
                                selectSize = -1;
                                activateKey(12, 4);
                                activateKey(13, 4);
                                break;

                            case 4:
                            case 6:
                                // Two 176 by 70 buttons at x 223 and 404, y 226.
                                layoutRegions(2, 223, 226, 176, 70, 181, 0, 53);
                                repeatLimit = 4;
                                setSoftKeyFlags(false, false);
                                activateKey(12, 4);
                                activateKey(13, 4);
                                break;

                            case 5:
                                // A single button at 314,303.
                                layoutRegions(1, 314, 303, 176, 70, 0, 0, 53);
                                repeatLimit = 4;
                                setSoftKeyFlags(false, false);
                                activateKey(12, 4);
                                activateKey(13, 4);
                                break;

                            case 7:
                            case 8:
                            case 11:
                                // Sub-states 7, 8 and 11 add rows 4 and 6 as 70 by 70 boxes at x
                                // 233 and 472, then share sub-state 9's left soft key.
                                setKeyRegion(4, 233, 238, 70, 70);
                                setKeyRegion(6, 472, 238, 70, 70);
                                // fall through
                            case 9:
                                setSoftKeyFlags(true, false);
                                activateKey(12, 4);
                                activateKey(13, 4);
                                break;

                            default:
                                activateKey(12, 4);
                                activateKey(13, 4);
                                break;
                        }
                    }

                    updateSoftKeyImages();
                    return;
                }
                else if (lastState == MainCanvas.subState)
                {
                    handleTouchInput();
                    hitTestTouchRegions();
                }

                if (lastHit != hitRegion)
                {
                    if (lastHit >= 0)
                        flushPendingKey();
                    lastHit = hitRegion;
                }

                if (releaseHit >= 0)
                {
                    flushPendingKey();
                    releaseHit = -1;
                    return;
                }
                break;

            case 29:
                if (refreshPending || stateChanged)
                {
                    stateChanged = false;
                    refreshPending = false;

                    setSoftKeyFlags(false, true);
                    activateKey(13, 4);
                    updateSoftKeyImages();
                    return;
                }
                handleTouchInput();

                if (lastHit != hitRegion)
                {
                    if (lastHit >= 0)
                        flushPendingKey();
                    lastHit = hitRegion;
                }

                if (releaseHit >= 0)
                {
                    flushPendingKey();
                    releaseHit = -1;
                    return;
                }
                break;
        }
    }

    /**
     * Marks the first row whose key column equals the code, so the next update releases it: rows
     * 13 and 14 share -7, so row 13 is marked, and key 53 marks row 5 since KEY_NUM5 is 53. A code
     * found in no row marks nothing and gets no automatic release.
     */
    private void markKeyHeld(int keyCode)
    {
        for (int i = 0; i < KEY_NUM; i++)
        {
            if (keyTable[i][TOUCH_KEY] == keyCode)
            {
                keyHeld[i] = true;
                return;
            }
        }
    }

    /**
     * Edges are inclusive, unlike pointInRect: a row at 0,0 with size 70 answers true from 0 to
     * 70. After the full reset an unset row is 0,0,0,0 and still matches the point 0,0.
     */
    private static boolean
        isInsideKeyRect(int keyIndex, int px, int py)
    {
        if (px >= keyTable[keyIndex][TOUCH_X] &&
            px <= keyTable[keyIndex][TOUCH_X] + keyTable[keyIndex][TOUCH_W] &&
            py >= keyTable[keyIndex][TOUCH_Y] &&
            py <= keyTable[keyIndex][TOUCH_Y] + keyTable[keyIndex][TOUCH_H])
            return true;
        return false;
    }

    /**
     * Both KS_SHOWN and KS_HELD count as enabled.
     */
    public static boolean
        isKeyEnabled(int keyIndex)
    {
        if (keyTable[keyIndex][TOUCH_FLAGS] > 0)
            return true;
        return false;
    }

    /**
     * Sends keyReleased and GLLib.clearKeys only for a row in KS_HELD; the row ends KS_OFF in
     * every case.
     */
    public final void releaseKey(int keyIndex)
    {
        if (keyTable[keyIndex][TOUCH_FLAGS] == KS_HELD)
        {
            owner.keyReleased(keyTable[keyIndex][TOUCH_KEY]);
            GLLib.clearKeys();
        }

        keyTable[keyIndex][TOUCH_FLAGS] = KS_OFF;
    }

    /**
     * The state is raised to KS_SHOWN only from off, so a held row stays held while its rectangle
     * and mode are rewritten.
     */
    private static void setKeyRegionState(int keyIndex, int x, int y, int w,
                                      int h, int mode)
    {
        keyTable[keyIndex][TOUCH_X] = x;
        keyTable[keyIndex][TOUCH_Y] = y;
        keyTable[keyIndex][TOUCH_W] = w;
        keyTable[keyIndex][TOUCH_H] = h;
        if (keyTable[keyIndex][TOUCH_FLAGS] <= KS_OFF)
            keyTable[keyIndex][TOUCH_FLAGS] = KS_SHOWN;
        keyTable[keyIndex][TOUCH_MODE] = mode;
    }

    /**
     * Mode 1: the row sends its key when the finger lifts inside it.
     */
    public final void setKeyRegion(int keyIndex, int x, int y, int w, int h)
    {
        setKeyRegionState(keyIndex, x, y, w, h, 1);
    }

    /**
     * Enables a row without touching its rectangle, so the row must have been placed by an earlier
     * setKeyRegion or setKeyRegionState; a row zeroed by the full reset sits at 0,0 with no size.
     */
    private static void
        setActive(int keyIndex)
    {
        if (keyTable[keyIndex][TOUCH_FLAGS] <= KS_OFF)
            keyTable[keyIndex][TOUCH_FLAGS] = KS_SHOWN;
    }

    /**
     * Only rows 0 to 11 are cleared. Soft keys 12 to 14 keep their state. The pad is turned off
     * and the direction it holds released.
     */
    private void clearAllKeys()
    {
        keyGuardActive = false;

        for (int i = 0; i < 12; i++)
            releaseKey(i);

        // lastTouchKey may be -9999 from the pad's dead zone, so only non-negative codes are
        // released.
        if (lastTouchKey >= 0)
        {
            owner.keyReleased(lastTouchKey);
        }
        lastTouchKey = -1;
    }

    /**
     * Tests enabled keyTable rows from 14 down to 0, so higher rows win overlapping boxes and only
     * one row per call can be hit. Every row not hit goes back to KS_SHOWN, and a held mode 0 row
     * that the finger has left sends keyReleased. The index of the hit row, or of a held row just
     * let go, lights its keyActive entry.
     */
    private void handleTouchInput()
    {
        int x = this.pointerX;
        int y = this.pointerY;

        if (inputMode == PS_NONE)
            return;

        boolean hitFound = false;
        hitKeyIndex = -1;

        for (int i = keyTable.length - 1; i >= 0; --i)
        {
            int mode = keyTable[i][TOUCH_MODE];

            if (!isKeyEnabled(i))
                continue;
            switch (mode)
            {
                // mode 0: pressed while touched, released on lift
                case 0:
                    // Mode 0 follows the finger, pressing on entry and releasing on a lift inside;
                    // the press is sent only when the row was not already held, so dragging within
                    // it sends nothing more.
                    if (!hitFound && isInsideKeyRect(i, x, y))
                    {
                        hitFound = true;

                        if (inputMode == PS_RELEASED)
                        {
                            owner.keyReleased(keyTable[i][TOUCH_KEY]);

                            inputMode = PS_NONE;
                            keyTable[i][TOUCH_FLAGS] = KS_SHOWN;
                            clearPointer();
                        }
                        else if (inputMode == PS_PRESSED ||
                                 inputMode == PS_DRAGGED)
                        {
                            if (keyTable[i][TOUCH_FLAGS] != KS_HELD)
                            {
                                owner.keyPressed(keyTable[i][TOUCH_KEY]);
                            }

                            keyTable[i][TOUCH_FLAGS] = KS_HELD;
                        }
                        hitKeyIndex = i;
                        // Leaves the switch only; hitFound keeps any lower row from also being hit
                        // in this call.
                        break;
                    }
                    // A held row the pointer no longer covers sends its release here, so sliding
                    // off a mode 0 key lets it go.
                    if (keyTable[i][TOUCH_FLAGS] == KS_HELD)
                    {
                        owner.keyReleased(keyTable[i][TOUCH_KEY]);
                        GLLib.clearKeys();

                        hitKeyIndex = i;
                    }
                    keyTable[i][TOUCH_FLAGS] = KS_SHOWN;
                    break;

                // mode 1: fires on lift
                case 1:
                    if (!hitFound && isInsideKeyRect(i, x, y))
                    {
                        hitFound = true;

                        if (inputMode == PS_RELEASED)
                        {
                            // With a delay the press is deferred to update under REP_SINGLE, whose
                            // flags 7 then clear the pointer, restore KS_SHOWN and queue the
                            // release; without a delay all of that happens at once.
                            if (keyTable[i][TOUCH_REPEAT] > 0)
                            {
                                repeating = true;
                                repeatMode = REP_SINGLE;
                                repeatCounter = keyTable[i][TOUCH_REPEAT];
                                repeatKeyIndex = i;
                                keyRepeatValue = KS_SHOWN;
                                keyRepeatFlags = 7;
                            }
                            else
                            {
                                owner.keyPressed(keyTable[i][TOUCH_KEY]);
                                clearPointer();
                                keyTable[i][TOUCH_FLAGS] = KS_SHOWN;
                                markKeyHeld(keyTable[i][TOUCH_KEY]);
                            }
                        }
                        else if (inputMode == PS_PRESSED ||
                                 inputMode == PS_DRAGGED)
                        {
                            // A press or drag inside only shows the row as held; nothing is sent
                            // until the lift.
                            keyTable[i][TOUCH_FLAGS] = KS_HELD;
                        }
                        hitKeyIndex = i;
                        break;
                    }
                    // Sliding off a mode 1 row cancels it without a press or a release.
                    if (keyTable[i][TOUCH_FLAGS] == KS_HELD)
                    {
                        GLLib.clearKeys();

                        hitKeyIndex = i;
                    }
                    keyTable[i][TOUCH_FLAGS] = KS_SHOWN;
                    break;

                // mode 2: fires on touch
                case 2:
                    if (!hitFound && isInsideKeyRect(i, x, y))
                    {
                        hitFound = true;

                        // Mode 2 reacts to the first press alone; a drag into the row only marks
                        // it held without sending a key.
                        if (inputMode == PS_PRESSED)
                        {
                            if (keyTable[i][TOUCH_REPEAT] > 0)
                            {
                                repeating = true;
                                repeatMode = REP_SINGLE;
                                repeatCounter = keyTable[i][TOUCH_REPEAT];
                                repeatKeyIndex = i;
                                keyRepeatValue = KS_SHOWN;
                                keyRepeatFlags = 7;
                            }
                            else
                            {
                                owner.keyPressed(keyTable[i][TOUCH_KEY]);
                                clearPointer();
                                markKeyHeld(keyTable[i][TOUCH_KEY]);
                                keyTable[i][TOUCH_FLAGS] = KS_SHOWN;
                            }
                        }
                        // After an immediate press the pointer is already cleared and this is
                        // skipped; on the delayed path the row shows as held until update fires
                        // it.
                        if (inputMode == PS_PRESSED || inputMode == PS_DRAGGED)
                        {
                            keyTable[i][TOUCH_FLAGS] = KS_HELD;
                        }
                        hitKeyIndex = i;
                        break;
                    }
                    if (keyTable[i][TOUCH_FLAGS] == KS_HELD)
                    {
                        GLLib.clearKeys();

                        hitKeyIndex = i;
                    }
                    keyTable[i][TOUCH_FLAGS] = KS_SHOWN;
                    break;

                default:
                    break;
            }
        }

        if (hitKeyIndex >= 0 && hitKeyIndex < keyActive.length)
        {
            keyActive[hitKeyIndex] = true;
        }
    }

    /**
     * For screens without buttons: rightAllowed tests row 13 and leftAllowed row 12 by rectangle
     * alone, without isKeyEnabled, and either sends its key on a lift inside it. A press and
     * release elsewhere sends key 53, and flagHeld makes that need a press seen by this method.
     */
    private void handleSoftKeys(boolean rightAllowed, boolean leftAllowed)
    {
        if (inputMode < 0)
            return;

        if (inputMode == PS_PRESSED)
        {
            flagHeld = true;
        }

        if (rightAllowed && isInsideKeyRect(13, pointerX, pointerY))
        {
            hitKeyIndex = 13;
            keyActive[hitKeyIndex] = true;

            if (inputMode == PS_RELEASED)
            {
                owner.keyPressed(keyTable[13][TOUCH_KEY]);
                clearPointer();
                keyTable[13][TOUCH_FLAGS] = KS_SHOWN;

                markKeyHeld(keyTable[13][TOUCH_KEY]);
            }
        }
        else if (leftAllowed && isInsideKeyRect(12, pointerX, pointerY))
        {
            hitKeyIndex = 12;
            keyActive[hitKeyIndex] = true;

            if (inputMode == PS_RELEASED)
            {
                owner.keyPressed(keyTable[12][TOUCH_KEY]);
                clearPointer();
                keyTable[12][TOUCH_FLAGS] = KS_SHOWN;

                markKeyHeld(keyTable[12][TOUCH_KEY]);
            }
        }
        else if (flagHeld && inputMode == PS_RELEASED)
        {
            // a tap anywhere else acts as the centre key
            owner.keyPressed(53);
            // Queues the release of key 53 through row 5, which holds KEY_NUM5.
            markKeyHeld(53);
        }

        // A release is consumed here whichever branch ran, so the next call sees no pointer.
        if (inputMode == PS_RELEASED)
        {
            inputMode = PS_NONE;
            flagHeld = false;
        }
    }

    // the delay argument is ignored, the repeat delay is always 4
    private static void
        activateKey(int keyIndex, int delay)
    {
        keyTable[keyIndex][TOUCH_REPEAT] = 4;
    }

    /**
     * Returns column 8, which on screen 17 setKeyIconId overwrites with an icon id for rows 0 and
     * 5.
     */
    public static int getKeyIconX(int keyIndex)
    {
        return keyTable[keyIndex][KEY_ICON_X];
    }

    public static int getKeyIconY(int keyIndex)
    {
        return keyTable[keyIndex][KEY_ICON_Y];
    }

    public static int getKeyIconW(int keyIndex)
    {
        return keyTable[keyIndex][KEY_ICON_W];
    }

    /**
     * Writes the icon id into column 8; since the full reset keeps columns 8 to 10, the value
     * replaces the table's initial one across screen changes.
     */
    private static void
        setKeyIconId(int keyIndex, int iconId)
    {
        keyTable[keyIndex][KEY_ICON_X] = iconId;
    }

    /**
     * True for the REP_SINGLE row when no delay runs, or on even counter values while one does, so
     * the row blinks each call during the delay: counts 3, 2, 1, 0 give false, true, false, true.
     * It stays true after the delay until repeatMode goes back to 2.
     */
    public static boolean
        isRepeatingKey(int keyIndex)
    {
        if (keyIndex == repeatKeyIndex &&
            repeatMode == REP_SINGLE && (!repeating || !repeating || (repeatCounter % 2) == 0))
            return true;
        return false;
    }

    /**
     * Empties touchRegions and drops the list delay; setting repeatMode to 2 also ends any
     * REP_SINGLE marking seen by isRepeatingKey.
     */
    private void resetTouchState()
    {
        touchCount = 0;
        touchHit = -1;
        repeatLimit = 0;
        repeatMode = 2;
    }

    /**
     * Lays out count equal rows stepping by stepX and stepY from the start, with row 0 as the
     * first hit; the keyCode argument is not used and every row sends 53. Count 2 from 216,360
     * with a step of 200,0 gives boxes at x 216 and 416.
     */
    private void layoutRegions(int count, int startX, int startY, int width, int height, int stepX,
                           int stepY, int keyCode)
    {
        resetTouchState();
        for (int i = 0, x = startX, y = startY; i < count; i++, x += stepX, y += stepY)
            addTouchRegion(x, y, width, height, 53);
        touchHit = 0;
    }

    /**
     * Appends at touchCount; a 21st region is dropped.
     */
    private void addTouchRegion(int x, int y, int width, int height, int keyCode)
    {
        if (touchCount >= MAX_TOUCH)
            return;
        int i = touchCount * MAX_TOUCH_REGION;

        touchRegions[i + TOUCH_X] = x;
        touchRegions[i + TOUCH_Y] = y;
        touchRegions[i + TOUCH_W] = width;
        touchRegions[i + TOUCH_H] = height;
        touchRegions[i + TOUCH_KEY] = keyCode;

        touchCount++;
    }

    /**
     * Edges here are half-open, so a row of height 62 at y 194 covers 194 to 255 and the next row
     * starts at 256 with no overlap. The first row hit wins, and outside screen 28
     * MainCanvas.isSlotDisabled may veto the hit, the miss value -1 included.
     */
    private int hitTestTouchRegions()
    {
        int x = pointerX;
        int y = pointerY;

        if (inputMode == PS_NONE)
            return -1;

        int regionIndex = -1;
        for (int i = 0, f = 0; i < touchCount; i++)
        {
            int rx = touchRegions[f + TOUCH_X];
            int ry = touchRegions[f + TOUCH_Y];
            int rw = touchRegions[f + TOUCH_W];
            int rh = touchRegions[f + TOUCH_H];
            f += MAX_TOUCH_REGION;
            if (x >= rx && y >= ry && x < rx + rw && y < ry + rh)
            {
                regionIndex = i;
                break;
            }
        }

        if (classifyScreen() != 28 && MainCanvas.isSlotDisabled(regionIndex))
            return -1;

        // A press or drag moves the selection with the finger; a release also selects, then sends
        // the row's key if the pointer is strictly inside, at once or after repeatLimit calls
        // through repeatMode 2.
        if (regionIndex >= 0)
        {
            switch (inputMode)
            {
                case PS_DRAGGED:
                case PS_PRESSED:
                    touchHit = regionIndex;
                    setSelectedSlot(regionIndex);
                    break;

                case PS_RELEASED:
                    touchHit = regionIndex;
                    setSelectedSlot(regionIndex);
                    if (touchHit == regionIndex)
                    {
                        int coord = regionIndex * MAX_TOUCH_REGION;
                        int rx = touchRegions[coord + TOUCH_X];
                        int ry = touchRegions[coord + TOUCH_Y];
                        int rw = touchRegions[coord + TOUCH_W];
                        int rh = touchRegions[coord + TOUCH_H];
                        // Strict bounds on the release: a lift exactly on the row's left or top
                        // edge selects the row but sends no key.
                        if (pointerX > rx && pointerY > ry && pointerX < rx + rw &&
                            pointerY < ry + rh)
                        {
                            if (repeatLimit > 0)
                            {
                                repeating = true;
                                repeatMode = 2;
                                repeatCounter = repeatLimit;
                                repeatKey = touchRegions[coord + TOUCH_KEY];
                                break;
                            }

                            int keyCode = touchRegions[coord + TOUCH_KEY];

                            owner.keyPressed(keyCode);
                            markKeyHeld(touchRegions[coord + TOUCH_KEY]);
                        }
                        break;
                    }
                    clearPointer();
                    break;

                default:
                    break;
            }
        }
        else if (touchHit >= 0)
        {
            touchHit = regionIndex;
        }

        return regionIndex;
    }

    /**
     * False while a REP_SINGLE delay is set; under mode 2 it is false only on odd counter values
     * during a countdown, blinking with the same rhythm as isRepeatingKey.
     */
    public static boolean
        isInputActive()
    {
        if (repeatMode != 2)
            return false;
        return ((!repeating) || ((!repeating) || (repeatCounter % 2) == 0));
    }

    /**
     * Places an entry by id: an entry with the same id is overwritten, else the first slot without
     * TFLAG_ACTIVE is reused, else one is appended, and with 20 entries and no free slot nothing
     * is stored. Storing resets the flags to ACTIVE and ENABLE, dropping HOVER.
     */
    private void
        addKeyEntry(int regionId, int x, int y, int width, int height)
    {
        int idx = -1;
        int off = 0;

        for (int i = 0; i < touchTableSize; i++)
        {
            if (touchTable[off + 0] == regionId)
            {
                idx = i;
                break;
            }
            off += MAX_TOUCH_ENTRY;
        }

        // reuse a free slot
        if (idx == -1)
        {
            off = 0;

            for (int i = 0; i < touchTableSize; i++)
            {
                if ( (touchTable[off + 5] &
                      TFLAG_ACTIVE)
                    == 0)
                {
                    idx = i;
                    break;
                }
                off += MAX_TOUCH_ENTRY;
            }
        }

        if (idx == -1 && touchTableSize < MAX_TOUCH)
            idx = touchTableSize++;

        if (idx >= 0)
        {
            off = idx * MAX_TOUCH_ENTRY;

            touchTable[off + 0] = regionId;
            touchTable[off + 1] = x;
            touchTable[off + 2] = y;
            touchTable[off + 3] = width;
            touchTable[off + 4] = height;
            touchTable[off + 5] =
                TFLAG_ACTIVE | TFLAG_ENABLE;
        }

        // keep the entries sorted by id
        off = 0;
        // Exchange sort by id over all used entries, needed by the binary search for the pad entry
        // in update; ids 99 and 0 added in that order end with 0 first.
        int offMin;
        int j;
        int tmp[] = new int[MAX_TOUCH_ENTRY];
        for (int i = 0; i < touchTableSize - 1; i++)
        {
            offMin = off + MAX_TOUCH_ENTRY;
            for (j = i + 1; j < touchTableSize; j++)
            {
                if (touchTable[off + 0] > touchTable[offMin])
                {
                    System.arraycopy(touchTable, off, tmp, 0,
                                     MAX_TOUCH_ENTRY);
                    System.arraycopy(touchTable, offMin, touchTable,
                                     off, MAX_TOUCH_ENTRY);
                    System.arraycopy(tmp, 0, touchTable, offMin,
                                     MAX_TOUCH_ENTRY);
                }
                offMin += MAX_TOUCH_ENTRY;
            }
            off += MAX_TOUCH_ENTRY;
        }
    }

    /**
     * Updates touchTable hover and release state from the pointer with exclusive edges. Press or
     * drag hovers the first active, enabled entry under the pointer and records its index and the
     * drag offsets, while a release records the id of the first entry under it, clears all hover
     * bits and consumes the pointer on a hit. An empty table returns at once, leaving hitRegion
     * and releaseHit as they were.
     */
    private void updateTouchState()
    {
        int x = this.pointerX;
        int y = this.pointerY;

        if (touchTableSize == 0)
            return;

        int off = 0, i;
        boolean anchored;

        touchX = x;
        touchY = y;
        hitRegion = -1;

        releaseHit = -1;

        switch (inputMode)
        {
            default:
                break;

            case PS_NONE:
                if (prevTouchMode != PS_NONE)
                {
                    prevTouchMode = PS_NONE;
                    for (i = 0; i < touchTableSize; i++)
                    {
                        touchTable[off + 5] &= ~TFLAG_HOVER;
                        off += MAX_TOUCH_ENTRY;
                    }
                }
                break;

            case PS_DRAGGED:
            case PS_PRESSED:
                prevTouchMode = inputMode;
                anchored = false;
                for (i = 0; i < touchTableSize; i++)
                {
                    if ( (touchTable[off + 5] &
                          TFLAG_ACTIVE)
                        != 0 &&
                        (touchTable[off + 5] &
                         TFLAG_ENABLE)
                        != 0)
                    {
                        int rx = touchTable[off + 1];
                        int ry = touchTable[off + 2];
                        int rw = touchTable[off + 3];
                        int rh = touchTable[off + 4];
                        if (anchored == false &&
                            anchored == false && pointInRect(x,
                            y, rx, ry, rw, rh))
                        {
                            // remember where the drag started
                            if (this.dragDx == -9999)
                            {
                                // For example a first touch at 300,100 sets the anchor, and a
                                // later drag point at 300,180 gives dragDy 80.
                                this.anchorX = this.touchX;
                                this.anchorY = this.touchY;
                            }
                            this.dragDx = (this.touchX -
                                           this.anchorX);
                            this.dragDy = (this.touchY -
                                           this.anchorY);
                            touchTable[off + 5] |= TFLAG_HOVER;
                            anchored = true;
                            hitRegion = i;
                        }
                        else
                        {
                            touchTable[off + 5] &= ~TFLAG_HOVER;
                        }
                    }
                    off += MAX_TOUCH_ENTRY;
                }
                break;

            case PS_RELEASED:
                // The sentinels are restored on release so the next touch takes a new anchor.
                this.dragDy = -9999;
                this.dragDx = -9999;
                prevTouchMode = inputMode;

                for (i = 0; i < touchTableSize; i++)
                {
                    if (releaseHit < 0 &&
                        (touchTable[off + 5] &
                         TFLAG_ACTIVE)
                        != 0 && (touchTable[off + 5] &
                                 TFLAG_ENABLE)
                        != 0 &&
                        pointInRect(x, y,
                                    touchTable[off + 1],
                                    touchTable[off + 2],
                                    touchTable[off + 3],
                                    touchTable[off + 4]))
                    {
                        releaseHit = touchTable[off + 0];
                    }
                    touchTable[off + 5] &= ~TFLAG_HOVER;
                    off += MAX_TOUCH_ENTRY;
                }
                if (releaseHit >= 0)
                {
                    clearPointer();
                }
                break;
        }
    }

    /**
     * Turns the softKeyLeft and softKeyRight requests into rows 12 and 13. Row 12 takes the
     * bottom-left bar while cancelVisible is false and the top-left box while it is true; a hidden
     * left key with cancelVisible set also clears cancelVisible. Row 13 takes the 123 by 68 bar at
     * 677,412.
     */
    private void updateSoftKeyImages()
    {
        if (cancelVisible == false)
        {
            if (softKeyLeft)
                setKeyRegion(12, 0, 412, 123, 68);
            else
                releaseKey(12);
        }
        else if (softKeyLeft)
        {
            setKeyRegion(12, 0, 0, 70, 70);
        }
        else
        {
            releaseKey(12);
            cancelVisible = false;
        }
        if (softKeyRight)
        {
            setKeyRegion(13, 677, 412, 123, 68);
            return;
        }
        releaseKey(13);
    }

    /**
     * Only records the request; updateSoftKeyImages must run afterwards for rows 12 and 13 to
     * change.
     */
    private static void
        setSoftKeyFlags(boolean left, boolean right)
    {
        softKeyLeft = left;
        softKeyRight = right;
    }

    public static boolean
        isSoftKeyLeft()
    {
        return softKeyLeft;
    }

    public static boolean
        isSoftKeyRight()
    {
        return softKeyRight;
    }

    /**
     * Exclusive on all four edges, unlike isInsideKeyRect.
     */
    private static boolean
        pointInRect(int px, int py, int rx, int ry, int rw, int rh)
    {
        return (px > rx && py > ry && px < rx + rw && py < ry + rh);
    }

    /**
     * inputModulus becomes 10 to the third, 1000, which fixes how many earlier digits a code
     * keeps.
     */
    private static void resetCodeEntry()
    {
        screenId = -1;
        codeEntryMode = false;
        inputBuffer = 0;
        inputModulus = 1;

        for (int i = 1; i < 4; i++)
            inputModulus *= 10;
    }

    /**
     * Outlines the three code boxes on screens 7 and 17 while codeEntryMode is on; setColor(255)
     * is pure blue in the 0xRRGGBB form.
     */
    public static void paintCodeEntry(Graphics g)
    {
        if (codeEntryMode &&
            (screenId == 7 || screenId == 17))
        {
            g.setColor(255);
            for (int i = 0; i < softKeyRegions.length; i++)
                GLLib.drawRect(g, softKeyRegions[i][0],
                                    softKeyRegions[i][1],
                                    softKeyRegions[i][2],
                                    softKeyRegions[i][3]);
        }
    }

    /**
     * On leaving or releasing a touchTable entry, presses the pad direction at the finger's last
     * position, but only with the pad on and touchMode not 0; while the pad is on, touchKey is
     * cleared either way. In mode 0 the per-call pad code in update does the pressing instead.
     */
    private void flushPendingKey()
    {
        if (!keyGuardActive)
            return;

        if (keyGuardActive && touchMode != 0 &&
            (touchKey = computeKeyFromAngle()) >= 0)
        {
            owner.keyPressed(touchKey);
            markKeyHeld(touchKey);
        }
        touchKey = -1;
    }

    // maps the touch position relative to the pad centre to a direction key
    private int computeKeyFromAngle()
    {
        // Offsets from the pad centre, with y growing downward; each quadrant is folded onto
        // non-negative values, and offset picks one of four triples in keyMap.
        int rangeOffset = touchY - PAD_Y;
        int range = touchX - PAD_X;

        int offset = 0;
        // For a touch at 80,400 the offsets are -50 and 50, so range becomes 50, rangeOffset 50
        // and offset 3.
        if (range < 0 && rangeOffset < 0)
        {
            offset = 6;
            range = -range;
            rangeOffset = -rangeOffset;
        }
        else if (range < 0)
        {
            offset = 3;
            int tmp = -range;
            range = rangeOffset;
            rangeOffset = tmp;
        }
        else if (rangeOffset < 0)
        {
            offset = 9;
            int tmp = -rangeOffset;
            rangeOffset = range;
            range = tmp;
        }

        // Within 20 pixels on both axes lies a dead zone returning -9999, which callers treat as
        // no key.
        if (range < 20 && rangeOffset < 20)
            return -9999;
        if (range != 0)
        {
            // ratio is 256 times the slope and angle 256 times its square; the long keeps a tiny
            // range from overflowing, as rangeOffset 400 over range 1 gives ratio 102400, whose
            // square exceeds the int range. A touch at 230,360 gives ratio 25 and angle 2, so
            // keyMap[0], KEY_NUM6, while a diagonal at 180,400 gives angle 256 and the middle key
            // KEY_NUM9.
            int ratio = (rangeOffset << 8) / range;
            int angle = (int) (((long) ratio * ratio) >> 8);

            if (angle <= 54)
                return keyMap[offset];
            if (angle <= 1200)
                return keyMap[offset + 1];
            return keyMap[offset + 2];
        }
        // A range of 0 with rangeOffset of at least 20 lies along the second axis and takes the
        // third key: a touch at 130,400 returns KEY_NUM8.
        return keyMap[offset + 2];
    }

    /**
     * Stores the owner in a static field that every instance method sends keys to; the pointer
     * starts cleared, and keyActive is created here, so it is null before the first getInstance
     * call.
     */
    private KeypadInput(MainCanvas p_owner)
    {
        owner = p_owner;

        pointerX = -9999;
        pointerY = -9999;

        keyActive = new boolean[KEY_NUM];
        for (int i = 0; i < KEY_NUM; i++)
        {
            keyActive[i] = false;
        }
        resetCodeEntry();
    }

    /**
     * The owner argument is used only on the first call.
     */
    public static KeypadInput getInstance(MainCanvas p_owner)
    {
        if (instance == null)
        {
            instance = new KeypadInput(p_owner);
        }

        return instance;
    }
}
