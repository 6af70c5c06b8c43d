import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * Dropplings on a screen wider than it is tall shows the landscape warning instead of the game.
 */
public class DropplingsLandscapeTest {

	@Test
	public void j7_aLandscapeScreenShowsTheWarning() throws Exception {
		Host.start("DropplingsMidlet", 320, 240);
		Host.await("canvas", () -> DropplingsMidlet.gameCanvas != null);
		final VegetableGameCanvas c = DropplingsMidlet.gameCanvas;
		final Image screen = Image.createImage(320, 240);
		// Painting happens on the midlet's input thread into an off-screen image, so its pixels
		// can be read back.
		Host.input(DropplingsMidlet.instance, () -> c.paint(screen.getGraphics()));
		assertTrue(c.showingWarning);
		assertEquals(120, c.warningImage.getWidth());
		int[] centre = new int[1];
		// 160,120 is the centre of the 320 × 240 screen. The alpha byte is masked off before
		// comparing.
		screen.getRGB(centre, 0, 1, 160, 120, 1, 1);
		assertEquals("the warning image in the middle", 0xC04040, centre[0] & 0xFFFFFF);
	}
}
