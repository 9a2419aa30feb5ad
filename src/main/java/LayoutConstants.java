interface LayoutConstants
{
    /* Layout sizes scaled to the screen via Util.scale(int). */

    int halfWidthUnit   = Util.scale(4) / 2;

    /**
     * Scales twice and then divides by 200.
     */
    int scaleUnit       = Util.scale(Util.scale(3)) / 200;

    int bannerHeight    = Util.scale(39);

    int menuHeight      = Util.scale(33);

    int panelHeight     = Util.scale(510);

    int iconSize        = Util.scale(270);

    int rowHeight       = Util.scale(60);

    int rowSpacing      = Util.scale(60);
}
