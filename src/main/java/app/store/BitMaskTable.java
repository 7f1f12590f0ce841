package app.store;

/**
 * Lookup table of individual bit masks, indexed by bit number from the
 * high end. Slot 0 is 128 (0x80), slot 1 is 64, and so on down to slot
 * 7, which is 1.
 */
public final class BitMaskTable {

	// Bit masks 128,64,32,... indexed by bit number from the high end
	private static byte[] masks = new byte[] {
		(byte) 0x80, (byte) 0x40, (byte) 0x20, (byte) 0x10,
		(byte) 0x08, (byte) 0x04, (byte) 0x02, (byte) 0x01
	};
}
