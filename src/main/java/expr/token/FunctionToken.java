/*
 * Token that wraps an exp4j Function and is tagged with type code 3.
 */
package expr.token;

import net.objecthunter.exp4j.function.Function;

public class FunctionToken extends Token {
   private final Function function;

   public FunctionToken(Function function) {
      super(3);
      this.function = function;
   }

   public Function getFunction() {
      return this.function;
   }
}
