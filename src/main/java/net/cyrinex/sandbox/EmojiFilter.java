/*
 * Rebuilds the incoming text code point by code point and leaves out any code point that isEmoji
 * flags. It ignores start, end and the destination, and returns the filtered whole source as the
 * replacement.
 */
package net.cyrinex.sandbox;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops emoji from the text given to filter: surrogate pairs, symbols and pictographs, variation
 * selectors and joiners.
 */
public class EmojiFilter implements InputFilter {
    @Override
    public String filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = new StringBuilder();
        String text = source.toString();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            if (!isEmoji(cp)) {
                sb.appendCodePoint(cp);
            }
            // Advancing by charCount keeps surrogate pairs together. U+1F600, for example, is read
            // once as one code point and the loop skips two chars.
            i += Character.charCount(cp);
        }
        return sb.toString();
    }

    static boolean isEmoji(int cp) {
        // Flags every code point from U+1F000 up, the Miscellaneous Symbols, Dingbats and
        // Miscellaneous Symbols and Arrows blocks, the variation selectors, the zero-width joiner
        // and the combining keycap.
        return cp >= 0x1F000
                || (cp >= 0x2600 && cp <= 0x27BF)
                || (cp >= 0x2B00 && cp <= 0x2BFF)
                || (cp >= 0xFE00 && cp <= 0xFE0F)
                || cp == 0x200D || cp == 0x20E3;
    }
}
