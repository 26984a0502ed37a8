/*
 * Lays out four BitFields of 8 bits each on a BitStruct, 32 bits in all, so getFloat can treat the
 * struct's int value as a float's bit pattern.
 */
package app.fields;

public class FloatField extends app.bits.BitStruct {
	public app.bits.BitField first = new app.bits.BitField(this, 8);
	public app.bits.BitField second = new app.bits.BitField(this, 8);
	public app.bits.BitField third = new app.bits.BitField(this, 8);
	public app.bits.BitField fourth = new app.bits.BitField(this, 8);
	/** Reinterprets the packed 32 bits as a float. */
	public float getFloat() {
		return Float.intBitsToFloat(intValue());
	}
}
