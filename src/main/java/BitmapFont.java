import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Glyphs sit side by side in one image strip, so every glyph is as tall as the image; charCodes,
 * xOffsets and advances are parallel arrays indexed by glyph.
 */
public class BitmapFont{

	private short charCodes[];
	private short xOffsets[];
	private byte advances[];
	public Image glyphImage;
	private int glyphHeight;
	private int spacing;
	private int maxDigitAdvance;
	private int maxNonDigitAdvance;
  private static final char ESCAPE_CHAR = '\\';

	/**
	 * Selection sort in place, ascending by signed short value. When indexed, returns idx with
	 * idx[i] being the original position of the code now at i; otherwise returns null.
	 */
	public static final short[] sortCodes( short codes[], boolean indexed) {
    short idx[] = null;
    if (indexed) {
      int i = codes.length;
      idx = new short[i];
      while( i-- != 0 ) idx[i] = (short) i;
    }

		for ( int i = 0; i < codes.length - 1; i++ ) {
			int min = i;
			for ( int j = i + 1; j < codes.length; j++ ) {
			 	if ( codes[j] < codes[min] ) {
			 		min = j;
			 	}
			}
			short c = codes[min];
			codes[min] = codes[i];
			codes[i] = c;

      if (idx != null) {
			 short x = idx[min];
			 idx[min] = idx[i];
			 idx[i] = x;
      }
		}
		return idx;
	}

  /**
   * Constructs the BitmapFont with the specified bitmap, metrics, spacing. Conditionally sorts the character ordinals for later use by binary search
   **/
	public BitmapFont( Image image, short codes[], short offsets[], byte glyphAdvances[], int glyphSpacing, boolean preSorted ) {
		glyphImage = image;
		glyphHeight = glyphImage.getHeight();
		spacing = glyphSpacing;

    charCodes = codes;
		xOffsets = offsets;
		advances = glyphAdvances;

		maxNonDigitAdvance = 0;
    maxDigitAdvance = 0;

		// Sorting rearranges the caller's codes, offsets and advances arrays in place.
		if (!preSorted) {
		// sort char code table
		short indexes[] = sortCodes( charCodes, true );
    int i = indexes.length;
		short oldXs[] = new short[ i ];
    byte oldAdvances[] = new byte[ i ];

    System.arraycopy( xOffsets, 0, oldXs, 0, i );
   	System.arraycopy( advances, 0, oldAdvances, 0, i );

    while( i-- != 0 ) {
      // Copies were needed because the permutation reads old positions while the arrays are being
      // overwritten.
      xOffsets[i] = oldXs[indexes[i]];
      advances[i] = oldAdvances [indexes[i]];
    }


      i = charCodes.length;
 
      while (i-- != 0) {
       byte adv = advances[i];

       // Masking recovers the unsigned char value that the short cast may have made negative.
       int ord = 0xFFFF & charCodes[i];
       if (ord >= '0' && ord <= '9') {
          if (adv > maxDigitAdvance) maxDigitAdvance = adv;
       } else
       {
          if (adv > maxNonDigitAdvance) maxNonDigitAdvance = adv;
       }
        
      }

    }
    else {
      int q = advances.length;
      while( q-- != 0 ) {
        if (advances[q] > maxDigitAdvance) {
          maxDigitAdvance = advances[q];
        }
      }
    }
		
	}

  /**
   * Binary search for glyph index by character
   * code. If the character is not found, this function
   * will return (- ( insertion point ) - 1).
   * The insertion point is defined as the point at which
   * the key would be inserted into the array of glyph indexes.
   **/
  private static final int findIndex ( short arr[], short key) {
    int base = 0, range = arr.length - 1;
    while(base <= range) {
      int m = (base + range) >>> 1;
      int curr = arr[m];
      // The comparison is signed, matching sortCodes, so chars above 0x7FFF still fall in the
      // order that the sort produced.
      if (curr < key)
        base = m + 1;
      else
        if (curr > key)
          range = m - 1;
        else
          return m;
    }

    // The result is -(insertion point) - 1, so it is never negative for a found code.
    return ~base;
  }

  public final int charAdvance ( char ch ) {
    int i;
    if ( ( i = findIndex( charCodes, (short) ch ) ) >= 0 ) {
      return advances[ i ];
    }
    // Characters missing from the font have zero width.
    return 0;
    
  }

  public final int stringWidth ( String s ) {

    return rangeWidth( s, 0, s.length() );
  }

  private final int rangeWidth ( String s, int off, int cnt ) {
  	short achar;
    int i;
    int sum = 0;
    while(cnt-- > 0) {
      achar = (short) s.charAt(off++);
      // An escape character and the character after it are both skipped and add no width.
      if (achar != ESCAPE_CHAR) {
        if ( (i = findIndex(charCodes, achar)) >= 0 )
          sum += advances[i] + spacing;
      }
      else
      {
        // skip to next char
        off++; cnt--;
      }
    }

  // This removes the trailing spacing; an empty string gives -spacing.
  return sum - spacing;
}

  /**
   * Draws formatted text at x / y.
   */

  public final int drawString ( Graphics g, int x, int y, String str ) {
		return drawRange( g, x, y, str, 0, str.length() );
	}

  /**
   * Draws formatted text horizontally centered within width x and vertically centered at centerY.
   */
	public final int drawStringCentered ( Graphics g, int x, int centerY, String str ) {
    // The shift binds after the subtraction, so x is the available width: with width 100 and text
    // 40, drawing starts at 30.
    return drawRange( g, x - stringWidth( str ) >> 1, centerY - ( glyphHeight >> 1 ), str, 0, str.length() );
	}

	public final int getHeight() {
		return glyphHeight;
	}

  /**
   * Defines a clipped area, then stamps an image
   */
  private final static void drawImageClipped ( Image img, Graphics g, int clipX, int clipY, int clipW, int clipH, int x, int y) {
		// clipRect intersects with the current clip, so the clip must be restored after each
		// glyph.
		g.clipRect( x, y, clipW, clipH );
		// Shifting by the glyph's offset in the strip places that glyph at x.
		g.drawImage( img, x - clipX, y - clipY, Graphics.TOP | Graphics.LEFT );
	}

  /**
   * Draws formatted subtext at x / y.
   */

  public final int drawRange ( Graphics g, int x, int y, String str, int off, int cnt ) {
		int index;
    byte adv;
    int sx = x;
    short achar;
    // save clip

    int clipY = g.getClipY();
    int clipHeight = g.getClipHeight();
    int clipX = g.getClipX();
    int clipWidth = g.getClipWidth();

    while(cnt-- > 0) {
      achar = (short) str.charAt(off++);
      if (achar != ESCAPE_CHAR) {
       if ( ( index = findIndex( charCodes, achar ) ) >= 0 ) {
         adv = advances[index];

		      // Spaces advance the pen without drawing.
		      if ( achar != ' ' ) {
			       drawImageClipped( glyphImage, g, xOffsets[index], 0, adv, glyphHeight, sx, y );
		      }
		      sx += adv + spacing;
	        }
        }
        else
        {
        // skip escaped char
          off++; cnt--;
        }

	      g.setClip( clipX, clipY, clipWidth, clipHeight );
    }

	// restore clip
	  g.setClip( clipX, clipY, clipWidth, clipHeight );
    // The result includes spacing after the last glyph drawn.
    return sx;
	}}
