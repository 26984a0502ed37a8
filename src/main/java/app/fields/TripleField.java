package app.fields;

/**
 * 3 + 3 + 2 = 8 bits. The first two hold 0 to 7, the third 0 to 3.
 */
public class TripleField extends app.bits.BitStruct {
	public app.bits.BitField first = new app.bits.BitField(this, 3);
	public app.bits.BitField second = new app.bits.BitField(this, 3);
	public app.bits.BitField third = new app.bits.BitField(this, 2);
}
