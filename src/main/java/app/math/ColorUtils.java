/*
 * Converts colours between packed 0xRRGGBB ints or 0–255 channels and HSL, with hue in degrees
 * from 0 to 360 and saturation and lightness from 0 to 1, using the chroma-and-sector method. HSL
 * values go into a caller-supplied float array of at least three slots in hue, saturation,
 * lightness order, and parseMunsell fills the same layout from a text code.
 */
package app.math;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class ColorUtils {

    public static int hslToRgb(float hue, float saturation, float lightness) {

        // c is the chroma; hsl(120, 1, 0.5) gives c = 1, x = 0 and m2 = 0, and sector 2 then
        // yields 0x00FF00.
        float c = (1.0f - Math.abs(lightness * 2.0f - 1.0f)) * saturation;

        float x = c * (1.0f - Math.abs(hue / 60.0f % 2.0f - 1.0f));

        float m2 = lightness - (0.5f * c);

        // The cast applies to hue before the integer division, so 359.9 lands in sector 5; exactly
        // 360 gives 6, grouped with 5, and sector numbers above 6 fall to default, giving 0.
        int mux = (int) hue / 60;

        int n;
        int n2;
        int n3;
        switch (mux) {
            case 0: {
                n = Math.round( (c + m2) * 255.0f );
                n2 = Math.round( (x + m2) * 255.0f );
                n3 = Math.round( (m2) * 255.0f );
                break;
            }
            case 1: {
                n = Math.round( (x + m2) * 255.0f );
                n2 = Math.round( (c + m2) * 255.0f );
                n3 = Math.round( (m2) * 255.0f );
                break;
            }
            case 2: {
                n = Math.round( (m2) * 255.0f );
                n2 = Math.round( (c + m2) * 255.0f );
                n3 = Math.round( (x + m2) * 255.0f );
                break;
            }
            case 3: {
                n = Math.round( (m2) * 255.0f );
                n2 = Math.round( (x + m2) * 255.0f );
                n3 = Math.round( (c + m2) * 255.0f );
                break;
            }
            case 4: {
                n = Math.round( (x + m2) * 255.0f );
                n2 = Math.round( (m2) * 255.0f );
                n3 = Math.round( (c + m2) * 255.0f );
                break;
            }
            case 5:
            case 6: {
                n = Math.round( (c + m2) * 255.0f );
                n2 = Math.round( (m2) * 255.0f );
                n3 = Math.round( (x + m2) * 255.0f );
                break;
            }
            default: {
                n = 0;
                n2 = 0;
                n3 = 0;
                break;
            }
        }
        // Clamping keeps each channel in 0–255 so the shifts can't spill into a neighbouring byte.
        int n4 = Math.max(0, Math.min(255, n));
        int v = Math.max(0, Math.min(255, n2));
        int v2 = Math.max(0, Math.min(255, n3));
        return n4 << 16 | v << 8 | v2;
    }

    public static void rgbToHsl(int red, int green, int blue, float[] hsl) {

        float r = (float) red / 255.0f;

        float g =  ( (float) green ) / 255.0f;

        float b = (float) blue / 255.0f;

        float max = Math.max(r, Math.max(g, b));

        float min = Math.min(r, Math.min(g, b));

        float delta = max - min;

        float h;
        float s;
        float l = (max + min) / 2.0f;
        // Grey input gets hue and saturation 0; this also covers l of 0 or 1, the only cases that
        // would zero the saturation denominator.
        if (max == min) {
            h = (s = 0.0f);
        }
        else {

            // Red 255, green 0, blue 128: max is r and h is about −0.502, which times 60 is about
            // −30.1 and wraps to about 329.9, with l 0.5 and s 1.
            if (max == r) {
                // Java's % keeps the sign, so with red highest and blue above green the hue comes
                // out between −60 and 0 here; it is wrapped into range below.
                h = (g - b)/delta % 6.0f;
            }
            else if (max == g) {
                h = (b - r)/delta + 2.0f;
            }
            else {
                h = (r - g )/delta + 4.0f;
            }

            s = delta / (1.0f - Math.abs(2.0f * l - 1.0f) );
        }

        h =  (h * 60.0f)  % 360.0f;
        if (h < 0.0f) {
            h += 360.0f;
        }
        hsl[0] = h;
        hsl[1] = s;
        hsl[2] = l;
    }

    public static void colorToHsl(int color, float[] hsl) {

        // Bits above the low 24, such as alpha, are masked away.
        rgbToHsl((0xFF0000 & color) >> 16, (0xFF00 & color) >> 8, (0xFF & color), hsl);
    }

    // Reads a code such as "1050-y90r": lightness from the first two digits, saturation from the
    // next two, hue from one letter or from two letters mixed by the given percentage.
    public static boolean parseMunsell(String pumsell, float[] hsl) {

        boolean matched = true;

        if (pumsell == null) {
            matched = false;
        }
        else {


            String strPsnRegEx = "\\d{4}-[rgby](\\d{2}[rgby])?";

            Pattern pat = Pattern.compile(strPsnRegEx);
            // Lowercasing and stripping whitespace let "1050 Y90R" match too; find accepts the
            // code anywhere in the string and ignores text around it.
            Matcher m = pat.matcher(pumsell.toLowerCase().replaceAll("\\s+", ""));

            if(m.find())
            {
                String s = m.group();

                // For "1050-y90r": lightness is 1 − 0.10 = 0.90 and saturation 0.50.
                float value = Integer.parseInt(s.substring(0, 2)) / 100f;

                hsl[2] = 1 - value;

                float delta = Integer.parseInt(s.substring(2, 4)) / 100f;

                hsl[1] = delta;

                String hue = s.substring(5);

                float fromHue = hueOfLetter(hue.charAt(0));

                if (hue.length() == 1) {
                    hsl[0] = fromHue;
                }
                else {

                    // hue is like "y90r", so charAt(3) is the second letter and characters 1–2
                    // give the percentage toward it.
                    float toHue = hueOfLetter(hue.charAt(3));

                    float f = Float.parseFloat(hue.substring(1, 3)) * 0.01f;

                    // Mixing goes along the shorter arc: in y90r, y is 50 and r is 345, 295 apart,
                    // so y is lifted to 410 and 410 × 0.1 + 345 × 0.9 gives 351.5; results past
                    // 360 wrap back.
                    if (Math.abs(toHue - fromHue) <= 180) {
                        hsl[0] = fromHue * (1 - f) + toHue * f;
                    }
                    else {
                        float j = fromHue < toHue ? (fromHue + 360) * (1 - f) + toHue * f : (toHue + 360) * f + fromHue * (1 - f);

                        if (j > 360f) {
                            j -= 360;
                        }
                        hsl[0] = j;
                    }
                }
            }
            else
            {
                matched = false;
            }
        }
        return matched;
    }

    /**
     * parseMunsell, the only caller, admits just r, y, g and b through its pattern, so the default
     * throw is not reached from there.
     */
    private static float hueOfLetter(char letter) {

        float hslHue = 0;

        switch (letter) {
            case 'r':
                hslHue = 345;
                break;
            case 'y':
                hslHue = 50;
                break;
            case 'g':
                hslHue = 160;
                break;
            case 'b':
                hslHue = 197;
                break;
            default:
                throw new IllegalArgumentException();
        }

        return hslHue;
    }
}
