/*
 * Base for expression tokens; each subclass fixes an integer type code that getType returns.
 */
package expr.token;

public abstract class Token {
   protected final int type;

   Token(int type) {
      this.type = type;
   }

   public int getType() {
      return this.type;
   }
}
