/*
 * Lays out four 2-bit BitFields on a BitStruct, 8 bits in all, and adds nothing beyond what it
 * inherits.
 */
package app.fields;

public class PairField extends app.bits.BitStruct {
	public app.bits.BitField first = new app.bits.BitField(this, 2);
	public app.bits.BitField second = new app.bits.BitField(this, 2);
	public app.bits.BitField third = new app.bits.BitField(this, 2);
	public app.bits.BitField fourth = new app.bits.BitField(this, 2);
}
