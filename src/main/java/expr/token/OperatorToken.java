/*
 * Token that wraps an exp4j Operator and is tagged with type code 2.
 */
package expr.token;

import net.objecthunter.exp4j.operator.Operator;

public class OperatorToken extends Token {
   private final Operator operator;

   public OperatorToken(Operator operator) {
      super(2);
      // A null operator is rejected here, so getOperator never returns null.
      if (operator == null) {
         throw new IllegalArgumentException("Operator is unknown for token.");
      } else {
         this.operator = operator;
      }
   }

   public Operator getOperator() {
      return this.operator;
   }
}
