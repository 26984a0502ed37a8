/*
 * Token holding a numeric literal, tagged with type code 1.
 */
package expr.token;

public final class NumberToken extends Token {
   private final double value;

   public NumberToken(double value) {
      super(1);
      this.value = value;
   }

   /**
    * Parses count characters from offset; Double.parseDouble throws NumberFormatException on
    * malformed text.
    */
   NumberToken(char[] chars, int offset, int count) {
      this(Double.parseDouble(String.valueOf(chars, offset, count)));
   }

   public double getValue() {
      return this.value;
   }
}
