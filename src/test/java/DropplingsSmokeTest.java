import static org.junit.Assert.*;

import org.junit.Test;

public class DropplingsSmokeTest {
	@Test
	public void starts() throws Exception {
		Host.start("DropplingsMidlet");
		Host.await("canvas", () -> DropplingsMidlet.gameCanvas != null);
		final VegetableGameCanvas c = DropplingsMidlet.gameCanvas;
		Host.await("sound prompt", () -> c.screenState == 8);
	}
}
