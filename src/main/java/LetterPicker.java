/*
 * Draws and drives a horizontally scrolling A to Z picker, kept entirely in static state shared by
 * all callers. updateLetterWidth must run after the game canvas font exists, because every cell
 * width and the selection box come from letterWidth. nextLetter and previousLetter move
 * selectedIndex with wraparound. paint renders the strip so the selected letter sits in a centred
 * box with arrow icons at both screen edges. getSelectedLetter turns the current index into a
 * one-letter string.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public class LetterPicker {

	static char[] LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I',
			'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V',
			'W', 'X', 'Y', 'Z' };

	private static int scrollY = 0;
	/**
	 * Stays 0 until updateLetterWidth runs, so paint would stack every letter at one x position
	 * before then; it only ever grows.
	 */
	private static int letterWidth = 0;

	private static int selectedIndex = 0;

	public static StringBuffer buffer = new StringBuffer();

	public static void updateLetterWidth(){
		int i;

		// Each letter is measured with a trailing space so that the widest result gives every cell
		// a gap; all letters then share that one width.
		for(i=0;i<LETTERS.length;i++){
			if(DropplingsMidlet.gameCanvas.instructionFont.stringWidth(""+LETTERS[i]+" ") > letterWidth){
				letterWidth = DropplingsMidlet.gameCanvas.instructionFont.stringWidth(""+LETTERS[i]+" ");
			}
		}
	}


	public static void setScrollY(int scrollY) {
		LetterPicker.scrollY = scrollY;
	}

	public static int getScrollY() {
		return scrollY;
	}
	/**
	 * @return what the user selected
	 */
	public static String getSelectedLetter() {
		// The shared public buffer is cleared first so each call returns exactly one letter rather
		// than appending to earlier results.
		buffer.setLength(0);
		buffer.append(LETTERS[selectedIndex]);
		return buffer.toString();
	}

	public static void paint(Graphics g) {
		
		System.out.println("actual char "+selectedIndex);
		
		// A full-screen clip is set so the border and box are not cut by the narrower letter clip
		// left over from a previous paint.
		g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);
		DropplingsMidlet.gameCanvas.drawBorderTiles(scrollY, DropplingsMidlet.gameCanvas.instructionFont.getHeight()
				+ DropplingsMidlet.gameCanvas.borderSprite.getHeight() * 2, g);

		// box
		g.setColor(0);
		g.drawRect((ScreenInfo.width - letterWidth) >> 1, scrollY + DropplingsMidlet.gameCanvas.borderSprite.getHeight(), letterWidth,
				DropplingsMidlet.gameCanvas.instructionFont.getHeight());

		// draw letters
		g.setClip(ScreenInfo.width >> 2, 0, ScreenInfo.width >> 1, ScreenInfo.height);

		for (int i = 0; i < LETTERS.length; i++) {
				// x equals letterWidth times (i minus selectedIndex), plus half the screen width,
				// minus a quarter cell; with a width of 240, a letterWidth of 12 and selectedIndex
				// 2, letter C lands at x 117, inside the box spanning 114 to 126.
				DropplingsMidlet.gameCanvas.instructionFont.drawString(g, -letterWidth * selectedIndex
						+ letterWidth * i + (ScreenInfo.width >> 1) - (letterWidth >> 2),
						scrollY + DropplingsMidlet.gameCanvas.borderSprite.getHeight(), LETTERS[i]+"");
				
				// The same letter is drawn again one full alphabet to the right and once to the
				// left, so the strip looks continuous when the selection is near A or Z.
				DropplingsMidlet.gameCanvas.instructionFont.drawString(g, -letterWidth * selectedIndex
						+ letterWidth * (i + LETTERS.length) + (ScreenInfo.width >> 1) - (letterWidth >> 2),
						scrollY + DropplingsMidlet.gameCanvas.borderSprite.getHeight(), LETTERS[i]+"");
				
				DropplingsMidlet.gameCanvas.instructionFont.drawString(g, -letterWidth * selectedIndex
						+ letterWidth * (i - LETTERS.length) + (ScreenInfo.width >> 1) - (letterWidth >> 2),
						scrollY + DropplingsMidlet.gameCanvas.borderSprite.getHeight(), LETTERS[i]+"");
		}

		// The full clip is restored so the arrow icons at the screen edges, which lie outside the
		// middle half, are visible.
		g.setClip(0, 0, ScreenInfo.width, ScreenInfo.height);

		// The arrows are centred vertically in the band made of two border heights plus one font
		// height.
		int arrowY = ((DropplingsMidlet.gameCanvas.borderSprite.getHeight() * 2)
				+ DropplingsMidlet.gameCanvas.instructionFont.getHeight() - DropplingsMidlet.gameCanvas.iconSprite
				.getHeight()) >> 1;

		// esquerda
		DropplingsMidlet.gameCanvas.iconSprite.setTransform(Sprite.TRANS_MIRROR);
		// Both arrows use the iconClose frame; the left one differs only by the mirror transform
		// set just above.
		DropplingsMidlet.gameCanvas.iconSprite.setFrame(DropplingsMidlet.gameCanvas.iconClose);
		DropplingsMidlet.gameCanvas.iconSprite.setPosition(0, scrollY + arrowY);
		DropplingsMidlet.gameCanvas.iconSprite.paint(g);

		// direita
		DropplingsMidlet.gameCanvas.iconSprite.setTransform(Sprite.TRANS_NONE);
		DropplingsMidlet.gameCanvas.iconSprite.setFrame(DropplingsMidlet.gameCanvas.iconClose);
		DropplingsMidlet.gameCanvas.iconSprite.setPosition(ScreenInfo.width
				- DropplingsMidlet.gameCanvas.iconSprite.getWidth(), scrollY + arrowY);
		DropplingsMidlet.gameCanvas.iconSprite.paint(g);
	}

	/**
	 * go to next letter
	 */
	public static void nextLetter() {
		// Moving past Z wraps to A, and previousLetter wraps A back to Z, so the index always
		// stays within 0 to 25.
		if (selectedIndex < LETTERS.length-1) {
			selectedIndex++;
		} else {
			selectedIndex = 0;
		}
	}

	/**
	 * go to previous letter
	 */
	public static void previousLetter() {
		if (selectedIndex > 0) {
			selectedIndex--;
		} else {
			selectedIndex = LETTERS.length-1;
		}
	}

}
