/*
 * Packs two 8-bit BitFields, 16 bits in all, and reads them back as a short.
 */
package app.fields;

public class ShortField extends app.bits.BitStruct {
	public app.bits.BitField first = new app.bits.BitField(this, 8);
	public app.bits.BitField second = new app.bits.BitField(this, 8);
	public short getShort() {
		// The cast keeps only the low 16 bits and treats them as signed, so an int value of 0xFFFF
		// returns -1.
		return (short)super.intValue();
	}
}
