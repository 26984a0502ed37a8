/*
 * Token for an opening parenthesis, tagged with type code 4.
 */
package expr.token;

class OpenParenToken extends Token {
   OpenParenToken() {
      super(4);
   }
}
