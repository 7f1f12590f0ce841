/*
 * Holds the three flag words read for one alphabet character and answers questions about them by
 * testing bits. `TextNormalizer.load` fills `flags`, and the search and direction code in
 * `TextNormalizer` reads them through `infoOf`.
 */
package text;

import app.store.BitFlags;

public final class CharInfo {
    /**
     * Holds the three unsigned shorts read in order for one character.
     */
    protected int[] flags = new int[3];

    public CharInfo(TextNormalizer owner) {
    }

    public final boolean isNarrow() {
        return BitFlags.hasAllIntBits(flags[0], 32);
    }

    public final boolean isWide() {
        return BitFlags.hasAllIntBits(flags[0], 64);
    }

    public final boolean isSpacer() {
        return BitFlags.hasAllIntBits(flags[0], 4);
    }

    public final boolean isCombining() {
        return BitFlags.hasAnyIntBits(flags[0], 8);
    }

    public final int getCategory() {
        return flags[1];
    }

    /**
     * Keeps the low two bits of the second word: a value of 2 gives 2, and a value of 5 gives 1.
     */
    public final byte getDirection() {
        return (byte) (flags[1] & 3);
    }

    /**
     * Strong only when the second word is exactly 1 or 2, so for a strong character `getDirection`
     * returns that same value.
     */
    public final boolean isStrong() {
        return flags[1] == 1 || flags[1] == 2;
    }

    /**
     * Requires bit 2 of the third word and also the absence of bit 256 in the first word.
     */
    public final boolean isIgnorable() {
        return BitFlags.hasAllIntBits(flags[2], 2) && !BitFlags.hasAllIntBits(flags[0], 256);
    }
}
