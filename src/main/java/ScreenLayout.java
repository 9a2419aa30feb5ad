/** Pixel coordinates derived from the screen size. */
interface ScreenLayout {

	/**
	 * Interface fields are evaluated once, when the interface is initialized, so every value
	 * reflects the screen size GLLib reports at that moment.
	 */
	int leftInset = GLLib.getScreenWidth() - 10;
	int rightInset = GLLib.getScreenWidth() - 60;
	int bottomBarTop = GLLib.getScreenHeight() - 100;
	int softkeyTop = GLLib.getScreenHeight() - 72;
	/**
	 * Always 30, because the width cancels: (W - (W - 60)) >> 1.
	 */
	int centeredX = (GLLib.getScreenWidth() - rightInset) >> 1;
	int middleBandHeight = softkeyTop - bottomBarTop + 20;
	/**
	 * Reduces to softkeyTop - bottomBarTop, which is 28 for any height, while middleBandHeight is
	 * 48.
	 */
	int middleBandExtent = softkeyTop - bottomBarTop - 20 + 20;
	int screenWidthTrim = GLLib.getScreenWidth() - 20;
	int screenHeightTrim = GLLib.getScreenHeight() - 30;
	/**
	 * Always 10 for any width.
	 */
	int centeredInset = (GLLib.getScreenWidth() - screenWidthTrim) >> 1;
	int verticalCenterOffset = (GLLib.getScreenHeight() >> 1) + 40;
}
