/*
 * Builds a fixed table of twenty-two named math operations once, in a static initializer, and
 * hands them out by name through forName. Each entry is an anonymous Function2 whose apply reads
 * its operands from the varargs array, mostly by delegating to java.lang.Math. forName hard-codes
 * each table index, so the initializer and the lookup must agree slot by slot. Every caller
 * receives the same shared instances.
 */
package mathfunctions;

import com.google.android.material.behavior.kkx.doTFNMhbOX;
import com.google.android.material.stateful.Qj.EVOM;

import f.QkT.oiJhEhI;

public abstract class MathFunctions {
    /**
     * Slots 0 to 21 are all filled below, though not in index order, and forName returns these
     * very objects.
     */
    private static final Function2[] FUNCTIONS = new Function2[22];

    static{
        FUNCTIONS[0] = new Function2("sin"){
            @Override
            public double apply(double... dp){
                // Math.sin takes radians, e.g. sin(Math.PI/2) gives 1.0; like every entry here,
                // calling apply with no values throws ArrayIndexOutOfBoundsException.
                return Math.sin(dp[0]);
            }
        };
        FUNCTIONS[1] = new Function2("cos"){
            @Override
            public double apply(double... dp){
                return Math.cos(dp[0]);
            }
        };
        FUNCTIONS[2] = new Function2("tan"){
            @Override
            public double apply(double... dp){
                return Math.tan(dp[0]);
            }
        };
        FUNCTIONS[3] = new Function2("log"){
            @Override
            public double apply(double... dp){
                // Natural logarithm: log(Math.E) is 1.0, log(0) is negative infinity and a
                // negative input gives NaN.
                return Math.log(dp[0]);
            }
        };
        FUNCTIONS[20] = new Function2("log2"){
            @Override
            public double apply(double... dp){
                // Change of base through natural logs: ln(8)/ln(2) gives 3.0, but for some exact
                // powers of two the quotient can be off in the last bit.
                return (Math.log(dp[0])/Math.log(2));
            }
        };
        FUNCTIONS[19] = new Function2("log10"){
            @Override
            public double apply(double... dp){
                return Math.log10(dp[0]);
            }
        };
        FUNCTIONS[4] = new Function2("log1p"){
            @Override
            public double apply(double... dp){
                // Computes ln(1+x) accurately near zero, e.g. log1p(1e-20) is 1e-20, where
                // log(1+1e-20) would round to 0.
                return Math.log1p(dp[0]);
            }
        };
        FUNCTIONS[5] = new Function2("abs"){
            @Override
            public double apply(double... dp){
                return Math.abs(dp[0]);
            }
        };
        FUNCTIONS[6] = new Function2("acos"){
            @Override
            public double apply(double... dp){
                return Math.acos(dp[0]);
            }
        };
        FUNCTIONS[7] = new Function2("asin"){
            @Override
            public double apply(double... dp){
                return Math.asin(dp[0]);
            }
        };
        FUNCTIONS[8] = new Function2("atan"){
            @Override
            public double apply(double... dp){
                return Math.atan(dp[0]);
            }
        };
        FUNCTIONS[9] = new Function2("cbrt"){
            @Override
            public double apply(double... dp){
                return Math.cbrt(dp[0]);
            }
        };
        FUNCTIONS[11] = new Function2("floor"){
            @Override
            public double apply(double... dp){
                // Rounds toward negative infinity: floor(-1.5) is -2.0, while ceil below gives
                // -1.0.
                return Math.floor(dp[0]);
            }
        };
        FUNCTIONS[12] = new Function2("sinh"){
            @Override
            public double apply(double... dp){
                return Math.sinh(dp[0]);
            }
        };
        FUNCTIONS[13] = new Function2("sqrt"){
            @Override
            public double apply(double... dp){
                return Math.sqrt(dp[0]);
            }
        };
        FUNCTIONS[14] = new Function2("tanh"){
            @Override
            public double apply(double... dp){
                return Math.tanh(dp[0]);
            }
        };
        FUNCTIONS[15] = new Function2("cosh"){
            @Override
            public double apply(double... dp){
                return Math.cosh(dp[0]);
            }
        };
        FUNCTIONS[10] = new Function2("ceil"){
            @Override
            public double apply(double... dp){
                return Math.ceil(dp[0]);
            }
        };
        // This is the only entry whose apply reads two operands, so callers must pass at least two
        // values; pow(2, 10) gives 1024.0.
        FUNCTIONS[16] = new Function2("pow",2){
            @Override
            public double apply(double... dp){
                return Math.pow(dp[0],dp[1]);
            }
        };
        FUNCTIONS[17] = new Function2("exp",1){
            @Override
            public double apply(double... dp){
                return Math.exp(dp[0]);
            }
        };
        FUNCTIONS[18] = new Function2("expm1",1){
            @Override
            public double apply(double... dp){
                // Computes e^x - 1 without losing precision for x near zero, where exp(x) - 1
                // would cancel.
                return Math.expm1(dp[0]);
            }
        };
        // Unlike the other entries, this one is named by a constant from another class rather than
        // a literal.
        FUNCTIONS[21] = new Function2(EVOM.rYCOmF,1){
            @Override
            public double apply(double... dp){
                // Any positive value gives 1.0 and any negative value gives -1.0, e.g. -3 gives
                // -1.0; NaN and -0.0 fail both comparisons and return 0.0.
                if(dp[0]>0)
                    return 1.0;
                else if(dp[0]<0)
                    return -1.0;
                else
                    return 0.0;
            }
        };
    }
    /**
     * Walks a chain of exact, case-sensitive equals checks to map a name to its table slot. It
     * returns null when no name matches, and a null name throws NullPointerException. Two of the
     * branches compare against constants from other classes instead of literals.
     */
    public static Function2 forName(String name){
        if(name.equals("sin"))
            return FUNCTIONS[0];
        if(name.equals("cos"))
            return FUNCTIONS[1];
        if(name.equals("tan"))
            return FUNCTIONS[2];
        if(name.equals("asin"))
            return FUNCTIONS[7];
        if(name.equals("acos"))
            return FUNCTIONS[6];
        if(name.equals(oiJhEhI.nuVVCKLu))
            return FUNCTIONS[8];
        if(name.equals("sinh"))
            return FUNCTIONS[12];
        if(name.equals("cosh"))
            return FUNCTIONS[15];
        if(name.equals("tanh"))
            return FUNCTIONS[14];
        if(name.equals("abs"))
            return FUNCTIONS[5];
        if(name.equals("log"))
            return FUNCTIONS[3];
        if(name.equals(doTFNMhbOX.PmCRktfJ))
            return FUNCTIONS[19];
        if(name.equals("log2"))
            return FUNCTIONS[20];
        if(name.equals("log1p"))
            return FUNCTIONS[4];
        if(name.equals("ceil"))
            return FUNCTIONS[10];
        if(name.equals("floor"))
            return FUNCTIONS[11];
        if(name.equals("sqrt"))
            return FUNCTIONS[13];
        if(name.equals("cbrt"))
            return FUNCTIONS[9];
        if(name.equals("pow"))
            return FUNCTIONS[16];
        if(name.equals("exp"))
            return FUNCTIONS[17];
        if(name.equals("expm1"))
            return FUNCTIONS[18];
        // The name "signum" reaches slot 21, the sign entry built above.
        if(name.equals("signum"))
            return FUNCTIONS[21];
        return null;
    }
}
