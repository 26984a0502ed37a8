/*
 * Token naming a variable, tagged with type code 6.
 */
package expr.token;

public class VariableToken extends Token {
   private final String name;

   public VariableToken(String name) {
      super(6);
      this.name = name;
   }

   public String getName() {
      return this.name;
   }
}
