/*
 * Boots Dropplings on a 320 x 480 screen and waits for the sound prompt, screen state 8. It then
 * answers the prompt with the left soft key and chooses the arcade with keys 4 and 5. It checks
 * for screen state 1 and waits until some ingredient slot is in use with y above the 480-pixel
 * bottom edge.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/**
 * Dropplings on a portrait screen that its layout table does not list: the arcade game still runs.
 */
public class DropplingsTallScreenTest {

	@Test
	public void j4_arcadeThrowsIngredientsUpOnAnUnlistedScreen() throws Exception {
		Host.start("DropplingsMidlet", 320, 480);
		Host.await("sound prompt", () -> DropplingsMidlet.gameCanvas != null && DropplingsMidlet.gameCanvas.screenState == 8);
		final VegetableGameCanvas c = DropplingsMidlet.gameCanvas;
		for (int key : new int[] { VegetableGameCanvas.SOFT_LEFT_KEY, 52, 53 }) {
			Host.input(DropplingsMidlet.instance, () -> {
				c.keyPressed(key);
				c.keyReleased(key);
			});
		}
		assertEquals("arcade", 1, c.screenState);
		Host.await("an ingredient rising into sight", () -> {
			for (int i = 0; i < c.effectCapacity; i++) {
				// An x other than EMPTY_SLOT marks a slot in use.
				if (c.enemyX[i] != VegetableGameCanvas.EMPTY_SLOT && c.enemyY[i] < 480) {
					return true;
				}
			}
			return false;
		});
	}
}
