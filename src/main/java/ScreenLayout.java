/** Pixel coordinates derived from the screen size. */
interface ScreenLayout {

	/**
	 * Evaluated once, when the interface is first used, so the screen size must already be known
	 * by then.
	 */
	int leftInset = GameCanvas.getScreenWidth() - 10;
	int rightInset = GameCanvas.getScreenWidth() - 60;
	int bottomBarTop = GameCanvas.getScreenHeight() - 100;
	int softkeyTop = GameCanvas.getScreenHeight() - 72;
	/**
	 * Always 30, because rightInset is the width minus 60.
	 */
	int centeredX = (GameCanvas.getScreenWidth() - rightInset) >> 1;
	int middleBandHeight = softkeyTop - bottomBarTop + 20;
	int middleBandExtent = softkeyTop - bottomBarTop - 20 + 20;
	int screenWidthTrim = GameCanvas.getScreenWidth() - 20;
	int screenHeightTrim = GameCanvas.getScreenHeight() - 30;
	int centeredInset = (GameCanvas.getScreenWidth() - screenWidthTrim) >> 1;
	int verticalCenterOffset = (GameCanvas.getScreenHeight() >> 1) + 40;
}
