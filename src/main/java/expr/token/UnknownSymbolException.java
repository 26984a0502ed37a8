/*
 * Reports an unresolved symbol in an expression, keeping the expression, the extracted symbol text
 * and its position, with the message built once in the constructor.
 */
package expr.token;

public class UnknownSymbolException extends IllegalArgumentException {
   private final String expression;
   private final String symbol;
   private final int position;
   private final String message;

   public UnknownSymbolException(String expression, int position, int length) {
      this.expression = expression;
      this.symbol = extractSymbol(expression, position, length);
      this.position = position;
      this.message = "Unknown function or variable '" + this.symbol + "' at pos " + position + " in expression '" + expression + "'";
   }

   private static String extractSymbol(String expression, int position, int length) {
      int expressionLength = expression.length();
      // The end index is position + length - 1, capped at the expression length so that substring
      // cannot run past the end; a position past that end still throws
      // StringIndexOutOfBoundsException.
      int end = length + position - 1;
      end = expressionLength >= end ? end : expressionLength;
      return expression.substring(position, end);
   }

   @Override
   public String getMessage() {
      return this.message;
   }
}
