/*
 * Manages a fixed pool of up to 500 moving sprite effects held in parallel static arrays, where
 * each effect is one slot index. spawn writes a new effect into the slot under a ring cursor,
 * update steps life, position and velocity once per call and retires expired slots, and draw
 * paints every active slot with a shared sprite from the game canvas. reset rewinds the pool and
 * fills PALETTE, while clear only deactivates slots.
 */
import javax.microedition.lcdui.Graphics;

public
class EffectPool
{

	public static final int MAX_EFFECTS = 500;
	public static final int MARGIN      = 10;

	public static final int BASELINE_Y  = 350;

	/**
	 * Only this flag marks a slot as live, and the other arrays keep old values after a slot is
	 * retired.
	 */
	private static boolean[] active        = new boolean[MAX_EFFECTS];

	/** current position */
	private static int[]     posX          = new int[MAX_EFFECTS];
	private static int[]     posY          = new int[MAX_EFFECTS];
	private static int[]     originX       = new int[MAX_EFFECTS];
	private static int[]     velocityX     = new int[MAX_EFFECTS];
	private static int[]     velocityY     = new int[MAX_EFFECTS];
	private static int[]     accelerationX = new int[MAX_EFFECTS];
	private static int[]     accelerationY = new int[MAX_EFFECTS];

	private static int[]     layerIndex    = new int[MAX_EFFECTS];
	private static int[]     halfWidth     = new int[MAX_EFFECTS];
	private static int[]     life          = new int[MAX_EFFECTS];
	private static int[]     frame         = new int[MAX_EFFECTS];
	private static int[]     frameDelay    = new int[MAX_EFFECTS];

	/**
	 * Filled only by reset.
	 */
	public static int[]      PALETTE       = new int[6];

	private static int       nextSlot      = 0;

	static final
	void reset ()
	{
		active = new boolean[MAX_EFFECTS];
		// Also rewinds the spawn cursor to slot 0.
		nextSlot = 0;

		PALETTE = new int[] {
			0x00D22202, 0x00FFDF00, 0x004AD202,
			0x0002B1D2, 0x00D202B1, 0x004844F9
		};
	}

	/**dispara efeito*/
	static final
	void spawn (
		final int x,
		final int y,
		final int origin,
		final int vx,
		final int vy,
		final int ax,
		final int ay,
		final int hw,
		final int layer,
		final int lifetime,
		final int delay,
		final int startFrame)
	{
		// If the slot under the cursor is still active, the request is dropped, yet the cursor
		// moves on anyway. With all 500 slots busy, every spawn is lost until some effects expire.
		if (!active [nextSlot])
		{
			active        [nextSlot] = true;

			posX          [nextSlot] = x;
			posY          [nextSlot] = y;

			originX       [nextSlot] = origin;
			velocityX     [nextSlot] = vx;
			velocityY     [nextSlot] = vy;

			accelerationX [nextSlot] = ax;
			accelerationY [nextSlot] = ay;

			halfWidth     [nextSlot] = hw;
			layerIndex    [nextSlot] = layer;

			frame         [nextSlot] = startFrame;

			life          [nextSlot] = lifetime;

			frameDelay    [nextSlot] = delay;
		}

		nextSlot ++;
		// Wraps to slot 0 after slot 499.
		if (nextSlot >= MAX_EFFECTS)
		{
			nextSlot = 0;
		}
	}

	/**lógica de efeitos*/
	static final
	void update ()
	{
		int i = 0;
		while (i < MAX_EFFECTS)
		{
			if (active [i] == true)
			{
				// An effect spawned with lifetime 3 moves on three updates and is deactivated on
				// the fourth, staying drawable until then.
				if (life [i] <= 0)
				{
					active [i] = false;
				}
				/*atualiza posição*/
				else
				{
					-- life [i];

					// Integer division truncates toward zero, so vx = 5 moves 1 pixel and vx = -5
					// moves -1. Velocity changes only after the move, so acceleration first shows
					// on the next update.
					posX [i] += velocityX [i] / 3;
					posY [i] += velocityY [i] / 2;

					velocityX [i] += accelerationX [i];
					velocityY [i] += accelerationY [i];
				}
			}

			++i;
		}
	}

	/**desativa todos os efeitos*/
	static final
	void clear ()
	{
		// Leaves nextSlot where it is.
		int i = 0;
		while (i < MAX_EFFECTS)
		{
			active [i] = false;

			++i;
		}
	}

	/**desenha efeitos*/
	static final
	void draw (final Graphics g)
	{
		int i = 0;
		while (i < MAX_EFFECTS)
		{
			if (active [i] == true)
			{
				// One sprite per layer is shared by all effects, so its frame and position must be
				// set just before each paint.
				DropplingsMidlet.gameCanvas.particleSprites[layerIndex[i]].setFrame(frame [i]);
				DropplingsMidlet.gameCanvas.particleSprites[ layerIndex [i] ].setPosition(
					posX [i],
					posY [i]);

				DropplingsMidlet.gameCanvas.particleSprites[layerIndex[i]].paint(g);
			}

			++i;
		}
	}

}
