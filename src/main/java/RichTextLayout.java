/*
 * Lays out and draws multi-line text for a MIDP screen, with an inline markup of '~' tags for
 * bold, colour, underline, strike-through, default style and pictures, plus a separate path that
 * draws characters from a grid-shaped glyph image. The wrap methods split a string into lines no
 * wider than a pixel width. They return a Vector of line strings followed by two space-prefixed
 * number lists: per-line counts of gaps between words, and per-line pixel widths taken by markup
 * characters. justifyLines and drawLines read that same shape, treating the last two elements as
 * the lists. The lines, lists, justified output and colour stack live in instance fields that only
 * reset clears, so reset must run before new text is laid out. Measuring and plain drawing go
 * through the instruction font of the midlet's game canvas, not through the font field.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RichTextLayout {
    /**
     * Font given to setFont and cleared by loadGlyphSheet; wrapFormattedText takes its line height
     * from it, drawUnderlinedText places its rule with it, and it is put back on the Graphics by
     * '~d' and at the end of drawLines, so it must be set before those run.
     */
    public Font font;
    public Font baseFont;
    public Font boldFont;
    /**
     * Font applied to the Graphics each time a '~b' segment is drawn; it stays applied until a
     * '~d' tag or the end of drawLines restores font.
     */
    public Font activeBoldFont;
    /**
     * Glyph image holding glyphRows rows of equal cells, one cell per character of glyphChars in
     * row-major order.
     */
    public Image glyphSheet;
    public String glyphChars;
    public int glyphRows;
    public int glyphColumns;
    public int glyphCount;
    /**
     * Spacing most recently passed to drawGlyphs.
     */
    public int charSpacing;
    public int glyphWidth;
    public int glyphHeight;
    /**
     * Extra pixels added under each line's font height when drawLines steps down the screen.
     */
    public int lineGap;
    /**
     * When true, drawLines centres each line on its visible width, ignoring markup characters.
     */
    public boolean aligned;
    /**
     * Chooses between markup parsing and plain drawing in drawLines; stripFormatting turns it off
     * because its output no longer holds tags.
     */
    public boolean fancyDraw = true;
    /**
     * Working line shared by the wrap methods, justifyLines and drawMarkupLine; each overwrites
     * it, and the wrap methods carry the last line that fit in it between passes.
     */
    public String currentLine;
    /**
     * Number of whole lines that fit in the height last given to drawLines.
     */
    public int visibleLines;
    public int originX;
    /**
     * Wrap width recorded by the formatted wrappers; drawMarkupLine centres pictures within it.
     */
    public int maxWidth;
    /**
     * Added to y only when drawLines has more lines than fit and shows a window of them.
     */
    public int verticalOffset;
    public boolean justified = false;
    /**
     * Colour in effect at the end of the last markup segment drawn; it seeds the colour entry of
     * the next line.
     */
    public int lastColor;
    /**
     * Output of the wrap methods: lines in order, then the gap-count list, then the markup-width
     * list; the wrappers append to it and only reset empties it.
     */
    public Vector lines;
    public Vector justifiedLines;
    /**
     * Decimal colour strings indexed by absolute line number, holding the colour active when each
     * line starts, so a line drawn after scrolling begins in the colour left by the line above it.
     */
    public Vector colorStack;
    /**
     * Upper bound on the extra spaces justifyLines adds per gap, and on its leftover count.
     */
    public int maxSpaceGap;
    public StringBuffer lineBuffer = new StringBuffer();
    /**
     * Gap counts as " n n n", one number per emitted line, read back through getNthNumber.
     */
    public StringBuffer spaceCounts = new StringBuffer();
    /**
     * Markup pixel widths in the same " n n n" form and order as spaceCounts.
     */
    public StringBuffer offsetCounts = new StringBuffer();
    /**
     * Output buffer for stripFormatting and removePictureTags.
     */
    public StringBuffer plainBuffer = new StringBuffer();
    /**
     * Static, so it is shared by every instance; each constructor call replaces it, and
     * replaceOccurrences clears it on entry.
     */
    public static StringBuffer scratch;
    public int spacer;
    /**
     * Pictures addressed by the three-digit index in a '~p' tag; the array must be assigned before
     * any text with picture tags is wrapped or drawn.
     */
    public Image[] inlineImages;
    /**
     * One decimal entry per text line the formatted wrappers emit: the picture height, or "0"; the
     * blank lines reserved under a picture get no entry.
     */
    public Vector imageHeights;
    /**
     * Entries parallel to imageHeights: "1" where the line carries a picture, "0" otherwise.
     */
    public Vector imageFlags;
    /**
     * Set while the line being built contains a '~p' tag whose image exists; it tells the emitting
     * code to reserve blank lines under that line.
     */
    public boolean pendingImage = false;
    int cursor = 0;


    /**
     * Starts in system-font mode with empty line state and a gap cap of four spaces; it also
     * replaces the shared scratch buffer, which affects every other instance.
     */
    public RichTextLayout() {
        this.glyphSheet = null;
        this.glyphChars = null;
        this.font = null;
        this.fancyDraw = true;
        this.lines = new Vector();
        this.justifiedLines = new Vector();
        this.colorStack = new Vector();
        this.maxSpaceGap = 4;
        this.imageHeights = new Vector();
        this.imageFlags = new Vector();
        scratch = new StringBuffer();
        this.boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    /**
     * Switches to system-font mode by dropping any glyph sheet.
     */
    public void setFont(Font newFont) {
        this.glyphSheet = null;
        this.font = newFont;
        this.baseFont = newFont;
    }

    public void setOriginX(int x) {
        this.originX = x;
    }

    /**
     * Switches to glyph-image mode and derives the cell grid. For example, 40 characters in 4 rows
     * give 10 columns, and a 200 by 64 sheet then gives 20 by 16 pixel cells. rows must be between
     * 1 and the character count, or a division by zero results.
     */
    public void loadGlyphSheet(Image sheet, String chars, int rows) {
        this.font = null;
        this.glyphSheet = sheet;
        this.glyphChars = chars;
        this.glyphRows = rows;
        this.glyphCount = this.glyphChars.length();
        this.glyphColumns = this.glyphCount / this.glyphRows;
        this.glyphWidth = this.glyphSheet.getWidth() / this.glyphColumns;
        this.glyphHeight = this.glyphSheet.getHeight() / this.glyphRows;
    }

    /**
     * Width in pixels under the instruction font, whichever of font or glyph sheet is selected;
     * every wrap and alignment calculation goes through it.
     */
    public int textWidth(String text) {
        return DropplingsMidlet.gameCanvas.instructionFont.stringWidth(text);
    }

    /**
     * Empties all accumulated layout state, including the shared static scratch buffer, so the
     * next wrap or justify starts from an empty result.
     */
    public void reset() {
        scratch.setLength(0);
        this.colorStack.setSize(0);
        this.lines.setSize(0);
        this.justifiedLines.setSize(0);
        this.lineBuffer.setLength(0);
        this.spaceCounts.setLength(0);
        this.offsetCounts.setLength(0);
        this.plainBuffer.setLength(0);
        this.cursor = 0;
    }

    // Reads the number at the given position of a list like " 3 0 2".
    public int getNthNumber(String values, int index) {
        int result = 0;
        int start = 0;
        int from = 0;
        int end = 0;

        int count;
        // Each pass finds the space before the next number and the space after it. For " 3 0 2"
        // with index 1, pass 0 gives start 0 and end 2, and pass 1 gives start 2 and end 4, so "0"
        // is read. The list must begin with a space and have exactly one space before each number.
        for(count = 0; count <= index; ++count) {
            start = values.indexOf(" ", from);
            end = values.indexOf(" ", start + 1);
            from = end;
        }

        // For the last number there is no following space, so it runs to the end: index 2 of " 3 0
        // 2" gives start 4, end -1, and reads "2".
        if (end != -1) {
            result = Integer.parseInt(values.substring(start + 1, end));
        } else {
            result = Integer.parseInt(values.substring(start + 1, values.length()));
        }

        return result;
    }

    /**
     * Replaces at most count occurrences of target from left to right. Each search resumes just
     * past the inserted replacement, so the replacement's own text is never rescanned. For count
     * 2, text "a b c d", target " " and three spaces as replacement, the result is "a   b   c d".
     * A count of zero or no match returns text unchanged.
     */
    public String replaceOccurrences(int count, String text, String target, String replacement) {
        System.out.println("nahrada 1");
        String result = text;
        int replacementLength = 0;
        int targetLength = 0;
        replacementLength = replacement.length();
        targetLength = target.length();
        System.out.println("nahrada 2");

        int index = text.indexOf(target);
        // a leading space is left untouched
        if (index == 0 && target == " ") {
            index = text.indexOf(target, index + 1);
        }

        // The shared scratch buffer is cleared here, so a caller must turn any content it built
        // there into a String before calling, as justifyLines does.
        scratch.setLength(0);
        System.out.println("nahrada 3");
        System.out.println("nb: "+count);
        if (index != -1) {
            for(int n = 0; n < count && index != -1; ++n) {
                System.out.println("nahrada 3.0");
                String before = result.substring(0, index);
                System.out.println("nahrada 3.1");
                String after = result.substring(index + targetLength, result.length());
                System.out.println("nahrada 3.2");
                result = scratch.append(before).append(replacement).append(after).toString();
                System.out.println("nahrada 3.3");
                index = result.indexOf(target, index + replacementLength);
                System.out.println("nahrada 3.4");
                scratch.setLength(0);
                System.out.println("nahrada 3.5");
            }
        }

        System.out.println("nahrada 4");
        return result;
    }

    private void drawUnderlinedText(String text, int x, int y, int divisor, Graphics g) {
        this.drawPlainText(text, x, y, g);
        // The rule is drawn divisor-th of the font height below y: 1 puts it at the bottom of the
        // text (underline) and 2 through the middle (strike-through). Its length is the text's
        // instruction-font width.
        g.drawLine(x, y + this.font.getHeight() / divisor, x + this.textWidth(text), y + this.font.getHeight() / divisor);
    }

    public void drawPlainText(String text, int x, int y, Graphics g) {
        DropplingsMidlet.gameCanvas.instructionFont.drawString(g, x, y, text);
    }

    /**
     * Removes '~' tags and returns the remaining text. Text between tags is appended to
     * plainBuffer, which is not emptied first, so output builds up across calls until reset. A '~'
     * must never be the last character, because the letter after it is read unchecked.
     */
    public String stripFormatting(String text) {
        int from = 0;
        int tagPos = 0;

        int copyStart;
        // copyStart marks the first character not yet copied; each tag copies the text before it,
        // then skips the tag.
        for(copyStart = 0; text.indexOf('~', from) != -1; from = tagPos + 1) {
            tagPos = text.indexOf('~', from);
            char tag = text.charAt(tagPos + 1);
            switch (tag) {
                case 'b':
                    this.plainBuffer.append(text.substring(copyStart, tagPos));
                    copyStart = tagPos + 2;
                    break;
                // '~c' skips ten characters, the two tag characters and its eight-character
                // argument. For example "x~c(ff0000)red" gives "xred". Every other letter,
                // including 'p', skips only the two tag characters.
                case 'c':
                    // colour tags carry a "(rrggbb)" argument
                    this.plainBuffer.append(text.substring(copyStart, tagPos));
                    copyStart = tagPos + 10;
                    break;
                case 'd':
                    this.plainBuffer.append(text.substring(copyStart, tagPos));
                    copyStart = tagPos + 2;
                    break;
                case 'e':
                case 'f':
                case 'g':
                case 'h':
                case 'i':
                case 'j':
                case 'k':
                case 'm':
                case 'n':
                case 'o':
                default:
                    this.plainBuffer.append(text.substring(copyStart, tagPos));
                    copyStart = tagPos + 2;
                    break;
                case 'l':
                    this.plainBuffer.append(text.substring(copyStart, tagPos));
                    copyStart = tagPos + 2;
                    break;
                case 'u':
                    this.plainBuffer.append(text.substring(copyStart, tagPos));
                    copyStart = tagPos + 2;
            }
        }

        if (copyStart < text.length()) {
            this.plainBuffer.append(text.substring(copyStart, text.length()));
        }

        // The returned text holds no tags, so drawLines must draw it without parsing markup.
        this.fancyDraw = false;
        return this.plainBuffer.toString();
    }

    /**
     * Removes only '~p' tags and keeps every other tag. Unlike stripFormatting, it empties
     * plainBuffer first, so each call returns just its own input.
     */
    public String removePictureTags(String text) {
        int from = 0;
        int tagPos = 0;
        this.plainBuffer.setLength(0);

        int copyStart;
        for(copyStart = 0; text.indexOf('~', from) != -1; from = tagPos + 1) {
            tagPos = text.indexOf('~', from);
            char tag = text.charAt(tagPos + 1);
            switch (tag) {
                case 'p':
                    this.plainBuffer.append(text.substring(copyStart, tagPos));
                    // A picture tag spans seven characters: '~p', one character, the three-digit
                    // index that the wrappers read at offsets 3 to 5, and one more character. Any
                    // other letter after '~' is left in place.
                    copyStart = tagPos + 7;
                default:
            }
        }

        if (copyStart < text.length()) {
            this.plainBuffer.append(text.substring(copyStart, text.length()));
        }

        return this.plainBuffer.toString();
    }

    // Returns the wrapped lines followed by the space-count list and the markup-width list.
    public Vector wrapPlainText(String text, int width) {
        // Each pass takes the next break, a space or newline, whichever comes first, and appends
        // the text up to and including it to lineBuffer. If the buffer still fits, it becomes
        // currentLine. If not, the last line that fit is emitted and scanning resumes after the
        // last accepted break. Markup widths are always 0 here. lineBuffer is not cleared on
        // entry.
        int length = text.length();
        int pos = 0;
        int segmentStart = 0;
        int breakPos = 0;
        int spaceCount = 0;
        int lastBreak = 0;
        int lineSpaces = 0;
        int lineOffset = 0;
        int offset = 0;
        int newline = 0;
        if (length != 0) {
            while(pos < length) {
                int newlinePos = text.indexOf('\n', pos);
                int spacePos = text.indexOf(' ', pos);
                // With no break left, the rest of the text is one final segment, and pos jumps to
                // the end so the loop stops after this pass.
                if (newlinePos == -1 && spacePos == -1) {
                    pos = length;
                    breakPos = length;
                } else if (newlinePos != -1 && spacePos != -1) {
                    if (newlinePos < spacePos) {
                        breakPos = newlinePos;
                        newline = 1;
                    }

                    if (newlinePos > spacePos) {
                        breakPos = spacePos;
                        ++spaceCount;
                    }
                }

                if (newlinePos != -1 && spacePos == -1) {
                    breakPos = newlinePos;
                    newline = 1;
                }

                if (newlinePos == -1 && spacePos != -1) {
                    breakPos = spacePos;
                    ++spaceCount;
                }

                if (newlinePos == -1 && spacePos == -1) {
                    this.lineBuffer.append(text.substring(segmentStart, breakPos));
                } else {
                    this.lineBuffer.append(text.substring(segmentStart, breakPos + 1));
                }

                // The buffer holds a single word, at most followed by a space, that is wider than
                // width. If no gap remains once a trailing space is discounted, that word is
                // emitted alone, wider than width, because words are never split.
                if ((spaceCount == 0 || spaceCount == 1) && this.textWidth(this.lineBuffer.toString()) > width) {
                    if (this.lineBuffer.toString().charAt(this.lineBuffer.toString().length() - 1) == ' ') {
                        --spaceCount;
                    }

                    if (spaceCount == 0) {
                        ++segmentStart;
                        ++pos;
                        this.lines.addElement(this.lineBuffer.toString());
                        this.spaceCounts.append(" ").append(Integer.toString(lineSpaces));
                        this.offsetCounts.append(" ").append(Integer.toString(lineOffset));
                        this.lineBuffer.setLength(0);
                        spaceCount = 0;
                    }
                }

                // Overflow: emit the snapshot of the last fitting buffer and rewind to just after
                // its break. For "one two three", where "one two " fits and the whole does not,
                // "one two " is emitted with 1 gap and scanning restarts at "three". The emitted
                // line keeps its trailing space, and its gap count leaves that space out.
                if (this.textWidth(this.lineBuffer.toString()) > width) {
                    this.lines.addElement(this.currentLine);
                    this.spaceCounts.append(" ").append(Integer.toString(lineSpaces));
                    this.offsetCounts.append(" ").append(Integer.toString(lineOffset));
                    this.lineBuffer.setLength(0);
                    spaceCount = 0;
                    segmentStart = lastBreak + 1;
                    pos = lastBreak + 1;
                } else {
                    this.currentLine = this.lineBuffer.toString();
                    lineSpaces = spaceCount;
                    lineOffset = offset;
                    // A buffer starting with a space drops it, and the gap it was counted as.
                    if (this.currentLine.length() > 1 && this.currentLine.charAt(0) == ' ') {
                        this.currentLine = this.currentLine.substring(1, this.currentLine.length());
                        --lineSpaces;
                    }

                    // A trailing space separates this line from the next word, not two words on
                    // this line, so it is not counted as a gap.
                    if (this.currentLine.length() != 0 && this.currentLine.charAt(this.currentLine.length() - 1) == ' ') {
                        --lineSpaces;
                    }

                    // A newline ends the line at once, and the '\n' itself is cut off. A buffer
                    // that is only "\n" becomes " " and then "", so an empty paragraph becomes an
                    // empty line.
                    if (newline != 0) {
                        if (this.currentLine.length() - 1 == 0) {
                            this.currentLine = " ";
                        }

                        this.currentLine = this.currentLine.substring(0, this.currentLine.length() - 1);
                        this.lines.addElement(this.currentLine);
                        this.spaceCounts.append(" ").append(Integer.toString(lineSpaces));
                        this.offsetCounts.append(" ").append(Integer.toString(lineOffset));
                        newline = 0;
                        this.lineBuffer.setLength(0);
                        spaceCount = 0;
                    }

                    lastBreak = breakPos;
                    segmentStart = breakPos + 1;
                    pos = breakPos + 1;
                }
            }

            // Flushes the last fitting line. Its gap count comes from the running spaceCount, less
            // a trailing space.
            if (this.currentLine.length() > 0) {
                this.lines.addElement(this.currentLine);
                if (this.currentLine.length() != 0 && this.currentLine.charAt(this.currentLine.length() - 1) == ' ') {
                    --spaceCount;
                }

                this.spaceCounts.append(" ").append(Integer.toString(spaceCount));
                this.offsetCounts.append(" ").append(Integer.toString(offset));
                this.lineBuffer.setLength(0);
            }

            // The two lists go last, so consumers find line count as size minus 2. Empty text adds
            // nothing, not even the lists.
            this.lines.addElement(this.spaceCounts.toString());
            this.lines.addElement(this.offsetCounts.toString());
        }

        return this.lines;
    }

    /**
     * Wraps text that contains markup, measuring only visible characters: each candidate's width
     * is reduced by the pixel width of its tag characters. It records width in maxWidth for
     * picture centring. Every emitted text line also adds one entry to imageFlags and
     * imageHeights. A picture line is followed by enough empty lines to leave room for the picture
     * below it.
     */
    public Vector wrapFormattedText(String text, int width) {
        int lineHeight = this.font.getHeight();
        int extraLines = 0;
        this.maxWidth = width;
        int length = text.length();
        int pos = 0;
        int segmentStart = 0;
        int breakPos = 0;
        int spaceCount = 0;
        int lastBreak = 0;
        int lineSpaces = 0;
        int lineOffset = 0;
        int markupWidth = 0;
        int imageHeight = 0;
        int newline = 0;
        // Widths of the two-character tag openers, measured once and reused for every tag found.
        int boldWidth = this.textWidth("~b");
        int underlineWidth = this.textWidth("~u");
        int defaultWidth = this.textWidth("~d");
        int strikeWidth = this.textWidth("~l");
        int colorWidth = this.textWidth("~c");
        this.lineBuffer.setLength(0);
        if (length != 0) {
            while(pos < length) {
                int newlinePos = text.indexOf('\n', pos);
                int spacePos = text.indexOf(' ', pos);
                if (newlinePos == -1 && spacePos == -1) {
                    pos = length;
                    breakPos = length;
                } else if (newlinePos != -1 && spacePos != -1) {
                    if (newlinePos < spacePos) {
                        breakPos = newlinePos;
                        newline = 1;
                    }

                    if (newlinePos > spacePos) {
                        breakPos = spacePos;
                        ++spaceCount;
                    }
                }

                if (newlinePos != -1 && spacePos == -1) {
                    breakPos = newlinePos;
                    newline = 1;
                }

                if (newlinePos == -1 && spacePos != -1) {
                    breakPos = spacePos;
                    ++spaceCount;
                }

                if (newlinePos == -1 && spacePos == -1) {
                    this.lineBuffer.append(text.substring(segmentStart, breakPos));
                } else {
                    this.lineBuffer.append(text.substring(segmentStart, breakPos + 1));
                }

                // width taken by markup tags, which are not drawn
                markupWidth = 0;
                int from = 0;
                // Rescans the whole buffer from its start on every pass, so markupWidth always
                // describes exactly the tags now in lineBuffer.
                while (this.lineBuffer.toString().indexOf("~", from) != -1) {
                    int tagPos = this.lineBuffer.toString().indexOf("~", from);
                    char tag = this.lineBuffer.toString().charAt(tagPos + 1);
                    if (tagPos != -1) {
                        switch (tag) {
                            case 'b':
                                markupWidth += boldWidth;
                                from = tagPos + 1;
                                continue;
                            case 'c':
                                // A colour tag costs "~c" plus its eight-character argument, the
                                // text from 2 to 10 characters past the '~'.
                                markupWidth += colorWidth + this.textWidth(this.lineBuffer.toString().substring(tagPos + 2, tagPos + 10));
                                from = tagPos + 1;
                                continue;
                            case 'd':
                                markupWidth += defaultWidth;
                                from = tagPos + 1;
                                continue;
                            case 'l':
                                markupWidth += strikeWidth;
                                from = tagPos + 1;
                                continue;
                            // The picture index is the three digits 3 to 5 characters after the
                            // '~'. Blank lines are reserved for the picture's height: at the start
                            // of a line, height divided by line height, so 40 pixels at 12 per
                            // line gives 3. Further in, one more is added, giving 4, because
                            // drawMarkupLine then draws the picture a line lower. A zero height is
                            // raised to 1.
                            case 'p': {
                                newline = 0;
                                this.pendingImage = false;
                                int imageIndex = Integer.parseInt(this.lineBuffer.toString().substring(tagPos + 3, tagPos + 6));
                                if (this.inlineImages[imageIndex] != null) {
                                    imageHeight = this.inlineImages[imageIndex].getHeight();
                                    if (imageHeight <= 0) {
                                        imageHeight = 1;
                                    }

                                    if (tagPos == 0) {
                                        extraLines = imageHeight / lineHeight;
                                    }

                                    if (tagPos > 1) {
                                        extraLines = imageHeight / lineHeight + 1;
                                    }

                                    // Setting newline makes the line end right after the picture
                                    // tag's segment, so the blank lines follow it directly.
                                    newline = 1;
                                    this.pendingImage = true;
                                } else {
                                    // With no image at that index, the picture tag is removed from
                                    // the buffer and the rest of the line is laid out as text.
                                    String stripped = this.removePictureTags(this.lineBuffer.toString());
                                    this.lineBuffer.setLength(0);
                                    this.lineBuffer.append(stripped);
                                }
                                from = tagPos + 1;
                                continue;
                            }
                            case 'u':
                                markupWidth += underlineWidth;
                                from = tagPos + 1;
                                continue;
                            default:
                                from = tagPos + 1;
                                continue;
                        }
                    }
                }

                // Same single-word case as in wrapPlainText, with markup width discounted.
                if (this.textWidth(this.lineBuffer.toString()) - markupWidth > width && (spaceCount == 0 || spaceCount == 1)) {
                    if (this.lineBuffer.toString().charAt(this.lineBuffer.toString().length() - 1) == ' ') {
                        --spaceCount;
                    }

                    if (spaceCount == 0) {
                        ++segmentStart;
                        ++pos;
                        this.lines.addElement(this.lineBuffer.toString());
                        this.spaceCounts.append(" ").append(Integer.toString(lineSpaces));
                        this.offsetCounts.append(" ").append(Integer.toString(lineOffset));
                        // The reserved lines are empty strings with 0 gaps and 0 markup width, and
                        // get no flag or height entry of their own.
                        if (this.pendingImage) {
                            this.imageFlags.addElement(Integer.toString(1));
                            this.imageHeights.addElement(Integer.toString(imageHeight));

                            for(int blank = 0; blank < extraLines; ++blank) {
                                this.lines.addElement("");
                                this.spaceCounts.append(" ").append(Integer.toString(0));
                                this.offsetCounts.append(" ").append(Integer.toString(0));
                            }
                        } else {
                            this.imageFlags.addElement(Integer.toString(0));
                            this.imageHeights.addElement(Integer.toString(0));
                        }

                        this.pendingImage = false;
                        imageHeight = 0;
                        this.lineBuffer.setLength(0);
                        spaceCount = 0;
                    }
                }

                // Overflow: the last fitting line is emitted together with any picture pending
                // from that buffer, and scanning rewinds to after the last accepted break.
                if (this.textWidth(this.lineBuffer.toString()) - markupWidth > width) {
                    this.lines.addElement(this.currentLine);
                    this.spaceCounts.append(" ").append(Integer.toString(lineSpaces));
                    this.offsetCounts.append(" ").append(Integer.toString(lineOffset));
                    if (this.pendingImage) {
                        this.imageFlags.addElement(Integer.toString(1));
                        this.imageHeights.addElement(Integer.toString(imageHeight));

                        for(int blank = 0; blank < extraLines; ++blank) {
                            this.lines.addElement("");
                            this.spaceCounts.append(" ").append(Integer.toString(0));
                            this.offsetCounts.append(" ").append(Integer.toString(0));
                        }
                    } else {
                        this.imageFlags.addElement(Integer.toString(0));
                        this.imageHeights.addElement(Integer.toString(0));
                    }

                    this.pendingImage = false;
                    imageHeight = 0;
                    this.lineBuffer.setLength(0);
                    spaceCount = 0;
                    segmentStart = lastBreak + 1;
                    pos = lastBreak + 1;
                } else {
                    this.currentLine = this.lineBuffer.toString();
                    lineSpaces = spaceCount;
                    // This line's markup width is carried into offsetCounts, so justifyLines and
                    // drawLines can subtract it from the measured width.
                    lineOffset = markupWidth;
                    if (this.currentLine.length() > 1 && this.currentLine.charAt(0) == ' ') {
                        this.currentLine = this.currentLine.substring(1, this.currentLine.length());
                        --lineSpaces;
                    }

                    if (this.currentLine.length() != 0 && this.currentLine.charAt(this.currentLine.length() - 1) == ' ') {
                        --lineSpaces;
                    }

                    if (newline != 0) {
                        if (this.currentLine.length() - 1 == 0) {
                            this.currentLine = " ";
                        }

                        this.currentLine = this.currentLine.substring(0, this.currentLine.length() - 1);
                        this.lines.addElement(this.currentLine);
                        if (this.pendingImage) {
                            this.imageFlags.addElement(Integer.toString(1));
                            this.imageHeights.addElement(Integer.toString(imageHeight));

                            for(int blank = 0; blank < extraLines; ++blank) {
                                this.lines.addElement("");
                                this.spaceCounts.append(" ").append(Integer.toString(0));
                                this.offsetCounts.append(" ").append(Integer.toString(0));
                            }
                        } else {
                            this.imageFlags.addElement(Integer.toString(0));
                            this.imageHeights.addElement(Integer.toString(0));
                        }

                        this.pendingImage = false;
                        imageHeight = 0;
                        this.spaceCounts.append(" ").append(Integer.toString(lineSpaces));
                        this.offsetCounts.append(" ").append(Integer.toString(lineOffset));
                        newline = 0;
                        this.lineBuffer.setLength(0);
                        spaceCount = 0;
                    }

                    lastBreak = breakPos;
                    segmentStart = breakPos + 1;
                    pos = breakPos + 1;
                }
            }

            // Flushes the last fitting line, with its picture's reserved lines if one is pending.
            if (this.currentLine.length() > 0) {
                this.lines.addElement(this.currentLine);
                if (this.pendingImage) {
                    for(int blank = 0; blank < extraLines; ++blank) {
                        this.lines.addElement("");
                        this.spaceCounts.append(" ").append(Integer.toString(lineSpaces));
                        this.offsetCounts.append(" ").append(Integer.toString(lineOffset));
                    }

                    this.imageFlags.addElement(Integer.toString(1));
                    this.imageHeights.addElement(Integer.toString(imageHeight));
                } else {
                    this.imageFlags.addElement(Integer.toString(0));
                    this.imageHeights.addElement(Integer.toString(0));
                }

                this.pendingImage = false;
                if (this.currentLine.length() != 0 && this.currentLine.charAt(this.currentLine.length() - 1) == ' ') {
                    --spaceCount;
                }

                this.spaceCounts.append(" ").append(Integer.toString(spaceCount));
                this.offsetCounts.append(" ").append(Integer.toString(markupWidth));
                this.lineBuffer.setLength(0);
            }

            // As in the plain wrapper, the gap list and markup-width list close the result.
            this.lines.addElement(this.spaceCounts.toString());
            this.lines.addElement(this.offsetCounts.toString());
        }

        return this.lines;
    }

    /**
     * Breaks text into chunks by character rather than by word, for text with no usable spaces. A
     * newline ends a chunk and is turned into a space, and a chunk of two characters or fewer at a
     * newline is dropped. Only the chunk strings are returned. For example, if width admits three
     * characters but not four, "abcdef" gives "abc" and "def".
     */
    public Vector splitByWidth(String text, int width) {
        int length = text.length();
        int pos = 0;
        int markupWidth = 0;
        boolean newline = false;
        Vector chunks = new Vector();
        String spaceList = null;
        String offsetList = null;
        StringBuffer measured = new StringBuffer();
        StringBuffer chunk = new StringBuffer();

        while(pos < length) {
            char ch = text.charAt(pos);
            if (ch == '~') {
                // Each tag's opener adds its width to the allowance. A colour tag is always costed
                // as a fixed-length "~c(000000)", whatever its real digits.
                if (text.charAt(pos + 1) == 'c') {
                    markupWidth += this.textWidth("~c(000000)");
                }

                if (text.charAt(pos + 1) == 'd') {
                    markupWidth += this.textWidth("~d");
                }

                if (text.charAt(pos + 1) == 'u') {
                    markupWidth += this.textWidth("~u");
                }

                if (text.charAt(pos + 1) == 'l') {
                    markupWidth += this.textWidth("~l");
                }

                if (text.charAt(pos + 1) == 'b') {
                    markupWidth += this.textWidth("~b");
                }

                if (text.charAt(pos + 1) == 'p') {
                    markupWidth += this.textWidth("~p");
                }
            }

            ++pos;
            measured.append(ch);
            if (ch == '\n') {
                newline = true;
            }

            // markupWidth is subtracted so tag characters do not count against the width.
            if (this.textWidth(measured.toString()) - markupWidth <= width) {
                if (ch == '\n') {
                    ch = ' ';
                }

                chunk.append(ch);
                if (newline) {
                    if (chunk.length() > 2) {
                        chunks.addElement(chunk.toString());
                        spaceList = spaceList + " 0";
                        offsetList = offsetList + " " + Integer.toString(markupWidth);
                        markupWidth = 0;
                        measured.setLength(0);
                        chunk.setLength(0);
                        newline = false;
                    } else {
                        measured.setLength(0);
                        chunk.setLength(0);
                        newline = false;
                    }
                }
            } else {
                chunks.addElement(chunk.toString());
                spaceList = spaceList + " 0";
                offsetList = offsetList + " " + Integer.toString(markupWidth);
                markupWidth = 0;
                measured.setLength(0);
                chunk.setLength(0);
                // The character that overflowed is stepped back so it starts the next chunk
                // instead of being lost.
                --pos;
            }
        }

        // The last chunk is always added, even when empty.
        chunks.addElement(chunk.toString());
        return chunks;
    }

    /**
     * Follows the same steps as wrapFormattedText, producing the same layout and image records.
     * The one difference is that picture room is counted in lines of the instruction font's
     * height, so it does not depend on setFont having been called.
     */
    public Vector wrapTextMetered(String text, int width) {
        int lineHeight = DropplingsMidlet.gameCanvas.instructionFont.getHeight();
        int extraLines = 0;
        this.maxWidth = width;
        int length = text.length();
        int pos = 0;
        int segmentStart = 0;
        int breakPos = 0;
        int spaceCount = 0;
        int lastBreak = 0;
        int lineSpaces = 0;
        int lineOffset = 0;
        int markupWidth = 0;
        int imageHeight = 0;
        int newline = 0;
        int boldWidth = this.textWidth("~b");
        int underlineWidth = this.textWidth("~u");
        int defaultWidth = this.textWidth("~d");
        int strikeWidth = this.textWidth("~l");
        int colorWidth = this.textWidth("~c");
        this.lineBuffer.setLength(0);
        if (length != 0) {
            while(pos < length) {
                int newlinePos = text.indexOf('\n', pos);
                int spacePos = text.indexOf(' ', pos);
                if (newlinePos == -1 && spacePos == -1) {
                    pos = length;
                    breakPos = length;
                } else if (newlinePos != -1 && spacePos != -1) {
                    if (newlinePos < spacePos) {
                        breakPos = newlinePos;
                        newline = 1;
                    }

                    if (newlinePos > spacePos) {
                        breakPos = spacePos;
                        ++spaceCount;
                    }
                }

                if (newlinePos != -1 && spacePos == -1) {
                    breakPos = newlinePos;
                    newline = 1;
                }

                if (newlinePos == -1 && spacePos != -1) {
                    breakPos = spacePos;
                    ++spaceCount;
                }

                if (newlinePos == -1 && spacePos == -1) {
                    this.lineBuffer.append(text.substring(segmentStart, breakPos));
                } else {
                    this.lineBuffer.append(text.substring(segmentStart, breakPos + 1));
                }

                // width taken by markup tags, which are not drawn
                markupWidth = 0;
                int from = 0;
                while (this.lineBuffer.toString().indexOf("~", from) != -1) {
                    int tagPos = this.lineBuffer.toString().indexOf("~", from);
                    char tag = this.lineBuffer.toString().charAt(tagPos + 1);
                    if (tagPos != -1) {
                        switch (tag) {
                            case 'b':
                                markupWidth += boldWidth;
                                from = tagPos + 1;
                                continue;
                            case 'c':
                                markupWidth += colorWidth + this.textWidth(this.lineBuffer.toString().substring(tagPos + 2, tagPos + 10));
                                from = tagPos + 1;
                                continue;
                            case 'd':
                                markupWidth += defaultWidth;
                                from = tagPos + 1;
                                continue;
                            case 'l':
                                markupWidth += strikeWidth;
                                from = tagPos + 1;
                                continue;
                            case 'p': {
                                newline = 0;
                                this.pendingImage = false;
                                int imageIndex = Integer.parseInt(this.lineBuffer.toString().substring(tagPos + 3, tagPos + 6));
                                if (this.inlineImages[imageIndex] != null) {
                                    imageHeight = this.inlineImages[imageIndex].getHeight();
                                    if (imageHeight <= 0) {
                                        imageHeight = 1;
                                    }

                                    if (tagPos == 0) {
                                        extraLines = imageHeight / lineHeight;
                                    }

                                    if (tagPos > 1) {
                                        extraLines = imageHeight / lineHeight + 1;
                                    }

                                    newline = 1;
                                    this.pendingImage = true;
                                } else {
                                    String stripped = this.removePictureTags(this.lineBuffer.toString());
                                    this.lineBuffer.setLength(0);
                                    this.lineBuffer.append(stripped);
                                }
                                from = tagPos + 1;
                                continue;
                            }
                            case 'u':
                                markupWidth += underlineWidth;
                                from = tagPos + 1;
                                continue;
                            default:
                                from = tagPos + 1;
                                continue;
                        }
                    }
                }

                if (this.textWidth(this.lineBuffer.toString()) - markupWidth > width && (spaceCount == 0 || spaceCount == 1)) {
                    if (this.lineBuffer.toString().charAt(this.lineBuffer.toString().length() - 1) == ' ') {
                        --spaceCount;
                    }

                    if (spaceCount == 0) {
                        ++segmentStart;
                        ++pos;
                        this.lines.addElement(this.lineBuffer.toString());
                        this.spaceCounts.append(" ").append(Integer.toString(lineSpaces));
                        this.offsetCounts.append(" ").append(Integer.toString(lineOffset));
                        if (this.pendingImage) {
                            this.imageFlags.addElement(Integer.toString(1));
                            this.imageHeights.addElement(Integer.toString(imageHeight));

                            for(int blank = 0; blank < extraLines; ++blank) {
                                this.lines.addElement("");
                                this.spaceCounts.append(" ").append(Integer.toString(0));
                                this.offsetCounts.append(" ").append(Integer.toString(0));
                            }
                        } else {
                            this.imageFlags.addElement(Integer.toString(0));
                            this.imageHeights.addElement(Integer.toString(0));
                        }

                        this.pendingImage = false;
                        imageHeight = 0;
                        this.lineBuffer.setLength(0);
                        spaceCount = 0;
                    }
                }

                if (this.textWidth(this.lineBuffer.toString()) - markupWidth > width) {
                    this.lines.addElement(this.currentLine);
                    this.spaceCounts.append(" ").append(Integer.toString(lineSpaces));
                    this.offsetCounts.append(" ").append(Integer.toString(lineOffset));
                    if (this.pendingImage) {
                        this.imageFlags.addElement(Integer.toString(1));
                        this.imageHeights.addElement(Integer.toString(imageHeight));

                        for(int blank = 0; blank < extraLines; ++blank) {
                            this.lines.addElement("");
                            this.spaceCounts.append(" ").append(Integer.toString(0));
                            this.offsetCounts.append(" ").append(Integer.toString(0));
                        }
                    } else {
                        this.imageFlags.addElement(Integer.toString(0));
                        this.imageHeights.addElement(Integer.toString(0));
                    }

                    this.pendingImage = false;
                    imageHeight = 0;
                    this.lineBuffer.setLength(0);
                    spaceCount = 0;
                    segmentStart = lastBreak + 1;
                    pos = lastBreak + 1;
                } else {
                    this.currentLine = this.lineBuffer.toString();
                    lineSpaces = spaceCount;
                    lineOffset = markupWidth;
                    if (this.currentLine.length() > 1 && this.currentLine.charAt(0) == ' ') {
                        this.currentLine = this.currentLine.substring(1, this.currentLine.length());
                        --lineSpaces;
                    }

                    if (this.currentLine.length() != 0 && this.currentLine.charAt(this.currentLine.length() - 1) == ' ') {
                        --lineSpaces;
                    }

                    if (newline != 0) {
                        if (this.currentLine.length() - 1 == 0) {
                            this.currentLine = " ";
                        }

                        this.currentLine = this.currentLine.substring(0, this.currentLine.length() - 1);
                        this.lines.addElement(this.currentLine);
                        if (this.pendingImage) {
                            this.imageFlags.addElement(Integer.toString(1));
                            this.imageHeights.addElement(Integer.toString(imageHeight));

                            for(int blank = 0; blank < extraLines; ++blank) {
                                this.lines.addElement("");
                                this.spaceCounts.append(" ").append(Integer.toString(0));
                                this.offsetCounts.append(" ").append(Integer.toString(0));
                            }
                        } else {
                            this.imageFlags.addElement(Integer.toString(0));
                            this.imageHeights.addElement(Integer.toString(0));
                        }

                        this.pendingImage = false;
                        imageHeight = 0;
                        this.spaceCounts.append(" ").append(Integer.toString(lineSpaces));
                        this.offsetCounts.append(" ").append(Integer.toString(lineOffset));
                        newline = 0;
                        this.lineBuffer.setLength(0);
                        spaceCount = 0;
                    }

                    lastBreak = breakPos;
                    segmentStart = breakPos + 1;
                    pos = breakPos + 1;
                }
            }

            if (this.currentLine.length() > 0) {
                this.lines.addElement(this.currentLine);
                if (this.pendingImage) {
                    for(int blank = 0; blank < extraLines; ++blank) {
                        this.lines.addElement("");
                        this.spaceCounts.append(" ").append(Integer.toString(lineSpaces));
                        this.offsetCounts.append(" ").append(Integer.toString(lineOffset));
                    }

                    this.imageFlags.addElement(Integer.toString(1));
                    this.imageHeights.addElement(Integer.toString(imageHeight));
                } else {
                    this.imageFlags.addElement(Integer.toString(0));
                    this.imageHeights.addElement(Integer.toString(0));
                }

                this.pendingImage = false;
                if (this.currentLine.length() != 0 && this.currentLine.charAt(this.currentLine.length() - 1) == ' ') {
                    --spaceCount;
                }

                this.spaceCounts.append(" ").append(Integer.toString(spaceCount));
                this.offsetCounts.append(" ").append(Integer.toString(markupWidth));
                this.lineBuffer.setLength(0);
            }

            this.lines.addElement(this.spaceCounts.toString());
            this.lines.addElement(this.offsetCounts.toString());
        }

        return this.lines;
    }

    // Widens the gaps between words so each line fills the given width.
    public Vector justifyLines(Vector source, int width) {
        System.out.println("add Spaces 1 ");
        // The last two elements are the gap and markup-width lists, so count is the number of real
        // lines.
        int count = source.size() - 2;
        int extraSpaces = 0;
        int markupWidth = 0;
        int gaps = 0;
        int perGap = 0;
        int remainder = 0;
        int spaceWidth = this.textWidth(" ");
        String spaceList = source.elementAt(count).toString();
        String offsetList = source.elementAt(count + 1).toString();
        this.justified = true;
        System.out.println("add Spaces 2 ");

        for(int index = 0; index < count; ++index) {
            this.currentLine = source.elementAt(index).toString();
            int lineWidth = this.textWidth(this.currentLine);
            markupWidth = this.getNthNumber(offsetList, index);
            // Free width is width minus the line's visible width, and extraSpaces is how many
            // space widths fit in it. For example, width 120, a 100-pixel line with 10 pixels of
            // markup and 5-pixel spaces give 6 extra spaces. With 4 gaps that is 1 more per gap,
            // with 2 left over.
            int freeWidth = width - (lineWidth - markupWidth);
            extraSpaces = freeWidth / spaceWidth;
            gaps = this.getNthNumber(spaceList, index);
            // A line with no gap, such as a single word, cannot be widened and is kept as is.
            if (gaps == 0) {
                this.justifiedLines.addElement(this.currentLine);
            } else {
                if (gaps >= 0) {
                    perGap = extraSpaces / gaps;
                } else {
                    perGap = 0;
                }

                // Both the per-gap share and the leftover are capped, so a short line with few
                // gaps is not stretched across the whole width.
                if (perGap > this.maxSpaceGap) {
                    perGap = this.maxSpaceGap;
                }

                if (gaps >= 0) {
                    remainder = extraSpaces % gaps;
                } else {
                    remainder = 0;
                }

                if (remainder > this.maxSpaceGap) {
                    remainder = this.maxSpaceGap;
                }

                // The widened gap is one space plus perGap more. It is passed as a String before
                // replaceOccurrences clears scratch.
                scratch.append(" ");
                if (perGap != 0) {
                    VegetableGameCanvas.logMessage("1.1");

                    for(int n = 0; n < perGap; ++n) {
                        scratch.append(" ");
                    }

                    VegetableGameCanvas.logMessage("1.1.1");
                    // First every gap is widened, then the leftover count of single spaces is
                    // doubled, scanning from the start of the line.
                    this.currentLine = this.replaceOccurrences(gaps, this.currentLine, " ", scratch.toString());
                    VegetableGameCanvas.logMessage("1.1.2");
                    this.currentLine = this.replaceOccurrences(remainder, this.currentLine, " ", "  ");
                    VegetableGameCanvas.logMessage("1.1.3");
                    this.justifiedLines.addElement(this.currentLine);
                }

                VegetableGameCanvas.logMessage("1.2");
                // These branches are exclusive, so each source line yields exactly one justified
                // line.
                if (remainder != 0 && perGap == 0) {
                    this.currentLine = this.replaceOccurrences(remainder, this.currentLine, " ", "  ");
                    this.justifiedLines.addElement(this.currentLine);
                }

                if (perGap == 0 && remainder == 0) {
                    this.justifiedLines.addElement(this.currentLine);
                }

                scratch.setLength(0);
            }
        }

        VegetableGameCanvas.logMessage("1.3");
        // Two placeholder entries give the result the same shape as wrapper output, so the last
        // two elements can still be treated as lists. justifiedLines is not cleared here and grows
        // across calls until reset.
        this.justifiedLines.addElement("0");
        this.justifiedLines.addElement("0");
        return this.justifiedLines;
    }

    /**
     * Draws each character by clipping to one glyph-sized cell and placing the whole sheet so the
     * wanted cell lands in it. With 10 columns, glyph 23 is column 3 and row 2, so the sheet is
     * drawn 3 glyph widths left and 2 glyph heights up. The clip is left on the last cell, so
     * callers restore it themselves. loadGlyphSheet must have run first.
     */
    public void drawGlyphs(int x, int y, String text, int spacing, Graphics g) {
        int length = text.length();
        int drawX = x;
        int step = this.glyphWidth + spacing;
        this.charSpacing = spacing;

        for(int index = 0; index < length; ++index) {
            char ch = text.charAt(index);
            int glyphIndex = this.glyphChars.indexOf(ch);
            int column = glyphIndex % this.glyphColumns;
            int row = glyphIndex / this.glyphColumns;
            g.setClip(drawX, y, this.glyphWidth, this.glyphHeight);
            g.drawImage(this.glyphSheet, drawX - column * this.glyphWidth, y - row * this.glyphHeight, Graphics.TOP | Graphics.LEFT);
            drawX += step;
        }

    }

    /**
     * Draws one line, taking each '~' tag as a style for the text from after its letter up to the
     * next '~'. Text before the first tag uses the line's starting colour. lineIndex plus
     * firstLine is the line's absolute number in colorStack. The Graphics colour is put back on
     * return, while lastColor carries the line's ending colour forward.
     */
    public void drawMarkupLine(String text, int x, int y, int relativeIndex, int lineIndex, int visibleCount, int firstLine, Graphics g) {
        char tag = ' ';
        int offsetX = 0;
        int color = g.getColor();
        this.currentLine = text;
        if (text.length() != 0) {
            int tagPos = this.currentLine.indexOf("~");
            int nextTag = this.currentLine.indexOf("~", tagPos + 1);
            int colorIndex = lineIndex + firstLine;
            // the colour in effect at the start of each line is remembered per line
            if (this.colorStack.size() == 0) {
                this.colorStack.addElement(Integer.toString(color));
                this.lastColor = color;
            }

            // When this line's slot is next to be filled, it records the colour the previous line
            // ended with. A line whose earlier lines were never drawn gets no entry and keeps the
            // current colour.
            if (this.colorStack.size() == colorIndex) {
                this.colorStack.addElement(Integer.toString(this.lastColor));
            }

            if (this.colorStack.size() >= colorIndex) {
                g.setColor(Integer.parseInt(this.colorStack.elementAt(colorIndex).toString()));
            }

            // With no tag, the whole line is drawn at once. tagPos 0 with tag still ' ' makes the
            // loop below run one pass that matches no case, then find no further '~'.
            if (tagPos == -1) {
                tagPos = 0;
                this.drawPlainText(text, x, y, g);
            } else {
                if (nextTag == -1) {
                    nextTag = this.currentLine.length();
                }

                String segment = this.currentLine.substring(0, tagPos);
                tag = this.currentLine.charAt(tagPos + 1);
                offsetX = this.textWidth(segment);
                this.drawPlainText(segment, x, y, g);
            }

            while(tagPos != -1) {
                switch (tag) {
                    case 'b':
                        // The bold font is put on the Graphics and stays there for later segments
                        // and lines until a '~d' tag or the end of drawLines.
                        String boldText = this.currentLine.substring(tagPos + 2, nextTag);
                        this.activeBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                        g.setFont(this.activeBoldFont);
                        this.drawPlainText(boldText, x + offsetX, y, g);
                        offsetX += this.textWidth(boldText);
                        break;
                    case 'c':
                        // The six hex digits sit inside the eight-character argument, so
                        // "~c(ff8000)hot" sets 0xFF8000 and draws "hot", which starts ten
                        // characters after the '~'.
                        String colorText = this.currentLine.substring(tagPos + 2, nextTag);
                        int newColor = Integer.parseInt(colorText.substring(1, 7), 16);
                        colorText = this.currentLine.substring(tagPos + 10, nextTag);
                        g.setColor(newColor);
                        this.drawPlainText(colorText, x + offsetX, y, g);
                        offsetX += this.textWidth(colorText);
                        this.lastColor = newColor;
                        break;
                    case 'd':
                        String defaultText = this.currentLine.substring(tagPos + 2, nextTag);
                        // '~d' returns to the colour and font the line started with, and makes
                        // that colour the one carried to the next line.
                        g.setColor(color);
                        g.setFont(this.font);
                        this.drawPlainText(defaultText, x + offsetX, y, g);
                        offsetX += this.textWidth(defaultText);
                        this.lastColor = color;
                        break;
                    case 'l':
                        String struckText = this.currentLine.substring(tagPos + 2, nextTag);
                        this.drawUnderlinedText(struckText, x + offsetX, y, 2, g);
                        offsetX += this.textWidth(struckText);
                        break;
                    case 'p':
                        int imageIndex = Integer.parseInt(this.currentLine.substring(tagPos + 3, tagPos + 6));
                        if (this.inlineImages[imageIndex] != null) {
                            if (tagPos == 0) {
                                // Pictures are centred in the wrap width: with maxWidth 200 and a
                                // 60-pixel image, the image's left edge is 70 pixels right of x. A
                                // picture tag later in the line is drawn one font height lower,
                                // matching the extra reserved line counted by the wrappers.
                                int halfWidth = this.maxWidth >> 1;
                                int halfImage = this.inlineImages[imageIndex].getWidth() >> 1;
                                g.drawImage(this.inlineImages[imageIndex], x + (halfWidth - halfImage), y, 0);
                            } else {
                                int halfWidth = this.maxWidth >> 1;
                                int halfImage = this.inlineImages[imageIndex].getWidth() >> 1;
                                g.drawImage(this.inlineImages[imageIndex], x + (halfWidth - halfImage), y + this.font.getHeight(), 0);
                            }
                        }
                        break;
                    case 'u':
                        String underlinedText = this.currentLine.substring(tagPos + 2, nextTag);
                        this.drawUnderlinedText(underlinedText, x + offsetX, y, 1, g);
                        offsetX += this.textWidth(underlinedText);
                }

                // Advances to the next tag and the end of its segment. When none is left, tagPos
                // is -1; the character read is then the line's first, which is harmless, and the
                // loop stops.
                tagPos = this.currentLine.indexOf("~", tagPos + 1);
                tag = this.currentLine.charAt(tagPos + 1);
                nextTag = this.currentLine.indexOf("~", tagPos + 1);
                if (nextTag == -1) {
                    nextTag = this.currentLine.length();
                }
            }

            g.setColor(color);
        }

        // An empty line still claims its colour entry, so later lines find their entries at the
        // right index.
        if (this.colorStack.size() == lineIndex + firstLine) {
            this.colorStack.addElement(Integer.toString(this.lastColor));
        }

    }

    public void drawLines(Vector source, int firstLine, int x, int y, int width, int height, Graphics g) {
        // visibleLines is how many lines of font height plus lineGap fit. For example, height 100
        // with 12-pixel lines and a 2-pixel gap gives 7. The last element of source is the
        // markup-width list, and count leaves out both lists.
        int lineHeight = DropplingsMidlet.gameCanvas.instructionFont.getHeight() + this.lineGap;
        this.visibleLines = height / lineHeight;
        int count = source.size() - 2;
        String offsetList = source.elementAt(source.size() - 1).toString();
        // When the text fills the area, a window of visibleLines lines starting at firstLine is
        // drawn, stopping at the last real line.
        if (count >= this.visibleLines) {
            for(int index = 0; index < this.visibleLines && index + firstLine < count; ++index) {
                int padding;
                if (this.aligned) {
                    padding = this.textWidth(source.elementAt(firstLine + index).toString());
                    // Centring: padding is the width left after the visible text, markup width
                    // added back, and half of it goes on the left. For width 200 and a 150-pixel
                    // line with 20 pixels of markup, padding is 70 and the line is drawn at x +
                    // 35.
                    padding = width - padding + this.getNthNumber(offsetList, firstLine + index);
                } else {
                    padding = 0;
                }

                if (this.fancyDraw) {
                    // index is passed as lineIndex, so drawMarkupLine's colour slot is firstLine
                    // plus index, the line's absolute number.
                    this.drawMarkupLine(source.elementAt(firstLine + index).toString(), x + padding / 2, y + this.verticalOffset, index - firstLine, index, this.visibleLines, firstLine, g);
                } else if (!this.fancyDraw) {
                    this.drawPlainText(source.elementAt(firstLine + index).toString(), x + padding / 2, y, g);
                }

                y += lineHeight;
            }
        } else {
            // Fewer lines than fit: every line is drawn, without verticalOffset.
            for(int index = 0; index < count; ++index) {
                int padding;
                if (this.aligned) {
                    padding = this.textWidth(source.elementAt(index).toString());
                    padding = width - padding + this.getNthNumber(offsetList, index);
                } else {
                    padding = 0;
                }

                if (this.fancyDraw) {
                    this.drawMarkupLine(source.elementAt(firstLine + index).toString(), x + padding / 2, y, index - firstLine, index, this.visibleLines, firstLine, g);
                } else if (!this.fancyDraw) {
                    this.drawPlainText(source.elementAt(firstLine + index).toString(), x + padding / 2, y, g);
                }

                y += lineHeight;
            }
        }

        // Restores font on the Graphics, undoing any bold left by the last '~b' segment.
        g.setFont(this.font);
    }
}
