/**
 * Shared int constants for implementing classes, each fixed once when the interface is
 * initialized, with integer division dropping any remainder.
 */
interface LayoutConstants
{
    /* Layout sizes scaled to the screen via GLLib.scale(int). */

    int halfWidthUnit   = GLLib.scale(4) / 2;

    /**
     * Applies GLLib.scale twice, then integer-divides the result by 200.
     */
    int scaleUnit       = GLLib.scale(GLLib.scale(3)) / 200;

    int bannerHeight    = GLLib.scale(39);

    int menuHeight      = GLLib.scale(33);

    int panelHeight     = GLLib.scale(510);

    int iconSize        = GLLib.scale(270);

    int rowHeight       = GLLib.scale(60);

    int rowSpacing      = GLLib.scale(60);
}
