import javax.microedition.lcdui.Graphics;

public final class TouchInput
{
    private static MainCanvas game;
    private static TouchInput instance;
    private int touchPhase = -1;
    private static int selectedItem = -1;
    private static int sliderMax = -1;
    private static int sliderRange = -1;
    private static int sliderMin = -1;
    private static int sliderOffset = -1;
    private static int barX = -1;
    private static int barY = -1;
    private static int barWidth = -1;
    private int screenState = -1;
    private int lastScreenState = -1;
    public static boolean inputPending = false;
    private boolean[] keyHeld = new boolean[15];
    public static boolean repeating = false;
    private static int repeatCountdown = -1;
    private static int repeatMode = 0;
    private boolean forceRedraw = false;
    // per button: x, y, width, height, key code, state, type, repeat delay, icon data (3 values)
    private static int[][] buttons = { { -1, -1, -1, -1, 48, 0, 0, 0, 9, 545, 192 }, { -1, -1, -1, -1, 49, 0, 0, 0, 19, 92, 268 }, { -1, -1, -1, -1, 50, 0, 0, 0, 20, 92, 268 }, { -1, -1, -1, -1, 51, 0, 0, 0, 21, 92, 268 }, { -1, -1, -1, -1, 52, 0, 0, 0, 22, 92, 268 }, { -1, -1, -1, -1, 53, 0, 0, 0, 14, 508, 262 }, { -1, -1, -1, -1, 54, 0, 0, 0, 23, 92, 268 }, { -1, -1, -1, -1, 55, 0, 0, 0, 24, 92, 268 }, { -1, -1, -1, -1, 56, 0, 0, 0, 25, 92, 268 }, { -1, -1, -1, -1, 57, 0, 0, 0, 26, 92, 268 }, { -1, -1, -1, -1, 35, 0, 0, 0, -1, -1, -1 }, { -1, -1, -1, -1, 42, 0, 0, 0, 15, 508, 262 }, { -1, -1, -1, -1, -6, 0, 0, 0, 8, 2, 6 }, { -1, -1, -1, -1, -7, 0, 0, 0, -1, -1, -1 }, { -1, -1, -1, -1, -7, 0, 0, 0, -1, -1, -1 } };
    public static boolean[] buttonPressed;
    private static int repeatButton = -1;
    private int pendingFlag = -1;
    private int pendingActions = 0;
    private static int activeButton = -1;
    private static boolean touchHeld = false;
    private int listCount;
    private int[] listRects = new int[100];
    private int selectedRow;
    private int repeatSteps = 0;
    private int repeatKey = 0;
    private int[] touchRegions = new int[120];
    private int regionCount = 0;
    private int lastTouchMode = -9999;
    private int touchX = -9999;
    private int dragStartX = -9999;
    private int touchY = -9999;
    private int dragStartY = -9999;
    private int hitRegion = -1;
    private int currentRegion = -1;
    private int pendingRegion = -1;
    private int dragDeltaX = -9999;
    private int dragDeltaY = -9999;
    public static boolean showCancel = false;
    public static boolean showOk = false;
    public static boolean showPrompt = false;
    private static int[][] gridRects = { { 155, 0, 80, 80 }, { 335, 0, 80, 80 }, { 440, 0, 80, 80 } };
    private static int inputBuffer = 0;
    private static int bufferModulus = 1;
    private static boolean entryMode = false;
    private static int screenMode = -1;
    private static int[] keyTable = { 54, 57, 56, 56, 55, 52, 52, 49, 50, 50, 51, 54 };
    public static boolean keyboardActive = false;
    private static int currentKey = -1;
    private static int heldKey = -1;
    private static int keyboardState = -1;
    private static boolean keyboardDirty = false;
    private int touchPosX;
    private int touchPosY;
    
    public static TouchInput getInstance(final MainCanvas world) {
        // The world argument is used only on the first call. Later calls return the existing
        // instance unchanged.
        if (TouchInput.instance == null) {
            TouchInput.instance = new TouchInput(world);
        }
        return TouchInput.instance;
    }
    
    public final void resetTouch() {
        // -9999 lies outside every rectangle, so no hit test can match until a new touch arrives.
        this.touchPosX = -9999;
        this.touchPosY = -9999;
        this.touchPhase = -1;
        TouchInput.touchHeld = false;
    }
    
    public final void update() {
        // While a delayed press counts down, nothing else in update runs, including screen-change
        // detection. The key fires on the frame the counter drops below zero, so a delay of 4
        // fires on the fifth update.
        if (TouchInput.repeating) {
            --TouchInput.repeatCountdown;
            if (TouchInput.repeatCountdown < 0) {
                TouchInput.repeating = false;
                if (TouchInput.repeatMode == 1) {
                    final int repeatButton = TouchInput.repeatButton;
                    ((GLLib) TouchInput.game).keyPressed(TouchInput.buttons[repeatButton][4]);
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
                    ((GLLib) TouchInput.game).keyPressed(this.repeatKey);
                    this.pressKey(this.repeatKey);
                }
            }
        }
        else {
            // A key sent through pressKey is released on the next idle update, so each synthetic
            // press is paired with a release one frame later.
            for (int i = 0; i < 15; ++i) {
                if (this.keyHeld[i]) {
                    ((GLLib) TouchInput.game).keyReleased(TouchInput.buttons[i][4]);
                    this.touchPhase = -1;
                    this.keyHeld[i] = false;
                }
            }
            final int resolveScreen = resolveScreen();
            final int state = MainCanvas.state;
            boolean b = false;
            // Three things are tracked: the screen group, the raw state, and for screen 28 the
            // sub-state layout. Any change wipes buttons, list rows and regions before the new
            // layout is built.
            if (resolveScreen != this.screenState) {
                b = true;
                this.screenState = resolveScreen;
            }
            if (state != this.lastScreenState) {
                b = true;
                this.lastScreenState = state;
            }
            if (resolveScreen() == 28 && TouchInput.selectedItem != MainCanvas.subState) {
                this.forceRedraw = true;
                b = true;
            }
            if (b) {
                this.resetTouch();
                this.resetList();
                TouchInput.activeButton = -1;
                for (int j = 0; j < TouchInput.buttons.length; ++j) {
                    TouchInput.buttonPressed[j] = false;
                    // Columns 0 to 7 are zeroed except the key code. Key codes and the icon data
                    // in columns 8 to 10 persist across screens.
                    for (int k = 0; k < TouchInput.buttons[j].length; ++k) {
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
                for (int l = 0; l < TouchInput.buttons.length; ++l) {
                    this.releaseButton(l);
                }
                TouchInput.keyboardActive = false;
            }
            // Each case builds its layout once, on the frame inputPending or forceRedraw is set,
            // and returns. Later frames only hit-test that layout.
            switch (this.screenState) {
                case 3: {
                    if (TouchInput.inputPending || this.forceRedraw) {
                        this.forceRedraw = false;
                        TouchInput.inputPending = false;
                        MainCanvas.selection = -1;
                        MainCanvas.listScroll = 0;
                        int n;
                        switch (MainCanvas.state) {
                            case 14: {
                                n = 262;
                                break;
                            }
                            case 32: {
                                n = 180;
                                break;
                            }
                            case 34: {
                                n = 322;
                                break;
                            }
                            default: {
                                n = 296;
                                break;
                            }
                        }
                        // Two 114x37 rows are placed 150 pixels apart horizontally at y n-18. For
                        // state 14 that is (188, 244) and (338, 244).
                        this.drawButtonRow(2, 188, n - 18, 114, 37, 150, 0, 53);
                        this.repeatSteps = 4;
                        setPromptFlags(false, false);
                        this.drawHints();
                        break;
                    }
                    this.hitTestRegion();
                    // When the touched region changes, the key for the previous one is sent. A
                    // region hit with phase 1 is sent once and then cleared.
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
                        if (MainCanvas.state != 40) {
                            setPromptFlags(true, true);
                        }
                        else {
                            setPromptFlags(true, false);
                        }
                        setRepeatDelay(12, 4);
                        setRepeatDelay(13, 4);
                        this.drawHints();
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
                        int length = MainCanvas.menuItems.length;
                        if (!InputState.hasExtraMenuItem()) {
                            --length;
                        }
                        this.resetList();
                        int n3 = 148;
                        int n4 = 158;
                        for (int i = 0; i < length; ++i) {
                            // All items but the last three are 303x42 rows stacked from y 148. The
                            // last three are 62x62 squares at x 555 stacked from y 165. With six
                            // items, rows sit at y 148, 190, 232 and squares at 165, 227, 289.
                            // With fewer than three items every item becomes a square, starting
                            // lower down.
                            if (i < length - 3) {
                                this.addListRect(n4, n3, 303, 42, 53);
                                n3 += 42;
                            }
                            else {
                                // the last three entries are square buttons on the right
                                final int n5 = i - (length - 3);
                                n4 = 555;
                                n3 = 165 + n5 * 62;
                                this.addListRect(555, n3, 62, 62, 53);
                            }
                        }
                        this.selectedRow = 0;
                        this.repeatSteps = 4;
                        setPromptFlags(false, false);
                        this.drawHints();
                        break;
                    }
                    this.handleButtons();
                    this.hitTestRegion();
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
                        int t = MainCanvas.optionCount;
                        int n6 = 47;
                        int n7 = 303;
                        // At most four options are laid out. When there are more, buttons 4 and 6
                        // are placed above and below the list.
                        if (t > 4) {
                            this.setButtonRect(4, 291, 45, 58, 58);
                            this.setButtonRect(6, 291, 295, 58, 58);
                            t = 4;
                        }
                        int n8 = Layout.boxY + (Layout.boxHeight >> 1);
                        if (MainCanvas.state == 33) {
                            n8 = 220;
                        }
                        else if (MainCanvas.state == 36) {
                            n6 = 36;
                            n7 = 560;
                            n8 = 183;
                        }
                        else if (MainCanvas.state == 19 || MainCanvas.state == 9) {
                            n7 = 215;
                        }
                        // This centres the visible rows on n8, with n6 as the row pitch. Example
                        // for state 33 with three options: n9 = 220 - 2*23 - 18 = 156 and n10 =
                        // 10. Rows are 47 tall at x (640-303)>>1 = 168 and y 151, 198, 245.
                        final int n9 = n8 - (((t < 4) ? t : 4) - 1) * (n6 >> 1) - 18;
                        final int n10 = n6 - 37;
                        // Minus binds tighter than >>, so 640 - n7 >> 1 is (640 - n7) / 2.
                        this.drawButtonRow(t, 640 - n7 >> 1, n9 - n10 / 2, n7, n10 + 37, 0, n6, 53);
                        this.repeatSteps = 4;
                        setPromptFlags(false, true);
                        setRepeatDelay(13, 4);
                        this.drawHints();
                        break;
                    }
                    this.handleButtons();
                    this.hitTestRegion();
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
                        this.setButtonRect(4, 0, 150, 58, 58);
                        this.setButtonRect(6, 582, 150, 58, 58);
                        setPromptFlags(false, true);
                        setRepeatDelay(13, 4);
                        this.drawHints();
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
                        // Region id 0 covers the whole 640x360 screen, so any touch counts as a
                        // drag on it.
                        this.addTouchRegion(0, 0, 0, 640, 360);
                        if (!MainCanvas.useLeftSoftKey) {
                            setPromptFlags(false, true);
                            setRepeatDelay(13, 4);
                        }
                        else {
                            setPromptFlags(true, false);
                            setRepeatDelay(12, 4);
                        }
                        this.drawHints();
                        break;
                    }
                    // vertical swipes turn the page
                    if (this.dragDeltaY > 70) {
                        // This test runs on every update, so the page index changes once per frame
                        // for as long as the recorded delta stays beyond 70 pixels. -9999 is the
                        // no-drag sentinel and is excluded.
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
                        this.drawHints();
                        break;
                    }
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
                        // Region 99 is a 214-pixel square whose centre (92, 268) is the origin
                        // used by findKeyForTouch.
                        this.addTouchRegion(99, -15, 161, 214, 214);
                        TouchInput.keyboardActive = true;
                        setButton(5, 508, 262, 67, 67, 0);
                        this.setButtonRect(11, 508, 262, 67, 67);
                        setButton(0, 540, 187, 67, 67, 1);
                        this.setButtonRect(10, 534, 0, 106, 84);
                        this.setButtonRect(14, 3, 60, 70, 70);
                        TouchInput.showPrompt = true;
                        setPromptFlags(true, true);
                        this.clearButtons();
                        this.drawButtonRow(2, 155, 69, 330, 34, 0, 50, 53);
                        this.drawHints();
                        break;
                    }
                    // With a dialog open, only the prompt pair is live. With a message shown, only
                    // button 13 is live. Otherwise the normal play layout below applies.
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
                        boolean keyboardActive2 = false;
                        // The pad and action buttons are enabled only when none of these
                        // conditions blocks input. Otherwise buttons 0 to 11 are released and the
                        // pad is turned off.
                        if (MainCanvas.pendingEvent == -1 && !MainCanvas.scriptRunning && !MainCanvas.transitionActive && !MainCanvas.popupActive && !MainCanvas.messageShown && (MainCanvas.messageTimer != 0 || MainCanvas.messageText == "")) {
                            keyboardActive2 = true;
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
                        int n11 = 13;
                        final int actionType = MainCanvas.currentTileType();
                        if (isButtonActive(5)) {
                            if (actionType == 0) {
                                n11 = 14;
                            }
                            setButtonIcon(5, n11);
                        }
                        if (isButtonActive(0)) {
                            int n12 = 9;
                            if (World.mode != 10 && !MainCanvas.forceAction && !MainCanvas.actionLocked) {
                                if (World.mode == 6) {
                                    if (MainCanvas.player.targetId != 0) {
                                        n12 = 11;
                                    }
                                    else if (MainCanvas.inDialog) {
                                        n12 = 11;
                                    }
                                    else if (MainCanvas.player.isInMotion() || MainCanvas.player.isInAction()) {
                                        if (World.busyAltIcon) {
                                            n12 = 10;
                                        }
                                        else {
                                            n12 = 11;
                                        }
                                    }
                                    else if (World.idleAltIcon) {
                                        n12 = 10;
                                    }
                                    else {
                                        n12 = 11;
                                    }
                                }
                            }
                            else {
                                n12 = 12;
                                if (MainCanvas.forceAction && MainCanvas.actionReady) {
                                    n12 = 9;
                                }
                            }
                            setButtonIcon(0, n12);
                        }
                        this.updateTouchRegions();
                        if (keyboardActive2 && TouchInput.keyboardActive && TouchInput.keyboardState == 0) {
                            // look up the direction pad region (id 99) by binary search over the sorted ids
                            final int key = 99;
                            int keyAt;
                            int n13 = 0;
                            int regionCount = this.regionCount;
                            while (true) {
                                if (regionCount <= n13) {
                                    keyAt = -1;
                                    break;
                                }
                                final int n14 = n13 + (regionCount - n13 >> 1);
                                final int n15 = this.touchRegions[n14 * 6];
                                if (key > n15) {
                                    n13 = n14;
                                }
                                else {
                                    if (key >= n15) {
                                        keyAt = n14;
                                        break;
                                    }
                                    regionCount = n14;
                                }
                            }
                            if (keyAt >= 0 && (this.touchRegions[keyAt * 6 + 5] & 0x4) != 0x0) {
                                // activeButton holds a key code here, not a row index. The switch
                                // below maps codes 49 to 57 to rows 1 to 9 (code minus 48), which
                                // are the rows carrying those codes. keyTable never yields 53, so
                                // row 5 is not marked here.
                                TouchInput.activeButton = TouchInput.currentKey = this.findKeyForTouch();
                                // The pad key stays held while the touch stays in its sector. A
                                // change of sector releases the old code before pressing the new
                                // one; the dead zone leaves none held.
                                if (TouchInput.heldKey != TouchInput.currentKey) {
                                    if (TouchInput.heldKey >= 0) {
                                        ((GLLib) TouchInput.game).keyReleased(TouchInput.heldKey);
                                    }
                                    TouchInput.heldKey = TouchInput.currentKey;
                                    if (TouchInput.currentKey >= 0) {
                                        ((GLLib) TouchInput.game).keyPressed(TouchInput.currentKey);
                                    }
                                }
                            }
                            else {
                                if (TouchInput.currentKey >= 0) {
                                    ((GLLib) TouchInput.game).keyReleased(TouchInput.currentKey);
                                }
                                if (TouchInput.heldKey >= 0) {
                                    ((GLLib) TouchInput.game).keyReleased(TouchInput.heldKey);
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
                        this.handleButtons();
                        if (MainCanvas.cursorMode) {
                            this.hitTestRegion();
                        }
                        // turnStarted is cleared on every pass through this branch, so it holds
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
                                this.drawButtonRow(2, 175, 177, 114, 37, 136, 0, 53);
                                this.repeatSteps = 4;
                                setPromptFlags(false, false);
                                setRepeatDelay(12, 4);
                                setRepeatDelay(13, 4);
                                break;
                            }
                            case 5: {
                                this.drawButtonRow(1, 235, 227, 114, 37, 0, 0, 53);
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
                                // Sub-states 0 to 3 need setBarBounds first. Without it,
                                // selectedItem becomes -1, which differs from subState, so the
                                // next update forces this layout again until the bounds arrive.
                                if (TouchInput.barX < 0) {
                                    TouchInput.selectedItem = -1;
                                    break;
                                }
                                TouchInput.sliderMax = MainCanvas.listTotal;
                                TouchInput.sliderMin = MainCanvas.listStart;
                                TouchInput.sliderRange = MainCanvas.listMaxRows;
                                // Visible rows are the entries after listOffset, or all of
                                // listSize when the offset runs past it, capped at maxVisibleRows.
                                // Example: listSize 10, offset 3, maximum 5 gives 5 rows.
                                TouchInput.sliderOffset = TouchInput.sliderMax - TouchInput.sliderMin;
                                if (TouchInput.sliderOffset < 0) {
                                    TouchInput.sliderOffset = TouchInput.sliderMax;
                                }
                                if (TouchInput.sliderOffset > TouchInput.sliderRange) {
                                    TouchInput.sliderOffset = TouchInput.sliderRange;
                                }
                                this.drawButtonRow(TouchInput.sliderOffset, TouchInput.barX, TouchInput.barY, TouchInput.barWidth, MainCanvas.rowHeight, 0, MainCanvas.rowHeight, 53);
                                this.repeatSteps = 4;
                                setPromptFlags(false, true);
                                final int n16 = -1;
                                // The slider values and bar bounds are used once and reset to -1,
                                // so a later layout waits for fresh bounds.
                                TouchInput.sliderMax = n16;
                                TouchInput.sliderRange = n16;
                                TouchInput.sliderMin = n16;
                                TouchInput.sliderOffset = n16;
                                final int n17 = -1;
                                TouchInput.barX = n17;
                                TouchInput.barY = n17;
                                TouchInput.barWidth = n17;
                                setRepeatDelay(12, 4);
                                setRepeatDelay(13, 4);
                                break;
                            }
                            case 7:
                            case 8:
                            case 11: {
                                // There is no break, so these sub-states also get case 9's prompts
                                // and delays.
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
                        this.drawHints();
                        break;
                    }
                    // Hit-testing runs only while the built layout matches the current sub-state.
                    if (TouchInput.selectedItem == MainCanvas.subState) {
                        this.handleButtons();
                        this.hitTestRegion();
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
                        this.drawHints();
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
     * This marks the first row with this key code. A code with no row is never auto-released. Rows
     * 13 and 14 share -7, so row 13 is always the one marked.
     */
    private void pressKey(final int n) {
        for (int i = 0; i < 15; ++i) {
            if (TouchInput.buttons[i][4] == n) {
                this.keyHeld[i] = true;
                return;
            }
        }
    }
    
    /**
     * touchPhase is 2 after this call, 0 after onTouchDrag, 1 after onTouchUp, and -1 when idle or
     * consumed.
     */
    final void onTouchDown(final int n, final int n2) {
        TouchInput.touchHeld = true;
        InputState.onPointerPressed(n, n2);
        final int[] convertTouchCoordinates = convertTouchCoordinates(n, n2);
        this.touchPosX = convertTouchCoordinates[0];
        this.touchPosY = convertTouchCoordinates[1];
        this.touchPhase = 2;
        final int touchPosX = this.touchPosX;
        final int touchPosY = this.touchPosY;
        // taps on the hidden grid squares are collected into a four digit code
        if ((TouchInput.screenMode == 7 || TouchInput.screenMode == 17) && this.touchPhase == 2) {
            boolean b = false;
            for (int n3 = 0; n3 < TouchInput.gridRects.length; ++n3) {
                if (!(touchPosX >= TouchInput.gridRects[n3][0] && touchPosX <= TouchInput.gridRects[n3][0] + TouchInput.gridRects[n3][2] && touchPosY >= TouchInput.gridRects[n3][1] && touchPosY <= TouchInput.gridRects[n3][1] + TouchInput.gridRects[n3][3])) {
                    continue;
                }
                b = true;
                final int n4 = 1 + n3;
                // After resetState bufferModulus is 1000, so the buffer keeps its last three
                // digits and appends the new one. Example: 1231 followed by a tap on the second
                // square gives 231*10 + 2 = 2312. Digits run from 1 to 3, one per square.
                TouchInput.inputBuffer = TouchInput.inputBuffer % TouchInput.bufferModulus * 10 + n4;
                int n5 = TouchInput.inputBuffer;
                // Codes shorter than four digits are padded with trailing zeros for the comparison
                // only; the buffer itself keeps the short value. Example: taps 2 then 1 leave the
                // buffer at 21 and give n5 = 2100.
                while (n5 < TouchInput.bufferModulus) {
                    n5 *= 10;
                }
                // The toggle sequence switches entry mode only on screen 7. On screen 17 it just
                // clears the buffer.
                if (n5 == 1231) {
                    if (TouchInput.screenMode == 7) {
                        TouchInput.entryMode = !TouchInput.entryMode;
                    }
                    TouchInput.inputBuffer = 0;
                }
                else if (TouchInput.entryMode) {
                    if (TouchInput.screenMode == 7) {
                        // On screen 7 with debug mode already on, every digit goes to debugInput
                        // and the buffer is not cleared here.
                        if (MainCanvas.m_bCoverShow) {
                            TouchInput.game.onSecretDigit(n4);
                        }
                        else if (n5 == 3300) {
                            MainCanvas.m_bCoverShow = true;
                            MainCanvas.m_iSoftChoice = -1;
                            TouchInput.inputBuffer = 0;
                        }
                    }
                    else {
                        // Codes take effect only while entryMode is on. A matched code clears the
                        // buffer; an unmatched one leaves it to keep accumulating.
                        switch (n5) {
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
                break;
            }
            // Only the first square containing the point counts. A tap outside every square clears
            // the buffer.
            if (!b) {
                TouchInput.inputBuffer = 0;
            }
        }
    }
    
    final void onTouchDrag(final int n, final int n2) {
        InputState.onPointerDragged(n, n2);
        final int[] convertTouchCoordinates = convertTouchCoordinates(n, n2);
        this.touchPosX = convertTouchCoordinates[0];
        this.touchPosY = convertTouchCoordinates[1];
        this.touchPhase = 0;
    }
    
    final void onTouchUp(final int n, final int n2) {
        InputState.onPointerReleased(n, n2);
        final int[] convertTouchCoordinates = convertTouchCoordinates(n, n2);
        this.touchPosX = convertTouchCoordinates[0];
        this.touchPosY = convertTouchCoordinates[1];
        this.touchPhase = 1;
    }
    
    /**
     * This test is inclusive on all four edges, so a rectangle of width w covers w+1 columns.
     */
    private static boolean containsPoint(final int n, final int n2, final int n3) {
        return n2 >= TouchInput.buttons[n][0] && n2 <= TouchInput.buttons[n][0] + TouchInput.buttons[n][2] && n3 >= TouchInput.buttons[n][1] && n3 <= TouchInput.buttons[n][1] + TouchInput.buttons[n][3];
    }
    
    /**
     * Column 5 holds the state: 0 inactive, 1 active, 2 pressed. Any value above 0 is hit-tested.
     */
    public static boolean isButtonActive(final int n) {
        return TouchInput.buttons[n][5] > 0;
    }
    
    /**
     * Only a pressed button (state 2) has an outstanding key press to cancel. The button always
     * ends inactive.
     */
    public final void releaseButton(final int n) {
        if (TouchInput.buttons[n][5] == 2) {
            ((GLLib) TouchInput.game).keyReleased(TouchInput.buttons[n][4]);
            GLLib.clearKeys();
        }
        TouchInput.buttons[n][5] = 0;
    }
    
    /**
     * Moving a button never demotes it. A pressed button keeps state 2, so its later release still
     * sends keyReleased.
     */
    private static void setButton(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        TouchInput.buttons[n][0] = n2;
        TouchInput.buttons[n][1] = n3;
        TouchInput.buttons[n][2] = n4;
        TouchInput.buttons[n][3] = n5;
        if (TouchInput.buttons[n][5] <= 0) {
            TouchInput.buttons[n][5] = 1;
        }
        TouchInput.buttons[n][6] = n6;
    }
    
    public final void setButtonRect(final int n, final int n2, final int n3, final int n4, final int n5) {
        setButton(n, n2, n3, n4, n5, 1);
    }
    
    private static void activateButton(final int n) {
        if (TouchInput.buttons[n][5] <= 0) {
            TouchInput.buttons[n][5] = 1;
        }
    }
    
    /**
     * Rows 12 to 14 are left untouched, so the corner and prompt buttons survive. The pad is
     * turned off and the direction it holds released.
     */
    private void clearButtons() {
        TouchInput.keyboardActive = false;
        for (int i = 0; i < 12; ++i) {
            this.releaseButton(i);
        }
        if (TouchInput.heldKey >= 0) {
            ((GLLib) TouchInput.game).keyReleased(TouchInput.heldKey);
        }
        TouchInput.heldKey = -1;
    }
    
    /**
     * Rows are scanned from last to first, so a higher index wins where rectangles overlap. b lets
     * only one button claim the touch, and every other active button is returned to state 1.
     */
    private void handleButtons() {
        final int touchPosX = this.touchPosX;
        final int touchPosY = this.touchPosY;
        if (this.touchPhase == -1) {
            return;
        }
        boolean b = false;
        TouchInput.activeButton = -1;
        for (int i = TouchInput.buttons.length - 1; i >= 0; --i) {
            final int n = TouchInput.buttons[i][6];
            if (isButtonActive(i)) {
                switch (n) {
                    // Type 0 acts like a held key. keyPressed is sent on the first down or up
                    // phase inside it, and keyReleased on phase 1 or when the touch leaves it.
                    case 0: {
                        if (!b && containsPoint(i, touchPosX, touchPosY)) {
                            boolean b2 = true;
                            if (this.touchPhase == 1) {
                                ((GLLib) TouchInput.game).keyReleased(TouchInput.buttons[i][4]);
                                this.touchPhase = -1;
                                TouchInput.buttons[i][5] = 1;
                                this.resetTouch();
                            }
                            else if (this.touchPhase == 2 || this.touchPhase == 0) {
                                if (TouchInput.buttons[i][5] != 2) {
                                    ((GLLib) TouchInput.game).keyPressed(TouchInput.buttons[i][4]);
                                }
                                TouchInput.buttons[i][5] = 2;
                            }
                            TouchInput.activeButton = i;
                            b = b2;
                            break;
                        }
                        if (TouchInput.buttons[i][5] == 2) {
                            ((GLLib) TouchInput.game).keyReleased(TouchInput.buttons[i][4]);
                            GLLib.clearKeys();
                            TouchInput.activeButton = i;
                        }
                        TouchInput.buttons[i][5] = 1;
                        break;
                    }
                    // Type 1 fires on phase 1. It fires at once when its delay in column 7 is 0,
                    // otherwise after that many frames via update. Down and up phases only mark it
                    // pressed.
                    case 1: {
                        if (!b && containsPoint(i, touchPosX, touchPosY)) {
                            boolean b3 = true;
                            if (this.touchPhase == 1) {
                                if (TouchInput.buttons[i][7] > 0) {
                                    TouchInput.repeating = true;
                                    TouchInput.repeatMode = 1;
                                    TouchInput.repeatCountdown = TouchInput.buttons[i][7];
                                    TouchInput.repeatButton = i;
                                    this.pendingFlag = 1;
                                    // Bits 1, 2 and 4 tell update what to do when the countdown
                                    // expires: reset the touch, set the button state to
                                    // pendingFlag, and mark the key for release on the next frame.
                                    this.pendingActions = 7;
                                }
                                else {
                                    ((GLLib) TouchInput.game).keyPressed(TouchInput.buttons[i][4]);
                                    this.resetTouch();
                                    TouchInput.buttons[i][5] = 1;
                                    this.pressKey(TouchInput.buttons[i][4]);
                                }
                            }
                            else if (this.touchPhase == 2 || this.touchPhase == 0) {
                                TouchInput.buttons[i][5] = 2;
                            }
                            TouchInput.activeButton = i;
                            b = b3;
                            break;
                        }
                        if (TouchInput.buttons[i][5] == 2) {
                            GLLib.clearKeys();
                            TouchInput.activeButton = i;
                        }
                        TouchInput.buttons[i][5] = 1;
                        break;
                    }
                    // Type 2 fires on phase 2 instead of phase 1.
                    case 2: {
                        if (!b && containsPoint(i, touchPosX, touchPosY)) {
                            final boolean b4 = true;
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
                                    ((GLLib) TouchInput.game).keyPressed(TouchInput.buttons[i][4]);
                                    this.resetTouch();
                                    this.pressKey(TouchInput.buttons[i][4]);
                                    TouchInput.buttons[i][5] = 1;
                                }
                            }
                            if (this.touchPhase == 2 || this.touchPhase == 0) {
                                TouchInput.buttons[i][5] = 2;
                            }
                            TouchInput.activeButton = i;
                            b = b4;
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
        // activeButton is -1 when no button was touched, and this bounds check keeps that value
        // out of the array.
        if (TouchInput.activeButton >= 0 && TouchInput.activeButton < TouchInput.buttonPressed.length) {
            TouchInput.buttonPressed[TouchInput.activeButton] = true;
        }
    }
    
    /**
     * b and b2 decide whether buttons 13 and 12 may take the touch. Otherwise a phase-1 touch
     * while touchHeld is set sends 53. A phase-1 touch is always consumed at the end.
     */
    private void handleSelection(final boolean b, final boolean b2) {
        if (this.touchPhase < 0) {
            return;
        }
        if (this.touchPhase == 2) {
            TouchInput.touchHeld = true;
        }
        if (b && containsPoint(13, this.touchPosX, this.touchPosY)) {
            TouchInput.activeButton = 13;
            TouchInput.buttonPressed[TouchInput.activeButton] = true;
            if (this.touchPhase == 1) {
                ((GLLib) TouchInput.game).keyPressed(TouchInput.buttons[13][4]);
                this.resetTouch();
                TouchInput.buttons[13][5] = 1;
                this.pressKey(TouchInput.buttons[13][4]);
            }
        }
        else if (b2 && containsPoint(12, this.touchPosX, this.touchPosY)) {
            TouchInput.activeButton = 12;
            TouchInput.buttonPressed[TouchInput.activeButton] = true;
            if (this.touchPhase == 1) {
                ((GLLib) TouchInput.game).keyPressed(TouchInput.buttons[12][4]);
                this.resetTouch();
                TouchInput.buttons[12][5] = 1;
                this.pressKey(TouchInput.buttons[12][4]);
            }
        }
        else if (TouchInput.touchHeld && this.touchPhase == 1) {
            ((GLLib) TouchInput.game).keyPressed(53);
            this.pressKey(53);
        }
        if (this.touchPhase == 1) {
            this.touchPhase = -1;
            TouchInput.touchHeld = false;
        }
    }
    
    private static void setRepeatDelay(final int n, final int n2) {
        TouchInput.buttons[n][7] = 4;
    }
    
    public static int getButtonIcon(final int n) {
        return TouchInput.buttons[n][8];
    }
    
    public static int getButtonWidthCode(final int n) {
        return TouchInput.buttons[n][9];
    }
    
    public static int getButtonHeightCode(final int n) {
        return TouchInput.buttons[n][10];
    }
    
    private static void setButtonIcon(final int n, final int n2) {
        TouchInput.buttons[n][8] = n2;
    }
    
    /**
     * This is true for the delayed button once it has fired, or on even counts while waiting, so
     * it toggles every frame during the delay.
     */
    public static boolean isButtonRepeating(final int n) {
        return n == TouchInput.repeatButton && TouchInput.repeatMode == 1 && (!TouchInput.repeating || TouchInput.repeatCountdown % 2 == 0);
    }
    
    private void resetList() {
        this.listCount = 0;
        this.selectedRow = -1;
        this.repeatSteps = 0;
        // Returning repeatMode to 2 makes isButtonRepeating false for every button.
        TouchInput.repeatMode = 2;
    }
    
    private void drawButtonRow(final int n, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7, final int n8) {
        this.resetList();
        int n9 = n2;
        int n10 = n3;
        for (int i = 0; i < n; ++i) {
            this.addListRect(n9, n10, n4, n5, 53);
            n9 += n6;
            n10 += n7;
        }
        this.selectedRow = 0;
    }
    
    /**
     * listRects holds 20 rows of x, y, width, height and key code. Rows beyond 20 are dropped.
     */
    private void addListRect(final int n, final int n2, final int n3, final int n4, final int n5) {
        if (this.listCount < 20) {
            this.listRects[this.listCount * 5] = n;
            this.listRects[this.listCount * 5 + 1] = n2;
            this.listRects[this.listCount * 5 + 2] = n3;
            this.listRects[this.listCount * 5 + 3] = n4;
            this.listRects[this.listCount * 5 + 4] = n5;
            ++this.listCount;
        }
    }
    
    /**
     * Returns the index of the first row containing the touch, or -1. The right and bottom edges
     * are excluded.
     */
    private int hitTestRegion() {
        final int touchPosX = this.touchPosX;
        final int touchPosY = this.touchPosY;
        if (this.touchPhase == -1) {
            return -1;
        }
        int hitTest = -1;
        for (int i = 0, n = 0; i < this.listCount; ++i) {
            final int n2 = this.listRects[n];
            final int n3 = this.listRects[n + 1];
            final int n4 = this.listRects[n + 2];
            final int n5 = this.listRects[n + 3];
            n += 5;
            if (touchPosX >= n2 && touchPosY >= n3 && touchPosX < n2 + n4 && touchPosY < n3 + n5) {
                hitTest = i;
                break;
            }
        }
        // Outside screen 28, a touch on a disabled item is ignored entirely.
        if (resolveScreen() != 28 && MainCanvas.isSlotDisabled(hitTest)) {
            return -1;
        }
        if (hitTest >= 0) {
            switch (this.touchPhase) {
                case 0:
                case 2: {
                    this.selectedRow = hitTest;
                    this.updateSliderValue(hitTest);
                    break;
                }
                case 1: {
                    this.selectedRow = hitTest;
                    this.updateSliderValue(hitTest);
                    if (this.selectedRow == hitTest) {
                        final int n6 = this.listRects[hitTest * 5];
                        final int n7 = this.listRects[hitTest * 5 + 1];
                        final int n8 = this.listRects[hitTest * 5 + 2];
                        final int n9 = this.listRects[hitTest * 5 + 3];
                        // The commit test is strict on every edge. A phase-1 touch exactly on a
                        // row's left or top edge selects the row but does not send its key.
                        if (this.touchPosX > n6 && this.touchPosY > n7 && this.touchPosX < n6 + n8 && this.touchPosY < n7 + n9) {
                            // When repeatSteps is set, the row key is sent that many frames later
                            // by update in mode 2 instead of now.
                            if (this.repeatSteps > 0) {
                                TouchInput.repeating = true;
                                TouchInput.repeatMode = 2;
                                TouchInput.repeatCountdown = this.repeatSteps;
                                this.repeatKey = this.listRects[hitTest * 5 + 4];
                                break;
                            }
                            ((GLLib) TouchInput.game).keyPressed(this.listRects[hitTest * 5 + 4]);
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
            this.selectedRow = hitTest;
        }
        return hitTest;
    }
    
    public static boolean isInputActive() {
        // This is true while list input owns the countdown and the countdown is idle or on an even
        // count.
        return TouchInput.repeatMode == 2 && (!TouchInput.repeating || TouchInput.repeatCountdown % 2 == 0);
    }
    
    /**
     * touchRegions holds 20 slots of id, x, y, width, height and flags. Bits 1 and 2 mark an
     * enabled region, and bit 4 marks a region under the touch. A slot with the same id is
     * overwritten first; otherwise the first slot without bit 1 is reused, then a new slot is
     * appended. With all 20 slots in use, the region is dropped.
     */
    private void addTouchRegion(final int n, final int n2, final int n3, final int n4, final int n5) {
        int n6 = -1;
        for (int i = 0, n7 = 0; i < this.regionCount; ++i, n7 += 6) {
            if (this.touchRegions[n7] == n) {
                n6 = i;
                break;
            }
        }
        if (n6 == -1) {
            for (int j = 0, n8 = 0; j < this.regionCount; ++j, n8 += 6) {
                if ((this.touchRegions[n8 + 5] & 0x1) == 0x0) {
                    n6 = j;
                    break;
                }
            }
        }
        if (n6 == -1 && this.regionCount < 20) {
            n6 = this.regionCount;
            ++this.regionCount;
        }
        if (n6 >= 0) {
            this.touchRegions[n6 * 6] = n;
            this.touchRegions[n6 * 6 + 1] = n2;
            this.touchRegions[n6 * 6 + 2] = n3;
            this.touchRegions[n6 * 6 + 3] = n4;
            this.touchRegions[n6 * 6 + 4] = n5;
            this.touchRegions[n6 * 6 + 5] = 3;
        }
        // keep regions sorted by id
        final int[] array = new int[6];
        // This exchange sort moves whole 6-int records. The lookup in screen 17 depends on this
        // order.
        for (int k = 0, n9 = 0; k < this.regionCount - 1; ++k, n9 += 6) {
            for (int l = k + 1, n10 = n9 + 6; l < this.regionCount; ++l, n10 += 6) {
                if (this.touchRegions[n9] > this.touchRegions[n10]) {
                    System.arraycopy(this.touchRegions, n9, array, 0, 6);
                    System.arraycopy(this.touchRegions, n10, this.touchRegions, n9, 6);
                    System.arraycopy(array, 0, this.touchRegions, n10, 6);
                }
            }
        }
    }
    
    private void updateTouchRegions() {
        final int touchPosX = this.touchPosX;
        final int touchPosY = this.touchPosY;
        if (this.regionCount == 0) {
            return;
        }
        this.touchX = touchPosX;
        this.touchY = touchPosY;
        // hitRegion is the slot index of the touched region. pendingRegion is the id of the region
        // hit with phase 1. Both are reset on each call.
        this.hitRegion = -1;
        this.pendingRegion = -1;
        switch (this.touchPhase) {
            case -1: {
                // lastTouchMode makes the touched bits clear once per release rather than every
                // frame.
                if (this.lastTouchMode != -1) {
                    this.lastTouchMode = -1;
                    for (int i = 0, n = 0; i < this.regionCount; ++i, n += 6) {
                        final int[] touchRegions = this.touchRegions;
                        final int n2 = n + 5;
                        touchRegions[n2] &= 0xFFFFFFFB;
                    }
                    break;
                }
                break;
            }
            case 1: {
                // Phase 1 ends the drag. The deltas go back to the sentinel, so the next touch
                // starts from a new origin.
                this.dragDeltaY = -9999;
                this.dragDeltaX = -9999;
                this.lastTouchMode = this.touchPhase;
                for (int j = 0, n3 = 0; j < this.regionCount; ++j, n3 += 6) {
                    if (this.pendingRegion < 0 && (this.touchRegions[n3 + 5] & 0x1) != 0x0 && (this.touchRegions[n3 + 5] & 0x2) != 0x0 && isInsideRect(touchPosX, touchPosY, this.touchRegions[n3 + 1], this.touchRegions[n3 + 2], this.touchRegions[n3 + 3], this.touchRegions[n3 + 4])) {
                        this.pendingRegion = this.touchRegions[n3];
                    }
                    final int[] touchRegions2 = this.touchRegions;
                    final int n4 = n3 + 5;
                    touchRegions2[n4] &= 0xFFFFFFFB;
                }
                if (this.pendingRegion >= 0) {
                    // The touch is consumed so the region fires only once.
                    this.resetTouch();
                    break;
                }
                break;
            }
            case 0:
            case 2: {
                this.lastTouchMode = this.touchPhase;
                boolean b = false;
                for (int k = 0, n5 = 0; k < this.regionCount; ++k, n5 += 6) {
                    if ((this.touchRegions[n5 + 5] & 0x1) != 0x0 && (this.touchRegions[n5 + 5] & 0x2) != 0x0) {
                        if (!b && isInsideRect(touchPosX, touchPosY, this.touchRegions[n5 + 1], this.touchRegions[n5 + 2], this.touchRegions[n5 + 3], this.touchRegions[n5 + 4])) {
                            // The drag origin is the first position seen inside a region, and
                            // later positions give the delta from it.
                            if (this.dragDeltaX == -9999) {
                                this.dragStartX = this.touchX;
                                this.dragStartY = this.touchY;
                            }
                            this.dragDeltaX = this.touchX - this.dragStartX;
                            this.dragDeltaY = this.touchY - this.dragStartY;
                            final int[] touchRegions3 = this.touchRegions;
                            final int n6 = n5 + 5;
                            touchRegions3[n6] |= 4;
                            b = true;
                            this.hitRegion = k;
                        }
                        else {
                            final int[] touchRegions4 = this.touchRegions;
                            final int n7 = n5 + 5;
                            touchRegions4[n7] &= 0xFFFFFFFB;
                        }
                    }
                }
                break;
            }
        }
    }
    
    private void drawHints() {
        // Button 12 sits top-left at 52x52 when showPrompt is set, and bottom-left at 86x50
        // otherwise. showPrompt is cleared when no cancel prompt is shown. The bottom rectangles
        // end at x 640 and y 360.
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
    
    private static boolean isInsideRect(final int n, final int n2, final int n3, final int n4, final int n5, final int n6) {
        // This test is strict on all four edges, unlike containsPoint.
        return n > n3 && n2 > n4 && n < n3 + n5 && n2 < n4 + n6;
    }
    
    private static int[] convertTouchCoordinates(final int n, final int n2) {
        // Returns the coordinates unchanged in a new array.
        final int[] array = new int[2];
        array[0] = n;
        array[1] = n2;
        return array;
    }
    
    private static int resolveScreen() {
        // The raw state is saved in screenMode for the grid code in onTouchDown. Several states
        // share one layout case, and unlisted states map to themselves.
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
    
    private void updateSliderValue(final int n) {
        // The selection is the row index plus the scroll offset. On screen 28 the target depends
        // on the sub-state, and sub-states outside 0 to 6 change nothing.
        if (resolveScreen() == 28) {
            if (TouchInput.selectedItem == 0 || TouchInput.selectedItem == 1 || TouchInput.selectedItem == 2 || TouchInput.selectedItem == 3) {
                MainCanvas.firstSelection = n + MainCanvas.listScroll;
            }
            else if (TouchInput.selectedItem == 4 || TouchInput.selectedItem == 6 || TouchInput.selectedItem == 5) {
                MainCanvas.secondSelection = n + MainCanvas.listScroll;
            }
        }
        else {
            MainCanvas.selection = n + MainCanvas.listScroll;
        }
    }
    
    public static void setBarBounds(final int n, final int n2, final int n3, final int n4) {
        // Only x, y and width are kept. Screen 28 takes the row height from MainCanvas.rowHeight.
        TouchInput.barX = n;
        TouchInput.barY = n2;
        TouchInput.barWidth = n3;
    }
    
    private static void resetState() {
        TouchInput.screenMode = -1;
        TouchInput.entryMode = false;
        TouchInput.inputBuffer = 0;
        TouchInput.bufferModulus = 1;
        // bufferModulus ends at 10^3 = 1000, which lets the grid code keep four digits.
        for (int i = 1; i < 4; ++i) {
            TouchInput.bufferModulus *= 10;
        }
    }
    
    public static void paintGrid(final Graphics graphics) {
        // The three grid squares are outlined only while entry mode is on in those states.
        if (TouchInput.entryMode && (TouchInput.screenMode == 7 || TouchInput.screenMode == 17)) {
            graphics.setColor(255);
            for (int i = 0; i < TouchInput.gridRects.length; ++i) {
                GLLib.drawRect(graphics, TouchInput.gridRects[i][0], TouchInput.gridRects[i][1], TouchInput.gridRects[i][2], TouchInput.gridRects[i][3]);
            }
        }
    }
    
    private void sendHeldKey() {
        // The pad key is sent only when the pad is on and keyboardState is nonzero. currentKey is
        // then cleared.
        if (!TouchInput.keyboardActive) {
            return;
        }
        if (TouchInput.keyboardActive) {
            if (TouchInput.keyboardState != 0) {
                if ((TouchInput.currentKey = this.findKeyForTouch()) >= 0) {
                    ((GLLib) TouchInput.game).keyPressed(TouchInput.currentKey);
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
        // n is the downward distance and n2 the rightward one.
        int n = this.touchY - 268;
        int n2 = this.touchX - 92;
        int n3 = 0;
        // Each quadrant is rotated onto the first one and picks a base of 0, 3, 6 or 9 into
        // keyTable, whose twelve entries hold three keys per quadrant. The both-negative case is
        // tested first, so the two later branches see exactly one negative component.
        if (n2 < 0 && n < 0) {
            n3 = 6;
            n2 = -n2;
            n = -n;
        }
        else if (n2 < 0) {
            n3 = 3;
            final int n4 = -n2;
            n2 = n;
            n = n4;
        }
        else if (n < 0) {
            n3 = 9;
            final int n5 = -n;
            n = n2;
            n2 = n5;
        }
        // Within 15 pixels on both axes the touch is a dead zone. -9999 is below zero, so every
        // caller treats it as no key.
        if (n2 < 15 && n < 15) {
            return -9999;
        }
        if (n2 != 0) {
            // n6 is n/n2 in 8.8 fixed point and n7 is its square, also in 8.8. Example: a touch at
            // (142, 278) gives n = 10 and n2 = 50, so n6 = 2560/50 = 51 and n7 = 2601 >> 8 = 10.
            // That is at most 54, so the first key of quadrant 0 is returned. The limits 54 and
            // 1200 split each quadrant into three angular bands.
            final int n6 = (n << 8) / n2;
            final int n7 = n6 * n6 >> 8;
            if (n7 <= 54) {
                return TouchInput.keyTable[n3];
            }
            if (n7 <= 1200) {
                return TouchInput.keyTable[n3 + 1];
            }
            return TouchInput.keyTable[n3 + 2];
        }
        // An n2 of zero after rotation means the offset lies along an axis, so the division is
        // skipped and the quadrant's third key is used.
        return TouchInput.keyTable[n3 + 2];
    }
    
    private TouchInput(final MainCanvas world) {
        TouchInput.game = world;
        // Only getInstance calls this constructor. Coordinates start at -9999, off every
        // rectangle.
        this.touchPosX = -9999;
        this.touchPosY = -9999;
        TouchInput.buttonPressed = new boolean[15];
        for (int i = 0; i < 15; ++i) {
            TouchInput.buttonPressed[i] = false;
        }
        resetState();
    }
}
