/**
 * Stand-in for the game's raw pointer side channel, which is missing from this program. It keeps
 * the last untransformed pointer position and says what it received through GLLib.log.
 */
final class InputState
{
    static int pointerX;
    static int pointerY;
    static boolean extraMenuItem;

    static boolean hasExtraMenuItem()
    {
        return extraMenuItem;
    }

    static void onPointerPressed(int x, int y)
    {
        record("pressed", x, y);
    }

    static void onPointerDragged(int x, int y)
    {
        record("dragged", x, y);
    }

    static void onPointerReleased(int x, int y)
    {
        record("released", x, y);
    }

    private static void record(String event, int x, int y)
    {
        pointerX = x;
        pointerY = y;
        GLLib.log(new StringBuffer().append("InputState.").append(event).append(' ').append(x).append(',').append(y).toString());
    }
}
