import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 * class TileMap, an animated tile instance plus the static tile map,
 *                its layers and the shared layer buffer image
 */
final class TileMap
{
    //position
    private int posX;
    /**
     * Position in pixels where draw() places the current frame.
     */
    private int posY;

    //attributes
    private int spare;

    //animation
    Sprite animation;
    /**
     * Sprite sequence to play; -1 means no type is selected and nothing is drawn or advanced.
     */
    private int index;
    /**
     * Frame within the current sequence, 0 to getFrameCount(index) - 1.
     */
    private int frame;

    //timers
    private int elapsed;

    //play history
    private int loopsLeft;
    /**
     * While true, advance() does nothing and the next setIndex() restarts playback even for the
     * same index.
     */
    private boolean stopped;

    /*
     * constructors/destructors
     */
    
    /*
     * TileMap: basic constructor
     *   paramRequire:
     *      none
     *   paramPromise:
     *      constructs unplaced, empty tile of no type
     */
    TileMap()
    {
        //variable init
        reset();
    } //end of TileMap()

    /*
     * TileMap: initializes non-static members
     *   paramRequire:
     *      a = animation containing animation info
     *      x, y = not used, the tile starts at (0, 0)
     *   paramPromise:
     *      constructs a tile at (0, 0) using animation a with no type selected
     */
    TileMap(Sprite a, int x, int y)
    {
        //variable init
        reset();

        //position
        posX = 0;
        // reset() has already zeroed the position; x and y are deliberately not applied.
        posY = 0;

        //animation data
        animation = a;
        // -1 selects no sequence, so the tile stays invisible until a real type is set.
        setIndex(-1, -1);
    } //end of TileMap(Sprite, int, int)

    /*
     * reset: resets all variables
     *   paramRequire:
     *      none
     *   paramPromise:
     *      none
     */
    private void reset()
    {
        //position
        posX = 0;
        posY = 0;

        //animation
        index = -1;
        frame = 0;
        // reset() drops the animation, so the animating constructor must assign it after this
        // call.
        animation = null;

        //attributes
        spare = 0;

        //timers
        elapsed = 0;

        //play history
        loopsLeft = 1;
        // A fresh tile counts as stopped, so its first setIndex() always takes effect.
        stopped = true;
    } //end of reset()

    /*
     * setPosition: sets tile x-y coordinates
     *   paramRequire:
     *      x, y = new x- and y-coordinates
     *   paramPromise:
     *      sets tile position to (x, y)
     */
    final void setPosition(int x, int y)
    {
        posX = x;
        posY = y;
    } //end of setPosition(int, int)

    /*
     * setIndex: sets a new tile type and plays it back from the start
     *   paramRequire:
     *      toType = new index
     *      toTime = not used
     *   paramPromise:
     *      sets animation with new index and plays it back
     */
    final void setIndex(int toType, int toTime)
    {
        // Setting the index that is already playing does not restart it; a stopped tile restarts
        // even on the same index.
        if((stopped == true) || (toType != index))
        {
            //set index
            index = toType;

            //reset play history to top
            int startFrame = 0;
            // A negative index selects nothing, so the animation is not touched and may be null.
            if(index >= 0)
            {
                int numFrames = animation.getFrameCount(index);
                while(startFrame > numFrames)
                {
                    // Reduces the start frame into the sequence's frame range.
                    startFrame -= numFrames;
                }
                frame = startFrame;
                elapsed = 0;
            } //end of if(index >= 0)
            // A negative loop count makes advance() wrap to frame 0 indefinitely.
            loopsLeft = -2;
            stopped = false;
        } //end of if((stopped == true) || (toType != index))
    } //end of setIndex(int, int)

    /*
     * frameDuration: returns amount of time frame is in effect for
     *   paramRequire:
     *      none
     *   paramPromise:
     *      returns amount of time the frame is in effect for
     */
    private int frameDuration()
    {
        int ret = 0;
        if(index >= 0)
        {
            // Frame durations are stored in ticks of MS_PER_DELTA ms (1000 / 15 = 66), so a
            // duration of 3 lasts 198 ms.
            ret = animation.getFrameDuration(index, frame) * MS_PER_DELTA;
        } //end of if(index >= 0)
        return ret;
    } //end of frameDuration()

    /*
     * draw: draws current frame tile
     *   paramRequire:
     *      none
     *   paramPromise:
     *      draws current frame tile to the shared graphics
     */
    final void draw()
    {
        // No selected type means there is nothing to draw.
        if(index < 0)
        {
            return;
        } //end of if(index < 0)
        animation.draw(GLLib.currentGraphics, index, frame, posX, posY, 0, 0, 0);
    } //end of draw()

    /*
     * advance: progresses time elapsed - advances play sequence as time passes
     *   paramRequire:
     *      milliseconds = length of time elapsed
     *   paramPromise:
     *      current frame time elapsed increased by milliseconds and advances where necessary
     */
    final void advance(int milliseconds)
    {
        // Time only accumulates while playing, so a stopped tile does not build up a backlog of
        // frames.
        if((stopped == false) && (index >= 0))
        {
            // A large step can pass several frames in one call; the loop below consumes them one
            // by one. For example, 150 ms against 66 ms frames advances two frames and leaves 18
            // ms.
            elapsed += milliseconds;
            int durFrame = frameDuration();
            while(elapsed >= durFrame)
            {
                //subtract elapsed overflow by previous frame duration
                elapsed -= durFrame;

                //advance frame
                if(frame < (animation.getFrameCount(index) - 1))
                {
                    //advance frame up
                    ++frame;
                } //end of if(frame < (animation.getFrameCount(index) - 1))
                else if(loopsLeft == 0)
                {
                    //playback finished
                    stopped = true;
                    // Returns with frame left on the last frame, so the final image stays visible.
                    return;
                } //end of else if(loopsLeft == 0)
                else
                {
                    //start again
                    if(loopsLeft > 0)
                    {
                        //decrement loop count
                        --loopsLeft;
                    } //end of if(loopsLeft > 0)
                    // Wraps to the first frame and keeps the leftover time.
                    frame = 0;
                } //end of else
                // The next frame may have a different duration, so it is re-read before the loop
                // test.
                durFrame = frameDuration();
            } //end of while(elapsed >= durFrame)
        } //end of if((stopped == false) && (index >= 0))
    } //end of advance(int)

    /**
     *         TILE MAP
     **/
    //
    //time per frame duration unit, standard for all frames
    private static int MS_PER_DELTA = 1000 / 15;
    //
    //map
    static int tileWidthPx;
    /**
     * Static map state is shared by every TileMap instance.
     */
    static int tileHeightPx;
    /**
     * Group type per map cell. Only the low 6 bits are read as a type, so 0..63.
     */
    static byte [] tileMap;
    /**
     * Per-cell attribute byte. Only the low 7 bits are read.
     */
    private static byte [] attrMap;
    static int mapColumns;
    static int mapRows;
    /**
     * Map cells plus one extra slot.
     */
    static int numTiles;
    /**
     * Header value; the layer count is this plus one.
     */
    static int groupSize;
    static int mapLayerCount;
    //
    //
    static void loadMap(int mapID)
    {
        //load only if not loaded already
        if(TileMap.tileMap == null)
        {
            // Runs only while tileMap is null, so a failed load is retried on the next call.
            try
            {
                //open map resource
                GLLib.openResource(mapID);
                //
                //static map configuration
                TileMap.numLayers = TileMap.mapLayerCount = (TileMap.groupSize = GLLib.readInt()) + 1;
                TileMap.mapColumns = GLLib.readInt();
                TileMap.mapRows = GLLib.readInt();
                // Header field that is read and discarded to keep the stream aligned.
                GLLib.readInt();
                // For example, a 4 x 3 map gives 13 slots. The last slot gets no attribute from
                // the file and stays 0.
                TileMap.numTiles = TileMap.mapColumns * TileMap.mapRows + 1;
                // A second discarded header field.
                GLLib.readInt();
                //
                //map arrays
                TileMap.tileMap = new byte[TileMap.numTiles];
                // Both arrays have the same length, so the bounds check against tileMap also
                // covers attrMap.
                TileMap.attrMap = new byte[TileMap.numTiles];
                //
                //tiletypes
                for(int i = 0; i < TileMap.tileMap.length; ++i)
                {
                    // Each cell starts as its own type. The byte cast wraps above 127, and readers
                    // mask with 0x3f.
                    TileMap.tileMap[i] = (byte)i;
                }
                //attributes
                GLLib.readFully(TileMap.attrMap, 0, (TileMap.numTiles - 1));
            }
            catch(Exception e)
            {
                //deallocate map array
                TileMap.tileMap = null;
            }
        } //end of if(TileMap.tileMap == null)
    } //end of loadMap(int)
    //
    // return x-y coordinates of tile
    static int getTileX(int atTile)
    {
        // Converts a cell ordinal to pixels. With 5 columns and 24 px tiles, tile 7 is at x = 2 *
        // 24 = 48.
        return (atTile % TileMap.mapColumns) * TileMap.tileWidthPx;
    }
    static int getTileY(int atTile)
    {
        // Integer division selects the row. With 5 columns, tile 7 is in row 1.
        return (atTile / TileMap.mapColumns) * TileMap.tileHeightPx;
    }
    //
    // determine which tile is touched by x-y coordinates
    static int whichTile(int xx, int yy)
    {
        // Returns a group ordinal in the map grid, not a cell. Coordinates are converted by
        // GLLib.fromFixed first.
        int ret = 0;
        // Uses the pixel size of one group of layer 0 (columns * cell width) as the step. For
        // example, 10 * 24 = 240 px, so pixel x 500 falls in group column 2.
        int xTileWidth = TileMap.layerPixelW;
        int yTileHeight = TileMap.layerPixelH;
        ret = GLLib.fromFixed(xx) / xTileWidth + GLLib.fromFixed(yy) / yTileHeight * TileMap.mapColumns;
        return ret;
    }
    //
    // get tile id for coordinates
    static int getATile(int x, int y)
    {
        int ret = -1;
        // Out-of-range coordinates yield -1 rather than throwing.
        if(((whichTile(x, y) >= 0)) && (whichTile(x, y) < TileMap.tileMap.length))
        {
            // Keeps only the 6 type bits of the group entry.
            ret = TileMap.tileMap[whichTile(x, y)] & 0x3f;
        }
        return ret;
    }
    //
    // get attribute for coordinates
    static int getTileAttr(int x, int y)
    {
        int ret = -1;
        // Bounds are checked against tileMap, which has the same length as attrMap.
        if(((whichTile(x, y) >= 0)) && (whichTile(x, y) < TileMap.tileMap.length))
        {
            // Keeps only the low 7 attribute bits.
            ret = TileMap.attrMap[whichTile(x, y)] & 0x7f;
        }
        return ret;
    }
    //
    /**
     *              VIEWPORT
     **/
    //
    public static int     [] viewport;
    //
    //viewport slots
    static final int S_WIDTH =                 0x00;
    /**
     * Slots 3, 4, 6 and 7 are not named; initViewport() zeroes 4 and 7.
     */
    static final int S_HEIGHT =                0x01;
    static final int S_CELL_WIDTH =            0x02;
    /**
     * Slot 5, not 3. Cell height is read through this constant everywhere.
     */
    static final int S_CELL_HEIGHT =           0x05;
    //
    //layer state slots
    static final int L_VALID =                 0;
    static final int L_ACTIVE =                1;
    static final int L_COLS =                  2;
    static final int L_ROWS =                  3;
    static final int L_BITS =                  4;
    static final int L_WIDTH =                 5;
    static final int L_HEIGHT =                6;
    static final int L_BUFFER_W =              7;
    static final int L_BUFFER_H =              8;
    /**
     * L_LEFT to L_BOTTOM hold the cell rectangle currently painted into the buffer image. -1 means
     * none.
     */
    static final int L_LEFT =                  9;
    static final int L_TOP =                   10;
    static final int L_RIGHT =                 11;
    static final int L_BOTTOM =                12;
    /**
     * Scroll offsets in pixels. Only layer 0's values are read by the accessors.
     */
    static final int L_SCROLL_X =              13;
    static final int L_SCROLL_Y =              14;
    static final int L_FLAGS =                 15;
    //
    //bitsets for the layer flags slot
    static final int FLAG_WRAP_X =             0x01;
    static final int FLAG_WRAP_Y =             0x02;
    /**
     * When set, tiles are drawn into the wrapping buffer image and drawLayer() copies from it.
     * When clear, tiles are drawn directly at the given offsets.
     */
    static final int FLAG_BUFFER_NEW =         0x04;
    /**
     * Makes the y scroll run from the bottom of the layer: stored = height - viewport height -
     * requested.
     */
    static final int FLAG_INVERT_Y =           0x08;
    static final int FLAG_REPEAT_X =           0x10;
    /**
     * Repeat is treated like wrap when deciding whether drawLayer() clamps at the layer edges.
     */
    static final int FLAG_REPEAT_Y =           0x20;
    //
    /**
     *              TILE
     **/
    //
    //bit selection
    static final int TILE_READ =            0x3FFF;
    /**
     * Layer count used only until loadMap() replaces numLayers.
     */
    static final int S_NUM_LAYERS = 100;
    /**
     *              LAYER
     **/
    public static int      numLayers = TileMap.S_NUM_LAYERS;
    //
    //cell data per layer
    public static short [][] layerCells;
    //
    //state information per layer
    public static int [][] layerState;
    //
    //buffer image for each layer - note: only layer 0 image is created, the others share it
    public static Image [][] layerImages;
    //
    //graphics for images
    public static Graphics [][] layerGraphics;
    //
    //tile sprites
    public static Sprite sprites[];
    //
    //whether cache is initialized
    public static boolean initialized = false;
    //
    //map width and height
    public static int mapWidth;
    public static int mapHeight;
    /**
     * Pixel size of one group of layer 0 (its own columns and rows times the cell size), set in
     * loadLayer().
     */
    public static int layerPixelW;
    public static int layerPixelH;
    //sprites loaded flag, one bit per sprite
    private static int   loadedMask;
    private static int frameCount = 0;
    private static int timeElapsed = 0;
    //
    //initializing
    static void initViewport(int w, int h, int cw, int ch)
    {
        //viewport information
        viewport = new int[8];
        // Rows are sized by numLayers as it is at this moment.
        layerState = new int [TileMap.numLayers][16];
        layerCells = new short [TileMap.numLayers][];
        layerImages = new Image[TileMap.numLayers][0x1];
        layerGraphics = new Graphics[TileMap.numLayers][0x1];
        // The fixed size of 30 must match the loop bound in loadSprites() and the width of
        // loadedMask.
        sprites = new Sprite[30];
        //
        //set viewport, cells are fixed at 24 pixels
        viewport[TileMap.S_WIDTH] = w;
        viewport[TileMap.S_HEIGHT] = h;
        // Cell size is fixed at 24 x 24 px whatever is passed as cw and ch.
        viewport[TileMap.S_CELL_WIDTH] = 24;
        viewport[4] = 0;
        viewport[TileMap.S_CELL_HEIGHT] = 24;
        viewport[7] = 0;
        //
        //static variables
        TileMap.frameCount = 0;
        TileMap.timeElapsed = 0;
        TileMap.loadedMask = 0;
        //
        //program is aware of Viewport
        TileMap.initialized = true;
    } //end of initViewport
    //
    //
    public static final int getTileWidth()
    {
        return TileMap.viewport[TileMap.S_CELL_WIDTH];
    }
    //
    //
    public static final int getTileHeight()
    {
        return TileMap.viewport[TileMap.S_CELL_HEIGHT];
    }
    //
    //queries for flag bit values
    private static boolean hasFlag(int layer, int mask)
    {
         //result is true if any bit of mask is set
         if((TileMap.layerState[layer][TileMap.L_FLAGS] & mask) != 0x00)
         {
             return true;
         }
         return false;
    } //end of hasFlag(int, int)
    //
    //flag setter
    private static void setFlag(int layer, int mask, boolean to)
    {
        if(to)
        {
            //set flag bit to true
            TileMap.layerState[layer][TileMap.L_FLAGS] |= mask;
        }
        else
        {
            //set flag bit to false
            TileMap.layerState[layer][TileMap.L_FLAGS] &= (~mask);
        }
    } //end of setFlag(int, int, boolean)
    //
    //
    //set tile data to layer
    static void loadLayer(int fromLayer, byte [] imageData, short [] tileData, byte [] renderData, int x, int y, int toLayer, int lMapWidth)
    {
        // Does nothing before initViewport(), because the arrays do not exist yet.
        if(TileMap.initialized == false)
        {
            return;
        }
        //remove old data
        TileMap.unloadLayer(fromLayer);
        //
        //set tile data
        TileMap.layerCells[fromLayer] = tileData;
        //encode render information into the top two bits
        for(int i = 0; i < TileMap.layerCells[fromLayer].length; ++i)
        {
          // ORs the mode into bits 14-15, which assumes those bits of tileData are zero.
          // renderData must be at least as long as tileData.
          TileMap.layerCells[fromLayer][i] |= ((renderData[i] & 0x03) << 14);
        }
        //
        //set dimensions in cells
        TileMap.layerState[fromLayer][TileMap.L_COLS] = GLLib.readShortAt(imageData, 0);
        // imageData header: bytes 0-1 columns, 2-3 rows, 4-5 index bits.
        TileMap.layerState[fromLayer][TileMap.L_ROWS] = GLLib.readShortAt(imageData, 0x02);
        //
        //number of bits used for each cell index
        TileMap.layerState[fromLayer][TileMap.L_BITS] = GLLib.readShortAt(imageData, 0x04);
        //
        //layer width/height in pixels
        TileMap.layerState[fromLayer][TileMap.L_WIDTH] = 
                    TileMap.layerState[fromLayer][TileMap.L_COLS] * 
                        TileMap.viewport[TileMap.S_CELL_WIDTH];
        TileMap.layerState[fromLayer][TileMap.L_HEIGHT] =
                    TileMap.layerState[fromLayer][TileMap.L_ROWS] * 
                        TileMap.viewport[TileMap.S_CELL_HEIGHT];
        //
        //multiply total map size by tile columns and rows
        //to get pixel dimensions
        if(fromLayer == 0x00)
        {
            // Records one group's pixel size before layer 0's size is scaled up to the whole map.
            TileMap.layerPixelW = TileMap.layerState[fromLayer][TileMap.L_WIDTH];
            TileMap.layerPixelH = TileMap.layerState[fromLayer][TileMap.L_HEIGHT];
            //
            //multiply these by map dimensions
            TileMap.layerState[fromLayer][TileMap.L_WIDTH] *= TileMap.mapColumns;
            TileMap.layerState[fromLayer][TileMap.L_HEIGHT] *= TileMap.mapRows;
        }
        //
        //set buffer dimensions
        try
        {
            //
            //buffer covers the viewport plus one or two extra cells
            int cellsPerLayer = TileMap.viewport[TileMap.S_WIDTH] % TileMap.viewport[TileMap.S_CELL_WIDTH];
            TileMap.layerState[fromLayer][TileMap.L_BUFFER_W] =
                            TileMap.viewport[TileMap.S_WIDTH] - cellsPerLayer + 
                                ((1 + (cellsPerLayer != 0 ? 1 : 0)) * TileMap.viewport[TileMap.S_CELL_WIDTH]);
            //
            cellsPerLayer = TileMap.viewport[TileMap.S_HEIGHT] % TileMap.viewport[TileMap.S_CELL_HEIGHT];
            TileMap.layerState[fromLayer][TileMap.L_BUFFER_H] =
                            TileMap.viewport[TileMap.S_HEIGHT] - cellsPerLayer + 
                                ((1 + (cellsPerLayer != 0 ? 1 : 0)) * TileMap.viewport[TileMap.S_CELL_HEIGHT]);
            //
            //layer images
            if(fromLayer == 0x00)
            {
                //only layer 0 image is actually created
                TileMap.layerImages[fromLayer][0] = 
                    Image.createImage(
                        TileMap.layerState[fromLayer][TileMap.L_BUFFER_W],
                            TileMap.layerState[fromLayer][TileMap.L_BUFFER_H]);
                // Layer 0 must be loaded before any other layer, because the others copy its image
                // and graphics.
                TileMap.layerGraphics[fromLayer][0] = TileMap.layerImages[fromLayer][0].getGraphics();
            }//end of if(fromLayer == 0)
            else
            {
                //use layer 0's buffer image
                TileMap.layerImages[fromLayer][0] = TileMap.layerImages[0][0];
                TileMap.layerGraphics[fromLayer][0] = TileMap.layerGraphics[0][0];
            } //end of else
            // Buffered mode is switched on only if the image was set up; if creation throws, the
            // flag stays clear and drawing goes direct.
            TileMap.setFlag(fromLayer, TileMap.FLAG_BUFFER_NEW, true);
        }//end of try
        catch(Exception e)
        {
        }//end of catch(Exception e)
        //
        //buffered cell region not set yet
        TileMap.layerState[fromLayer][TileMap.L_LEFT] = -1;
        // No region is buffered yet, so the first drawLayer() sees every edge as changed.
        TileMap.layerState[fromLayer][TileMap.L_TOP] = -1;
        TileMap.layerState[fromLayer][TileMap.L_RIGHT] = -1;
        TileMap.layerState[fromLayer][TileMap.L_BOTTOM] = -1;
        //
        //valid and active states:
        TileMap.layerState[fromLayer][TileMap.L_VALID] = 1;
        TileMap.layerState[fromLayer][TileMap.L_ACTIVE] = 1;
        //
        //load position
        TileMap.layerState[fromLayer][TileMap.L_SCROLL_X] = 0;
        TileMap.layerState[fromLayer][TileMap.L_SCROLL_Y] = 0;
        //
        //horizontal and vertical scrolling status
        TileMap.setFlag(fromLayer, TileMap.FLAG_WRAP_X, false);
        // Repeat is on and wrap is off, so drawLayer() does not clamp at the edges, while
        // drawTiles() still trims at the map border.
        TileMap.setFlag(fromLayer, TileMap.FLAG_REPEAT_X, true);
        TileMap.setFlag(fromLayer, TileMap.FLAG_WRAP_Y, false);
        TileMap.setFlag(fromLayer, TileMap.FLAG_REPEAT_Y, true);
        TileMap.setFlag(fromLayer, TileMap.FLAG_INVERT_Y, false);
    } //end of void loadLayer(int, byte[], short[], byte[], int, int, int, int)
    //
    /**
     *          REFRESHING
     **/
    //
    //refresh the layer 0 buffer if it is in use
    public static void refreshIfDirty(int layer)
    {
        // Works on layer 0 whatever layer is passed.
        if(TileMap.hasFlag(0, TileMap.FLAG_BUFFER_NEW))
        {
            // Clearing the flag makes drawTiles() use plain positions from 0,0 instead of wrapped
            // buffer positions. The flag is restored afterwards.
            TileMap.setFlag(0, TileMap.FLAG_BUFFER_NEW, false);
                updateDirtyRegion();
            TileMap.setFlag(0, TileMap.FLAG_BUFFER_NEW, true);
        }
    }
    //
    //redraw the layer 0 buffer image
    public static void updateDirtyRegion()
    {
                int rcellT, rcellB, rcellL, rcellR;
                // Scroll values are in pixels; the cell rectangle is derived from them below.
                int castX = TileMap.layerState[0][TileMap.L_SCROLL_X];
                int castY = TileMap.layerState[0][TileMap.L_SCROLL_Y];
                int castX1 = castX;
                int castY1 = castY;
                //
                //negative coordinates round towards the previous cell
                if(castX < 0)
                {
                    // Java division truncates toward zero, so -5 / 24 would give cell 0.
                    // Subtracting a cell first gives -29 / 24 = -1.
                    castX1 = castX - TileMap.viewport[TileMap.S_CELL_WIDTH];
                }//end of if(castX < 0)
                if(castY < 0)
                {
                    castY1 = castY - TileMap.viewport[TileMap.S_CELL_HEIGHT];
                }//end of if(castY < 0)
                //
                rcellL = (castX1 / TileMap.viewport[TileMap.S_CELL_WIDTH]);
                rcellT = (castY1 / TileMap.viewport[TileMap.S_CELL_HEIGHT]);
                // Right and bottom are inclusive. A 216 px buffer spans 9 cells, so R = L + 8.
                rcellR = rcellL + TileMap.layerState[0][TileMap.L_BUFFER_W] / TileMap.viewport[TileMap.S_CELL_WIDTH] - 1;
                rcellB = rcellT + TileMap.layerState[0][TileMap.L_BUFFER_H] / TileMap.viewport[TileMap.S_CELL_HEIGHT] - 1;
                //
                //store the buffered cell region
                TileMap.layerState[0][TileMap.L_LEFT] = rcellL;
                TileMap.layerState[0][TileMap.L_RIGHT] = rcellR;
                TileMap.layerState[0][TileMap.L_TOP] = rcellT;
                TileMap.layerState[0][TileMap.L_BOTTOM] = rcellB;
                //
                //draw relative to buffer image
                drawTiles(TileMap.layerGraphics[0][0], 0, rcellL, rcellT, (rcellR - rcellL), (rcellB - rcellT), 0, 0);
    } //end of updateDirtyRegion()
    //
    /**
     *      LOW LEVEL DRAWING FUNCTION
     **/
    //
    //draw a single map cell relative to the scroll position
    public static void drawAt(Graphics g, int xTile, int yTile)
    {
        int width = TileMap.viewport[TileMap.S_CELL_WIDTH];
        int height = TileMap.viewport[TileMap.S_CELL_HEIGHT];
        int cWidth = TileMap.layerState[0][TileMap.L_COLS];
        int cHeight = TileMap.layerState[0][TileMap.L_ROWS];
        // Group containing the cell, which selects the group's type from tileMap.
        int xGroup = (xTile / cWidth);
        int yGroup = (yTile / cHeight);
        //
        int xPos = (xTile * width) - TileMap.getScrollX(0);
        int yPos = (yTile * height) - TileMap.getScrollY(0);
        //
        int index = (xTile - (xGroup * cWidth)) + 
                        (yTile - (yGroup * cHeight)) * TileMap.layerState[xGroup][TileMap.L_COLS];
        TileMap.drawSprite(g, TileMap.tileMap[xGroup + yGroup * TileMap.mapColumns] & 0x3f, index, 
                    xPos, yPos);
    } //end of drawAt(Graphics, int, int)
    //
    //get layer 0 buffer image graphics
    public static Graphics getLayerGraphics(int layer)
    {
        // The argument is ignored because all layers share layer 0's buffer.
        return TileMap.layerGraphics[0][0];
    } //end of getLayerGraphics(int)
    //
    //get layer 0 buffer image
    public static Image getLayerImage(int layer)
    {
        return TileMap.layerImages[0][0];
    } //end of getLayerImage(int)
    //
    //sprite functions
    static void loadSprites(int aFile)
    {
        //count number of groups
        final int groups = Game.getGroupCount(aFile);
        //
        for(int i = 0; i < groups; ++i)
        {
            // sIndex must be below 30, the size of sprites.
            final int sNum = Game.getGroupSize(aFile, i);
            //
            for(int j = 0; j < sNum; ++j)
            {
                final int sIndex = Game.getSpriteIndex(aFile, i, j);
                // Sprites that are already loaded are kept, so repeated calls only add missing
                // ones.
                if(TileMap.sprites[sIndex] == null)
                {
                    TileMap.sprites[sIndex] = Game.loadAnimation(sIndex, 0, 0, false, false);
                }
            }
        }
        //construct load status
        //a sprite with no data or null data is not loaded
        for(int i = 0; i < 30; ++i)
        {
            // A sprite whose data size is 0 is treated as not loaded.
            if((TileMap.sprites[i] != null) && ( TileMap.sprites[i].getDataSize() != 0x00))
            {
                // Bits are only ever added here; earlier bits are never cleared.
                TileMap.loadedMask |= (0x01 << i);
            }
        } //end of for(int i = 0; i < 30; ++i)
    } //end of loadSprites(int)
    //
    //
    //clear a layer down
    static void unloadLayer(int fromLayer)
    {
        if(TileMap.initialized == false)
        {
            return;
        } //end of if(TileMap.initialized == false)
        //
        //nullify the image and graphics and dealloc the tiles
        TileMap.layerImages[fromLayer][0] = null;
        TileMap.layerGraphics[fromLayer][0] = null;
        // Drops the image references before the state row is replaced, so the old buffer can be
        // reclaimed.
        System.gc();
        //
        //overwrite the layer data
        TileMap.layerState[fromLayer] = new int [16];
        TileMap.layerImages[fromLayer] = new Image[0x1];
        TileMap.layerGraphics[fromLayer] = new Graphics[0x1];
        TileMap.layerCells[fromLayer] = null;
        //
        //remove mask
        TileMap.loadedMask &= (~(0x01 << fromLayer));
    } //end of unloadLayer(int)
    //
    /**
     *      DRAWING FUNCTIONS
     **/
    //
    //draw layers
    static void drawLayer(Graphics g, int layer)
    {
        // Screen offsets used when a non-wrapping layer is clamped at an edge.
        int dy = 0;
        int dx = 0;
        //
        if(TileMap.initialized == false)
        {
            return;
        } //end of if(TileMap.initialized == false)
        //
        //local viewport
        int w = viewport[TileMap.S_WIDTH];
        int h = viewport[TileMap.S_HEIGHT];
        //
        //draw all layers or specific
        if(layer == -1)
        {
            //draw all layers
            for(layer = 0; layer < TileMap.numLayers; ++layer)
            {
                TileMap.drawLayer(g, layer);
            }
            return; //done drawing
        }
        // Layers that are not loaded or not active are skipped.
        if((TileMap.layerState[layer][TileMap.L_VALID] != 1) || 
                (TileMap.layerState[layer][TileMap.L_ACTIVE] != 1))
        {
            return;
        }
        //
        //upper left coordinates of camera
        int castX = TileMap.layerState[layer][TileMap.L_SCROLL_X];
        int castY = TileMap.layerState[layer][TileMap.L_SCROLL_Y];
        //
        //buffer image check
        if(TileMap.hasFlag(layer, TileMap.FLAG_BUFFER_NEW))
        {
            //
            //current clip
            int cx = GLLib.getClipX(g);
            int cy = GLLib.getClipY(g);
            int cWidth = GLLib.getClipWidth(g);
            int cHeight = GLLib.getClipHeight(g);
            //
            int rcellT, rcellB, rcellL, rcellR;
            int castX1 = castX;
            int castY1 = castY;
            //
            //negative coordinates round towards the previous cell
            if(castX < 0)
            {
                castX1 = castX - TileMap.viewport[TileMap.S_CELL_WIDTH];
            }//end of if(castX < 0)
            if(castY < 0)
            {
                castY1 = castY - TileMap.viewport[TileMap.S_CELL_HEIGHT];
            }//end of if(castY < 0)
            //
            rcellL = (castX1 / TileMap.viewport[TileMap.S_CELL_WIDTH]);
            rcellT = (castY1 / TileMap.viewport[TileMap.S_CELL_HEIGHT]);
            rcellR = rcellL + TileMap.layerState[layer][TileMap.L_BUFFER_W] / TileMap.viewport[TileMap.S_CELL_WIDTH] - 1;
            rcellB = rcellT + TileMap.layerState[layer][TileMap.L_BUFFER_H] / TileMap.viewport[TileMap.S_CELL_HEIGHT] - 1;
            //
            //redraw newly exposed columns
            if((TileMap.layerState[layer][TileMap.L_LEFT] != rcellL) ||
                (TileMap.layerState[layer][TileMap.L_RIGHT] != rcellR))
            {
                int cStart, cEnd;
                if((TileMap.layerState[layer][TileMap.L_LEFT] >= rcellL) &&
                        (TileMap.layerState[layer][TileMap.L_RIGHT] >= rcellR))
                {
                    //left boundary
                    cStart = rcellL;
                    cEnd = TileMap.layerState[layer][TileMap.L_LEFT] - 1;
                }
                else
                {
                    //right boundary
                    cStart = TileMap.layerState[layer][TileMap.L_RIGHT] + 1;
                    cEnd = rcellR;
                }
                // Columns are drawn over the old row span, and rows over the new column span.
                // Together the two passes cover both edges of a diagonal move.
                drawTiles(TileMap.layerGraphics[layer][0], layer, cStart, rcellT, (cEnd - cStart), (rcellB - rcellT), 0, 0);
                TileMap.layerState[layer][TileMap.L_LEFT] = rcellL;
                TileMap.layerState[layer][TileMap.L_RIGHT] = rcellR;
            }
            //
            //redraw newly exposed rows
            if((TileMap.layerState[layer][TileMap.L_TOP] != rcellT) ||
                    (TileMap.layerState[layer][TileMap.L_BOTTOM] != rcellB))
            {
                int rStart, rEnd;
                if((TileMap.layerState[layer][TileMap.L_TOP] >= rcellT) &&
                        (TileMap.layerState[layer][TileMap.L_BOTTOM] >= rcellB))
                {
                    //top boundary
                    rStart = rcellT;
                    rEnd = TileMap.layerState[layer][TileMap.L_TOP] - 1;
                }
                else
                {
                    //bottom boundary
                    rStart = TileMap.layerState[layer][TileMap.L_BOTTOM] + 1;
                    rEnd = rcellB;
                }
                drawTiles(TileMap.layerGraphics[layer][0], layer, rcellL, rStart, (rcellR - rcellL), (rEnd - rStart), 0, 0);
                //
                //set new boundaries
                TileMap.layerState[layer][TileMap.L_TOP] = rcellT;
                TileMap.layerState[layer][TileMap.L_BOTTOM] = rcellB;
            }
            //
            //draw layer onto component at component based coordinates
            if(g != null)
            {
                //layer clamped at an edge
                boolean layerPaused = false;
                //
                if(TileMap.hasFlag(layer, TileMap.FLAG_WRAP_X | TileMap.FLAG_REPEAT_X) == false)
                {
                    if(castX < 0)
                    {
                        dx = 0 - castX;
                        castX = 0;
                        layerPaused = true;
                    } //end of if(castX < 0)
                    else if(castX > (TileMap.layerState[layer][TileMap.L_WIDTH] - w))
                    {
                        dx = 0 - (castX - (TileMap.layerState[layer][TileMap.L_WIDTH] - w));
                        castX = (TileMap.layerState[layer][TileMap.L_WIDTH] - w);
                        layerPaused = true;
                    }
                }
                else
                {
                    //simple correction on heading towards 0
                    while(castX < 0)
                    {
                        // Brings a negative scroll into non-negative range so the % below gives a
                        // buffer position.
                        castX += TileMap.layerState[layer][TileMap.L_BUFFER_W];
                    }
                } //end of else
                //
                if(TileMap.hasFlag(layer, TileMap.FLAG_WRAP_Y | TileMap.FLAG_REPEAT_Y) == false)
                {
                    if(castY < 0)
                    {
                        dy = 0 - castY;
                        castY = 0;
                        layerPaused = true;
                    } //end of if(castY < 0)
                    else if(castY > (TileMap.layerState[layer][TileMap.L_HEIGHT] - h))
                    {
                        dy = 0 - (castY - (TileMap.layerState[layer][TileMap.L_HEIGHT] - h));
                        castY = (TileMap.layerState[layer][TileMap.L_HEIGHT] - h);
                        layerPaused = true;
                    }
                }
                else
                {
                    while(castY < 0)
                    {
                        castY += TileMap.layerState[layer][TileMap.L_BUFFER_H];
                    }
                } //end of else
                //get buffer relative positions
                int tlXRel = castX % TileMap.layerState[layer][TileMap.L_BUFFER_W];
                int tlYRel = castY % TileMap.layerState[layer][TileMap.L_BUFFER_H];
                int brXRel = (castX + w) % TileMap.layerState[layer][TileMap.L_BUFFER_W];
                int brYRel = (castY + h) % TileMap.layerState[layer][TileMap.L_BUFFER_H];
                //
                //draw layer
                GLLib.setClip(g, cx, cy, cWidth, cHeight);
                // When br is not after tl, the view crosses the buffer seam. It is then drawn in
                // two pieces per axis, for example a 116 px piece from buffer x 100 and a 60 px
                // piece from buffer x 0.
                if(brXRel > tlXRel)
                {
                    //x indicator is inline
                    if(brYRel > tlYRel)
                    {
                        //y indicator is inline - normal draw across
                        TileMap.drawClipped(g, layer, tlXRel, tlYRel, w, h, (0 + dx), (0 + dy), layerPaused);
                    }
                    else
                    {
                        //first pass is y-offset + y-remainder
                        TileMap.drawClipped(g, layer, tlXRel, tlYRel, w, (h - brYRel), (0 + dx), (0 +  dy), layerPaused);
                        //
                        //second pass is remainder at 0 + y offset
                        GLLib.setClip(g, cx, cy, cWidth, cHeight);
                        TileMap.drawClipped(g, layer, tlXRel, 0, w, brYRel, (0 +  dx), ((h - brYRel) + dy), layerPaused);
                    } //end of else
                } //end of if(brXRel > tlXRel)
                else
                {
                    //x indicator is rollover
                    if(brYRel > tlYRel)
                    {
                        //first pass is x-offset + x-remainder
                        TileMap.drawClipped(g, layer, tlXRel, tlYRel, (w - brXRel), h, (0 +  dx), (0 + dy), layerPaused);
                        //
                        //second pass is remainder at 0 + x offset
                        GLLib.setClip(g, cx, cy, cWidth, cHeight);
                        TileMap.drawClipped(g, layer, 0, tlYRel, brXRel, h, ((w - brXRel) + dx), (0 + dy), layerPaused);
                    }
                    else
                    {
                        //y indicator is rollover too...
                        //first pass is x-offset + x-remainder across first y offset + y remainder
                        TileMap.drawClipped(g, layer, tlXRel, tlYRel, (w - brXRel), (h - brYRel), (0 + dx), (0 + dy), layerPaused);
                        //
                        //second pass is remainder at 0 x-offset + y offset
                        GLLib.setClip(g, cx, cy, cWidth, cHeight);
                        TileMap.drawClipped(g, layer, tlXRel, 0, (w - brXRel), brYRel, (0 + dx), ((h - brYRel) + dy), layerPaused);
                        //
                        //third pass is remainder at x offset  + 0 y offset
                        GLLib.setClip(g, cx, cy, cWidth, cHeight);
                        TileMap.drawClipped(g, layer, 0, tlYRel, brXRel, (h - brYRel), ((w - brXRel) + dx), (0 + dy), layerPaused);
                        //
                        //fourth pass is remainder at 0 x offset + 0 y offset
                        GLLib.setClip(g, cx, cy, cWidth, cHeight);
                        TileMap.drawClipped(g, layer, 0, 0, brXRel, brYRel, ((w - brXRel) + dx), ((h - brYRel) + dy), layerPaused);
                    }
                }
                // Leaves the caller's clip as it was on entry.
                GLLib.setClip(g, cx, cy, cWidth, cHeight);
            } //end of if(g != null)
        }
        //buffer image is not used
        else
        {
                int rcellT, rcellL, cellsPerLayer, cellsDown;
                int castX1 = castX;
                int castY1 = castY;
                //
                //negative coordinates round towards the previous cell
                if(castX < 0)
                {
                    castX1 = castX - TileMap.viewport[TileMap.S_CELL_WIDTH];
                }//end of if(castX < 0)
                if(castY < 0)
                {
                    castY1 = castY - TileMap.viewport[TileMap.S_CELL_HEIGHT];
                }//end of if(castY < 0)
                //
                rcellL = (castX1 / TileMap.viewport[TileMap.S_CELL_WIDTH]);
                rcellT = (castY1 / TileMap.viewport[TileMap.S_CELL_HEIGHT]);
                //
                //number of cells covering the viewport
                cellsPerLayer = w / (TileMap.viewport[TileMap.S_CELL_WIDTH]);
                if((cellsPerLayer * TileMap.viewport[TileMap.S_CELL_WIDTH]) < w)
                {
                    ++cellsPerLayer;
                }
                //
                cellsDown = h / (TileMap.viewport[TileMap.S_CELL_HEIGHT]);
                if((cellsDown * TileMap.viewport[TileMap.S_CELL_HEIGHT]) < h)
                {
                    ++cellsDown;
                }
                //
                //draw layer directly onto component
                drawTiles(g, layer, rcellL, rcellT, cellsPerLayer, cellsDown, 
                    ((rcellL * TileMap.viewport[TileMap.S_CELL_WIDTH]) - castX), 
                    ((rcellT * TileMap.viewport[TileMap.S_CELL_HEIGHT]) - castY));
        }
    } //end of drawLayer(Graphics, int)
    //
    //draw clipped layer buffer at ax and ay
    private static void drawClipped(Graphics g, int layer, int offX, int offY, int w, int h, int ax, int ay, boolean pControl)
    {
        //screen size
        int xBounds = GLLib.getScreenWidth();
        int yBounds = GLLib.getScreenHeight();
        // In paused mode the image is only drawn when the target rectangle touches the screen, and
        // it is clipped to the screen as well.
        if(pControl)
        {
            //only paste when in view
            if(((ax <= xBounds) && (ay <= yBounds)) &&
                (((ax + w) >= 0) && ((ay + h) >= 0)))
            {
                //clip by aligning with screen bounds
                GLLib.clipRect(g, ax, ay, w, h);
                GLLib.clipRect(g, 0, 0, GLLib.getScreenWidth(), GLLib.getScreenHeight());
                // Shifts the image so that buffer position (offX, offY) lands at (ax, ay).
                g.drawImage(TileMap.layerImages[layer][0], (ax - offX), (ay - offY), 0);
            }
        }
        else
        {
            //simple paste
            GLLib.clipRect(g, ax, ay, w, h);
            g.drawImage(TileMap.layerImages[layer][0], (ax - offX), (ay - offY), 0);
        } //end of else
    } //end of drawClipped(Graphics, int, int, int, int, int, int, int, boolean)
    //
    //tick method
    static void tick(int elapsed)
    {
        TileMap.timeElapsed += elapsed;
        // Repaints at most once per 250 ms. Leftover time is discarded rather than carried.
        if(TileMap.timeElapsed >= 250)
        {
            //refresh
            ++TileMap.frameCount;
            TileMap.timeElapsed = 0;
            int cellW = TileMap.viewport[TileMap.S_CELL_WIDTH];
            int cellH = TileMap.viewport[TileMap.S_CELL_HEIGHT];
            int vpWidth = TileMap.viewport[TileMap.S_WIDTH];
            int vpHeight = TileMap.viewport[TileMap.S_HEIGHT];
            // Nothing is repainted until at least one sprite has data.
            if(TileMap.loadedMask != 0)
            {
                int scrollX = TileMap.layerState[0][TileMap.L_SCROLL_X];
                int scrollY = TileMap.layerState[0][TileMap.L_SCROLL_Y];
                int castX = scrollX;
                int castY = scrollY;

                if(scrollX < 0)
                {
                    castX = scrollX - TileMap.viewport[TileMap.S_CELL_WIDTH];
                }//end of if(scrollX < 0)
                if(scrollY < 0)
                {
                    castY = scrollY - TileMap.viewport[TileMap.S_CELL_HEIGHT];
                }//end of if(scrollY < 0)
                int xCell2 = (castX / TileMap.viewport[TileMap.S_CELL_WIDTH]);
                int yCell2 = (castY / TileMap.viewport[TileMap.S_CELL_HEIGHT]);
                //
                //paint layer buffer
                TileMap.drawTiles(TileMap.layerGraphics[0][0], 0, xCell2, yCell2, vpWidth / cellW, vpHeight / cellH, 0, 0);
            } //end of if(TileMap.loadedMask != 0)
        }
    } //end of tick(int elapsed)
    //
    //
    //draw a cell of a layer at x, y
    public static void drawSprite(Graphics g, int frame, int sit, int x, int y)
    {
        // The frame argument selects the layer (tile type) whose cells are read.
        final short [] sprite = TileMap.layerCells[frame];
        final int cellW = TileMap.viewport[TileMap.S_CELL_WIDTH];
        final int cellH = TileMap.viewport[TileMap.S_CELL_HEIGHT];
        int skip = 0;
        //
        //layered mode blanks all but the last two layers
        if(Game.isLayeredMode())
        {
            // In layered mode every layer below numLayers - 2 is painted black.
            skip = ((TileMap.numLayers - 2) > frame) ? 1 : 0;
        } //if(Game.isLayeredMode())
        //
        //apply drawing offset
        if(Game.useOffset)
        {
          x -= Game.offsetX;
          y -= Game.offsetY;
        } //end of if(Game.useOffset)
        //
        if(sit < sprite.length)
        {
            // Masks to 16 bits to undo sign extension of the short, then keeps the 14 tile bits.
            int tile = sprite[sit] & 0xFFFF & TileMap.TILE_READ;
            //
            //empty cell is filled black
            if(tile == TileMap.TILE_READ)
            {
                g.setColor(0x0);
                GLLib.fillRect(g, x, y, cellW, cellH);
                return;
            }
            if(skip != 0)
            {
                g.setColor(0x0);
                GLLib.fillRect(g, x, y, cellW, cellH);
                return;
            } //end of if(skip != 0x00)
            //
            //render mode is stored in the top two bits
            int trueMode = ((sprite[sit] & 0xFFFF) >> 14) & 0x03;
            // For example, with L_BITS = 4 and tile 0x35, the sprite within the group is 5 and the
            // frame is 3.
            int sub = tile & ((0x01 << TileMap.layerState[frame][TileMap.L_BITS]) - 1);
            int num;
            // The last layer takes its sprite from the file after tileFileBase + 5; the others use
            // groups of groupSize layers.
            if((TileMap.numLayers - 1) <= frame)
            {
                num = Game.getSpriteIndex((Game.tileFileBase + 5), ((TileMap.numLayers - frame) - 1), sub);
            }
            else
            {
                num = Game.getSpriteIndex((Game.tileFileBase), (frame / TileMap.groupSize), sub);
            }
            sub = (tile >> TileMap.layerState[frame][TileMap.L_BITS]);
            // The sprite must already be loaded, because sprites[num] is not null-checked.
            sprites[num].drawFrame(g, sub, x, y, trueMode);
        }
    } //end of drawSprite(Graphics, int, int, int, int)
    //
    //draw tiles method - draws only
    private static void drawTiles(Graphics g, int layer, int ix, int iy, int w, int h, int ax, int ay)
    {
        //
        //layer flags
        boolean fStart = TileMap.hasFlag(layer, TileMap.FLAG_BUFFER_NEW);
        boolean fLeft = TileMap.hasFlag(layer, TileMap.FLAG_WRAP_X);
        boolean fTop = TileMap.hasFlag(layer, TileMap.FLAG_WRAP_Y);
        //
        //cells per group
        int cellWidth = TileMap.layerState[layer][TileMap.L_COLS];
        int cellHeight = TileMap.layerState[layer][TileMap.L_ROWS];
        //
        //tile size
        int tileWidth = TileMap.viewport[TileMap.S_CELL_WIDTH];
        int tileHeight = TileMap.viewport[TileMap.S_CELL_HEIGHT];
        int xStart;
        int yPos;
        //
        if(fStart)
        {
            //position inside the wrapping buffer image
            xStart = ((ix * TileMap.viewport[TileMap.S_CELL_WIDTH]) % 
                            TileMap.layerState[layer][TileMap.L_BUFFER_W]) + ax;
            yPos = ((iy * TileMap.viewport[TileMap.S_CELL_HEIGHT]) % 
                            TileMap.layerState[layer][TileMap.L_BUFFER_H]) + ay;
            //
            //wrap
            if(xStart < 0)
            {
                xStart += TileMap.layerState[layer][TileMap.L_BUFFER_W];
            }
            if(yPos < 0)
            {
                yPos += TileMap.layerState[layer][TileMap.L_BUFFER_H];
            }
        } //end of if(fStart)
        else
        {
            xStart = ax;
            yPos = ay;
        }
        //
        int vpTileY = TileMap.mapHeight;
        int vpTileX = TileMap.mapWidth;
        if(Game.isLayeredMode())
        {
            vpTileX = TileMap.layerState[0][TileMap.L_COLS];
        }
        if(fLeft)
        {
            //x overrolls
            while(ix < 0)
            {
                ix += cellWidth;
            }
            while(ix >= cellWidth)
            {
                ix -= cellWidth;
            }
        }
        else
        {
            // A negative start shortens the run by the overhang and starts at 0.
            if(ix < 0)
            {
                //reduce by edge amount
                w += ix;
                ix = 0x0;
            }
            if((ix + w) >= vpTileX)
            {
                // Trims the run so it ends before the edge. w and h are counts minus one.
                w = (vpTileX - ix) - 1;
            }
        }
        if(fTop)
        {
            //y overrolls
            while(iy < 0)
            {
                iy += cellHeight;
            }
            while(iy >= cellHeight)
            {
                iy -= cellHeight;
            }
        }
        else
        {
            if(iy < 0)
            {
                //reduce by edge amount
                h += iy;
                iy = 0x0;
            }
            if((iy + h) >= vpTileY)
            {
                h = (vpTileY - iy) - 1;
                // A run trimmed to no rows at the bottom edge is skipped entirely.
                if(h < 0x00)
                {
                    return;
                }
            }
        }
        //
        //draw row by row
        while(h-- >= 0)
        {
            int xto = xStart;
            int across = w;
            int i = ix;
            while(across-- >= 0)
            {
                int xGroup = i / cellWidth;
                int yGroup = iy / cellHeight;
                int atTile = (i - (xGroup * cellWidth)) + 
                                (iy - (yGroup * cellHeight)) * TileMap.layerState[xGroup][TileMap.L_COLS];
                //the layer variable now holds the tile type of the group
                layer = TileMap.tileMap[xGroup + yGroup * TileMap.mapColumns] & 0x3f;
                TileMap.drawSprite(g, layer, atTile, xto, yPos);
                // Resets the clip to the layer 0 buffer size after each cell.
                GLLib.setClip(g, 0, 0, TileMap.layerState[0][TileMap.L_BUFFER_W], TileMap.layerState[0][TileMap.L_BUFFER_H]);
                //right border
                if(++i >= vpTileX)
                {
                    if(!fLeft)
                    {
                        break;
                    }
                    i = 0;
                }
                xto += tileWidth;
                // Wraps the drawing position back to 0 at the buffer width in buffered mode.
                if(fStart && xto >= TileMap.layerState[layer][TileMap.L_BUFFER_W])
                {
                    xto = 0;
                }
            }
            //bottom border
            if(++iy >= vpTileY)
            {
                if(!fTop)
                {
                    return;
                }
                iy = 0;
            }
            yPos += tileHeight;
            if(fStart && yPos >= TileMap.layerState[layer][TileMap.L_BUFFER_H])
            {
                yPos = 0;
            }
        }
    } //end of drawTiles(Graphics, int, int, int, int, int, int, int)
    //
    /**
     *      LAYERING FUNCTIONS
     **/
    //
    //scroll layer 0 to a position, with optional inverted y axis
    static final void scrollTo(int layer, int atX, int atY)
    {
        // In canvas state 6, with the controller active, the view is moved up by three quarters of
        // the overlay height.
        if((MainCanvas.state == 0x06) && (Game.controller.isActive()))
        {
            atY -= (MainCanvas.overlayHeight * 0x3) / 0x4;
        }
        TileMap.layerState[0][TileMap.L_SCROLL_X] = atX;
        // With INVERT_Y set, the requested y is counted from the bottom of the layer.
        TileMap.layerState[0][TileMap.L_SCROLL_Y] = 
            TileMap.hasFlag(0, TileMap.FLAG_INVERT_Y) ? 
                TileMap.layerState[0][TileMap.L_HEIGHT] - TileMap.viewport[TileMap.S_HEIGHT] - atY : 
                    atY;
        //
        //check bounds
        if(TileMap.hasFlag(0, TileMap.FLAG_WRAP_X) == false)
        {
            if(TileMap.layerState[0][TileMap.L_SCROLL_X] < 0)
            {
                TileMap.layerState[0][TileMap.L_SCROLL_X] = 0;
            }
            else if((Game.isLayeredMode()) && 
                (TileMap.layerState[0][TileMap.L_SCROLL_X] + TileMap.viewport[TileMap.S_WIDTH] > 
                TileMap.layerState[TileMap.numLayers - 1][TileMap.L_WIDTH]))
            {
                TileMap.layerState[0][TileMap.L_SCROLL_X] = 
                    TileMap.layerState[TileMap.numLayers - 1][TileMap.L_WIDTH] - 
                        TileMap.viewport[TileMap.S_WIDTH];
            }
            else if(TileMap.layerState[0][TileMap.L_SCROLL_X] + TileMap.viewport[TileMap.S_WIDTH] > 
                TileMap.layerState[0][TileMap.L_WIDTH])
            {
                TileMap.layerState[0][TileMap.L_SCROLL_X] = 
                    TileMap.layerState[0][TileMap.L_WIDTH] - TileMap.viewport[TileMap.S_WIDTH];
            }
        }
        if(TileMap.hasFlag(0, TileMap.FLAG_WRAP_Y) == false)
        {
            if(Game.isLayeredMode())
            {
                //keep within the last row of groups
                if(TileMap.layerState[0][TileMap.L_SCROLL_Y] < (TileMap.mapRows * TileMap.layerState[0][TileMap.L_ROWS] * TileMap.viewport[TileMap.S_CELL_HEIGHT]))
                {
                    TileMap.layerState[0][TileMap.L_SCROLL_Y] = (TileMap.mapRows * TileMap.layerState[0][TileMap.L_ROWS] * TileMap.viewport[TileMap.S_CELL_HEIGHT]);
                    return;
                }
                if(TileMap.layerState[0][TileMap.L_SCROLL_Y] + TileMap.viewport[TileMap.S_HEIGHT] > ((TileMap.mapRows + 1) * TileMap.layerState[0][TileMap.L_ROWS] * TileMap.viewport[TileMap.S_CELL_HEIGHT]))
                {
                    TileMap.layerState[0][TileMap.L_SCROLL_Y] = ((TileMap.mapRows + 1) * TileMap.layerState[0][TileMap.L_ROWS] * TileMap.viewport[TileMap.S_CELL_HEIGHT] - TileMap.viewport[TileMap.S_HEIGHT]);
                    return;
                }
            }
            else
            {
                if(TileMap.layerState[0][TileMap.L_SCROLL_Y] < 0)
                {
                    TileMap.layerState[0][TileMap.L_SCROLL_Y] = 0;
                    return;
                }
                if(TileMap.layerState[0][TileMap.L_SCROLL_Y] + TileMap.viewport[TileMap.S_HEIGHT] > 
                    TileMap.layerState[0][TileMap.L_HEIGHT])
                {
                    TileMap.layerState[0][TileMap.L_SCROLL_Y] = 
                        TileMap.layerState[0][TileMap.L_HEIGHT] - TileMap.viewport[TileMap.S_HEIGHT];
                }
            } //end of else
        }
    } //end of scrollTo(int, int, int)
    
    static final int getScrollX(int layer)
    {
        return TileMap.layerState[0][TileMap.L_SCROLL_X];
    }
    
    static final int getScrollY(int layer)
    {
        // Undoes the inversion applied in scrollTo(), so callers get the top-down offset.
        if(TileMap.hasFlag(0, TileMap.FLAG_INVERT_Y))
        {
            return TileMap.layerState[0][TileMap.L_HEIGHT] - TileMap.viewport[TileMap.S_HEIGHT] - TileMap.layerState[0][TileMap.L_SCROLL_Y];
        }
        return TileMap.layerState[0][TileMap.L_SCROLL_Y];
    }
    //
    static final int getLayerWidth(int layer)
    {
        // Layer sizes and scroll are taken from layer 0; the argument is ignored.
        return TileMap.layerState[0][TileMap.L_WIDTH];
    } //end of getLayerWidth(int)
    //
    //
    static final int getLayerHeight(int layer)
    {
        return TileMap.layerState[0][TileMap.L_HEIGHT];
    } //end of getLayerHeight(int)
    //
    //
    static final int getLayerCellW(int layer)
    {
        // Unlike its neighbours, this one reads the requested layer.
        return TileMap.layerState[layer][TileMap.L_COLS];
    } //end of getLayerCellW(int)
    //
    //
    static final int getLayerCellH(int layer)
    {
        return TileMap.layerState[0][TileMap.L_ROWS];
    } //end of getLayerCellH(int)
    //
    static final int getMapWidth()
    {
        return TileMap.mapWidth;
    }
    //
    static final int getMapHeight()
    {
        return TileMap.mapHeight;
    }
    //
    //clamping functions (clamps absolute pixels into tile column & row)
    //
    static final int clampCol(int x, int width)
    {
    	// Converts pixels to a column and clamps to 0..width - 1. For example, x = 100 with 24 px
    	// cells gives column 4.
    	int xCol = x / viewport[S_CELL_WIDTH];
    	if (xCol < 0)
    		xCol = 0;
    	else if(xCol > (width - 1))
    		xCol = (width - 1);
    	
    	// A negative pixel in -23..-1 truncates to column 0 before the clamp.
    	return xCol;
    }
    //
    static final int clampRow(int layer, int y)
    {
    	final int height = TileMap.mapHeight;
    	int yRow = y / viewport[S_CELL_HEIGHT];
    	if (yRow < 0)
    		yRow = 0;
    	else if(yRow > (height - 1))
    		yRow = (height - 1);
    	
    	return yRow;
    }
    //
    //returns map ordinal ("tile index #") from a pixel-coordinate
    static final int cellOrdinal(int layer, int x, int y)
    {
    	final int width = TileMap.mapWidth;
    	
    	// Row-major ordinal. For example, row 2 and column 4 in a map 10 wide give 24.
    	return clampRow(layer, y) * width + clampCol(x, width);
    }
}
