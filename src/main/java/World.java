/**
 * Stand-in for the game's own actor logic, which is missing from this program. It holds plain
 * state: each query returns the state it names, and nothing here moves or changes the actor.
 */
final class World
{
    /** The actor's current action mode. */
    static int mode;
    static boolean idleAltIcon;
    static boolean busyAltIcon;
    static boolean actionAvailable;

    int targetId;
    boolean inAction;
    boolean inMotion;

    /** The inventory slot of an item: items are stored in their own order. */
    static int itemIndex(int item)
    {
        return item;
    }

    static boolean canAct()
    {
        return actionAvailable;
    }

    boolean isInAction()
    {
        return inAction;
    }

    boolean isInMotion()
    {
        return inMotion;
    }
}
