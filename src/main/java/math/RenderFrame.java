package math;

import app.collision.Project;

/**
 * Reads one operand typed on the calculator keypad (without sign) as a length in centimetres.
 * A plain number, also a fraction "1/2" or a mixed number "6 1/2", is in the given unit, or in
 * the unit whose symbol follows it ("250 cm", "2.5 m"). With a
 * feet mark the part before it is feet and the rest inches ("5'", "5'6", "5' 6 1/2\""); with only
 * an inch mark the number is inches ("6 1/2\"").
 */
public final class RenderFrame {
    private RenderFrame() {
    }

    public static double parse(String text, Project.LayoutMode unit) {
        if (text == null) {
            throw new NumberFormatException("no operand");
        }
        String s = text.trim();
        if (s.isEmpty()) {
            throw new NumberFormatException("empty operand");
        }
        int feetMark = s.indexOf('\'');
        int inchMark = s.indexOf('"');
        if (feetMark < 0 && inchMark < 0) {
            // The keypad shows lengths with their unit ("250 cm"); a unit symbol at the end
            // gives the unit of the number.
            Project.LayoutMode named = null;
            for (Project.LayoutMode mode : Project.LayoutMode.values()) {
                if (mode.lengthUnit.length() > 0 && s.endsWith(mode.lengthUnit)
                        && (named == null || mode.lengthUnit.length() > named.lengthUnit.length())) {
                    named = mode;
                }
            }
            if (named != null) {
                return parseNumber(s.substring(0, s.length() - named.lengthUnit.length())) * named.scale;
            }
            return parseNumber(s) * unit.scale;
        }
        if (inchMark >= 0 && inchMark != s.length() - 1) {
            throw new NumberFormatException("text after inch mark: " + text);
        }
        if (inchMark >= 0) {
            s = s.substring(0, inchMark);
        }
        double feet = 0;
        if (feetMark >= 0) {
            feet = parseNumber(s.substring(0, feetMark));
            s = s.substring(feetMark + 1);
        }
        double inches = s.trim().isEmpty() ? 0 : parseNumber(s);
        return feet * 30.48 + inches * 2.54;
    }

    /** A decimal number, a fraction "a/b" or a mixed number "n a/b". */
    private static double parseNumber(String text) {
        String s = text.trim();
        if (s.isEmpty()) {
            throw new NumberFormatException("empty number");
        }
        int space = s.indexOf(' ');
        if (space >= 0) {
            return parseNumber(s.substring(0, space)) + parseFraction(s.substring(space + 1).trim());
        }
        return parseFraction(s);
    }

    private static double parseFraction(String s) {
        int slash = s.indexOf('/');
        if (slash < 0) {
            return Double.parseDouble(s);
        }
        double numerator = Double.parseDouble(s.substring(0, slash).trim());
        double denominator = Double.parseDouble(s.substring(slash + 1).trim());
        if (denominator == 0) {
            throw new NumberFormatException("division by zero: " + s);
        }
        return numerator / denominator;
    }
}
