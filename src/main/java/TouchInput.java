/*
 * Turns touch events into the key codes that the MainCanvas game already handles, and lays out the
 * on-screen controls for each game screen. onTouchDown, onTouchDrag and onTouchUp only record a
 * position and a touch phase. Each call to update maps MainCanvas.state to a layout through
 * resolveScreen. When the screen changes, or inputPending or forceRedraw is set, update rebuilds
 * the buttons, list rows and touch regions for that screen. Otherwise it hit-tests the stored
 * touch and calls game.keyPressed and keyReleased. Static tables such as buttons and buttonPressed
 * hold button geometry and state for other code to read. Presses can be delayed through the
 * repeating countdown, and taps on three grid squares build a digit code.
 */
import javax.microedition.lcdui.Graphics;

public final class TouchInput
{
    /**
     * Canvas that receives every synthesized keyPressed, keyReleased and onSecretDigit call; the
     * constructor sets it, so the last instance built owns it.
     */
    private static MainCanvas game;
    private static TouchInput instance;
    /**
     * Read by handleButtons, handleSelection, hitTestList and updateTouchRegions; any of them that
     * acts on a touch sets it back to -1 so the same touch is not acted on twice.
     */
    private int touchPhase = -1;
    /**
     * On screen 28 this holds the MainCanvas.subState the current layout was built for. A mismatch
     * makes update rebuild, and -1 marks a slider layout that could not be built yet.
     */
    private static int selectedItem = -1;
    /**
     * sliderMax, sliderRange, sliderMin and sliderOffset are filled from the MainCanvas list
     * fields only while screen 28 sub-states 0 to 3 are built, and they are reset to -1 right
     * after.
     */
    private static int sliderMax = -1;
    private static int sliderRange = -1;
    private static int sliderMin = -1;
    private static int sliderOffset = -1;
    /**
     * Bar bounds from setBarBounds; a negative barX means none have been given since the last
     * screen 28 slider build consumed them.
     */
    private static int barX = -1;
    private static int barY = -1;
    private static int barWidth = -1;
    /**
     * Last resolveScreen result. lastScreenState holds the raw MainCanvas.state, so a change
     * between two states that share a layout still triggers a full reset.
     */
    private int screenState = -1;
    private int lastScreenState = -1;
    /**
     * When set, the next update builds the layout of the current screen instead of hit-testing,
     * then clears the flag.
     */
    public static boolean inputPending = false;
    /**
     * One flag per button row. pressKey sets the flag of a row whose key was just pressed, and the
     * next update that is not counting down sends the matching keyReleased, so a tap gives a press
     * in one update and a release in a later one.
     */
    private boolean[] keyHeld = new boolean[15];
    /**
     * While true, update only counts repeatCountdown down. The delayed key is sent when the count
     * passes below zero.
     */
    public static boolean repeating = false;
    private static int repeatCountdown = -1;
    /**
     * Selects what the countdown sends: 1 replays the key of buttons[repeatButton], and 2 replays
     * repeatKey from a list row.
     */
    private static int repeatMode = 0;
    /**
     * Set when the screen 28 sub-state changes; it has the same effect on the build branches as
     * inputPending.
     */
    private boolean forceRedraw = false;
    // per button: x, y, width, height, key code, state, type, repeat delay, icon data (3 values)
    private static int[][] buttons = { { -1, -1, -1, -1, 48, 0, 0, 0, 9, 545, 192 }, { -1, -1, -1, -1, 49, 0, 0, 0, 19, 92, 268 }, { -1, -1, -1, -1, 50, 0, 0, 0, 20, 92, 268 }, { -1, -1, -1, -1, 51, 0, 0, 0, 21, 92, 268 }, { -1, -1, -1, -1, 52, 0, 0, 0, 22, 92, 268 }, { -1, -1, -1, -1, 53, 0, 0, 0, 14, 508, 262 }, { -1, -1, -1, -1, 54, 0, 0, 0, 23, 92, 268 }, { -1, -1, -1, -1, 55, 0, 0, 0, 24, 92, 268 }, { -1, -1, -1, -1, 56, 0, 0, 0, 25, 92, 268 }, { -1, -1, -1, -1, 57, 0, 0, 0, 26, 92, 268 }, { -1, -1, -1, -1, 35, 0, 0, 0, -1, -1, -1 }, { -1, -1, -1, -1, 42, 0, 0, 0, 15, 508, 262 }, { -1, -1, -1, -1, -6, 0, 0, 0, 8, 2, 6 }, { -1, -1, -1, -1, -7, 0, 0, 0, -1, -1, -1 }, { -1, -1, -1, -1, -7, 0, 0, 0, -1, -1, -1 } };
    /**
     * Column 5 of each row is 0 for hidden, 1 for shown and 2 for held under the touch. Column 6
     * picks the handleButtons case, and column 7 is the delay used for a countdown. Rows 0 to 9
     * carry the MIDP codes of keys 0 to 9 (48 to 57), row 10 the '#' code 35 and row 11 the '*'
     * code 42.
     */
    public static boolean[] buttonPressed;
    private static int repeatButton = -1;
    /**
     * pendingActions is a bit set that runs when a mode 1 countdown ends: 1 calls resetTouch, 2
     * writes pendingFlag into the button's state column, and 4 calls pressKey. handleButtons sets
     * it to 7 with pendingFlag 1, so all three happen.
     */
    private int pendingFlag = -1;
    private int pendingActions = 0;
    /**
     * Usually a button row index. On the screen 17 pad it briefly holds a key code from
     * findKeyForTouch, which update then maps back to a row.
     */
    private static int activeButton = -1;
    /**
     * Set by a touch down and cleared by resetTouch and by a consumed release in handleSelection;
     * a release counts there only if this is still set.
     */
    private static boolean touchHeld = false;
    private int listCount;
    /**
     * Five ints per list row: x, y, width, height and key code. The 100 ints hold the 20 rows that
     * addListRect accepts.
     */
    private int[] listRects = new int[100];
    private int selectedRow;
    /**
     * Countdown length for list row taps; the layouts set it to 4, and 0 sends the key at once.
     */
    private int repeatSteps = 0;
    private int repeatKey = 0;
    /**
     * Six ints per region: id, x, y, width, height and flags. Flag bit 1 marks a slot in use, bit
     * 2 marks it touchable and bit 4 marks it under the touch. The 120 ints hold the 20 regions
     * that addTouchRegion accepts.
     */
    private int[] touchRegions = new int[120];
    private int regionCount = 0;
    /**
     * -9999 in this and the drag fields below means no value. lastTouchMode lets the idle case
     * clear touched bits once instead of on every update.
     */
    private int lastTouchMode = -9999;
    private int touchX = -9999;
    /**
     * Start of the drag inside a region. dragDeltaX and dragDeltaY are the offsets from it, and
     * screen 13 reads dragDeltaY as a swipe.
     */
    private int dragStartX = -9999;
    private int touchY = -9999;
    private int dragStartY = -9999;
    /**
     * Index of the region under the touch in this update. currentRegion is the index seen in the
     * previous one, and pendingRegion is the id, not the index, of a region released over.
     */
    private int hitRegion = -1;
    private int currentRegion = -1;
    private int pendingRegion = -1;
    private int dragDeltaX = -9999;
    private int dragDeltaY = -9999;
    /**
     * Flags that placePromptButtons turns into buttons 12 and 13; setPromptFlags only records
     * them.
     */
    public static boolean showCancel = false;
    public static boolean showOk = false;
    public static boolean showPrompt = false;
    /**
     * x, y, width and height of three squares along the top edge; square i adds digit i + 1 to
     * inputBuffer.
     */
    private static int[][] gridRects = { { 155, 0, 80, 80 }, { 335, 0, 80, 80 }, { 440, 0, 80, 80 } };
    /**
     * Last digits tapped on the grid. bufferModulus is 1000 after resetState, so inputBuffer %
     * 1000 * 10 + digit keeps at most four digits.
     */
    private static int inputBuffer = 0;
    private static int bufferModulus = 1;
    /**
     * Toggled by code 1231, and only on screen 7; the screen 17 codes and the screen 7 code 3300
     * act only while it is on.
     */
    private static boolean entryMode = false;
    /**
     * Copy of MainCanvas.state written by each resolveScreen call and read by onTouchDown and
     * paintGrid.
     */
    private static int screenMode = -1;
    /**
     * Three key codes per quadrant, indexed by the base chosen in findKeyForTouch: 0, 3, 6 or 9.
     */
    private static int[] keyTable = { 54, 57, 56, 56, 55, 52, 52, 49, 50, 50, 51, 54 };
    /**
     * While true the pad and sendHeldKey may send keys. clearButtons and a screen change turn it
     * off.
     */
    public static boolean keyboardActive = false;
    /**
     * currentKey is the pad key under the touch in this update, and heldKey is the one last sent
     * with keyPressed that still needs a keyReleased; -1 or -9999 mean none.
     */
    private static int currentKey = -1;
    private static int heldKey = -1;
    /**
     * 0 lets the screen 17 pad hold keys while touched; any other value makes sendHeldKey send a
     * single press instead.
     */
    private static int keyboardState = -1;
    private static boolean keyboardDirty = false;
    /**
     * Touch position as recorded by the touch handlers; -9999 when there is none.
     */
    private int touchPosX;
    private int touchPosY;
    
    /**
     * Lazy singleton. The canvas argument is used only by the first call.
     */
    public static TouchInput getInstance(final MainCanvas world) {
        if (TouchInput.instance == null) {
            TouchInput.instance = new TouchInput(world);
        }
        return TouchInput.instance;
    }
    
    /**
     * Consumes the current touch, so no hit test acts on it again until a new touch event arrives.
     */
    public final void resetTouch() {
        this.touchPosX = -9999;
        this.touchPosY = -9999;
        this.touchPhase = -1;
        TouchInput.touchHeld = false;
    }
    
    public final void update() {
        // While a delayed press counts down, update does nothing else: nothing is released, built
        // or hit-tested.
        if (TouchInput.repeating) {
            --TouchInput.repeatCountdown;
            if (TouchInput.repeatCountdown < 0) {
                TouchInput.repeating = false;
                // Mode 1 comes from a button tap. Its pendingActions bits also reset the touch,
                // restore the button's state to 1 and mark the key for release on the next update.
                if (TouchInput.repeatMode == 1) {
                    final int repeatButton = TouchInput.repeatButton;
                    TouchInput.game.keyPressed(TouchInput.buttons[repeatButton][4]);
                    if ((this.pendingActions & 0x1) != 0x0) {
                        this.resetTouch();
                    }
                    if ((this.pendingActions & 0x2) != 0x0) {
                        TouchInput.buttons[repeatButton][5] = this.pendingFlag;
                    }
                    if ((this.pendingActions & 0x4) != 0x0) {
                        this.pressKey(TouchInput.buttons[repeatButton][4]);
                    }
                }
                else if (TouchInput.repeatMode == 2) {
                    TouchInput.game.keyPressed(this.repeatKey);
                    this.pressKey(this.repeatKey);
                }
            }
        }
        else {
            // Releases keys pressed by pressKey in an earlier update. Dropping touchPhase to -1
            // here also discards any touch recorded since then, so it is not hit-tested in this
            // update.
            for (int i = 0; i < 15; ++i) {
                if (this.keyHeld[i]) {
                    TouchInput.game.keyReleased(TouchInput.buttons[i][4]);
                    this.touchPhase = -1;
                    this.keyHeld[i] = false;
                }
            }
            final int screen = resolveScreen();
            final int state = MainCanvas.state;
            boolean changed = false;
            if (screen != this.screenState) {
                changed = true;
                this.screenState = screen;
            }
            if (state != this.lastScreenState) {
                changed = true;
                this.lastScreenState = state;
            }
            // Screen 28 is rebuilt whenever MainCanvas.subState differs from the sub-state its
            // layout was built for, even if the state itself did not change.
            if (resolveScreen() == 28 && TouchInput.selectedItem != MainCanvas.subState) {
                this.forceRedraw = true;
                changed = true;
            }
            // A screen change drops the touch, the list rows, the regions, the prompt flags and
            // every button, so no control of the old screen can take a touch on the new one.
            if (changed) {
                this.resetTouch();
                this.resetList();
                TouchInput.activeButton = -1;
                for (int j = 0; j < TouchInput.buttons.length; ++j) {
                    TouchInput.buttonPressed[j] = false;
                    for (int k = 0; k < TouchInput.buttons[j].length; ++k) {
                        // Columns 0 to 3 and 5 to 7 are zeroed. The key code in column 4 and the
                        // icon columns 8 to 10 are kept, because the button layouts never write
                        // them again.
                        if (k != 4 && k < 8) {
                            TouchInput.buttons[j][k] = 0;
                        }
                    }
                }
                TouchInput.repeatButton = -1;
                TouchInput.repeatMode = 2;
                this.regionCount = 0;
                GLLib.clearKeys();
                setPromptFlags(false, false);
                // The state columns were zeroed in the loop above, so releaseButton sends no
                // releases here and only clears them again.
                for (int l = 0; l < TouchInput.buttons.length; ++l) {
                    this.releaseButton(l);
                }
                TouchInput.keyboardActive = false;
            }
            // Each case has a build branch that ends with break, so a new layout is never
            // hit-tested in the same update. The stored touch stays and is tested on the next
            // update.
            switch (this.screenState) {
                case 3: {
                    if (TouchInput.inputPending || this.forceRedraw) {
                        this.forceRedraw = false;
                        TouchInput.inputPending = false;
                        MainCanvas.selection = -1;
                        MainCanvas.listScroll = 0;
                        // centerY is the vertical middle of the two rows; state 14 uses 262, state
                        // 32 180, state 34 322 and other screen 3 states 296.
                        int centerY;
                        switch (MainCanvas.state) {
                            case 14: {
                                centerY = 262;
                                break;
                            }
                            case 32: {
                                centerY = 180;
                                break;
                            }
                            case 34: {
                                centerY = 322;
                                break;
                            }
                            default: {
                                centerY = 296;
                                break;
                            }
                        }
                        // Two 114x37 rows are placed 150 pixels apart horizontally at y centerY-18.
                        // For state 14 that is (188, 244) and (338, 244).
                        this.addListRows(2, 188, centerY - 18, 114, 37, 150, 0, 53);
                        this.repeatSteps = 4;
                        setPromptFlags(false, false);
                        this.placePromptButtons();
                        break;
                    }
                    this.hitTestList();
                    // When the touch moves from one region into another, sendHeldKey runs for the
                    // region left, and a release over a region runs it once more. The other
                    // screens repeat this block.
                    if (this.currentRegion != this.hitRegion) {
                        if (this.currentRegion >= 0) {
                            this.sendHeldKey();
                        }
                        this.currentRegion = this.hitRegion;
                    }
                    if (this.pendingRegion >= 0) {
                        this.sendHeldKey();
                        this.pendingRegion = -1;
                        break;
                    }
                    break;
                }
                case 5: {
                    if (TouchInput.inputPending || this.forceRedraw) {
                        this.forceRedraw = false;
                        TouchInput.inputPending = false;
                        MainCanvas.selection = -1;
                        MainCanvas.listScroll = 0;
                        // State 40 shows only the cancel prompt; the other screen 5 states show
                        // both cancel and ok.
                        if (MainCanvas.state != 40) {
                            setPromptFlags(true, true);
                        }
                        else {
                            setPromptFlags(true, false);
                        }
                        setRepeatDelay(12, 4);
                        setRepeatDelay(13, 4);
                        this.placePromptButtons();
                        break;
                    }
                    this.handleButtons();
                    if (this.currentRegion != this.hitRegion) {
                        if (this.currentRegion >= 0) {
                            this.sendHeldKey();
                        }
                        this.currentRegion = this.hitRegion;
                    }
                    if (this.pendingRegion >= 0) {
                        this.sendHeldKey();
                        this.pendingRegion = -1;
                        break;
                    }
                    break;
                }
                case 7: {
                    if (TouchInput.inputPending || this.forceRedraw) {
                        this.forceRedraw = false;
                        TouchInput.inputPending = false;
                        MainCanvas.selection = -1;
                        MainCanvas.listScroll = 0;
                        // One menu entry is dropped unless InputState.hasExtraMenuItem reports the
                        // extra item.
                        int length = MainCanvas.menuItems.length;
                        if (!InputState.hasExtraMenuItem()) {
                            --length;
                        }
                        this.resetList();
                        int rowY = 148;
                        int rowX = 158;
                        // Example with six entries: three 303x42 rows at x 158 and y 148, 190 and
                        // 232, then three 62x62 squares at x 555 and y 165, 227 and 289. Every
                        // entry sends key 53.
                        for (int i = 0; i < length; ++i) {
                            if (i < length - 3) {
                                this.addListRect(rowX, rowY, 303, 42, 53);
                                rowY += 42;
                            }
                            else {
                                // the last three entries are square buttons on the right
                                final int square = i - (length - 3);
                                rowX = 555;
                                rowY = 165 + square * 62;
                                this.addListRect(555, rowY, 62, 62, 53);
                            }
                        }
                        this.selectedRow = 0;
                        this.repeatSteps = 4;
                        setPromptFlags(false, false);
                        this.placePromptButtons();
                        break;
                    }
                    this.handleButtons();
                    this.hitTestList();
                    if (this.currentRegion != this.hitRegion) {
                        if (this.currentRegion >= 0) {
                            this.sendHeldKey();
                        }
                        this.currentRegion = this.hitRegion;
                    }
                    if (this.pendingRegion >= 0) {
                        this.sendHeldKey();
                        this.pendingRegion = -1;
                        break;
                    }
                    break;
                }
                case 9: {
                    if (TouchInput.inputPending || this.forceRedraw) {
                        this.forceRedraw = false;
                        TouchInput.inputPending = false;
                        MainCanvas.selection = -1;
                        MainCanvas.listScroll = 0;
                        int rows = MainCanvas.optionCount;
                        int rowStep = 47;
                        int rowWidth = 303;
                        // With more than four options, buttons 4 and 6 (keys 52 and 54) appear
                        // above and below the list, and only four rows get touch rectangles.
                        if (rows > 4) {
                            this.setButtonRect(4, 291, 45, 58, 58);
                            this.setButtonRect(6, 291, 295, 58, 58);
                            rows = 4;
                        }
                        // Default centre is the middle of the Layout box; states 33 and 36 use
                        // fixed centres, and state 36 uses tighter, wider rows.
                        int centerY = Layout.boxY + (Layout.boxHeight >> 1);
                        if (MainCanvas.state == 33) {
                            centerY = 220;
                        }
                        else if (MainCanvas.state == 36) {
                            rowStep = 36;
                            rowWidth = 560;
                            centerY = 183;
                        }
                        else if (MainCanvas.state == 19 || MainCanvas.state == 9) {
                            rowWidth = 215;
                        }
                        // This centres the visible rows on centerY, with rowStep as the row pitch.
                        // Example for state 33 with three options: firstY = 220 - 2*23 - 18 = 156
                        // and gap = 10. Rows are 47 tall at x (640-303)>>1 = 168 and y 151, 198,
                        // 245.
                        final int firstY = centerY - (((rows < 4) ? rows : 4) - 1) * (rowStep >> 1) - 18;
                        final int gap = rowStep - 37;
                        // Minus binds tighter than >>, so 640 - rowWidth >> 1 is (640 - rowWidth) / 2.
                        this.addListRows(rows, 640 - rowWidth >> 1, firstY - gap / 2, rowWidth, gap + 37, 0, rowStep, 53);
                        this.repeatSteps = 4;
                        setPromptFlags(false, true);
                        setRepeatDelay(13, 4);
                        this.placePromptButtons();
                        break;
                    }
                    this.handleButtons();
                    this.hitTestList();
                    if (this.currentRegion != this.hitRegion) {
                        if (this.currentRegion >= 0) {
                            this.sendHeldKey();
                        }
                        this.currentRegion = this.hitRegion;
                    }
                    if (this.pendingRegion >= 0) {
                        this.sendHeldKey();
                        this.pendingRegion = -1;
                        break;
                    }
                    break;
                }
                case 12: {
                    if (TouchInput.inputPending || this.forceRedraw) {
                        this.forceRedraw = false;
                        TouchInput.inputPending = false;
                        // Buttons 4 and 6 sit at the left and right screen edges at y 150. They
                        // are type 1, so they send keys 52 and 54 when the finger lifts.
                        this.setButtonRect(4, 0, 150, 58, 58);
                        this.setButtonRect(6, 582, 150, 58, 58);
                        setPromptFlags(false, true);
                        setRepeatDelay(13, 4);
                        this.placePromptButtons();
                        break;
                    }
                    this.handleButtons();
                    if (this.currentRegion != this.hitRegion) {
                        if (this.currentRegion >= 0) {
                            this.sendHeldKey();
                        }
                        this.currentRegion = this.hitRegion;
                    }
                    if (this.pendingRegion >= 0) {
                        this.sendHeldKey();
                        this.pendingRegion = -1;
                        break;
                    }
                    break;
                }
                case 13: {
                    if (TouchInput.inputPending || this.forceRedraw) {
                        this.forceRedraw = false;
                        TouchInput.inputPending = false;
                        // Region id 0 covers the whole 640x360 screen, so updateTouchRegions
                        // measures drags anywhere for the page swipes below.
                        this.addTouchRegion(0, 0, 0, 640, 360);
                        // When useLeftSoftKey is off only the ok prompt (button 13) is shown, and
                        // when it is on only the cancel prompt (button 12).
                        if (!MainCanvas.useLeftSoftKey) {
                            setPromptFlags(false, true);
                            setRepeatDelay(13, 4);
                        }
                        else {
                            setPromptFlags(true, false);
                            setRepeatDelay(12, 4);
                        }
                        this.placePromptButtons();
                        break;
                    }
                    // vertical swipes turn the page
                    if (this.dragDeltaY > 70) {
                        // Example: a drag that starts at y 100 inside the region and reaches y 180
                        // gives dragDeltaY 80, which moves to the next page.
                        ++MainCanvas.pageIndex;
                    }
                    else if (this.dragDeltaY < -70 && this.dragDeltaY != -9999) {
                        --MainCanvas.pageIndex;
                    }
                    this.handleButtons();
                    this.updateTouchRegions();
                    if (this.currentRegion != this.hitRegion) {
                        if (this.currentRegion >= 0) {
                            this.sendHeldKey();
                        }
                        this.currentRegion = this.hitRegion;
                    }
                    if (this.pendingRegion >= 0) {
                        this.sendHeldKey();
                        this.pendingRegion = -1;
                        break;
                    }
                    break;
                }
                case 15: {
                    if (TouchInput.inputPending || this.forceRedraw) {
                        this.forceRedraw = false;
                        TouchInput.inputPending = false;
                        setPromptFlags(false, false);
                        this.placePromptButtons();
                        break;
                    }
                    // No ok or cancel button is offered, so any tap that is released here sends
                    // key 53.
                    this.handleSelection(false, false);
                    if (this.currentRegion != this.hitRegion) {
                        if (this.currentRegion >= 0) {
                            this.sendHeldKey();
                        }
                        this.currentRegion = this.hitRegion;
                    }
                    if (this.pendingRegion >= 0) {
                        this.sendHeldKey();
                        this.pendingRegion = -1;
                        break;
                    }
                    break;
                }
                case 17: {
                    if (TouchInput.inputPending || this.forceRedraw) {
                        this.forceRedraw = false;
                        TouchInput.inputPending = false;
                        TouchInput.activeButton = -1;
                        TouchInput.keyboardActive = false;
                        TouchInput.currentKey = -1;
                        TouchInput.heldKey = -1;
                        TouchInput.keyboardState = 0;
                        TouchInput.keyboardDirty = false;
                        // Region 99 is the direction pad: a 214x214 square from (-15, 161) to
                        // (199, 375), centred on (92, 268) for findKeyForTouch.
                        this.addTouchRegion(99, -15, 161, 214, 214);
                        TouchInput.keyboardActive = true;
                        // Button 5 (key 53) is hold type 0 and button 0 (key 48) fires on lift.
                        // Button 11 shares button 5's rectangle; the gameplay branch shows one or
                        // the other.
                        setButton(5, 508, 262, 67, 67, 0);
                        this.setButtonRect(11, 508, 262, 67, 67);
                        setButton(0, 540, 187, 67, 67, 1);
                        this.setButtonRect(10, 534, 0, 106, 84);
                        this.setButtonRect(14, 3, 60, 70, 70);
                        TouchInput.showPrompt = true;
                        setPromptFlags(true, true);
                        // clearButtons right away hides rows 0 to 11 again and turns
                        // keyboardActive off. The gameplay branch below reactivates the buttons it
                        // needs in each update, and only there.
                        this.clearButtons();
                        // Two 330x34 rows at y 69 and 119; they are hit-tested only while
                        // MainCanvas.cursorMode is set.
                        this.addListRows(2, 155, 69, 330, 34, 0, 50, 53);
                        this.placePromptButtons();
                        break;
                    }
                    // While the overlay menu is shown, only the ok button may take a touch besides
                    // cancel, and a tap elsewhere sends key 53 through handleSelection.
                    if (MainCanvas.overlayMenuShown) {
                        this.releaseButton(5);
                        this.releaseButton(11);
                        this.releaseButton(0);
                        activateButton(13);
                        this.releaseButton(14);
                        this.clearButtons();
                        this.handleSelection(true, true);
                    }
                    else if (MainCanvas.messageShown) {
                        this.releaseButton(5);
                        this.releaseButton(11);
                        this.releaseButton(0);
                        // showPrompt marks cancel as being at the top-left; a message moves it to
                        // the bottom-left once, and the gameplay branch moves it back.
                        if (TouchInput.showPrompt) {
                            TouchInput.showPrompt = false;
                            this.setButtonRect(12, 0, 310, 86, 50);
                        }
                        this.clearButtons();
                        activateButton(13);
                        this.releaseButton(14);
                        this.handleButtons();
                    }
                    else {
                        if (!TouchInput.showPrompt) {
                            this.setButtonRect(12, 0, 0, 52, 52);
                            TouchInput.showPrompt = true;
                        }
                        this.releaseButton(13);
                        activateButton(14);
                        if (!MainCanvas.leftSoftEnabled) {
                            this.releaseButton(12);
                        }
                        else {
                            activateButton(12);
                        }
                        boolean padEnabled = false;
                        // The pad and action buttons are offered only when no event, script,
                        // transition, popup or message is active.
                        if (MainCanvas.pendingEvent == -1 && !MainCanvas.scriptRunning && !MainCanvas.transitionActive && !MainCanvas.popupActive && !MainCanvas.messageShown && (MainCanvas.messageTimer != 0 || MainCanvas.messageText == "")) {
                            padEnabled = true;
                            TouchInput.keyboardActive = true;
                            setButton(5, 508, 262, 67, 67, 0);
                            this.releaseButton(11);
                            setButton(0, 540, 187, 67, 67, 1);
                            activateButton(10);
                            if (MainCanvas.cursorMode) {
                                this.releaseButton(5);
                            }
                            else if (MainCanvas.player.isInAction()) {
                                this.releaseButton(5);
                                if (MainCanvas.itemCounts[World.itemIndex(9)] > 0) {
                                    activateButton(11);
                                }
                            }
                            else {
                                // Tile type 9 swaps button 5 for button 11. Tile type 0 makes
                                // button 5 fire on lift instead of being held.
                                if (MainCanvas.currentTileType() == 9) {
                                    this.releaseButton(5);
                                    activateButton(11);
                                }
                                else if (MainCanvas.currentTileType() == 0) {
                                    setButton(5, 508, 262, 67, 67, 1);
                                }
                                if (World.mode == 12 || World.mode == 13) {
                                    this.releaseButton(5);
                                }
                                else if (World.mode == 6 && !MainCanvas.canInteract) {
                                    this.releaseButton(5);
                                }
                            }
                            if (MainCanvas.cursorMode) {
                                this.releaseButton(0);
                            }
                            else if (World.canAct() || MainCanvas.forceAction) {
                                if (World.mode == 6 && MainCanvas.player.targetId != 0) {
                                    setButton(0, 540, 187, 67, 67, 0);
                                }
                            }
                            else {
                                this.releaseButton(0);
                            }
                            if (!MainCanvas.mapEnabled) {
                                this.releaseButton(10);
                            }
                        }
                        else {
                            this.clearButtons();
                            TouchInput.keyboardActive = false;
                        }
                        // Buttons 5 and 0 get their icon column updated only while they are
                        // active; hidden buttons keep their previous icon.
                        int button5Icon = 13;
                        final int actionType = MainCanvas.currentTileType();
                        if (isButtonActive(5)) {
                            if (actionType == 0) {
                                button5Icon = 14;
                            }
                            setButtonIcon(5, button5Icon);
                        }
                        if (isButtonActive(0)) {
                            int button0Icon = 9;
                            if (World.mode != 10 && !MainCanvas.forceAction && !MainCanvas.actionLocked) {
                                if (World.mode == 6) {
                                    if (MainCanvas.player.targetId != 0) {
                                        button0Icon = 11;
                                    }
                                    else if (MainCanvas.inDialog) {
                                        button0Icon = 11;
                                    }
                                    else if (MainCanvas.player.isInMotion() || MainCanvas.player.isInAction()) {
                                        if (World.busyAltIcon) {
                                            button0Icon = 10;
                                        }
                                        else {
                                            button0Icon = 11;
                                        }
                                    }
                                    else if (World.idleAltIcon) {
                                        button0Icon = 10;
                                    }
                                    else {
                                        button0Icon = 11;
                                    }
                                }
                            }
                            else {
                                button0Icon = 12;
                                if (MainCanvas.forceAction && MainCanvas.actionReady) {
                                    button0Icon = 9;
                                }
                            }
                            setButtonIcon(0, button0Icon);
                        }
                        this.updateTouchRegions();
                        // Pad keys are held only while keyboardState is 0; otherwise sendHeldKey
                        // sends single presses when the touch moves between regions.
                        if (padEnabled && TouchInput.keyboardActive && TouchInput.keyboardState == 0) {
                            // look up the direction pad region (id 99) by binary search over the sorted ids
                            final int key = 99;
                            int keyAt;
                            int low = 0;
                            int high = this.regionCount;
                            while (true) {
                                if (high <= low) {
                                    keyAt = -1;
                                    break;
                                }
                                final int mid = low + (high - low >> 1);
                                final int midId = this.touchRegions[mid * 6];
                                if (key > midId) {
                                    low = mid;
                                }
                                else {
                                    if (key >= midId) {
                                        keyAt = mid;
                                        break;
                                    }
                                    high = mid;
                                }
                            }
                            if (keyAt >= 0 && (this.touchRegions[keyAt * 6 + 5] & 0x4) != 0x0) {
                                // Both fields get the key code, not a row index, so the switch
                                // below maps codes 49 to 57 back to button rows. Code 53 has no
                                // case.
                                TouchInput.activeButton = TouchInput.currentKey = this.findKeyForTouch();
                                // The pad key stays held while the touch stays in its sector. A
                                // change of sector releases the old code before pressing the new
                                // one; the dead zone leaves none held.
                                if (TouchInput.heldKey != TouchInput.currentKey) {
                                    if (TouchInput.heldKey >= 0) {
                                        TouchInput.game.keyReleased(TouchInput.heldKey);
                                    }
                                    TouchInput.heldKey = TouchInput.currentKey;
                                    if (TouchInput.currentKey >= 0) {
                                        TouchInput.game.keyPressed(TouchInput.currentKey);
                                    }
                                }
                            }
                            else {
                                // The touch left the pad or there is none, so every pad key still
                                // held is released.
                                if (TouchInput.currentKey >= 0) {
                                    TouchInput.game.keyReleased(TouchInput.currentKey);
                                }
                                if (TouchInput.heldKey >= 0) {
                                    TouchInput.game.keyReleased(TouchInput.heldKey);
                                }
                                TouchInput.activeButton = -1;
                                TouchInput.currentKey = -1;
                                TouchInput.heldKey = -1;
                            }
                            if (TouchInput.activeButton != -1) {
                                switch (TouchInput.activeButton) {
                                    case 49: {
                                        TouchInput.buttonPressed[1] = true;
                                        break;
                                    }
                                    case 50: {
                                        TouchInput.buttonPressed[2] = true;
                                        break;
                                    }
                                    case 51: {
                                        TouchInput.buttonPressed[3] = true;
                                        break;
                                    }
                                    case 52: {
                                        TouchInput.buttonPressed[4] = true;
                                        break;
                                    }
                                    case 54: {
                                        TouchInput.buttonPressed[6] = true;
                                        break;
                                    }
                                    case 55: {
                                        TouchInput.buttonPressed[7] = true;
                                        break;
                                    }
                                    case 56: {
                                        TouchInput.buttonPressed[8] = true;
                                        break;
                                    }
                                    case 57: {
                                        TouchInput.buttonPressed[9] = true;
                                        break;
                                    }
                                }
                            }
                        }
                        // handleButtons sets activeButton to -1 when a touch is stored, so the
                        // pad's key code had to be turned into buttonPressed above first.
                        this.handleButtons();
                        if (MainCanvas.cursorMode) {
                            this.hitTestList();
                        }
                        // forceAction is cleared on every pass through this branch, so it holds
                        // for one update at most.
                        MainCanvas.forceAction = false;
                    }
                    if (this.currentRegion != this.hitRegion) {
                        if (this.currentRegion >= 0) {
                            this.sendHeldKey();
                        }
                        this.currentRegion = this.hitRegion;
                    }
                    if (this.pendingRegion >= 0) {
                        this.sendHeldKey();
                        this.pendingRegion = -1;
                        break;
                    }
                    break;
                }
                case 28: {
                    if (TouchInput.inputPending || this.forceRedraw) {
                        this.forceRedraw = false;
                        TouchInput.inputPending = false;
                        TouchInput.showPrompt = false;
                        MainCanvas.listScroll = 0;
                        TouchInput.selectedItem = MainCanvas.subState;
                        switch (TouchInput.selectedItem) {
                            case 4:
                            case 6: {
                                this.addListRows(2, 175, 177, 114, 37, 136, 0, 53);
                                this.repeatSteps = 4;
                                setPromptFlags(false, false);
                                setRepeatDelay(12, 4);
                                setRepeatDelay(13, 4);
                                break;
                            }
                            case 5: {
                                this.addListRows(1, 235, 227, 114, 37, 0, 0, 53);
                                this.repeatSteps = 4;
                                setPromptFlags(false, false);
                                setRepeatDelay(12, 4);
                                setRepeatDelay(13, 4);
                                break;
                            }
                            case 0:
                            case 1:
                            case 2:
                            case 3: {
                                // Without bounds from setBarBounds, the -1 differs from subState,
                                // so each later update sets forceRedraw and tries the build again
                                // until bounds arrive.
                                if (TouchInput.barX < 0) {
                                    TouchInput.selectedItem = -1;
                                    break;
                                }
                                TouchInput.sliderMax = MainCanvas.listTotal;
                                TouchInput.sliderMin = MainCanvas.listStart;
                                TouchInput.sliderRange = MainCanvas.listMaxRows;
                                // Visible rows are the entries after listStart, or all of
                                // listTotal when the start runs past it, capped at listMaxRows.
                                // Example: listTotal 10, start 3, maximum 5 gives 5 rows.
                                TouchInput.sliderOffset = TouchInput.sliderMax - TouchInput.sliderMin;
                                if (TouchInput.sliderOffset < 0) {
                                    TouchInput.sliderOffset = TouchInput.sliderMax;
                                }
                                if (TouchInput.sliderOffset > TouchInput.sliderRange) {
                                    TouchInput.sliderOffset = TouchInput.sliderRange;
                                }
                                // Rows are stacked from barY at a pitch of MainCanvas.rowHeight,
                                // each as tall as the pitch. The bar values are then reset, so the
                                // next build needs fresh bounds.
                                this.addListRows(TouchInput.sliderOffset, TouchInput.barX, TouchInput.barY, TouchInput.barWidth, MainCanvas.rowHeight, 0, MainCanvas.rowHeight, 53);
                                this.repeatSteps = 4;
                                setPromptFlags(false, true);
                                TouchInput.sliderMax = -1;
                                TouchInput.sliderRange = -1;
                                TouchInput.sliderMin = -1;
                                TouchInput.sliderOffset = -1;
                                TouchInput.barX = -1;
                                TouchInput.barY = -1;
                                TouchInput.barWidth = -1;
                                setRepeatDelay(12, 4);
                                setRepeatDelay(13, 4);
                                break;
                            }
                            case 7:
                            case 8:
                            case 11: {
                                // Cases 7, 8 and 11 add the two arrow buttons and then fall
                                // through to share case 9's prompt setup.
                                this.setButtonRect(4, 172, 176, 57, 57);
                                this.setButtonRect(6, 405, 176, 57, 57);
                            }
                            case 9: {
                                setPromptFlags(true, false);
                                setRepeatDelay(12, 4);
                                setRepeatDelay(13, 4);
                                break;
                            }
                            case 10: {
                                break;
                            }
                            default: {
                                setRepeatDelay(12, 4);
                                setRepeatDelay(13, 4);
                                break;
                            }
                        }
                        this.placePromptButtons();
                        break;
                    }
                    // Touches are acted on only while the layout matches the current sub-state,
                    // which keeps rows from an old sub-state from sending keys.
                    if (TouchInput.selectedItem == MainCanvas.subState) {
                        this.handleButtons();
                        this.hitTestList();
                    }
                    if (this.currentRegion != this.hitRegion) {
                        if (this.currentRegion >= 0) {
                            this.sendHeldKey();
                        }
                        this.currentRegion = this.hitRegion;
                    }
                    if (this.pendingRegion >= 0) {
                        this.sendHeldKey();
                        this.pendingRegion = -1;
                        break;
                    }
                    break;
                }
                case 29: {
                    if (TouchInput.inputPending || this.forceRedraw) {
                        this.forceRedraw = false;
                        TouchInput.inputPending = false;
                        setPromptFlags(false, true);
                        setRepeatDelay(13, 4);
                        this.placePromptButtons();
                        break;
                    }
                    this.handleButtons();
                    if (this.currentRegion != this.hitRegion) {
                        if (this.currentRegion >= 0) {
                            this.sendHeldKey();
                        }
                        this.currentRegion = this.hitRegion;
                    }
                    if (this.pendingRegion >= 0) {
                        this.sendHeldKey();
                        this.pendingRegion = -1;
                        break;
                    }
                    break;
                }
            }
        }
    }
    
    /**
     * Marks the first row whose column 4 equals keyCode. Rows 13 and 14 share code -7, so only row
     * 13 is ever marked for it, and a code found in no row is ignored.
     */
    private void pressKey(final int keyCode) {
        for (int i = 0; i < 15; ++i) {
            if (TouchInput.buttons[i][4] == keyCode) {
                this.keyHeld[i] = true;
                return;
            }
        }
    }
    
    /**
     * touchPhase is 2 after this call, 0 after onTouchDrag, 1 after onTouchUp, and -1 when idle or
     * consumed.
     */
    final void onTouchDown(final int x, final int y) {
        TouchInput.touchHeld = true;
        InputState.onPointerPressed(x, y);
        // InputState is told of the raw press first; the position is then stored for the next
        // update to hit-test.
        final int[] point = convertTouchCoordinates(x, y);
        this.touchPosX = point[0];
        this.touchPosY = point[1];
        this.touchPhase = 2;
        final int touchPosX = this.touchPosX;
        final int touchPosY = this.touchPosY;
        // taps on the hidden grid squares are collected into a four digit code
        if ((TouchInput.screenMode == 7 || TouchInput.screenMode == 17) && this.touchPhase == 2) {
            boolean hit = false;
            for (int square = 0; square < TouchInput.gridRects.length; ++square) {
                if (!(touchPosX >= TouchInput.gridRects[square][0] && touchPosX <= TouchInput.gridRects[square][0] + TouchInput.gridRects[square][2] && touchPosY >= TouchInput.gridRects[square][1] && touchPosY <= TouchInput.gridRects[square][1] + TouchInput.gridRects[square][3])) {
                    continue;
                }
                hit = true;
                final int digit = 1 + square;
                // Example: a buffer of 123 followed by a tap on the first square gives 123 % 1000
                // * 10 + 1 = 1231, and a buffer of 1234 followed by digit 3 gives 2343.
                TouchInput.inputBuffer = TouchInput.inputBuffer % TouchInput.bufferModulus * 10 + digit;
                int code = TouchInput.inputBuffer;
                // Codes shorter than four digits are padded with trailing zeros for the comparison
                // only; the buffer itself keeps the short value. Example: taps 2 then 1 leave the
                // buffer at 21 and give code = 2100.
                while (code < TouchInput.bufferModulus) {
                    code *= 10;
                }
                // On screen 7 code 1231 toggles entryMode; on screen 17 it only clears the buffer.
                if (code == 1231) {
                    if (TouchInput.screenMode == 7) {
                        TouchInput.entryMode = !TouchInput.entryMode;
                    }
                    TouchInput.inputBuffer = 0;
                }
                else if (TouchInput.entryMode) {
                    if (TouchInput.screenMode == 7) {
                        // On screen 7 with m_bCoverShow already on, every digit goes to
                        // onSecretDigit and the buffer is not cleared here.
                        if (MainCanvas.m_bCoverShow) {
                            TouchInput.game.onSecretDigit(digit);
                        }
                        else if (code == 3300) {
                            MainCanvas.m_bCoverShow = true;
                            MainCanvas.m_iSoftChoice = -1;
                            TouchInput.inputBuffer = 0;
                        }
                    }
                    else {
                        // Only these seven padded codes act on screen 17, and each clears the
                        // buffer. Any other code keeps accumulating.
                        switch (code) {
                            case 1100: {
                                MainCanvas.onSecretCode1100();
                                TouchInput.inputBuffer = 0;
                                break;
                            }
                            case 1300: {
                                MainCanvas.onSecretCode1300();
                                TouchInput.inputBuffer = 0;
                                break;
                            }
                            case 2100: {
                                MainCanvas.onSecretCode2100();
                                TouchInput.inputBuffer = 0;
                                break;
                            }
                            case 2200: {
                                MainCanvas.secretFlag = !MainCanvas.secretFlag;
                                TouchInput.inputBuffer = 0;
                                break;
                            }
                            case 2300: {
                                MainCanvas.onSecretCode2300();
                                TouchInput.inputBuffer = 0;
                                break;
                            }
                            case 3100: {
                                MainCanvas.onSecretCode3100();
                                TouchInput.inputBuffer = 0;
                                break;
                            }
                            case 3200: {
                                MainCanvas.onSecretCode3200();
                                TouchInput.inputBuffer = 0;
                                break;
                            }
                        }
                    }
                }
                // A tap adds at most one digit, even where squares would overlap.
                break;
            }
            // A tap outside all squares clears the buffer, so the digits of a code must be tapped
            // without other taps in between.
            if (!hit) {
                TouchInput.inputBuffer = 0;
            }
        }
    }
    
    /**
     * Drag and release only update the position and phase; all effects happen in the next update.
     */
    final void onTouchDrag(final int x, final int y) {
        InputState.onPointerDragged(x, y);
        final int[] point = convertTouchCoordinates(x, y);
        this.touchPosX = point[0];
        this.touchPosY = point[1];
        this.touchPhase = 0;
    }
    
    final void onTouchUp(final int x, final int y) {
        InputState.onPointerReleased(x, y);
        final int[] point = convertTouchCoordinates(x, y);
        this.touchPosX = point[0];
        this.touchPosY = point[1];
        this.touchPhase = 1;
    }
    
    /**
     * Edges count as inside. Example: a 67-wide button at x 508 covers x 508 to 575.
     */
    private static boolean containsPoint(final int button, final int x, final int y) {
        return x >= TouchInput.buttons[button][0] && x <= TouchInput.buttons[button][0] + TouchInput.buttons[button][2] && y >= TouchInput.buttons[button][1] && y <= TouchInput.buttons[button][1] + TouchInput.buttons[button][3];
    }
    
    /**
     * True for states 1 (shown) and 2 (held).
     */
    public static boolean isButtonActive(final int button) {
        return TouchInput.buttons[button][5] > 0;
    }
    
    /**
     * A held button gets its keyReleased first, so hiding it cannot leave its key down in the
     * game.
     */
    public final void releaseButton(final int button) {
        if (TouchInput.buttons[button][5] == 2) {
            TouchInput.game.keyReleased(TouchInput.buttons[button][4]);
            GLLib.clearKeys();
        }
        TouchInput.buttons[button][5] = 0;
    }
    
    /**
     * A button already in state 2 stays held, so placing it again under the finger does not drop
     * the press. The type is always overwritten.
     */
    private static void setButton(final int button, final int x, final int y, final int width, final int height, final int type) {
        TouchInput.buttons[button][0] = x;
        TouchInput.buttons[button][1] = y;
        TouchInput.buttons[button][2] = width;
        TouchInput.buttons[button][3] = height;
        if (TouchInput.buttons[button][5] <= 0) {
            TouchInput.buttons[button][5] = 1;
        }
        TouchInput.buttons[button][6] = type;
    }
    
    /**
     * Type 1 buttons fire on lift.
     */
    public final void setButtonRect(final int button, final int x, final int y, final int width, final int height) {
        setButton(button, x, y, width, height, 1);
    }
    
    /**
     * Shows a button with the rectangle it already has; a held button stays held.
     */
    private static void activateButton(final int button) {
        if (TouchInput.buttons[button][5] <= 0) {
            TouchInput.buttons[button][5] = 1;
        }
    }
    
    /**
     * Rows 12 to 14 are left untouched, so the corner and prompt buttons survive. The pad is
     * turned off and the direction it holds released.
     */
    private void clearButtons() {
        // Turning the pad off here, before the release below, keeps sendHeldKey from sending pad
        // keys afterwards.
        TouchInput.keyboardActive = false;
        for (int i = 0; i < 12; ++i) {
            this.releaseButton(i);
        }
        if (TouchInput.heldKey >= 0) {
            TouchInput.game.keyReleased(TouchInput.heldKey);
        }
        TouchInput.heldKey = -1;
    }
    
    /**
     * Rows are scanned from last to first, so a higher index wins where rectangles overlap.
     * claimed lets only one button claim the touch, and every other active button is returned to
     * state 1.
     */
    private void handleButtons() {
        // Type 0 holds its key while touched: keyPressed on entry, keyReleased on lift or when the
        // finger leaves. Type 1 sends its key on lift and type 2 on touch down; both go through
        // the countdown when column 7 is positive.
        final int touchPosX = this.touchPosX;
        final int touchPosY = this.touchPosY;
        if (this.touchPhase == -1) {
            return;
        }
        boolean claimed = false;
        TouchInput.activeButton = -1;
        for (int i = TouchInput.buttons.length - 1; i >= 0; --i) {
            final int type = TouchInput.buttons[i][6];
            if (isButtonActive(i)) {
                switch (type) {
                    case 0: {
                        if (!claimed && containsPoint(i, touchPosX, touchPosY)) {
                            if (this.touchPhase == 1) {
                                TouchInput.game.keyReleased(TouchInput.buttons[i][4]);
                                this.touchPhase = -1;
                                TouchInput.buttons[i][5] = 1;
                                this.resetTouch();
                            }
                            else if (this.touchPhase == 2 || this.touchPhase == 0) {
                                // keyPressed is sent only on the change into state 2, so dragging
                                // inside the button does not send repeated presses.
                                if (TouchInput.buttons[i][5] != 2) {
                                    TouchInput.game.keyPressed(TouchInput.buttons[i][4]);
                                }
                                TouchInput.buttons[i][5] = 2;
                            }
                            TouchInput.activeButton = i;
                            claimed = true;
                            break;
                        }
                        // The touch is elsewhere or already claimed. A button that was held
                        // releases its key, and every other active button goes back to 1.
                        if (TouchInput.buttons[i][5] == 2) {
                            TouchInput.game.keyReleased(TouchInput.buttons[i][4]);
                            GLLib.clearKeys();
                            TouchInput.activeButton = i;
                        }
                        TouchInput.buttons[i][5] = 1;
                        break;
                    }
                    case 1: {
                        if (!claimed && containsPoint(i, touchPosX, touchPosY)) {
                            if (this.touchPhase == 1) {
                                if (TouchInput.buttons[i][7] > 0) {
                                    TouchInput.repeating = true;
                                    TouchInput.repeatMode = 1;
                                    TouchInput.repeatCountdown = TouchInput.buttons[i][7];
                                    TouchInput.repeatButton = i;
                                    this.pendingFlag = 1;
                                    // The delayed key is sent when update's countdown ends.
                                    // Example: a delay of 4 is sent on the fifth update, and the
                                    // button stays in state 2 until then.
                                    this.pendingActions = 7;
                                }
                                else {
                                    TouchInput.game.keyPressed(TouchInput.buttons[i][4]);
                                    this.resetTouch();
                                    TouchInput.buttons[i][5] = 1;
                                    this.pressKey(TouchInput.buttons[i][4]);
                                }
                            }
                            else if (this.touchPhase == 2 || this.touchPhase == 0) {
                                TouchInput.buttons[i][5] = 2;
                            }
                            TouchInput.activeButton = i;
                            claimed = true;
                            break;
                        }
                        // Type 1 never pressed its key while held, so leaving it sends no
                        // keyReleased.
                        if (TouchInput.buttons[i][5] == 2) {
                            GLLib.clearKeys();
                            TouchInput.activeButton = i;
                        }
                        TouchInput.buttons[i][5] = 1;
                        break;
                    }
                    case 2: {
                        if (!claimed && containsPoint(i, touchPosX, touchPosY)) {
                            if (this.touchPhase == 2) {
                                if (TouchInput.buttons[i][7] > 0) {
                                    TouchInput.repeating = true;
                                    TouchInput.repeatMode = 1;
                                    TouchInput.repeatCountdown = TouchInput.buttons[i][7];
                                    TouchInput.repeatButton = i;
                                    this.pendingFlag = 1;
                                    this.pendingActions = 7;
                                }
                                else {
                                    TouchInput.game.keyPressed(TouchInput.buttons[i][4]);
                                    this.resetTouch();
                                    this.pressKey(TouchInput.buttons[i][4]);
                                    TouchInput.buttons[i][5] = 1;
                                }
                            }
                            // After an immediate press resetTouch has already set touchPhase to
                            // -1, so this applies only to the delayed path and keeps that button
                            // in state 2 until the countdown restores it.
                            if (this.touchPhase == 2 || this.touchPhase == 0) {
                                TouchInput.buttons[i][5] = 2;
                            }
                            TouchInput.activeButton = i;
                            claimed = true;
                            break;
                        }
                        if (TouchInput.buttons[i][5] == 2) {
                            GLLib.clearKeys();
                            TouchInput.activeButton = i;
                        }
                        TouchInput.buttons[i][5] = 1;
                        break;
                    }
                }
            }
        }
        // activeButton can be any row index from 0 to 14 here, and the check keeps the write
        // inside buttonPressed.
        if (TouchInput.activeButton >= 0 && TouchInput.activeButton < TouchInput.buttonPressed.length) {
            TouchInput.buttonPressed[TouchInput.activeButton] = true;
        }
    }
    
    /**
     * okEnabled and cancelEnabled decide whether buttons 13 and 12 may take the touch. Otherwise a
     * phase-1 touch while touchHeld is set sends 53. A phase-1 touch is always consumed at the end.
     */
    private void handleSelection(final boolean okEnabled, final boolean cancelEnabled) {
        if (this.touchPhase < 0) {
            return;
        }
        if (this.touchPhase == 2) {
            TouchInput.touchHeld = true;
        }
        // ok is tested before cancel, so ok wins where their rectangles overlap.
        if (okEnabled && containsPoint(13, this.touchPosX, this.touchPosY)) {
            TouchInput.activeButton = 13;
            TouchInput.buttonPressed[TouchInput.activeButton] = true;
            if (this.touchPhase == 1) {
                TouchInput.game.keyPressed(TouchInput.buttons[13][4]);
                this.resetTouch();
                TouchInput.buttons[13][5] = 1;
                this.pressKey(TouchInput.buttons[13][4]);
            }
        }
        else if (cancelEnabled && containsPoint(12, this.touchPosX, this.touchPosY)) {
            TouchInput.activeButton = 12;
            TouchInput.buttonPressed[TouchInput.activeButton] = true;
            if (this.touchPhase == 1) {
                TouchInput.game.keyPressed(TouchInput.buttons[12][4]);
                this.resetTouch();
                TouchInput.buttons[12][5] = 1;
                this.pressKey(TouchInput.buttons[12][4]);
            }
        }
        else if (TouchInput.touchHeld && this.touchPhase == 1) {
            TouchInput.game.keyPressed(53);
            this.pressKey(53);
        }
        // The release is consumed even when nothing was hit, so the next update starts with no
        // touch.
        if (this.touchPhase == 1) {
            this.touchPhase = -1;
            TouchInput.touchHeld = false;
        }
    }
    
    private static void setRepeatDelay(final int button, final int delay) {
        TouchInput.buttons[button][7] = 4;
    }
    
    public static int getButtonIcon(final int button) {
        return TouchInput.buttons[button][8];
    }
    
    public static int getButtonWidthCode(final int button) {
        return TouchInput.buttons[button][9];
    }
    
    public static int getButtonHeightCode(final int button) {
        return TouchInput.buttons[button][10];
    }
    
    private static void setButtonIcon(final int button, final int icon) {
        TouchInput.buttons[button][8] = icon;
    }
    
    /**
     * True while the button is the mode 1 repeat target. During a countdown it is true only on
     * even counts, so with a delay of 4 it is true at 4, 2 and 0.
     */
    public static boolean isButtonRepeating(final int button) {
        return button == TouchInput.repeatButton && TouchInput.repeatMode == 1 && (!TouchInput.repeating || TouchInput.repeatCountdown % 2 == 0);
    }
    
    /**
     * Sets repeatMode to 2 so that isInputActive reports true again when no countdown is running.
     */
    private void resetList() {
        this.listCount = 0;
        this.selectedRow = -1;
        this.repeatSteps = 0;
        TouchInput.repeatMode = 2;
    }
    
    /**
     * Replaces all rows with count evenly spaced rectangles, each sending key 53, and selects the
     * first. Example for screen 3 state 14: rows at (188, 244) and (338, 244).
     */
    private void addListRows(final int count, final int x, final int y, final int width, final int height, final int stepX, final int stepY, final int keyCode) {
        this.resetList();
        int rowX = x;
        int rowY = y;
        for (int i = 0; i < count; ++i) {
            this.addListRect(rowX, rowY, width, height, 53);
            rowX += stepX;
            rowY += stepY;
        }
        this.selectedRow = 0;
    }
    
    /**
     * Rows past the twentieth are dropped without notice.
     */
    private void addListRect(final int x, final int y, final int width, final int height, final int keyCode) {
        if (this.listCount < 20) {
            this.listRects[this.listCount * 5] = x;
            this.listRects[this.listCount * 5 + 1] = y;
            this.listRects[this.listCount * 5 + 2] = width;
            this.listRects[this.listCount * 5 + 3] = height;
            this.listRects[this.listCount * 5 + 4] = keyCode;
            ++this.listCount;
        }
    }
    
    private int hitTestList() {
        final int touchPosX = this.touchPosX;
        final int touchPosY = this.touchPosY;
        if (this.touchPhase == -1) {
            return -1;
        }
        int hitTest = -1;
        for (int i = 0, offset = 0; i < this.listCount; ++i) {
            final int x = this.listRects[offset];
            final int y = this.listRects[offset + 1];
            final int width = this.listRects[offset + 2];
            final int height = this.listRects[offset + 3];
            offset += 5;
            // Rectangles are half open here, and the first matching row wins where rows overlap.
            if (touchPosX >= x && touchPosY >= y && touchPosX < x + width && touchPosY < y + height) {
                hitTest = i;
                break;
            }
        }
        // Outside screen 28, rows reported by MainCanvas.isSlotDisabled ignore the touch
        // completely.
        if (resolveScreen() != 28 && MainCanvas.isSlotDisabled(hitTest)) {
            return -1;
        }
        if (hitTest >= 0) {
            switch (this.touchPhase) {
                // A touch down or drag only moves the selection; a release also sends the row's
                // key.
                case 0:
                case 2: {
                    this.selectedRow = hitTest;
                    this.updateSelection(hitTest);
                    break;
                }
                case 1: {
                    this.selectedRow = hitTest;
                    this.updateSelection(hitTest);
                    if (this.selectedRow == hitTest) {
                        final int rowX = this.listRects[hitTest * 5];
                        final int rowY = this.listRects[hitTest * 5 + 1];
                        final int rowWidth = this.listRects[hitTest * 5 + 2];
                        final int rowHeight = this.listRects[hitTest * 5 + 3];
                        // This second test uses strict bounds, so a release exactly on a row's
                        // left or top edge selects the row without sending its key.
                        if (this.touchPosX > rowX && this.touchPosY > rowY && this.touchPosX < rowX + rowWidth && this.touchPosY < rowY + rowHeight) {
                            // With repeatSteps 4 the row key is sent on the fifth update, and the
                            // touch is kept until the countdown's pressKey release clears it.
                            if (this.repeatSteps > 0) {
                                TouchInput.repeating = true;
                                TouchInput.repeatMode = 2;
                                TouchInput.repeatCountdown = this.repeatSteps;
                                this.repeatKey = this.listRects[hitTest * 5 + 4];
                                break;
                            }
                            TouchInput.game.keyPressed(this.listRects[hitTest * 5 + 4]);
                            this.pressKey(this.listRects[hitTest * 5 + 4]);
                        }
                        break;
                    }
                    this.resetTouch();
                    break;
                }
            }
        }
        else if (this.selectedRow >= 0) {
            // A touch that misses every row clears the selection.
            this.selectedRow = hitTest;
        }
        return hitTest;
    }
    
    /**
     * True when list taps are allowed. During a mode 2 countdown it is true only on even counts.
     */
    public static boolean isInputActive() {
        return TouchInput.repeatMode == 2 && (!TouchInput.repeating || TouchInput.repeatCountdown % 2 == 0);
    }
    
    private void addTouchRegion(final int id, final int x, final int y, final int width, final int height) {
        // A region with the same id is updated in place. Otherwise the first slot without bit 1 is
        // reused, and only then a new slot is appended, up to 20.
        int slot = -1;
        for (int i = 0, offset = 0; i < this.regionCount; ++i, offset += 6) {
            if (this.touchRegions[offset] == id) {
                slot = i;
                break;
            }
        }
        if (slot == -1) {
            for (int j = 0, offset = 0; j < this.regionCount; ++j, offset += 6) {
                if ((this.touchRegions[offset + 5] & 0x1) == 0x0) {
                    slot = j;
                    break;
                }
            }
        }
        if (slot == -1 && this.regionCount < 20) {
            slot = this.regionCount;
            ++this.regionCount;
        }
        if (slot >= 0) {
            this.touchRegions[slot * 6] = id;
            this.touchRegions[slot * 6 + 1] = x;
            this.touchRegions[slot * 6 + 2] = y;
            this.touchRegions[slot * 6 + 3] = width;
            this.touchRegions[slot * 6 + 4] = height;
            // New and updated regions get flags 3, enabled and touchable, with the touched bit
            // cleared.
            this.touchRegions[slot * 6 + 5] = 3;
        }
        // keep regions sorted by id
        final int[] record = new int[6];
        for (int k = 0, first = 0; k < this.regionCount - 1; ++k, first += 6) {
            for (int l = k + 1, second = first + 6; l < this.regionCount; ++l, second += 6) {
                if (this.touchRegions[first] > this.touchRegions[second]) {
                    System.arraycopy(this.touchRegions, first, record, 0, 6);
                    System.arraycopy(this.touchRegions, second, this.touchRegions, first, 6);
                    System.arraycopy(record, 0, this.touchRegions, second, 6);
                }
            }
        }
    }
    
    private void updateTouchRegions() {
        final int touchPosX = this.touchPosX;
        final int touchPosY = this.touchPosY;
        // With no regions, hitRegion and pendingRegion keep their previous values.
        if (this.regionCount == 0) {
            return;
        }
        this.touchX = touchPosX;
        this.touchY = touchPosY;
        this.hitRegion = -1;
        this.pendingRegion = -1;
        switch (this.touchPhase) {
            // With no touch, the touched bits are cleared once, and lastTouchMode keeps later idle
            // updates from repeating it.
            case -1: {
                if (this.lastTouchMode != -1) {
                    this.lastTouchMode = -1;
                    for (int i = 0, offset = 0; i < this.regionCount; ++i, offset += 6) {
                        this.touchRegions[offset + 5] &= 0xFFFFFFFB;
                    }
                    break;
                }
                break;
            }
            // A release ends any drag and reports the id of the first enabled region that contains
            // the point. The touch is then consumed, so buttons tested later in the same update
            // see no touch.
            case 1: {
                this.dragDeltaY = -9999;
                this.dragDeltaX = -9999;
                this.lastTouchMode = this.touchPhase;
                for (int j = 0, offset = 0; j < this.regionCount; ++j, offset += 6) {
                    if (this.pendingRegion < 0 && (this.touchRegions[offset + 5] & 0x1) != 0x0 && (this.touchRegions[offset + 5] & 0x2) != 0x0 && isInsideRect(touchPosX, touchPosY, this.touchRegions[offset + 1], this.touchRegions[offset + 2], this.touchRegions[offset + 3], this.touchRegions[offset + 4])) {
                        this.pendingRegion = this.touchRegions[offset];
                    }
                    this.touchRegions[offset + 5] &= 0xFFFFFFFB;
                }
                if (this.pendingRegion >= 0) {
                    this.resetTouch();
                    break;
                }
                break;
            }
            // The first enabled region that contains the touch gets bit 4 and becomes hitRegion,
            // and every other region loses bit 4.
            case 0:
            case 2: {
                this.lastTouchMode = this.touchPhase;
                boolean hit = false;
                for (int k = 0, offset = 0; k < this.regionCount; ++k, offset += 6) {
                    if ((this.touchRegions[offset + 5] & 0x1) != 0x0 && (this.touchRegions[offset + 5] & 0x2) != 0x0) {
                        if (!hit && isInsideRect(touchPosX, touchPosY, this.touchRegions[offset + 1], this.touchRegions[offset + 2], this.touchRegions[offset + 3], this.touchRegions[offset + 4])) {
                            // dragDeltaX is still -9999 only on the first update of a drag, so the
                            // start point is taken there, and later updates measure from it.
                            if (this.dragDeltaX == -9999) {
                                this.dragStartX = this.touchX;
                                this.dragStartY = this.touchY;
                            }
                            this.dragDeltaX = this.touchX - this.dragStartX;
                            this.dragDeltaY = this.touchY - this.dragStartY;
                            this.touchRegions[offset + 5] |= 4;
                            hit = true;
                            this.hitRegion = k;
                        }
                        else {
                            this.touchRegions[offset + 5] &= 0xFFFFFFFB;
                        }
                    }
                }
                break;
            }
        }
    }
    
    /**
     * Without showPrompt, cancel (button 12) is an 86x50 button at the bottom-left; with it,
     * cancel is a 52x52 button at the top-left. A hidden cancel also clears showPrompt. ok (button
     * 13) is always at the bottom-right, from x 554 to the 640 edge.
     */
    private void placePromptButtons() {
        if (!TouchInput.showPrompt) {
            if (TouchInput.showCancel) {
                this.setButtonRect(12, 0, 310, 86, 50);
            }
            else {
                this.releaseButton(12);
            }
        }
        else if (TouchInput.showCancel) {
            this.setButtonRect(12, 0, 0, 52, 52);
        }
        else {
            this.releaseButton(12);
            TouchInput.showPrompt = false;
        }
        if (TouchInput.showOk) {
            this.setButtonRect(13, 554, 310, 86, 50);
        }
        else {
            this.releaseButton(13);
        }
    }
    
    private static void setPromptFlags(final boolean showCancel, final boolean showOk) {
        TouchInput.showCancel = showCancel;
        TouchInput.showOk = showOk;
    }
    
    public static boolean isShowCancel() {
        return TouchInput.showCancel;
    }
    
    public static boolean isShowOk() {
        return TouchInput.showOk;
    }
    
    /**
     * Unlike containsPoint, edges count as outside.
     */
    private static boolean isInsideRect(final int px, final int py, final int x, final int y, final int width, final int height) {
        return px > x && py > y && px < x + width && py < y + height;
    }
    
    private static int[] convertTouchCoordinates(final int x, final int y) {
        // Returns the coordinates unchanged in a new point.
        final int[] point = new int[2];
        point[0] = x;
        point[1] = y;
        return point;
    }
    
    /**
     * Maps each game state to the state whose layout it shares in update; other states map to
     * themselves. Writing screenMode here lets onTouchDown and paintGrid follow the last state
     * resolved.
     */
    private static int resolveScreen() {
        TouchInput.screenMode = MainCanvas.state;
        switch (MainCanvas.state) {
            case 3:
            case 14:
            case 32:
            case 34: {
                return 3;
            }
            case 4:
            case 15: {
                return 15;
            }
            case 5:
            case 23:
            case 24:
            case 35:
            case 40: {
                return 5;
            }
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
            case 37: {
                return 9;
            }
            case 12:
            case 22: {
                return 12;
            }
            case 29:
            case 31: {
                return 29;
            }
            default: {
                return MainCanvas.state;
            }
        }
    }
    
    /**
     * Adds listScroll, so the selection MainCanvas gets is a list index, not a visible row. Screen
     * 28 sub-states 0 to 3 write firstSelection and 4 to 6 write secondSelection.
     */
    private void updateSelection(final int row) {
        if (resolveScreen() == 28) {
            if (TouchInput.selectedItem == 0 || TouchInput.selectedItem == 1 || TouchInput.selectedItem == 2 || TouchInput.selectedItem == 3) {
                MainCanvas.firstSelection = row + MainCanvas.listScroll;
            }
            else if (TouchInput.selectedItem == 4 || TouchInput.selectedItem == 6 || TouchInput.selectedItem == 5) {
                MainCanvas.secondSelection = row + MainCanvas.listScroll;
            }
        }
        else {
            MainCanvas.selection = row + MainCanvas.listScroll;
        }
    }
    
    public static void setBarBounds(final int x, final int y, final int width, final int height) {
        // Only x, y and width are kept. Screen 28 takes the x height from MainCanvas.rowHeight.
        TouchInput.barX = x;
        TouchInput.barY = y;
        TouchInput.barWidth = width;
    }
    
    private static void resetState() {
        // The loop multiplies bufferModulus by 10 three times, making it 1000, which limits the
        // grid code to four digits.
        TouchInput.screenMode = -1;
        TouchInput.entryMode = false;
        TouchInput.inputBuffer = 0;
        TouchInput.bufferModulus = 1;
        for (int i = 1; i < 4; ++i) {
            TouchInput.bufferModulus *= 10;
        }
    }
    
    public static void paintGrid(final Graphics graphics) {
        // The squares are drawn only while entryMode is on. Colour 255 is pure blue as an RGB
        // value.
        if (TouchInput.entryMode && (TouchInput.screenMode == 7 || TouchInput.screenMode == 17)) {
            graphics.setColor(255);
            for (int i = 0; i < TouchInput.gridRects.length; ++i) {
                GLLib.drawRect(graphics, TouchInput.gridRects[i][0], TouchInput.gridRects[i][1], TouchInput.gridRects[i][2], TouchInput.gridRects[i][3]);
            }
        }
    }
    
    private void sendHeldKey() {
        if (!TouchInput.keyboardActive) {
            return;
        }
        if (TouchInput.keyboardActive) {
            // In keyboardState 0 the pad is driven from update instead, so nothing is sent here.
            // Otherwise the key for the current position is pressed and marked for release on the
            // next update.
            if (TouchInput.keyboardState != 0) {
                if ((TouchInput.currentKey = this.findKeyForTouch()) >= 0) {
                    TouchInput.game.keyPressed(TouchInput.currentKey);
                    this.pressKey(TouchInput.currentKey);
                }
            }
        }
        TouchInput.currentKey = -1;
    }
    
    // maps the touch position around the direction pad centre (92, 268) to a key code
    private int findKeyForTouch() {
        // Offsets are measured from the pad centre (92, 268). That is the centre of region 99
        // added in screen 17: -15 + 214/2 = 92 and 161 + 214/2 = 268. Screen y grows downward, so
        // dy is the downward distance and dx the rightward one.
        int dy = this.touchY - 268;
        int dx = this.touchX - 92;
        // The swaps rotate each quadrant onto the down-right one: base 0 for down-right, 3 for
        // down-left, 6 for up-left and 9 for up-right. One slope test then serves all four.
        int base = 0;
        if (dx < 0 && dy < 0) {
            base = 6;
            dx = -dx;
            dy = -dy;
        }
        else if (dx < 0) {
            base = 3;
            final int swap = -dx;
            dx = dy;
            dy = swap;
        }
        else if (dy < 0) {
            base = 9;
            final int swap = -dy;
            dy = dx;
            dx = swap;
        }
        // The dead zone returns -9999, which the callers treat as no key because they only act on
        // codes of zero or more.
        if (dx < 15 && dy < 15) {
            return -9999;
        }
        if (dx != 0) {
            // slope is dy/dx in 8.8 fixed point and slopeSquared is its square, also in 8.8.
            // Example: a touch at (142, 278) gives dy = 10 and dx = 50, so slope = 2560/50 = 51 and
            // slopeSquared = 2601 >> 8 = 10. That is at most 54, so the first key of quadrant 0 is
            // returned. The limits 54 and 1200 split each quadrant into three angular bands.
            final int slope = (dy << 8) / dx;
            final int slopeSquared = slope * slope >> 8;
            if (slopeSquared <= 54) {
                return TouchInput.keyTable[base];
            }
            if (slopeSquared <= 1200) {
                return TouchInput.keyTable[base + 1];
            }
            return TouchInput.keyTable[base + 2];
        }
        // A dx of zero after rotation means the offset lies along an axis, so the division is
        // skipped and the quadrant's third key is used.
        return TouchInput.keyTable[base + 2];
    }
    
    private TouchInput(final MainCanvas world) {
        TouchInput.game = world;
        this.touchPosX = -9999;
        this.touchPosY = -9999;
        // buttonPressed is static, so creating the instance also resets the flags that drawing
        // code reads.
        TouchInput.buttonPressed = new boolean[15];
        for (int i = 0; i < 15; ++i) {
            TouchInput.buttonPressed[i] = false;
        }
        // Starts grid entry with an empty buffer, entryMode off and the four-digit limit.
        resetState();
    }
}
