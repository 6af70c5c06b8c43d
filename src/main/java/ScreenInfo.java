/**
 * Drawing area of the running game: game 2's MainCanvas sets it, game 1 copies its canvas size here.
 */
public class ScreenInfo {

	static int width;
	static int height;

	static void setScreenSize(int screenWidth, int screenHeight) {
		width = screenWidth;
		height = screenHeight;
	}
}
