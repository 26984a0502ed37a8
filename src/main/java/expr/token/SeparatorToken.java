/*
 * Separator token tagged with type code 7 that carries no other data.
 */
package expr.token;

class SeparatorToken extends Token {
   SeparatorToken() {
      super(7);
   }
}
