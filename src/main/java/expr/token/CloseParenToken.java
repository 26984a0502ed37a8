/*
 * Token for a closing parenthesis, tagged with type code 5.
 */
package expr.token;

class CloseParenToken extends Token {
   CloseParenToken() {
      super(5);
   }
}
