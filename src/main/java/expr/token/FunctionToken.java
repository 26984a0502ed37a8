package expr.token;

import mathfunctions.Function2;

public class FunctionToken extends Token {
   private final Function2 function;

   public FunctionToken(Function2 function) {
      // Type code 3. The function is stored as given, with no null check.
      super(3);
      this.function = function;
   }

   public Function2 getFunction() {
      return this.function;
   }
}
