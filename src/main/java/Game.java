/**
 * What the tile map asks of the game: the tile sprite pack, its table of sprite groups, and the
 * plain drawing state that the map reads.
 */
final class Game
{
    /**
     * The tile sprite pack. Entry 0 is the group table, a readArray record indexed file, then
     * group, then position, holding sprite indexes. Sprite n is entries 1 + 3n (its PNG), 2 + 3n
     * (its frame rectangles as a short array of x, y, width, height) and 3 + 3n (its sequences,
     * an array of short arrays of frame and duration pairs).
     */
    static final String SPRITE_PACK = "/tiles.pack";

    /** The map's tile files are this one and this plus 5. */
    static int tileFileBase = 0;

    /** In layered mode every layer but the last two is blanked. */
    static boolean layeredMode;
    static boolean useOffset;
    static int offsetX;
    static int offsetY;
    static final Controller controller = new Controller();

    private static int[][][] spriteGroups;

    /** The on-screen controller's plain state. */
    static final class Controller
    {
        boolean active;

        boolean isActive()
        {
            return active;
        }
    }

    static boolean isLayeredMode()
    {
        return layeredMode;
    }

    /**
     * The group table is read from the sprite pack on the first call.
     */
    static int getGroupCount(int file)
    {
        if (spriteGroups == null)
        {
            GLLib.openPack(SPRITE_PACK);
            spriteGroups = (int[][][])GLLib.readArray(0);
        }
        return spriteGroups[file].length;
    }

    static int getGroupSize(int file, int group)
    {
        return spriteGroups[file][group].length;
    }

    static int getSpriteIndex(int file, int group, int position)
    {
        return spriteGroups[file][group][position];
    }

    /**
     * Builds sprite index from the sprite pack. The other arguments select drawing options that
     * the flat placeholder tiles have no use for.
     */
    static Sprite loadAnimation(int index, int palette, int flags, boolean cache, boolean keep)
    {
        GLLib.openPack(SPRITE_PACK);
        int entry = 1 + 3 * index;
        byte[] png = GLLib.readData(entry);
        short[] frames = (short[])GLLib.readArray(entry + 1);
        short[][] sequences = (short[][])GLLib.readArray(entry + 2);
        return new Sprite(png, frames, sequences);
    }
}
