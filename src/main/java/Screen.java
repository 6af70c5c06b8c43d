/**
 * Size of game 1's canvas, set by VegetableGameCanvas.updateScreenSize.
 */
public class Screen {

	static int screenWidth;
	static int screenHeight;
}
