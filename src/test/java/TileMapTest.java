/*
 * Builds a small two-group tile map pack in memory, loads it through TileMap, and checks what
 * drawLayer paints into a 48 x 48 image by sampling cell centres. With 24-pixel cells, two by two
 * of the four by four cells show at a time, and scrolling by 24 moves one cell. The static map is
 * built only once, but every test reopens the pack and reloads both groups' layers, so cell edits
 * do not carry over between tests.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** A map of one column and two rows of groups, each group a layer of 4 x 2 cells. */
public class TileMapTest
{
    /**
     * Value 0 draws GRASS and 1 draws DIRT in the top group. In the bottom group 1 draws SAND, and
     * value 0x10, frame 1 of sprite 0, draws GRASS_2 at the top and WATER_2 at the bottom.
     */
    private static final int GRASS = 0x2E8B3C;
    private static final int GRASS_2 = 0x3A9A48;
    private static final int DIRT = 0x8B6B3E;
    private static final int WATER_2 = 0x3470C8;
    private static final int SAND = 0xD8C488;

    /** Per layer: the tile's frame in the high bits, its sprite within the group in the low 4. */
    private static final int[][] CELLS = {{0, 1, 0x10, 1, 1, 0, 1, 0}, {0, 1, 0x10, 0, 1, 1, 0, 1}};

    private Image image;
    private Graphics g;

    @Before
    public void setUp() throws Exception
    {
        // TileMap's state is static and outlives a test, so the pack is built and the map loaded
        // only on the first setUp.
        if (TileMap.tileMap == null)
        {
            Host.start();
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            Host.ints(header, new int[] {1, 1, 2, 0, 0});
            header.write(5);
            header.write(0x83);
            byte[][] entries = new byte[7][];
            entries[0] = header.toByteArray();
            for (int layer = 0; layer < 2; ++layer)
            {
                entries[1 + 3 * layer] = Host.array(0x00, new int[] {4, 0, 2, 0, 4, 0});
                entries[2 + 3 * layer] = Host.array(0x11, CELLS[layer]);
                entries[3 + 3 * layer] = Host.array(0x00, new int[8]);
            }
            Host.resource("test-map.pack", Host.pack(entries));
            GLLib.openPack("/test-map.pack");
            TileMap.loadMap(0);
            TileMap.initViewport(48, 48, 24, 24);
            // 4 x 4 cells: one group column 4 cells wide and two group rows 2 cells high.
            TileMap.mapWidth = 4;
            TileMap.mapHeight = 4;
        }
        GLLib.openPack("/test-map.pack");
        for (int layer = 0; layer < 2; ++layer)
        {
            TileMap.loadLayer(layer, (byte[])GLLib.readArray(1 + 3 * layer), (short[])GLLib.readArray(2 + 3 * layer),
                    (byte[])GLLib.readArray(3 + 3 * layer), 0, 0, layer, 4);
        }
        TileMap.loadSprites(Game.tileFileBase);
        TileMap.loadSprites(Game.tileFileBase + 5);
        image = Image.createImage(48, 48);
        g = image.getGraphics();
    }

    private int pixel(int x, int y)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha so that results compare with the plain RGB constants.
        return rgb[0] & 0xFFFFFF;
    }

    private void show(int x, int y)
    {
        TileMap.scrollTo(0, x, y);
        TileMap.drawLayer(g, 0);
    }

    @Test
    public void drawsTheCellsAtTheScrollPosition()
    {
        show(0, 0);
        assertEquals(GRASS, pixel(12, 12));
        assertEquals(DIRT, pixel(36, 12));
        assertEquals(DIRT, pixel(12, 36));
        show(24, 24);
        assertEquals(GRASS, pixel(12, 12));
        // At scroll 24,24 this samples cell 1,2, whose value 1 in the bottom group draws SAND.
        assertEquals(SAND, pixel(12, 36));
        assertEquals(WATER_2, pixel(36, 36));
    }

    @Test
    public void scrollingRedrawsOnlyWhatCameIntoView()
    {
        show(0, 0);
        // Column 1 is already in the buffer, so a changed cell there stays as it was drawn.
        TileMap.layerCells[0][1] = 0;
        show(24, 0);
        assertEquals(DIRT, pixel(12, 12));
        // Column 2 has just come into view and is drawn from its 0x10 value as GRASS_2.
        assertEquals(GRASS_2, pixel(36, 12));
        show(48, 0);
        assertEquals(DIRT, pixel(36, 12));
    }

    @Test
    public void drawsTheLastMapRow()
    {
        show(0, 0);
        // Scrolling to 48 shows rows 2 and 3, and both sampled cells hold 1 in the bottom group.
        show(0, 48);
        assertEquals(SAND, pixel(12, 36));
        assertEquals(SAND, pixel(36, 36));
    }

    @Test
    public void tileAndAttributeAtAPoint()
    {
        assertEquals(0, TileMap.getATile(GLLib.toFixed(10), GLLib.toFixed(10)));
        assertEquals(5, TileMap.getTileAttr(GLLib.toFixed(10), GLLib.toFixed(10)));
        // Point 90,60 lies in cell 3,2, whose value is 1, while y 200 is below the 96-pixel map
        // and gives -1.
        assertEquals(1, TileMap.getATile(GLLib.toFixed(90), GLLib.toFixed(60)));
        assertEquals(3, TileMap.getTileAttr(GLLib.toFixed(90), GLLib.toFixed(60)));
        assertEquals(-1, TileMap.getATile(GLLib.toFixed(10), GLLib.toFixed(200)));
    }

    @Test
    public void animatedTileStepsFramesByTheirDurationsAndLoops()
    {
        TileMap tile = new TileMap(Game.loadAnimation(0, 0, 0, false, false), 0, 0);
        tile.setPosition(10, 10);
        tile.setIndex(0, -1);
        GLLib.setGraphics(g);
        tile.advance(150);
        tile.draw();
        assertEquals(GRASS, pixel(20, 20));
        // A new mutable image starts white, so a pixel left of the tile's position 10,10 stays
        // untouched.
        assertEquals(0xFFFFFF, pixel(5, 5));
        tile.advance(100);
        tile.setIndex(0, -1);
        tile.draw();
        // At 250 ticks the second frame shows, and calling setIndex again with the same values
        // does not restart it.
        assertEquals(GRASS_2, pixel(20, 20));
        tile.advance(200);
        tile.draw();
        // At 450 ticks the first frame is back, so the animation loops.
        assertEquals(GRASS, pixel(20, 20));
    }
}
