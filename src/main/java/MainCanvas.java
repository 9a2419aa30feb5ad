import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game canvas. It holds the game state that the touch layer, the tile map and the sound queue
 * read and write, loads what the start needs, and each frame runs the touch layer and draws the
 * map with the touch overlay. The game's own rules, menus and HUD are not part of this program;
 * the code hooks at the end stand in for them.
 */
final class MainCanvas extends GLLib implements LayoutConstants
{
    /** The map pack: entry 0 is the map, then per layer its header, cells and modes. */
    static final String MAP_PACK = "/map.pack";
    static final String MIME_FILE = "/mime";
    static final String SOUND_PACK = "/sounds.pack";

    /** Screen 17 is the in-game screen with the map and the touch pad. */
    static int state = 17;
    static int subState;
    static int selection;
    static int listScroll;
    static int firstSelection;
    static int secondSelection;
    static String[] menuItems = new String[0];
    static int optionCount;
    static boolean useLeftSoftKey;
    static int pageIndex;
    static int listTotal;
    static int listStart;
    static int listMaxRows;
    static boolean overlayMenuShown;
    static boolean messageShown;
    static boolean leftSoftEnabled;
    static int pendingEvent = -1;
    static boolean scriptRunning;
    static boolean transitionActive;
    static boolean popupActive;
    static int messageTimer;
    static String messageText = "";
    static boolean cursorMode;
    static World player = new World();
    static int[] itemCounts = new int[10];
    static boolean canInteract;
    static boolean forceAction;
    static boolean mapEnabled;
    static boolean actionLocked;
    static boolean inDialog;
    static boolean actionReady;
    static boolean m_bCoverShow;
    static int m_iSoftChoice;
    static boolean secretFlag;
    static boolean inBattle;
    static int overlayHeight;

    MainCanvas(MIDlet midlet, Display display)
    {
        super(midlet, display);
        TouchController.getInstance(this);
        TouchController.m_bIsTapGesture = true;
        GLLib.openPack(MAP_PACK);
        TileMap.loadMap(0);
        TileMap.initViewport(400, 188, 24, 24);
        int entry = 1;
        for (int layer = 0; layer < TileMap.numLayers; ++layer)
        {
            byte[] header = (byte[])GLLib.readArray(entry++);
            short[] cells = (short[])GLLib.readArray(entry++);
            byte[] modes = (byte[])GLLib.readArray(entry++);
            if (layer == 0)
            {
                // The map's size in cells: its groups times layer 0's columns and rows.
                TileMap.mapWidth = TileMap.mapColumns * GLLib.readShortAt(header, 0);
                TileMap.mapHeight = TileMap.mapRows * GLLib.readShortAt(header, 2);
            }
            TileMap.loadLayer(layer, header, cells, modes, 0, 0, layer, TileMap.mapWidth);
        }
        TileMap.loadSprites(Game.tileFileBase);
        TileMap.loadSprites(Game.tileFileBase + 5);
        GLLib.closePack();
        GLLib.loadMime(MIME_FILE);
        SoundManager.initialize(0);
        SoundManager.loadSounds(SOUND_PACK);
    }

    void render()
    {
        TouchController touch = TouchController.getInstance(this);
        touch.update();
        TileMap.scrollTo(0, 0, 0);
        TileMap.tick(GLLib.frameDelta);
        TileMap.drawLayer(GLLib.currentGraphics, 0);
        TouchController.paint(GLLib.currentGraphics);
    }

    protected void pointerPressed(int x, int y)
    {
        TouchController.getInstance(this).pointerPressed(x, y);
    }

    protected void pointerDragged(int x, int y)
    {
        TouchController.getInstance(this).pointerDragged(x, y);
    }

    protected void pointerReleased(int x, int y)
    {
        TouchController.getInstance(this).pointerReleased(x, y);
    }

    /*
     * Stand-ins for the game's own code hooks, which are missing from this program: queries
     * return the plain state they name, and actions say what they received through GLLib.log.
     */

    static int tileType;
    static int disabledSlots;

    /** The type of the tile the player stands on. */
    static int currentTileType()
    {
        return tileType;
    }

    /** Slot n is disabled when bit n of disabledSlots is set; -1, no slot, never is. */
    static boolean isSlotDisabled(int slot)
    {
        return slot >= 0 && (disabledSlots & (1 << slot)) != 0;
    }

    void onSecretDigit(int digit)
    {
        GLLib.log("MainCanvas.onSecretDigit " + digit);
    }

    static void onSecretCode1100()
    {
        GLLib.log("MainCanvas.onSecretCode1100");
    }

    static void onSecretCode1300()
    {
        GLLib.log("MainCanvas.onSecretCode1300");
    }

    static void onSecretCode2100()
    {
        GLLib.log("MainCanvas.onSecretCode2100");
    }

    static void onSecretCode2300()
    {
        GLLib.log("MainCanvas.onSecretCode2300");
    }

    static void onSecretCode3100()
    {
        GLLib.log("MainCanvas.onSecretCode3100");
    }

    static void onSecretCode3200()
    {
        GLLib.log("MainCanvas.onSecretCode3200");
    }
}
