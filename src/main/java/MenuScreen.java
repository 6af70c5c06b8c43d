/*
 * A full-screen canvas with two states, the score table and name entry. The constructor reads the
 * table from record 1 of the store opened through BundleManager.rewriteOpenRecordStore1 under
 * appName. That record holds a count followed by that many name and score pairs, best first.
 * saveScore switches to name entry, and each letter taken from LetterPicker is appended until the
 * name reaches owner.getRowCount() characters. insert then ranks the name, save writes the whole
 * table back, and the new row is highlighted in the table. Painting hands backgrounds, rows and
 * icons to owner and takes fonts, sprites and icons from DropplingsMidlet.gameCanvas. Keys and
 * taps are mapped onto the same keyPressed paths.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * High score screen of game 1: the best names and scores, kept in a record store
 * named after the application, and the name entry for a new one.
 */
public class MenuScreen extends Canvas {

	public static final int STATE_NAME_ENTRY = 1;
	public static final int STATE_TABLE = 2;

	public int leftMargin;
	public int footerHeight;
	public int highlightColor = 0xFFFFFF;
	public int textColor = 0xFFFFFF;
	/**
	 * Starts in the table state, so a plain show displays the stored scores.
	 */
	public int state = STATE_TABLE;
	/**
	 * -1 means no row is highlighted. After a name is entered it holds the new entry's rank, or -1
	 * when the score did not fit.
	 */
	public int selectedIndex = -1;

	private String appName;
	private Renderable owner;
	private Font font;
	/**
	 * Capacity of names and scores, and the number of row slots the table height is divided into.
	 */
	private int entries;
	private int x;
	private int y;
	private int width;
	private int height;
	private int screenWidth;
	private int screenHeight;
	private int headerHeight;
	private int titleOffset;

	String[] names;
	int[] scores;
	/**
	 * Number of filled rows. scores[0..count) stay in descending order.
	 */
	int count = 0;

	private int pendingScore;
	private StringBuffer name = new StringBuffer();

	public MenuScreen(String appName, Renderable owner, Font font, int offsetX, int offsetY,
			int entries, int x, int y, int width, int height, int screenWidth, int screenHeight) {
		setFullScreenMode(true);
		this.appName = appName;
		this.owner = owner;
		this.font = font;
		this.entries = entries;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		leftMargin = offsetX;
		// headerHeight and titleOffset both start at offsetY. Their setters change them
		// separately: the header places the rows, the title offset places the title.
		headerHeight = offsetY;
		titleOffset = offsetY;
		names = new String[entries];
		scores = new int[entries];
		load();
	}

	public void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
	}

	public void setLeftMargin(int leftMargin) {
		this.leftMargin = leftMargin;
	}

	public void setTitleOffset(int titleOffset) {
		this.titleOffset = titleOffset;
	}

	public void setFooterHeight(int footerHeight) {
		this.footerHeight = footerHeight;
	}

	public void show() {
		repaint();
	}

	/**
	 * @return true when the score earns a place in the table
	 */
	public boolean isHighScore(int score) {
		// Any positive score qualifies while rows are free. A full table needs strictly more than
		// its last score, so with 20 at the bottom, 20 fails and 21 passes.
		return score > 0 && (count < entries || score > scores[count - 1]);
	}

	/**
	 * starts the name entry for the score; the entry is stored once the name is complete
	 */
	public void saveScore(int score) {
		pendingScore = score;
		// The table itself changes only when addLetter completes the name, so an abandoned entry
		// leaves it untouched.
		name.setLength(0);
		LetterPicker.updateLetterWidth();
		state = STATE_NAME_ENTRY;
		repaint();
	}

	private void addLetter() {
		name.append(LetterPicker.getSelectedLetter());
		// Once the name has owner.getRowCount() letters it is stored, so the name length is fixed
		// by the owner.
		if (name.length() >= owner.getRowCount()) {
			selectedIndex = insert(name.toString(), pendingScore);
			save();
			state = STATE_TABLE;
		}
		repaint();
	}

	private int insert(String entryName, int score) {
		int rank = 0;
		// Stops at the first strictly lower score, so a new score that ties an old one goes below
		// it.
		while (rank < count && scores[rank] >= score) {
			rank++;
		}
		// Only a full table whose scores are all at least as high gets here. Nothing is stored,
		// and -1 clears the highlight.
		if (rank >= entries) {
			return -1;
		}
		// A full table keeps its count, and the shift below pushes its last row out.
		if (count < entries) {
			count++;
		}
		// Copies from the bottom up so no row is overwritten before it has moved. Inserting 35
		// into {50, 40, 30, 25, 20} gives rank 2; 25 moves to 4 and 30 to 3, and 20 drops out.
		for (int i = count - 1; i > rank; i--) {
			names[i] = names[i - 1];
			scores[i] = scores[i - 1];
		}
		names[rank] = entryName;
		scores[rank] = score;
		return rank;
	}

	private void load() {
		RecordStore rs = null;
		try {
			// Opens without creating. A missing store or record throws, and the catch below leaves
			// an empty table.
			rs = BundleManager.rewriteOpenRecordStore1(appName, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			count = in.readInt();
			for (int i = 0; i < count; i++) {
				names[i] = in.readUTF();
				scores[i] = in.readInt();
			}
		} catch (Exception e) {
			// Resetting count hides any rows read before the failure.
			count = 0;
		}
		// Runs on both paths, and close ignores a null store.
		close(rs);
	}

	private void save() {
		RecordStore rs = null;
		try {
			// Creates the store if needed. The first save adds the record that becomes record 1 of
			// a new store; later saves overwrite it.
			rs = BundleManager.rewriteOpenRecordStore1(appName, true);
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(count);
			for (int i = 0; i < count; i++) {
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			byte[] data = bytes.toByteArray();
			if (rs.getNumRecords() == 0) {
				rs.addRecord(data, 0, data.length);
			} else {
				rs.setRecord(1, data, 0, data.length);
			}
		} catch (Exception e) {
			// A failed save is only printed. The in-memory table keeps the new entry.
			System.out.println("Error saving scores: " + e);
		}
		close(rs);
	}

	private static void close(RecordStore rs) {
		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (Exception e) {
			}
		}
	}

	protected void paint(Graphics g) {
		// DropplingsMidlet.gameCanvas must exist before this screen paints.
		VegetableGameCanvas canvas = DropplingsMidlet.gameCanvas;
		owner.paint(g, this);
		g.setFont(font);
		if (state == STATE_TABLE) {
			g.setColor(textColor);
			g.drawString(appName.toUpperCase(), screenWidth >> 1, y + titleOffset - font.getHeight(), Graphics.TOP | Graphics.HCENTER);
			// Rows share what is left after header and footer: (140 - 7 - 0) / 5 = 26. The
			// remainder stays blank.
			int rowHeight = (height - headerHeight - footerHeight) / entries;
			// Names start one column in, so the rank number fits in the first column.
			int columnWidth = width / owner.getColumnCount();
			for (int i = 0; i < count; i++) {
				int rowY = y + headerHeight + i * rowHeight;
				// the selected row stands on the board, the others on panels
				owner.drawItem(g, x, rowY, width, rowHeight, i, i == selectedIndex, i != selectedIndex, this);
				if (i == selectedIndex) {
					g.setColor(highlightColor);
				}
				// The shift applies to (rowHeight - font height), centring the text in the row
				// plus one pixel: (26 - 14) / 2 + 1 = 7.
				int textY = rowY + (rowHeight - font.getHeight() >> 1) + 1;
				g.drawString((i + 1) + ".", x + leftMargin, textY, Graphics.TOP | Graphics.LEFT);
				g.drawString(names[i], x + columnWidth, textY, Graphics.TOP | Graphics.LEFT);
				g.drawString("" + scores[i], x + width - leftMargin, textY, Graphics.TOP | Graphics.RIGHT);
			}
			// Back and next icons mirror the soft keys that keyPressed handles in this state.
			owner.paintItem(g, canvas.iconBack, this);
			owner.paintHighlight(g, canvas.iconNext, this);
		} else {
			owner.drawBox(g, x, y, width, height, this);
			g.drawString(canvas.promptTexts[0], x + leftMargin, y + titleOffset - font.getHeight(), Graphics.TOP | Graphics.LEFT);
			// The underscore marks where the next letter goes.
			g.drawString(name.toString() + "_", x + leftMargin, y + headerHeight, Graphics.TOP | Graphics.LEFT);
			// The pending score is right-aligned 16 pixels further in than the table's scores.
			g.drawString("" + pendingScore, x + width - 16 - leftMargin, y + headerHeight, Graphics.TOP | Graphics.RIGHT);
			// The letter strip sits at the box bottom, one instruction-font line plus two border
			// heights high. pointerPressed tests the same band, so both must change together.
			LetterPicker.setScrollY(y + height - canvas.instructionFont.getHeight() - canvas.borderSprite.getHeight() * 2);
			LetterPicker.paint(g);
			owner.paintHighlight(g, canvas.iconNext, this);
		}
	}

	protected void keyPressed(int keyCode) {
		int action = 0;
		// The soft keys skip getGameAction, which in MIDP throws IllegalArgumentException for key
		// codes it does not recognise.
		if (keyCode != VegetableGameCanvas.SOFT_LEFT_KEY && keyCode != VegetableGameCanvas.SOFT_RIGHT_KEY) {
			action = getGameAction(keyCode);
		}
		if (state == STATE_TABLE) {
			// In the table either soft key hands control back to the game.
			if (keyCode == VegetableGameCanvas.SOFT_LEFT_KEY || keyCode == VegetableGameCanvas.SOFT_RIGHT_KEY) {
				owner.resumeGame();
			}
		} else if (keyCode == KEY_NUM4 || action == LEFT) {
			LetterPicker.previousLetter();
			repaint();
		} else if (keyCode == KEY_NUM6 || action == RIGHT) {
			LetterPicker.nextLetter();
			repaint();
		} else if (keyCode == KEY_NUM5 || action == FIRE || keyCode == VegetableGameCanvas.SOFT_RIGHT_KEY) {
			addLetter();
		}
	}

	protected void pointerPressed(int px, int py) {
		VegetableGameCanvas canvas = DropplingsMidlet.gameCanvas;
		// The soft-key buttons are buttonImage-sized squares one margin from the bottom corners.
		// The right corner is tested first.
		int buttonTop = screenHeight - canvas.margin - canvas.buttonImage.getHeight();
		if (py > buttonTop && px > screenWidth - canvas.margin - canvas.buttonImage.getWidth()) {
			keyPressed(VegetableGameCanvas.SOFT_RIGHT_KEY);
		} else if (py > buttonTop && px < canvas.margin + canvas.buttonImage.getWidth()) {
			keyPressed(VegetableGameCanvas.SOFT_LEFT_KEY);
		} else if (state == STATE_NAME_ENTRY && py >= LetterPicker.getScrollY()
				&& py < LetterPicker.getScrollY() + canvas.instructionFont.getHeight() + canvas.borderSprite.getHeight() * 2) {
			// the arrows at the sides of the letter strip, the letter in the middle
			if (px < screenWidth >> 2) {
				// The outer quarters move the letter and the middle half takes it: on 240 pixels,
				// x < 60 goes back, x > 180 goes forward.
				keyPressed(KEY_NUM4);
			} else if (px > screenWidth - (screenWidth >> 2)) {
				keyPressed(KEY_NUM6);
			} else {
				keyPressed(KEY_NUM5);
			}
		}
	}
}
