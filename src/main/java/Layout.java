/**
 * Stand-in for the game's dialog box layout, which is missing from this program. It holds the
 * box's plain position and size, which the touch layer reads.
 */
final class Layout
{
    static int boxY;
    static int boxHeight;
}
