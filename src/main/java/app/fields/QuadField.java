/*
 * Lays out four 8-bit BitFields on a BitStruct, the same as FloatField but with no float accessor.
 */
package app.fields;

public class QuadField extends app.bits.BitStruct {
	public app.bits.BitField first = new app.bits.BitField(this, 8);
	public app.bits.BitField second = new app.bits.BitField(this, 8);
	public app.bits.BitField third = new app.bits.BitField(this, 8);
	public app.bits.BitField fourth = new app.bits.BitField(this, 8);
}
