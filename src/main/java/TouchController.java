/*
 * Turns pointer input on a MIDP canvas into key presses and releases sent to MainCanvas, so touch
 * drives code that expects a keypad. The three pointer callbacks only store the latest position
 * and event kind, and two states also check a tap sequence on press. update, called once per
 * frame, does the work. It fires delayed presses, releases keys tapped on the previous frame, and
 * resets every target when the canvas state changes. It then builds or matches the touch layout
 * for the current mapped state. Targets come in three kinds that share the stored event: the
 * fifteen-row key table m_aKeyDetail, the single-select regions in m_aRegions, and code-sorted
 * multi-regions in m_aMultiRegions that also feed swipe tracking and the direction pad.
 * getInstance must run before update or the pointer callbacks, since the constructor stores the
 * canvas and allocates m_abKeyLists.
 */
import javax.microedition.lcdui.Graphics;

public final class TouchController {

    /**
     * Shared marker for nothing: no pending pointer event, no handled key row, no region hit and
     * no delayed key row all use -1.
     */
    private static final int NO_EVENT = -1;
    /**
     * Equals the number of rows in m_aKeyDetail; m_abPressedKeys and m_abKeyLists are sized from
     * it, while releaseAllKeys covers only its first 12 rows.
     */
    private static final int KEYS_COUNT = 15;
    /**
     * Caps both region lists; m_aRegions holds 20 entries of 5 ints (100) and m_aMultiRegions 20
     * entries of 6 ints (120), and further entries are dropped.
     */
    private static final int MAX_REGIONS = 20;

    /**
     * Kind of delayed press that update fires when m_nDragState runs out: a key-table row held in
     * m_nHiddenKeyIndex (SINGLE_HIDDEN) or the region code in m_nPendingKeyCode (MULTI_HIDDEN).
     * resetRegions and the layout reset return it to MULTI_HIDDEN, which isReady takes as the idle
     * value.
     */
    private static final int SINGLE_HIDDEN = 1;
    private static final int MULTI_HIDDEN = 2;

    /**
     * Column indexes into each m_aKeyDetail row. COL_STATE is 0 for a hidden key, 1 for a shown
     * idle key and 2 while the pointer holds it; COL_MODE picks the press rule in dispatchKeys;
     * COL_COUNTER, when above 0, delays a tap by that many updates.
     */
    private static final int COL_X = 0;
    private static final int COL_Y = 1;
    private static final int COL_WIDTH = 2;
    private static final int COL_HEIGHT = 3;
    private static final int COL_KEYCODE = 4;
    private static final int COL_STATE = 5;
    private static final int COL_MODE = 6;
    private static final int COL_COUNTER = 7;
    private static final int COL_GROUP = 8;
    private static final int COL_EXTRA = 9;
    private static final int COL_FLAG = 10;

    /**
     * Layout 28 bookkeeping: m_nLastScreen is the sub-state the current regions were built for,
     * and -1 makes update rebuild on its next call; the list fields hold values only during one
     * build.
     */
    private static int m_nLastScreen = -1;
    private static int m_nListTotal = -1;
    private static int m_nListMaxRows = -1;
    private static int m_nListFirst = -1;
    private static int m_nListRows = -1;
    /**
     * List origin and width from setDragOrigin, consumed and reset to -1 by the next layout 28
     * list build.
     */
    private static int m_iStartVertSlots = -1;
    private static int m_iNumVisibleStarts = -1;
    private static int m_iEndVertSlots = -1;

    /**
     * Mapped layout and raw MainCanvas.state seen on the previous update; a change in either one
     * triggers the full reset.
     */
    private int m_nLastScreenState = -1;
    private int m_nActiveScreen = -1;

    /**
     * Layouts are built only on an update where this or m_bForceUpdate is true, and each build
     * clears both, so whatever sets this decides when a screen's touch targets appear.
     */
    public static boolean m_bIsTapGesture = false;
    /**
     * Rows whose key was sent by a tap and still needs its release; markKeyHeld sets them and the
     * next update that is not counting a delay sends keyReleased for each.
     */
    private boolean[] m_abPressedKeys = new boolean[KEYS_COUNT];
    /**
     * True while a delayed press waits; m_nDragState counts the remaining updates, and update does
     * nothing else until it runs out.
     */
    public static boolean m_bDrag = false;
    private static int m_nDragState = -1;
    private static int m_nHiddenKeyState = 0;
    private boolean m_bForceUpdate = false;

    /**
     * One row per virtual key. Column 4 holds the code sent to MainCanvas: 48 to 57 are the MIDP
     * KEY_NUM0 to KEY_NUM9 codes, 42 is KEY_STAR and 35 KEY_POUND. Rows 13 and 14 carry the same
     * code, so markKeyHeld for it always marks row 13. The rectangle columns start at -1 and are
     * filled by placeKey; columns 8 to 10 survive the reset in update and are read through the
     * getKey accessors.
     */
    private static int[][] m_aKeyDetail = {
            {-1, -1, -1, -1, 48, 0, 0, 0, 9, 350, 95},
            {-1, -1, -1, -1, 49, 0, 0, 0, 19, 56, 135},
            {-1, -1, -1, -1, 50, 0, 0, 0, 20, 56, 135},
            {-1, -1, -1, -1, 51, 0, 0, 0, 21, 56, 135},
            {-1, -1, -1, -1, 52, 0, 0, 0, 22, 56, 135},
            {-1, -1, -1, -1, 53, 0, 0, 0, 14, 320, 138},
            {-1, -1, -1, -1, 54, 0, 0, 0, 23, 56, 135},
            {-1, -1, -1, -1, 55, 0, 0, 0, 24, 56, 135},
            {-1, -1, -1, -1, 56, 0, 0, 0, 25, 56, 135},
            {-1, -1, -1, -1, 57, 0, 0, 0, 26, 56, 135},
            {-1, -1, -1, -1, 35, 0, 0, 0, -1, -1, -1},
            {-1, -1, -1, -1, 42, 0, 0, 0, 15, 320, 138},
            {-1, -1, -1, -1, -6, 0, 0, 0, 8, 3, 3},
            {-1, -1, -1, -1, -7, 0, 0, 0, -1, -1, -1},
            {-1, -1, -1, -1, -7, 0, 0, 0, -1, -1, -1}};

    /**
     * One flag per key row, set when dispatchKeys, checkSoftkeys or the pad touches that row; only
     * the reset in update clears them.
     */
    public static boolean[] m_abKeyLists;

    /**
     * Row and effects of a delayed SINGLE_HIDDEN press: bit 1 of m_nHiddenKeyFlags clears the
     * pointer, bit 2 stores m_nHiddenKeyNewState as the row's state and bit 4 marks the key for
     * release on the following update.
     */
    private static int m_nHiddenKeyIndex = -1;
    private int m_nHiddenKeyNewState = -1;
    private int m_nHiddenKeyFlags = 0;
    /**
     * Usually the row index last handled by dispatchKeys or checkSoftkeys, used to set
     * m_abKeyLists; the pad branch of layout 17 stores a key code or -9999 here instead.
     */
    private static int m_nFireKey = -1;
    /**
     * Set by a press, this lets checkSoftkeys turn a later release anywhere into key 53;
     * resetPointer and a consumed release clear it.
     */
    private static boolean m_bHasHiddenKeys = false;

    /**
     * Single-select regions: m_nRegions entries of 5 ints (x, y, width, height, key code) in
     * m_aRegions; m_nActiveRegion is the highlighted one or -1.
     */
    private int m_nRegions;
    private int[] m_aRegions = new int[100];
    private int m_nActiveRegion;
    /**
     * Updates a released region waits before sending its key, with 0 sending at once; several
     * layout builds set 4 and resetRegions sets 0. m_nPendingKeyCode holds the code while waiting.
     */
    private int m_nDeform = 0;
    private int m_nPendingKeyCode = 0;

    /**
     * Multi-regions: m_nMultiRegionNum entries of 6 ints (code, x, y, width, height, flags), kept
     * in ascending code order by insertRegion. Flag bit 1 marks a used slot, bits 1 and 2 together
     * make a region touchable, and bit 4 is set while the pointer is over it.
     */
    private int[] m_aMultiRegions = new int[120];
    private int m_nMultiRegionNum = 0;
    /**
     * -9999 marks values not yet known. m_nMulModel is the event kind updateHover last saw, so
     * hover bits are cleared only once after the pointer goes idle; the Original and DifMove pairs
     * track a drag from the point where it entered a region.
     */
    private int m_nMulModel = -9999;
    private int m_nMultiNowX = -9999;
    private int m_nMultiOriginalX = -9999;
    private int m_nMultiNowY = -9999;
    private int m_nMultiOriginalY = -9999;
    /**
     * Index of the hovered multi-region on this update and on the previous one, each -1 for none;
     * m_nMultiToPressCode is the code of a region released over, or -1.
     */
    private int m_nMultiNow = -1;
    private int m_nMultiLast = -1;
    private int m_nMultiToPressCode = -1;
    private int m_nMultiDifMoveX = -9999;
    private int m_nMultiDifMoveY = -9999;

    /**
     * Which soft keys the current layout wants; setSoftkeys writes them and refreshSoftkeys turns
     * them into rows 12 and 13.
     */
    public static boolean m_bHasLeftSoftKey = false;
    public static boolean m_bHasRightSoftKey = false;
    /**
     * When true the left soft key (row 12) sits in the 35x35 top-left corner instead of the
     * bottom-left bar.
     */
    public static boolean m_bInterceptLeftKey = false;

    /**
     * Three 40x40 tap targets along the top edge; in states 7 and 17 they feed the digit sequence
     * in pointerPressed, and paint outlines them while m_bIsFreeEdit is on.
     */
    private static int[][] m_aSecretRects = {{92, 1, 40, 40}, {195, 1, 40, 40}, {262, 1, 40, 40}};
    /**
     * m_iPosition holds the last tapped target numbers as decimal digits; m_nEventArray is the
     * modulus that reset sets to 1000, so at most four digits are kept.
     */
    private static int m_iPosition = 0;
    private static int m_nEventArray = 1;
    private static boolean m_bIsFreeEdit = false;
    /**
     * MainCanvas.state as last read by mapScreenState; pointerPressed and paint compare against
     * it, so the tap sequence only responds once update has run in that state.
     */
    private static int m_nActiveGameType = -1;

    /**
     * Three key codes per quadrant around the pad centre, in groups starting at 0, 3, 6 and 9;
     * mapAngleToKey picks one by angle.
     */
    private static int[] m_iPostGameMap = {54, 57, 56, 56, 55, 52, 52, 49, 50, 50, 51, 54};

    /**
     * Direction pad state for layout 17: m_nPadKey is the code from the latest angle mapping,
     * m_nLastPadKey the code currently held down, and m_nPadMode selects the hover path in update
     * (0) or pressPendingKey (any other value).
     */
    public static boolean m_bPadActive = false;
    private static int m_nPadKey = -1;
    private static int m_nLastPadKey = -1;
    private static int m_nPadMode = -1;
    private static boolean m_bPadLatched = false;

    /**
     * Target canvas for every key event; static, written by the constructor.
     */
    private static MainCanvas m_pMain;

    /**
     * The last pointer event not yet consumed: 2 from pointerPressed, 0 from pointerDragged, 1
     * from pointerReleased, and NO_EVENT once consumed. Only one event is held, so a newer event
     * overwrites an unprocessed one.
     */
    private int m_nEventSubtype = -1;

    private static TouchController m_pTouchController;

    /**
     * x and y of the stored pointer event, -9999 after resetPointer; every hit test reads them.
     */
    private int m_nEventCache;
    private int m_nOriginalCache;

    /**
     * Forwards the raw point to InputState, stores it as a press for update, and in states 7 and
     * 17 also checks the three top targets at once. The press stays stored after that check, so
     * update still matches it against the layout.
     */
    final void pointerPressed(int _x, int _y) {
        m_bHasHiddenKeys = true;
        InputState.onPointerPressed(_x, _y);
        int[] temp = toPoint(_x, _y);
        m_nEventCache = temp[0];
        m_nOriginalCache = temp[1];
        m_nEventSubtype = 2;
        int x = m_nEventCache;
        int y = m_nOriginalCache;
        // A tap outside all three targets empties the sequence; a tap inside one appends its
        // number and tests the result.
        if ((m_nActiveGameType == 7 || m_nActiveGameType == 17) && m_nEventSubtype == 2) {
            boolean bInRect = false;
            for (int counter = 0; counter < m_aSecretRects.length; counter++) {
                if (!(x >= m_aSecretRects[counter][0] && x <= m_aSecretRects[counter][0] + m_aSecretRects[counter][2]
                        && y >= m_aSecretRects[counter][1]
                        && y <= m_aSecretRects[counter][1] + m_aSecretRects[counter][3])) {
                    continue;
                }
                bInRect = true;
                int nValue = counter + 1;
                // append the tapped button number to the secret code sequence
                m_iPosition = (m_iPosition % m_nEventArray) * 10 + nValue;
                int nCode = m_iPosition;
                // Pads the digits with zeros to four places, so a sequence is matched as a prefix
                // while it grows: tapping 1 then 1 gives 11, padded to 1100.
                while (nCode < m_nEventArray) {
                    nCode *= 10;
                }
                // Tapping 1, 2, 3, 1 builds 1, 12, 123 and then (123 % 1000) * 10 + 1 = 1231,
                // which toggles m_bIsFreeEdit in state 7; in state 17 it only restarts the
                // sequence.
                if (nCode == 1231) {
                    if (m_nActiveGameType == 7) {
                        m_bIsFreeEdit = !m_bIsFreeEdit;
                    }
                    m_iPosition = 0;
                } else if (m_bIsFreeEdit) {
                    if (m_nActiveGameType == 7) {
                        if (MainCanvas.m_bCoverShow) {
                            m_pMain.onSecretDigit(nValue);
                        } else if (nCode == 3300) {
                            MainCanvas.m_bCoverShow = true;
                            MainCanvas.m_iSoftChoice = -1;
                            m_iPosition = 0;
                        }
                    } else {
                        // In state 17 each two-tap value listed here runs its MainCanvas action
                        // and restarts the sequence; any other value keeps collecting digits.
                        switch (nCode) {
                            case 1100:
                                MainCanvas.onSecretCode1100();
                                m_iPosition = 0;
                                break;
                            case 1300:
                                MainCanvas.onSecretCode1300();
                                m_iPosition = 0;
                                break;
                            case 2100:
                                MainCanvas.onSecretCode2100();
                                m_iPosition = 0;
                                break;
                            case 2200:
                                MainCanvas.secretFlag = !MainCanvas.secretFlag;
                                m_iPosition = 0;
                                break;
                            case 2300:
                                MainCanvas.onSecretCode2300();
                                m_iPosition = 0;
                                break;
                            case 3100:
                                MainCanvas.onSecretCode3100();
                                m_iPosition = 0;
                                break;
                            case 3200:
                                MainCanvas.onSecretCode3200();
                                m_iPosition = 0;
                                break;
                            default:
                                break;
                        }
                    }
                }
                // The three targets do not overlap, so the first hit ends the search.
                break;
            }
            if (!bInRect) {
                m_iPosition = 0;
            }
            return;
        }
    }

    /**
     * Stores the point as a drag (kind 0) after forwarding it to InputState; an unconsumed earlier
     * event is overwritten.
     */
    final void pointerDragged(int _x, int _y) {
        InputState.onPointerDragged(_x, _y);
        int[] temp = toPoint(_x, _y);
        m_nEventCache = temp[0];
        m_nOriginalCache = temp[1];
        m_nEventSubtype = 0;
    }

    /**
     * Stores the point as a release (kind 1); regions, multi-regions, soft keys and mode 0 and 1
     * keys act on this kind.
     */
    final void pointerReleased(int _x, int _y) {
        InputState.onPointerReleased(_x, _y);
        int[] temp = toPoint(_x, _y);
        m_nEventCache = temp[0];
        m_nOriginalCache = temp[1];
        m_nEventSubtype = 1;
    }

    /**
     * Returns the coordinates unchanged in a new two-element array, so all hit tests work in raw
     * canvas coordinates.
     */
    private static int[] toPoint(int _x, int _y) {
        int[] aReturn = {_x, _y};
        return aReturn;
    }

    /**
     * Collapses MainCanvas.state into the layout id that update switches on: states 3, 14, 32 and
     * 34 share layout 3, 4 shares 15, and unlisted states map to themselves. Also records the raw
     * state in m_nActiveGameType as a side effect.
     */
    private static int mapScreenState() {
        m_nActiveGameType = MainCanvas.state;
        switch (MainCanvas.state) {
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
     * Writes the touched region index, offset by the list scroll, into the selection MainCanvas
     * reads; slot 2 with listScroll 5 selects item 7. In layout 28 the built sub-state picks the
     * field: 0 to 3 set firstSelection, 4 to 6 secondSelection, and any other writes nothing.
     */
    private void assignSlot(int _slotNo) {
        if (mapScreenState() == 28) {
            if (m_nLastScreen == 0 || m_nLastScreen == 1 || m_nLastScreen == 2 || m_nLastScreen == 3) {
                MainCanvas.firstSelection = _slotNo + MainCanvas.listScroll;
                return;
            }
            if (m_nLastScreen == 4 || m_nLastScreen == 6 || m_nLastScreen == 5) {
                MainCanvas.secondSelection = _slotNo + MainCanvas.listScroll;
                return;
            }
        } else {
            MainCanvas.selection = _slotNo + MainCanvas.listScroll;
        }
    }

    /**
     * Records the x, y and width of the list for layout 28 sub-states 0 to 3; the height argument
     * is not stored, since row height comes from MainCanvas.rowHeight. Until this is called, that
     * build gives up and retries on every update.
     */
    public static void setDragOrigin(int _x, int _y, int _width, int _height) {
        m_iStartVertSlots = _x;
        m_iNumVisibleStarts = _y;
        m_iEndVertSlots = _width;
    }

    /**
     * Drops the stored event so later hit tests on this and following updates see nothing, and
     * clears the press marker checkSoftkeys needs.
     */
    public final void resetPointer() {
        m_nEventCache = -9999;
        m_nOriginalCache = -9999;
        m_nEventSubtype = NO_EVENT;
        m_bHasHiddenKeys = false;
    }

    /**
     * Per-frame driver. Order matters: a running delay returns first, keys tapped last time are
     * then released, a layout change resets every target, and only then is the current layout
     * built or matched against the stored event.
     */
    public final void update() {
        if (m_bDrag) {
            // With m_nDragState 4 the next four updates return here (3, 2, 1, 0) and the fifth
            // sends the key.
            if (--m_nDragState < 0) {
                m_bDrag = false;
                // dispatchKeys sets m_nHiddenKeyFlags to 7, so all three effects run: the pointer
                // is cleared, the row returns to state 1 and the key is marked for release on the
                // next update.
                if (m_nHiddenKeyState == SINGLE_HIDDEN) {
                    int nIndex = m_nHiddenKeyIndex;
                    int nValue = m_aKeyDetail[nIndex][COL_KEYCODE];
                    m_pMain.keyPressed(nValue);
                    if ((m_nHiddenKeyFlags & 1) != 0) {
                        resetPointer();
                    }
                    if ((m_nHiddenKeyFlags & 2) != 0) {
                        m_aKeyDetail[nIndex][COL_STATE] = m_nHiddenKeyNewState;
                    }
                    if ((m_nHiddenKeyFlags & 4) != 0) {
                        markKeyHeld(m_aKeyDetail[nIndex][COL_KEYCODE]);
                    }
                    return;
                }
                // Region press: no pointer reset here; marking the key held lets the next update
                // clear the stored release when it releases the key, when the code belongs to a
                // key row, which stops the same release from firing again.
                if (m_nHiddenKeyState == MULTI_HIDDEN) {
                    m_pMain.keyPressed(m_nPendingKeyCode);
                    markKeyHeld(m_nPendingKeyCode);
                }
            }
            return;
        }

        // Pairs every tapped press with a release one update later; clearing the event here also
        // ends the release that caused the press.
        for (int index = 0; index < KEYS_COUNT; index++) {
            if (m_abPressedKeys[index]) {
                int nKeyCode = m_aKeyDetail[index][COL_KEYCODE];
                m_pMain.keyReleased(nKeyCode);
                m_nEventSubtype = NO_EVENT;
                m_abPressedKeys[index] = false;
            }
        }

        int curScreenState = mapScreenState();
        int curScreen = MainCanvas.state;
        boolean bNeedReset = false;
        if (curScreenState != m_nLastScreenState) {
            m_nLastScreenState = curScreenState;
            bNeedReset = true;
        }
        if (curScreen != m_nActiveScreen) {
            m_nActiveScreen = curScreen;
            bNeedReset = true;
        }
        // In layout 28 a new sub-state needs different targets, so it forces both the reset and a
        // rebuild without waiting for a tap gesture.
        if (mapScreenState() == 28 && m_nLastScreen != MainCanvas.subState) {
            m_bForceUpdate = true;
            bNeedReset = true;
        }
        if (bNeedReset) {
            resetPointer();
            // Reset clears the pointer, both region lists, each key's rectangle, state, mode and
            // counter, the pad and the soft key wishes.
            resetRegions();
            m_nFireKey = NO_EVENT;
            for (int row = 0; row < m_aKeyDetail.length; row++) {
                m_abKeyLists[row] = false;
                for (int column = 0; column < m_aKeyDetail[row].length; column++) {
                    // Keeps COL_KEYCODE and COL_GROUP onward; everything else in the row becomes
                    // 0, which also hides the key.
                    if (column != COL_KEYCODE && column < COL_GROUP) {
                        m_aKeyDetail[row][column] = 0;
                    }
                }
            }
            m_nHiddenKeyIndex = NO_EVENT;
            m_nHiddenKeyState = MULTI_HIDDEN;
            m_nMultiRegionNum = 0;
            GLLib.clearKeys();
            setSoftkeys(false, false);
            for (int row = 0; row < m_aKeyDetail.length; row++) {
                releaseKey(row);
            }
            m_bPadActive = false;
        }

        // Each layout case has two halves: a build run when m_bIsTapGesture or m_bForceUpdate is
        // set, which places targets and returns, and a per-update half that matches the stored
        // event.
        switch (m_nLastScreenState) {
            case 3: {
                if (m_bIsTapGesture || m_bForceUpdate) {
                    m_bForceUpdate = false;
                    m_bIsTapGesture = false;
                    MainCanvas.selection = -1;
                    MainCanvas.listScroll = 0;
                    int nCenterX;
                    int nCenterY;
                    switch (MainCanvas.state) {
                        case 14:
                            nCenterX = 152;
                            nCenterY = 167;
                            break;
                        case 32:
                            nCenterX = 150;
                            nCenterY = 94;
                            break;
                        case 34:
                            nCenterX = 152;
                            nCenterY = 171;
                            break;
                        default:
                            nCenterX = 152;
                            nCenterY = 131;
                            break;
                    }
                    // Two 80x25 buttons 100 px apart around the chosen centre; for state 14 that
                    // is (112, 155) and (212, 155). Both send key 53 after the 4-update delay.
                    addRegionBatch(2, nCenterX - 40, nCenterY - 12, 80, 25, 100, 0, 53);
                    m_nDeform = 4;
                    setSoftkeys(false, false);
                    refreshSoftkeys();
                    return;
                }
                // Every layout ends with the same tail: when the hovered multi-region changes, or
                // a release landed on one, pressPendingKey runs, and it does nothing unless
                // m_bPadActive is set.
                hitRegions();
                if (m_nMultiLast != m_nMultiNow) {
                    if (m_nMultiLast >= 0) {
                        pressPendingKey();
                    }
                    m_nMultiLast = m_nMultiNow;
                }
                if (m_nMultiToPressCode >= 0) {
                    pressPendingKey();
                    m_nMultiToPressCode = -1;
                    return;
                }
                break;
            }
            case 5: {
                if (m_bIsTapGesture || m_bForceUpdate) {
                    m_bForceUpdate = false;
                    m_bIsTapGesture = false;
                    MainCanvas.selection = -1;
                    MainCanvas.listScroll = 0;
                    // State 40 shows only the left soft key, the others both; with no regions
                    // placed, only the soft key rows respond.
                    if (MainCanvas.state != 40) {
                        setSoftkeys(true, true);
                    } else {
                        setSoftkeys(true, false);
                    }
                    clearKeyCount(12, 0);
                    clearKeyCount(13, 0);
                    refreshSoftkeys();
                    return;
                }
                dispatchKeys();
                if (m_nMultiLast != m_nMultiNow) {
                    if (m_nMultiLast >= 0) {
                        pressPendingKey();
                    }
                    m_nMultiLast = m_nMultiNow;
                }
                if (m_nMultiToPressCode >= 0) {
                    pressPendingKey();
                    m_nMultiToPressCode = -1;
                    return;
                }
                break;
            }
            case 7: {
                if (m_bIsTapGesture || m_bForceUpdate) {
                    m_bForceUpdate = false;
                    m_bIsTapGesture = false;
                    MainCanvas.selection = -1;
                    MainCanvas.listScroll = 0;
                    // One entry fewer when InputState reports no extra item.
                    int length = MainCanvas.menuItems.length;
                    if (!InputState.hasExtraMenuItem()) {
                        length--;
                    }
                    resetRegions();
                    int nX = 100;
                    int nY = 69;
                    for (int cnt = 0; cnt < length; cnt++) {
                        // With 6 entries, 0 to 2 sit at y 69, 99 and 129 and 3 to 5 at y 80, 115
                        // and 150. With fewer than 3 entries every one goes to the right column,
                        // starting lower: 2 entries land at y 115 and 150.
                        if (cnt < length - 3) {
                            addRegion(nX, nY, 176, 30, 53);
                            nY += 30;
                        } else {
                            // the last three entries are square buttons in a column on the right
                            int posInPanel = cnt - (length - 3);
                            nX = 360;
                            nY = 80 + posInPanel * 35;
                            addRegion(360, nY, 35, 35, 53);
                        }
                    }
                    m_nActiveRegion = 0;
                    m_nDeform = 4;
                    setSoftkeys(false, false);
                    refreshSoftkeys();
                    return;
                }
                dispatchKeys();
                hitRegions();
                if (m_nMultiLast != m_nMultiNow) {
                    if (m_nMultiLast >= 0) {
                        pressPendingKey();
                    }
                    m_nMultiLast = m_nMultiNow;
                }
                if (m_nMultiToPressCode >= 0) {
                    pressPendingKey();
                    m_nMultiToPressCode = -1;
                    return;
                }
                break;
            }
            case 9: {
                if (m_bIsTapGesture || m_bForceUpdate) {
                    m_bForceUpdate = false;
                    m_bIsTapGesture = false;
                    MainCanvas.selection = -1;
                    MainCanvas.listScroll = 0;
                    int nCount = MainCanvas.optionCount;
                    int nGap = 30;
                    int nWidth = 176;
                    // More than three options: rows 4 and 6 become scroll arrows and only three
                    // regions are made.
                    if (nCount > 3) {
                        setKeyRect(4, 181, 22, 39, 39);
                        setKeyRect(6, 181, 152, 39, 39);
                        nCount = 3;
                    }
                    int nCenterY = Layout.boxY + (Layout.boxHeight >> 1) + 11;
                    if (MainCanvas.state == 9) {
                        nCenterY = Layout.boxY + (Layout.boxHeight >> 1);
                    }
                    if (MainCanvas.state == 33) {
                        nCenterY = 79;
                    } else if (MainCanvas.state == 36) {
                        nGap = 25;
                        nWidth = 320;
                        nCenterY = 85;
                    }
                    // Centres the visible rows on nCenterY; nExtra grows each region to the full
                    // gap and moves it up by half the growth. With gap 30 and 3 rows: start =
                    // centre - 2 * 15 - 12 = centre - 42, regions 30 high at centre - 44, - 14 and
                    // + 16, x = (400 - 176) / 2 = 112. State 36 (gap 25, width 320, centre 85)
                    // gives x 40 and y 49, 74 and 99.
                    int nStartY = nCenterY - ((nCount < 3 ? nCount : 3) - 1) * (nGap >> 1) - 12;
                    int nExtra = nGap - 25;
                    addRegionBatch(nCount, (400 - nWidth) >> 1, nStartY - nExtra / 2, nWidth, nExtra + 25, 0, nGap,
                            53);
                    m_nDeform = 4;
                    setSoftkeys(false, true);
                    clearKeyCount(13, 0);
                    refreshSoftkeys();
                    return;
                }
                dispatchKeys();
                hitRegions();
                if (m_nMultiLast != m_nMultiNow) {
                    if (m_nMultiLast >= 0) {
                        pressPendingKey();
                    }
                    m_nMultiLast = m_nMultiNow;
                }
                if (m_nMultiToPressCode >= 0) {
                    pressPendingKey();
                    m_nMultiToPressCode = -1;
                    return;
                }
                break;
            }
            case 12: {
                if (m_bIsTapGesture || m_bForceUpdate) {
                    m_bForceUpdate = false;
                    m_bIsTapGesture = false;
                    // Arrow rows 4 and 6 hug the left and right edges; with no regions, only key
                    // rows and the right soft key respond.
                    setKeyRect(4, 0, 80, 39, 39);
                    setKeyRect(6, 361, 80, 39, 39);
                    setSoftkeys(false, true);
                    clearKeyCount(13, 0);
                    refreshSoftkeys();
                    return;
                }
                dispatchKeys();
                if (m_nMultiLast != m_nMultiNow) {
                    if (m_nMultiLast >= 0) {
                        pressPendingKey();
                    }
                    m_nMultiLast = m_nMultiNow;
                }
                if (m_nMultiToPressCode >= 0) {
                    pressPendingKey();
                    m_nMultiToPressCode = -1;
                    return;
                }
                break;
            }
            case 13: {
                if (m_bIsTapGesture || m_bForceUpdate) {
                    m_bForceUpdate = false;
                    m_bIsTapGesture = false;
                    // One multi-region with code 0 covers 400x188 from the origin, so any drag on
                    // the screen is tracked as a possible swipe.
                    insertRegion(0, 0, 0, 400, 188);
                    if (!MainCanvas.useLeftSoftKey) {
                        setSoftkeys(false, true);
                        clearKeyCount(13, 0);
                    } else {
                        setSoftkeys(true, false);
                        clearKeyCount(12, 0);
                    }
                    refreshSoftkeys();
                    return;
                }
                // vertical swipe turns the page
                if (m_nMultiDifMoveY > 70) {
                    MainCanvas.pageIndex++;
                } else if (m_nMultiDifMoveY < -70 && m_nMultiDifMoveY != -9999) {
                    MainCanvas.pageIndex--;
                }
                dispatchKeys();
                updateHover();
                if (m_nMultiLast != m_nMultiNow) {
                    if (m_nMultiLast >= 0) {
                        pressPendingKey();
                    }
                    m_nMultiLast = m_nMultiNow;
                }
                if (m_nMultiToPressCode >= 0) {
                    pressPendingKey();
                    m_nMultiToPressCode = -1;
                    return;
                }
                break;
            }
            case 15: {
                if (m_bIsTapGesture || m_bForceUpdate) {
                    m_bForceUpdate = false;
                    m_bIsTapGesture = false;
                    setSoftkeys(false, false);
                    refreshSoftkeys();
                    return;
                }
                // Layouts 4 and 15 show no soft keys, so checkSoftkeys turns any press followed by
                // a release into key 53.
                checkSoftkeys(false, false);
                if (m_nMultiLast != m_nMultiNow) {
                    if (m_nMultiLast >= 0) {
                        pressPendingKey();
                    }
                    m_nMultiLast = m_nMultiNow;
                }
                if (m_nMultiToPressCode >= 0) {
                    pressPendingKey();
                    m_nMultiToPressCode = -1;
                }
                break;
            }
            case 17: {
                if (m_bIsTapGesture || m_bForceUpdate) {
                    m_bForceUpdate = false;
                    m_bIsTapGesture = false;
                    m_nFireKey = NO_EVENT;
                    m_bPadActive = false;
                    m_nPadKey = -1;
                    m_nLastPadKey = -1;
                    m_nPadMode = 0;
                    m_bPadLatched = false;
                    // Pad region code 99 at (-5, 74), 122 square, so its centre is (-5 + 61, 74 +
                    // 61) = (56, 135), the point mapAngleToKey measures from.
                    insertRegion(99, -5, 74, 122, 122);
                    m_bPadActive = true;
                    // Rows 5 and 11 share one rectangle; dispatchKeys scans from row 14 down, so
                    // row 11 wins where both are active.
                    placeKey(5, 320, 138, 42, 42, 0);
                    setKeyRect(11, 320, 138, 42, 42);
                    placeKey(0, 350, 95, 42, 42, 1);
                    setKeyRect(10, 347, 0, 53, 42);
                    setKeyRect(14, 2, 35, 47, 47);
                    m_bInterceptLeftKey = true;
                    setSoftkeys(true, true);
                    // releaseAllKeys puts rows 0 to 11 back to state 0 and clears m_bPadActive, so
                    // those rows and the pad stay hidden until the per-update half places them
                    // again.
                    releaseAllKeys();
                    // Two 200x20 regions at y 37 and 62; hitRegions reads them only in cursor
                    // mode.
                    addRegionBatch(2, 114, 37, 200, 20, 0, 25, 53);
                    refreshSoftkeys();
                    return;
                }

                // Three exclusive cases: an overlay menu leaves only the soft keys, a message
                // leaves the right soft key and moves the left one back to the bottom bar, and
                // play shows the pad and action keys.
                if (MainCanvas.overlayMenuShown) {
                    releaseKey(5);
                    releaseKey(11);
                    releaseKey(0);
                    activateKey(13);
                    releaseKey(14);
                    releaseAllKeys();
                    checkSoftkeys(true, true);
                } else if (MainCanvas.messageShown) {
                    releaseKey(5);
                    releaseKey(11);
                    releaseKey(0);
                    if (m_bInterceptLeftKey) {
                        m_bInterceptLeftKey = false;
                        setKeyRect(12, 0, 155, 71, 33);
                    }
                    releaseAllKeys();
                    activateKey(13);
                    releaseKey(14);
                    dispatchKeys();
                } else {
                    // In play the left soft key moves to the top-left corner, and row 14, a second
                    // target carrying the right soft key's code, becomes active.
                    if (!m_bInterceptLeftKey) {
                        setKeyRect(12, 0, 0, 35, 35);
                        m_bInterceptLeftKey = true;
                    }
                    releaseKey(13);
                    activateKey(14);
                    if (!MainCanvas.leftSoftEnabled) {
                        releaseKey(12);
                    } else {
                        activateKey(12);
                    }
                    // The pad and action keys appear only when no event, script, transition, popup
                    // or message is pending and the message timer check passes.
                    if (MainCanvas.pendingEvent == -1 && !MainCanvas.scriptRunning && !MainCanvas.transitionActive
                            && !MainCanvas.popupActive && !MainCanvas.messageShown
                            && (MainCanvas.messageTimer != 0 || MainCanvas.messageText == "")) {
                        m_bPadActive = true;
                        // placeKey keeps a held key in state 2 while moving it, so placing these
                        // again on every update does not cut a press short.
                        placeKey(5, 320, 138, 42, 42, 0);
                        releaseKey(11);
                        placeKey(0, 350, 95, 42, 42, 1);
                        activateKey(10);
                        // Row 5 (key 53) is withdrawn in cursor mode, while acting, on tile type 9
                        // where row 11 takes over, in World modes 12 and 13, and in mode 6 without
                        // interaction; on tile type 0 it becomes a tap key (mode 1) instead of a
                        // held one.
                        if (MainCanvas.cursorMode) {
                            releaseKey(5);
                        } else if (MainCanvas.player.isInAction()) {
                            releaseKey(5);
                            if (MainCanvas.itemCounts[World.itemIndex(9)] > 0) {
                                activateKey(11);
                            }
                        } else {
                            if (MainCanvas.currentTileType() == 9) {
                                releaseKey(5);
                                activateKey(11);
                            } else if (MainCanvas.currentTileType() == 0) {
                                placeKey(5, 320, 138, 42, 42, 1);
                            }
                            if (World.mode != 12 && World.mode != 13) {
                                if (World.mode == 6 && !MainCanvas.canInteract) {
                                    releaseKey(5);
                                }
                            } else {
                                releaseKey(5);
                            }
                        }
                        // Row 0 (key 48) is hidden in cursor mode or when the world cannot act and
                        // no action is forced; in mode 6 with a target it becomes a held key.
                        if (MainCanvas.cursorMode) {
                            releaseKey(0);
                        } else if (!World.canAct() && !MainCanvas.forceAction) {
                            releaseKey(0);
                        } else if (World.mode == 6 && MainCanvas.player.targetId != 0) {
                            placeKey(0, 350, 95, 42, 42, 0);
                        }
                        if (!MainCanvas.mapEnabled) {
                            releaseKey(10);
                        }
                    } else {
                        releaseAllKeys();
                        m_bPadActive = false;
                    }

                    // Group values set here are read back through getKeyGroup: row 5 gets 14 on
                    // tile type 0 and 13 otherwise.
                    int nGroup = 13;
                    int nTileType = MainCanvas.currentTileType();
                    if (isKeyActive(5)) {
                        if (nTileType == 0) {
                            nGroup = 14;
                        }
                        setKeyGroup(5, nGroup);
                    }
                    // Row 0 gets 9 by default; in World mode 6 without lock or forced action it
                    // gets 11, or 10 with no target and no dialog when World's idle or busy flag
                    // matches the player; mode 10, a forced action or a lock gives 12, or 9 when
                    // forced and ready.
                    if (isKeyActive(0)) {
                        int nActionGroup = 9;
                        if (World.mode != 10 && !MainCanvas.forceAction && !MainCanvas.actionLocked) {
                            if (World.mode == 6) {
                                if (MainCanvas.player.targetId != 0) {
                                    nActionGroup = 11;
                                } else {
                                    nActionGroup = 11;
                                    if (MainCanvas.inDialog) {
                                        nActionGroup = 11;
                                    } else if (!MainCanvas.player.isInMotion() && !MainCanvas.player.isInAction()) {
                                        if (World.idleAltIcon) {
                                            nActionGroup = 10;
                                        }
                                    } else if (World.busyAltIcon) {
                                        nActionGroup = 10;
                                    }
                                }
                            }
                        } else {
                            nActionGroup = 12;
                            if (MainCanvas.forceAction && MainCanvas.actionReady) {
                                nActionGroup = 9;
                            }
                        }
                        setKeyGroup(0, nActionGroup);
                    }

                    updateHover();

                    if (m_bPadActive && m_nPadMode == 0) {
                        // binary search for the direction pad region (code 99) among the sorted regions
                        int nLow = 0;
                        // Relies on insertRegion's ascending code order; the found entry's flags
                        // at offset 5 then tell whether the pad is hovered.
                        int nHigh = m_nMultiRegionNum;
                        int nFound;
                        while (true) {
                            if (nHigh <= nLow) {
                                nFound = -1;
                                break;
                            }
                            int nMid = nLow + (nHigh - nLow >> 1);
                            int nCode = m_aMultiRegions[nMid * 6];
                            if (99 > nCode) {
                                nLow = nMid;
                                continue;
                            }
                            if (99 >= nCode) {
                                nFound = nMid;
                                break;
                            }
                            nHigh = nMid;
                        }
                        if (nFound >= 0 && (m_aMultiRegions[nFound * 6 + 5] & 4) != 0) {
                            // From here on m_nFireKey holds a key code, not a row. A change of
                            // direction releases the old code before pressing the new one, so at
                            // most one pad direction is down; the dead zone leaves none.
                            m_nFireKey = m_nPadKey = mapAngleToKey();
                            if (m_nLastPadKey != m_nPadKey) {
                                if (m_nLastPadKey >= 0) {
                                    int code = m_nLastPadKey;
                                    m_pMain.keyReleased(code);
                                }
                                m_nLastPadKey = m_nPadKey;
                                if (m_nPadKey >= 0) {
                                    int code = m_nPadKey;
                                    m_pMain.keyPressed(code);
                                }
                            }
                        } else {
                            if (m_nPadKey >= 0) {
                                int code = m_nPadKey;
                                m_pMain.keyReleased(code);
                            }
                            if (m_nLastPadKey >= 0) {
                                int code = m_nLastPadKey;
                                m_pMain.keyReleased(code);
                            }
                            m_nFireKey = -1;
                            m_nPadKey = -1;
                            m_nLastPadKey = -1;
                        }
                        // A pad direction also flags its key row, since the code minus 48 is the
                        // row index: code 50 sets m_abKeyLists[2].
                        if (m_nFireKey != -1) {
                            switch (m_nFireKey) {
                                case 49:
                                    m_abKeyLists[1] = true;
                                    break;
                                case 50:
                                    m_abKeyLists[2] = true;
                                    break;
                                case 51:
                                    m_abKeyLists[3] = true;
                                    break;
                                case 52:
                                    m_abKeyLists[4] = true;
                                    break;
                                case 54:
                                    m_abKeyLists[6] = true;
                                    break;
                                case 55:
                                    m_abKeyLists[7] = true;
                                    break;
                                case 56:
                                    m_abKeyLists[8] = true;
                                    break;
                                case 57:
                                    m_abKeyLists[9] = true;
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    // dispatchKeys resets m_nFireKey whenever an event is pending, so the pad's
                    // value survives only on updates with no event.
                    dispatchKeys();
                    if (MainCanvas.cursorMode) {
                        hitRegions();
                    }
                    // forceAction lasts one update: it is read above and cleared here.
                    MainCanvas.forceAction = false;
                }
                if (m_nMultiLast != m_nMultiNow) {
                    if (m_nMultiLast >= 0) {
                        pressPendingKey();
                    }
                    m_nMultiLast = m_nMultiNow;
                }
                if (m_nMultiToPressCode >= 0) {
                    pressPendingKey();
                    m_nMultiToPressCode = -1;
                    return;
                }
                break;
            }
            case 28: {
                if (m_bIsTapGesture || m_bForceUpdate) {
                    m_bForceUpdate = false;
                    m_bIsTapGesture = false;
                    m_bInterceptLeftKey = false;
                    MainCanvas.listScroll = 0;
                    // Captured so the per-update half and assignSlot know which sub-state the
                    // regions belong to; sub-state 10 builds nothing.
                    m_nLastScreen = MainCanvas.subState;
                    if (m_nLastScreen != 10) {
                        switch (m_nLastScreen) {
                            case 0:
                            case 1:
                            case 2:
                            case 3: {
                                // Without a list origin from setDragOrigin the build is abandoned;
                                // m_nLastScreen -1 then differs from the sub-state, so the next
                                // update resets and tries again.
                                if (m_iStartVertSlots < 0) {
                                    m_nLastScreen = -1;
                                    break;
                                }
                                m_nListTotal = MainCanvas.listTotal;
                                m_nListFirst = MainCanvas.listStart;
                                m_nListMaxRows = MainCanvas.listMaxRows;
                                // Visible rows are the entries from the first shown, falling back
                                // to the total when negative, capped at the page size: total 12,
                                // first 8, max 6 gives 4; first 2 gives 10, capped to 6.
                                if ((m_nListRows = m_nListTotal - m_nListFirst) < 0) {
                                    m_nListRows = m_nListTotal;
                                }
                                if (m_nListRows > m_nListMaxRows) {
                                    m_nListRows = m_nListMaxRows;
                                }
                                // One region per visible row, rowHeight apart, each sending key 53
                                // after the delay.
                                addRegionBatch(m_nListRows, m_iStartVertSlots, m_iNumVisibleStarts, m_iEndVertSlots,
                                        MainCanvas.rowHeight, 0, MainCanvas.rowHeight, 53);
                                m_nDeform = 4;
                                setSoftkeys(false, true);
                                // Cleared so the next list build waits for a fresh setDragOrigin.
                                m_nListTotal = -1;
                                m_nListMaxRows = -1;
                                m_nListFirst = -1;
                                m_nListRows = -1;
                                m_iStartVertSlots = -1;
                                m_iNumVisibleStarts = -1;
                                m_iEndVertSlots = -1;
                                clearKeyCount(12, 0);
                                clearKeyCount(13, 0);
                                break;
                            }
                            case 4: {
                                // Two 80x25 buttons at x 117 and 207; sub-state 6 uses the same
                                // pair at y 99, and sub-state 5 a single button at x 157.
                                addRegionBatch(2, 117, 110, 80, 25, 90, 0, 53);
                                m_nDeform = 4;
                                setSoftkeys(false, false);
                                clearKeyCount(12, 0);
                                clearKeyCount(13, 0);
                                break;
                            }
                            case 5: {
                                addRegionBatch(1, 157, 108, 80, 25, 0, 0, 53);
                                m_nDeform = 4;
                                setSoftkeys(false, false);
                                clearKeyCount(12, 0);
                                clearKeyCount(13, 0);
                                break;
                            }
                            case 6: {
                                addRegionBatch(2, 117, 99, 80, 25, 90, 0, 53);
                                m_nDeform = 4;
                                setSoftkeys(false, false);
                                clearKeyCount(12, 0);
                                clearKeyCount(13, 0);
                                break;
                            }
                            // Sub-states 7, 8 and 11 add arrow rows 4 and 6 and then share
                            // sub-state 9's left-only soft key.
                            case 7:
                            case 8:
                            case 11:
                                setKeyRect(4, 117, 91, 45, 45);
                                setKeyRect(6, 241, 91, 45, 45);
                                // fall through
                            case 9:
                                setSoftkeys(true, false);
                                clearKeyCount(12, 0);
                                clearKeyCount(13, 0);
                                break;
                            default:
                                clearKeyCount(12, 0);
                                clearKeyCount(13, 0);
                                break;
                        }
                    }
                    refreshSoftkeys();
                    return;
                }
                // Matching waits until the regions belong to the current sub-state; otherwise the
                // next update rebuilds them.
                if (m_nLastScreen == MainCanvas.subState) {
                    dispatchKeys();
                    hitRegions();
                }
                if (m_nMultiLast != m_nMultiNow) {
                    if (m_nMultiLast >= 0) {
                        pressPendingKey();
                    }
                    m_nMultiLast = m_nMultiNow;
                }
                if (m_nMultiToPressCode >= 0) {
                    pressPendingKey();
                    m_nMultiToPressCode = -1;
                    return;
                }
                break;
            }
            case 29: {
                if (m_bIsTapGesture || m_bForceUpdate) {
                    m_bForceUpdate = false;
                    m_bIsTapGesture = false;
                    setSoftkeys(false, true);
                    clearKeyCount(13, 0);
                    refreshSoftkeys();
                    return;
                }
                dispatchKeys();
                if (m_nMultiLast != m_nMultiNow) {
                    if (m_nMultiLast >= 0) {
                        pressPendingKey();
                    }
                    m_nMultiLast = m_nMultiNow;
                }
                if (m_nMultiToPressCode >= 0) {
                    pressPendingKey();
                    m_nMultiToPressCode = -1;
                    return;
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Marks the first row carrying the key code so the next update releases it; a code no row
     * carries gets no release from update.
     */
    private void markKeyHeld(int keyCode) {
        for (int index = 0; index < KEYS_COUNT; index++) {
            if (m_aKeyDetail[index][COL_KEYCODE] == keyCode) {
                m_abPressedKeys[index] = true;
                return;
            }
        }
    }

    /**
     * Edges are inclusive, so a 42-wide key at x 320 answers for x 320 to 362; the region tests
     * use half-open or strict edges instead.
     */
    private static boolean hitsKey(int Index, int _x, int _y) {
        if (_x >= m_aKeyDetail[Index][COL_X] && _x <= m_aKeyDetail[Index][COL_X] + m_aKeyDetail[Index][COL_WIDTH]
                && _y >= m_aKeyDetail[Index][COL_Y]
                && _y <= m_aKeyDetail[Index][COL_Y] + m_aKeyDetail[Index][COL_HEIGHT]) {
            return true;
        }
        return false;
    }

    /**
     * State 1 (shown) and 2 (held) count as active; 0 and negatives mean hidden.
     */
    public static boolean isKeyActive(int Index) {
        if (m_aKeyDetail[Index][COL_STATE] > 0) {
            return true;
        }
        return false;
    }

    /**
     * Hides the row; if it was held, MainCanvas first gets the matching keyReleased so the key
     * does not stay down.
     */
    public final void releaseKey(int Index) {
        if (m_aKeyDetail[Index][COL_STATE] == 2) {
            int nKeyCode = m_aKeyDetail[Index][COL_KEYCODE];
            m_pMain.keyReleased(nKeyCode);
            GLLib.clearKeys();
        }
        m_aKeyDetail[Index][COL_STATE] = 0;
    }

    /**
     * Moves and resizes a row and sets its press mode; a hidden row becomes shown, but a held row
     * keeps state 2, so moving it does not drop the press.
     */
    private static void placeKey(int Index, int _x, int _y, int _width, int _height, int _mode) {
        m_aKeyDetail[Index][COL_X] = _x;
        m_aKeyDetail[Index][COL_Y] = _y;
        m_aKeyDetail[Index][COL_WIDTH] = _width;
        m_aKeyDetail[Index][COL_HEIGHT] = _height;
        if (m_aKeyDetail[Index][COL_STATE] <= 0) {
            m_aKeyDetail[Index][COL_STATE] = 1;
        }
        m_aKeyDetail[Index][COL_MODE] = _mode;
    }

    /**
     * placeKey with mode 1, the tap-on-release rule.
     */
    public final void setKeyRect(int Index, int _x, int _y, int _width, int _height) {
        placeKey(Index, _x, _y, _width, _height, 1);
    }

    /**
     * Shows a row at its current rectangle without changing a held state.
     */
    private static void activateKey(int Index) {
        if (m_aKeyDetail[Index][COL_STATE] <= 0) {
            m_aKeyDetail[Index][COL_STATE] = 1;
        }
    }

    /**
     * Covers rows 0-11 only, so the soft keys and row 14 keep their state. Also turns the pad off
     * and releases the direction it holds.
     */
    private void releaseAllKeys() {
        m_bPadActive = false;
        for (int Index = 0; Index < 12; Index++) {
            releaseKey(Index);
        }
        if (m_nLastPadKey >= 0) {
            m_pMain.keyReleased(m_nLastPadKey);
        }
        m_nLastPadKey = -1;
    }

    /**
     * Matches the stored event against every active key row by its mode: 0 holds the key (press on
     * touch, release on lift or when the pointer leaves), 1 fires a tap on lift inside the key, 2
     * fires a tap on touch. Only the first row hit gets the event; each other active row left in
     * state 2 is let go and returned to state 1.
     */
    private void dispatchKeys() {
        int newX = m_nEventCache;
        int newY = m_nOriginalCache;
        if (m_nEventSubtype != NO_EVENT) {
            boolean bIsProcessed = false;
            m_nFireKey = NO_EVENT;
            // Scanning from row 14 down gives higher rows priority where rectangles overlap.
            // m_nFireKey ends as the last row handled, so a lower row let go later in the scan
            // replaces the hit row.
            for (int rowRing = m_aKeyDetail.length - 1; rowRing >= 0; rowRing--) {
                int nKeyMode = m_aKeyDetail[rowRing][COL_MODE];
                if (isKeyActive(rowRing)) {
                    switch (nKeyMode) {
                        case 0:
                            if (!bIsProcessed && hitsKey(rowRing, newX, newY)) {
                                bIsProcessed = true;
                                // Lift inside a held key: release it, keep it shown and consume
                                // the event.
                                if (m_nEventSubtype == 1) {
                                    int nValue = m_aKeyDetail[rowRing][COL_KEYCODE];
                                    m_pMain.keyReleased(nValue);
                                    m_nEventSubtype = NO_EVENT;
                                    m_aKeyDetail[rowRing][COL_STATE] = 1;
                                    resetPointer();
                                } else if (m_nEventSubtype == 2 || m_nEventSubtype == 0) {
                                    // A held touch repeats on every update; the state check sends
                                    // keyPressed only on the first.
                                    if (m_aKeyDetail[rowRing][COL_STATE] != 2) {
                                        int nValue = m_aKeyDetail[rowRing][COL_KEYCODE];
                                        m_pMain.keyPressed(nValue);
                                    }
                                    m_aKeyDetail[rowRing][COL_STATE] = 2;
                                }
                                m_nFireKey = rowRing;
                                break;
                            }
                            // The pointer is elsewhere or gone, so a held mode 0 key is released.
                            if (m_aKeyDetail[rowRing][COL_STATE] == 2) {
                                int nValue = m_aKeyDetail[rowRing][COL_KEYCODE];
                                m_pMain.keyReleased(nValue);
                                GLLib.clearKeys();
                                m_nFireKey = rowRing;
                            }
                            m_aKeyDetail[rowRing][COL_STATE] = 1;
                            break;
                        case 1:
                            if (!bIsProcessed && hitsKey(rowRing, newX, newY)) {
                                bIsProcessed = true;
                                // A lift inside fires the key, either after COL_COUNTER updates
                                // through the delayed-press path or at once with a release one
                                // update later.
                                if (m_nEventSubtype == 1) {
                                    if (m_aKeyDetail[rowRing][COL_COUNTER] > 0) {
                                        m_bDrag = true;
                                        m_nHiddenKeyState = SINGLE_HIDDEN;
                                        m_nDragState = m_aKeyDetail[rowRing][COL_COUNTER];
                                        m_nHiddenKeyIndex = rowRing;
                                        m_nHiddenKeyNewState = 1;
                                        m_nHiddenKeyFlags = 7;
                                    } else {
                                        int nValue = m_aKeyDetail[rowRing][COL_KEYCODE];
                                        m_pMain.keyPressed(nValue);
                                        resetPointer();
                                        m_aKeyDetail[rowRing][COL_STATE] = 1;
                                        markKeyHeld(m_aKeyDetail[rowRing][COL_KEYCODE]);
                                    }
                                } else if (m_nEventSubtype == 2 || m_nEventSubtype == 0) {
                                    // Press and drag only mark the key held; nothing is sent until
                                    // the lift.
                                    m_aKeyDetail[rowRing][COL_STATE] = 2;
                                }
                                m_nFireKey = rowRing;
                                break;
                            }
                            // The pointer moved off before lifting: the tap is cancelled with no
                            // key event, since none was sent for the press.
                            if (m_aKeyDetail[rowRing][COL_STATE] == 2) {
                                GLLib.clearKeys();
                                m_nFireKey = rowRing;
                            }
                            m_aKeyDetail[rowRing][COL_STATE] = 1;
                            break;
                        case 2:
                            if (!bIsProcessed && hitsKey(rowRing, newX, newY)) {
                                bIsProcessed = true;
                                // A press fires at once, or after COL_COUNTER updates; a drag onto
                                // the key only marks it held.
                                if (m_nEventSubtype == 2) {
                                    if (m_aKeyDetail[rowRing][COL_COUNTER] > 0) {
                                        m_bDrag = true;
                                        m_nHiddenKeyState = SINGLE_HIDDEN;
                                        m_nDragState = m_aKeyDetail[rowRing][COL_COUNTER];
                                        m_nHiddenKeyIndex = rowRing;
                                        m_nHiddenKeyNewState = 1;
                                        m_nHiddenKeyFlags = 7;
                                    } else {
                                        int nValue = m_aKeyDetail[rowRing][COL_KEYCODE];
                                        m_pMain.keyPressed(nValue);
                                        resetPointer();
                                        markKeyHeld(m_aKeyDetail[rowRing][COL_KEYCODE]);
                                        m_aKeyDetail[rowRing][COL_STATE] = 1;
                                    }
                                }
                                // After an immediate fire the pointer is reset, so this leaves the
                                // row in state 1; a delayed fire keeps the event and puts the row
                                // in state 2.
                                if (m_nEventSubtype == 2 || m_nEventSubtype == 0) {
                                    m_aKeyDetail[rowRing][COL_STATE] = 2;
                                }
                                m_nFireKey = rowRing;
                                break;
                            }
                            if (m_aKeyDetail[rowRing][COL_STATE] == 2) {
                                GLLib.clearKeys();
                                m_nFireKey = rowRing;
                            }
                            m_aKeyDetail[rowRing][COL_STATE] = 1;
                            break;
                        default:
                            break;
                    }
                }
            }
            // The range check guards the -1 left when no row was handled.
            if (m_nFireKey >= 0 && m_nFireKey < m_abKeyLists.length) {
                m_abKeyLists[m_nFireKey] = true;
            }
        }
    }

    /**
     * Soft key handling for layouts that skip key dispatch. The first argument enables row 13 and
     * the second row 12; a release on an enabled soft key sends its code, and a release elsewhere
     * after a press sends key 53. Press and drag events stay stored, while a release is always
     * consumed.
     */
    private void checkSoftkeys(boolean _bIsSoftRightEnabled, boolean _bIsSoftLeftEnabled) {
        if (m_nEventSubtype < 0) {
            return;
        }
        if (m_nEventSubtype == 2) {
            m_bHasHiddenKeys = true;
        }
        if (_bIsSoftRightEnabled && hitsKey(13, m_nEventCache, m_nOriginalCache)) {
            m_nFireKey = 13;
            m_abKeyLists[m_nFireKey] = true;
            if (m_nEventSubtype == 1) {
                int nValue = m_aKeyDetail[13][COL_KEYCODE];
                m_pMain.keyPressed(nValue);
                resetPointer();
                m_aKeyDetail[13][COL_STATE] = 1;
                markKeyHeld(m_aKeyDetail[13][COL_KEYCODE]);
            }
        } else if (_bIsSoftLeftEnabled && hitsKey(12, m_nEventCache, m_nOriginalCache)) {
            m_nFireKey = 12;
            m_abKeyLists[m_nFireKey] = true;
            if (m_nEventSubtype == 1) {
                int nValue = m_aKeyDetail[12][COL_KEYCODE];
                m_pMain.keyPressed(nValue);
                resetPointer();
                m_aKeyDetail[12][COL_STATE] = 1;
                markKeyHeld(m_aKeyDetail[12][COL_KEYCODE]);
            }
        } else if (m_bHasHiddenKeys && m_nEventSubtype == 1) {
            m_pMain.keyPressed(53);
            markKeyHeld(53);
        }
        if (m_nEventSubtype == 1) {
            m_nEventSubtype = NO_EVENT;
            m_bHasHiddenKeys = false;
        }
    }

    /**
     * Clears the row's tap delay; the count argument is ignored, so the delay becomes 0.
     */
    private static void clearKeyCount(int Index, int _nCount) {
        m_aKeyDetail[Index][COL_COUNTER] = 0;
    }

    public static int getKeyGroup(int nIndex) {
        return m_aKeyDetail[nIndex][COL_GROUP];
    }

    public static int getKeyExtra(int nIndex) {
        return m_aKeyDetail[nIndex][COL_EXTRA];
    }

    public static int getKeyFlag(int nIndex) {
        return m_aKeyDetail[nIndex][COL_FLAG];
    }

    private static void setKeyGroup(int nIndex, int nGroup) {
        m_aKeyDetail[nIndex][COL_GROUP] = nGroup;
    }

    /**
     * True for the row waiting in a SINGLE_HIDDEN delay on updates where no delay runs or the
     * countdown is even, so during a delay it alternates: counts 4, 3, 2 read true, false, true.
     * After the key fires it stays true until a reset changes the delayed-press kind.
     */
    public static boolean isKeyRepeating(int nIndex) {
        if (nIndex == m_nHiddenKeyIndex && m_nHiddenKeyState == SINGLE_HIDDEN) {
            if (m_bDrag && (!m_bDrag || m_nDragState % 2 != 0)) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Empties the single-select list, sets the region delay to 0 and returns the delayed-press
     * kind to MULTI_HIDDEN; multi-regions are not touched.
     */
    private void resetRegions() {
        m_nRegions = 0;
        m_nActiveRegion = -1;
        m_nDeform = 0;
        m_nHiddenKeyState = MULTI_HIDDEN;
    }

    /**
     * Replaces the list with _num equal regions stepping by (_xStep, _yStep) and highlights the
     * first; at most 20 are kept.
     */
    private void addRegionBatch(int _num, int _x, int _y,
                                int _width, int _height,
                                int _xStep, int _yStep, int _code) {
        resetRegions();
        int nX = _x;
        int nY = _y;
        for (int Index = 0; Index < _num; Index++) {
            addRegion(nX, nY, _width, _height, _code);
            nX += _xStep;
            nY += _yStep;
        }
        m_nActiveRegion = 0;
    }

    /**
     * Appends one region; past MAX_REGIONS the call is ignored.
     */
    private void addRegion(int _x, int _y, int _width, int _height, int _code) {
        if (m_nRegions < MAX_REGIONS) {
            int nBase = m_nRegions * 5;
            m_aRegions[nBase] = _x;
            m_aRegions[nBase + 1] = _y;
            m_aRegions[nBase + 2] = _width;
            m_aRegions[nBase + 3] = _height;
            m_aRegions[nBase + 4] = _code;
            m_nRegions++;
        }
    }

    /**
     * Finds the first region containing the stored point, with left and top edges inclusive and
     * right and bottom exclusive, highlights it and writes the selection. A release strictly
     * inside also sends its code, after m_nDeform updates or at once. Returns the region index or
     * -1.
     */
    private int hitRegions() {
        int newX = m_nEventCache;
        int newY = m_nOriginalCache;
        if (m_nEventSubtype == NO_EVENT) {
            return NO_EVENT;
        }

        int hit = NO_EVENT;
        int nIndex = 0;
        for (int number = 0; number < m_nRegions; number++) {
            int nMX = m_aRegions[nIndex];
            int nMY = m_aRegions[nIndex + 1];
            int nMWid = m_aRegions[nIndex + 2];
            int nMHei = m_aRegions[nIndex + 3];
            nIndex += 5;
            if (newX >= nMX && newY >= nMY && newX < nMX + nMWid && newY < nMY + nMHei) {
                hit = number;
                break;
            }
        }

        // Outside layout 28, MainCanvas can veto a slot; the event then has no effect here and
        // stays stored.
        if (mapScreenState() != 28 && MainCanvas.isSlotDisabled(hit)) {
            return NO_EVENT;
        }

        if (hit >= 0) {
            switch (m_nEventSubtype) {
                case 0:
                case 2:
                    m_nActiveRegion = hit;
                    assignSlot(hit);
                    break;
                case 1:
                    m_nActiveRegion = hit;
                    assignSlot(hit);
                    if (m_nActiveRegion == hit) {
                        int nX = m_aRegions[hit * 5];
                        int nY = m_aRegions[hit * 5 + 1];
                        int nWidth = m_aRegions[hit * 5 + 2];
                        int nHeight = m_aRegions[hit * 5 + 3];
                        // This strict test differs from the hit test above: a release exactly on
                        // the left or top edge selects but sends nothing, e.g. region x 112 with a
                        // release at x 112.
                        if (m_nEventCache > nX && m_nOriginalCache > nY
                                && m_nEventCache < nX + nWidth && m_nOriginalCache < nY + nHeight) {
                            if (m_nDeform > 0) {
                                // fire the region's key after a short delay
                                m_bDrag = true;
                                m_nHiddenKeyState = MULTI_HIDDEN;
                                m_nDragState = m_nDeform;
                                m_nPendingKeyCode = m_aRegions[hit * 5 + 4];
                                break;
                            }
                            int nValue = m_aRegions[hit * 5 + 4];
                            m_pMain.keyPressed(nValue);
                            markKeyHeld(m_aRegions[hit * 5 + 4]);
                        }
                        break;
                    }
                    resetPointer();
                    break;
                default:
                    break;
            }
        } else if (m_nActiveRegion >= 0) {
            m_nActiveRegion = hit;
        }
        return hit;
    }

    /**
     * True when no single-key delay is set up and a region delay, if running, is on an even count;
     * any kind other than MULTI_HIDDEN gives false.
     */
    public static boolean isReady() {
        if (m_nHiddenKeyState != MULTI_HIDDEN) {
            return false;
        }
        if (m_bDrag && (!m_bDrag || m_nDragState % 2 != 0)) {
            return false;
        }
        return true;
    }

    /**
     * Adds or updates a multi-region: an entry with the same code is overwritten, otherwise the
     * first slot with bit 1 clear is reused, otherwise a new one is appended while under
     * MAX_REGIONS. The entry gets flags 3, so it is touchable and not hovered.
     */
    private void insertRegion(int code, int _x, int _y, int _width, int _height) {
        int Index = -1;
        int nBase = 0;
        for (int second = 0; second < m_nMultiRegionNum; second++) {
            if (m_aMultiRegions[nBase] == code) {
                Index = second;
                break;
            }
            nBase += 6;
        }

        if (Index == -1) {
            nBase = 0;
            for (int second = 0; second < m_nMultiRegionNum; second++) {
                if ((m_aMultiRegions[nBase + 5] & 1) == 0) {
                    Index = second;
                    break;
                }
                nBase += 6;
            }
        }

        if (Index == -1 && m_nMultiRegionNum < MAX_REGIONS) {
            Index = m_nMultiRegionNum;
            m_nMultiRegionNum++;
        }

        if (Index >= 0) {
            int start = Index * 6;
            m_aMultiRegions[start] = code;
            m_aMultiRegions[start + 1] = _x;
            m_aMultiRegions[start + 2] = _y;
            m_aMultiRegions[start + 3] = _width;
            m_aMultiRegions[start + 4] = _height;
            m_aMultiRegions[start + 5] = 3;
        }

        // keep the regions sorted by code
        int nFirst = 0;
        int[] tempRegion = new int[6];
        // Exchange sort over the whole list after every insert; entries can move, so an index
        // taken before an insert may point elsewhere afterwards.
        for (int first = 0; first < m_nMultiRegionNum - 1; first++) {
            int nSecond = nFirst + 6;
            for (int second = first + 1; second < m_nMultiRegionNum; second++) {
                if (m_aMultiRegions[nFirst] > m_aMultiRegions[nSecond]) {
                    System.arraycopy(m_aMultiRegions, nFirst, tempRegion, 0, 6);
                    System.arraycopy(m_aMultiRegions, nSecond, m_aMultiRegions, nFirst, 6);
                    System.arraycopy(tempRegion, 0, m_aMultiRegions, nSecond, 6);
                }
                nSecond += 6;
            }
            nFirst += 6;
        }
    }

    /**
     * Updates hover, drag offsets and the release target from the stored event, for multi-regions
     * only, with containment strict on every side. Press and drag hover the first touchable region
     * in code order; a release picks the first touchable region under it, records its code in
     * m_nMultiToPressCode and consumes the event.
     */
    private void updateHover() {
        int newX = m_nEventCache;
        int newY = m_nOriginalCache;
        if (m_nMultiRegionNum == 0) {
            return;
        }

        int nIndex = 0;
        m_nMultiNowX = newX;
        m_nMultiNowY = newY;
        m_nMultiNow = -1;
        m_nMultiToPressCode = -1;

        switch (m_nEventSubtype) {
            // No event: hover bits are cleared once, and m_nMulModel lets later idle updates skip
            // the loop.
            case -1:
                if (m_nMulModel != -1) {
                    m_nMulModel = -1;
                    for (int nKey = 0; nKey < m_nMultiRegionNum; nKey++) {
                        m_aMultiRegions[nIndex + 5] &= ~4;
                        nIndex += 6;
                    }
                }
                break;
            case 0:
            case 2: {
                m_nMulModel = m_nEventSubtype;
                boolean bFound = false;
                for (int nKey = 0; nKey < m_nMultiRegionNum; nKey++) {
                    if ((m_aMultiRegions[nIndex + 5] & 1) != 0 && (m_aMultiRegions[nIndex + 5] & 2) != 0) {
                        int nX = m_aMultiRegions[nIndex + 1];
                        int nY = m_aMultiRegions[nIndex + 2];
                        int nWidth = m_aMultiRegions[nIndex + 3];
                        int nHeight = m_aMultiRegions[nIndex + 4];
                        if (!bFound && isInsideStrict(newX, newY, nX, nY, nWidth, nHeight)) {
                            // The drag origin is taken the first time the pointer is inside a
                            // region after a release, so offsets are measured from there: entering
                            // at y 50 and dragging to y 130 gives an offset of 80.
                            if (m_nMultiDifMoveX == -9999) {
                                m_nMultiOriginalX = m_nMultiNowX;
                                m_nMultiOriginalY = m_nMultiNowY;
                            }
                            m_nMultiDifMoveX = m_nMultiNowX - m_nMultiOriginalX;
                            m_nMultiDifMoveY = m_nMultiNowY - m_nMultiOriginalY;
                            m_aMultiRegions[nIndex + 5] |= 4;
                            bFound = true;
                            m_nMultiNow = nKey;
                        } else {
                            m_aMultiRegions[nIndex + 5] &= ~4;
                        }
                    }
                    nIndex += 6;
                }
                break;
            }
            case 1:
                // A release ends any swipe by returning both offsets to -9999.
                m_nMultiDifMoveY = -9999;
                m_nMultiDifMoveX = -9999;
                m_nMulModel = m_nEventSubtype;
                for (int nKey = 0; nKey < m_nMultiRegionNum; nKey++) {
                    if (m_nMultiToPressCode < 0 && (m_aMultiRegions[nIndex + 5] & 1) != 0
                            && (m_aMultiRegions[nIndex + 5] & 2) != 0
                            && isInsideStrict(newX, newY, m_aMultiRegions[nIndex + 1], m_aMultiRegions[nIndex + 2],
                            m_aMultiRegions[nIndex + 3], m_aMultiRegions[nIndex + 4])) {
                        m_nMultiToPressCode = m_aMultiRegions[nIndex];
                    }
                    m_aMultiRegions[nIndex + 5] &= ~4;
                    nIndex += 6;
                }
                if (m_nMultiToPressCode >= 0) {
                    resetPointer();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Turns the soft key wishes into rows 12 and 13. The left key sits in the bottom bar (0, 155,
     * 71x33) or, when intercepted, in the 35x35 top-left corner; without a left key the intercept
     * is dropped. The right key sits at (329, 155) and ends at x 400.
     */
    private void refreshSoftkeys() {
        if (!m_bInterceptLeftKey) {
            if (m_bHasLeftSoftKey) {
                setKeyRect(12, 0, 155, 71, 33);
            } else {
                releaseKey(12);
            }
        } else if (m_bHasLeftSoftKey) {
            setKeyRect(12, 0, 0, 35, 35);
        } else {
            releaseKey(12);
            m_bInterceptLeftKey = false;
        }
        if (m_bHasRightSoftKey) {
            setKeyRect(13, 329, 155, 71, 33);
            return;
        }
        releaseKey(13);
    }

    /**
     * Only records the wish; refreshSoftkeys applies it.
     */
    private static void setSoftkeys(boolean _bHasLeftSoftKey, boolean _bHasRightSoftKey) {
        m_bHasLeftSoftKey = _bHasLeftSoftKey;
        m_bHasRightSoftKey = _bHasRightSoftKey;
    }

    public static boolean isLeftShown() {
        return m_bHasLeftSoftKey;
    }

    public static boolean isRightShown() {
        return m_bHasRightSoftKey;
    }

    /**
     * Every edge is exclusive: a point on the border is outside.
     */
    private static boolean isInsideStrict(int _px, int _py,
                                          int _rx, int _ry,
                                          int _rw, int _rh) {
        if (_px > _rx && _py > _ry && _px < _rx + _rw && _py < _ry + _rh) {
            return true;
        }
        return false;
    }

    /**
     * Starts the tap sequence empty with free edit off and sets the modulus to 10 * 10 * 10 =
     * 1000.
     */
    private static void reset() {
        m_nActiveGameType = -1;
        m_bIsFreeEdit = false;
        m_iPosition = 0;
        m_nEventArray = 1;
        for (int digit = 1; digit < 4; digit++) {
            m_nEventArray *= 10;
        }
    }

    /**
     * Draws the three tap targets as outlines in colour 255 while free edit is on in state 7 or
     * 17, and nothing otherwise.
     */
    public static void paint(Graphics _g) {
        if (m_bIsFreeEdit && (m_nActiveGameType == 7 || m_nActiveGameType == 17)) {
            _g.setColor(255);
            for (int index = 0; index < m_aSecretRects.length; index++) {
                GLLib.drawRect(_g, m_aSecretRects[index][0], m_aSecretRects[index][1],
                        m_aSecretRects[index][2], m_aSecretRects[index][3]);
            }
        }
    }

    /**
     * Sends the pad key for the current touch position when the pad is active and m_nPadMode is
     * not 0, marking it for release on the next update; layout 17 sets mode 0, so there the hover
     * path in update serves the pad. m_nPadKey is cleared either way.
     */
    private void pressPendingKey() {
        if (!m_bPadActive) {
            return;
        }
        if (m_bPadActive && m_nPadMode != 0 && (m_nPadKey = mapAngleToKey()) >= 0) {
            int code = m_nPadKey;
            m_pMain.keyPressed(code);
            markKeyHeld(m_nPadKey);
        }
        m_nPadKey = -1;
    }

    // maps the touch position relative to the pad centre (56, 135) to a numeric key code
    private int mapAngleToKey() {
        int dy = m_nMultiNowY - 135;
        int dx = m_nMultiNowX - 56;
        // Folds the offset into one quadrant with dx and dy not negative, recording that
        // quadrant's first index in m_iPostGameMap: 0 for right and below, 3 for left and below, 9
        // for right and above, 6 for left and above, with screen y growing downward.
        int quad = 0;
        if (dx < 0 && dy < 0) {
            quad = 6;
            dx = -dx;
            dy = -dy;
        } else if (dx < 0) {
            quad = 3;
            int temp = -dx;
            dx = dy;
            dy = temp;
        } else if (dy < 0) {
            quad = 9;
            int temp = -dy;
            dy = dx;
            dx = temp;
        }

        // Dead zone: within 9 px on both axes no key is chosen, and callers treat the returned
        // -9999 as no key.
        if (dx < 10 && dy < 10) {
            return -9999;
        }

        if (dx != 0) {
            // dy / dx in 8.8 fixed point, squared and shifted back, picks one of three sectors. A
            // touch at (96, 135) gives dx 40, dy 0, value 0 and code 54; (96, 175) gives dx = dy =
            // 40, ratio 256, value 256 and code 57; (56, 175) has dx 0 and takes the last code of
            // the group, 56.
            int ratio = (dy << 8) / dx;
            int squared = ratio * ratio >> 8;
            if (squared <= 54) {
                return m_iPostGameMap[quad];
            }
            if (squared <= 1200) {
                return m_iPostGameMap[quad + 1];
            }
            return m_iPostGameMap[quad + 2];
        }
        return m_iPostGameMap[quad + 2];
    }

    /**
     * Private, so only getInstance creates it; stores the canvas, allocates m_abKeyLists and
     * starts the tap sequence empty.
     */
    private TouchController(MainCanvas _main) {
        m_pMain = _main;
        m_nEventCache = -9999;
        m_nOriginalCache = -9999;
        m_abKeyLists = new boolean[KEYS_COUNT];
        for (int index = 0; index < KEYS_COUNT; index++) {
            m_abKeyLists[index] = false;
        }
        reset();
    }

    /**
     * Lazily creates the single instance; later calls return it and ignore their argument.
     */
    public static TouchController getInstance(MainCanvas _main) {
        if (m_pTouchController == null) {
            m_pTouchController = new TouchController(_main);
        }
        return m_pTouchController;
    }
}
