/*
 * Defines what a menu view must provide to a MenuScreen: whole-view painting, per-item, box and
 * highlight drawing, row and column counts for layout, and a resumeGame action, with most drawing
 * calls receiving the MenuScreen being drawn.
 */
import javax.microedition.lcdui.Graphics;

public
interface Renderable
{

	public abstract
	void paint (Graphics g, MenuScreen menuScreen);

	public abstract
	int getRowCount ();

	public abstract
	int getColumnCount ();

	public abstract
	void drawBox (Graphics g, int x, int y, int width, int height, MenuScreen menuScreen);

	public abstract
	void drawItem (Graphics g, int x, int y, int width, int height, int rowIndex, boolean fullselect, boolean highlight, MenuScreen menuScreen);

	public abstract
	void resumeGame ();

	public abstract
	void paintItem (Graphics g, int index, MenuScreen menuScreen);

	public abstract
	void paintHighlight (Graphics g, int index, MenuScreen menuScreen);

}
