/*
 * Computes dew point and absolute humidity from relative humidity in percent and a temperature in
 * degrees Celsius, at a fixed pressure of 1013.3. Saturation pressure comes from a six-term series
 * in reduced temperature, multiplied by an enhancement factor. The dew point is found by solving
 * that same function backwards with Newton steps, which keeps both results consistent with it.
 * Both outputs are fixed in the constructor.
 */
package app.report;

public final class DewPointCalculator
{
    public final double absoluteHumidity;
    public final double dewPoint;

    public DewPointCalculator(final double humidity, final double temperature) {
        final double temp2 = temperature + 273.15;
        final double pressure = 1013.3;
        final double saturation = this.saturationPressure(temp2, pressure);
        // Relative humidity scales the saturation pressure linearly: a humidity of 50 gives half
        // of it.
        final double vapourPressure = humidity * saturation / 100.0;
        // The solver works in kelvin, so 273.15 is subtracted to return degrees Celsius.
        final double dewTemp2 = this.dewPointFromPressure(vapourPressure, pressure) - 273.15;
        this.dewPoint = dewTemp2;
        this.absoluteHumidity = vapourPressure * 216.679 / temp2;
    }

    private double saturationPressure(final double temperature, final double pressure) {
        final double[] coefficients = { -7.85951783, 1.84408259, -11.7866497, 22.6807411, -15.9618719, 1.80122502 };
        final double t0 = 647.096;
        final double p0 = 220640.0;
        final double x = 1.0 - temperature / t0;
        // x is the fractional distance of the temperature below t0; the series exponent is scaled
        // by t0 / temperature and then applied to p0.
        final double pow = t0 / temperature * (coefficients[0] * x + coefficients[1] * Math.pow(x, 1.5) + coefficients[2] * x * x * x + coefficients[3] * Math.pow(x, 3.5) + coefficients[4] * x * x * x * x + coefficients[5] * Math.pow(x, 7.5));
        final double exp = Math.exp(pow);
        final double saturation = p0 * exp;
        final double factor = this.enhancementFactor(saturation, pressure, temperature);
        return saturation * factor;
    }

    private double dewPointFromPressure(final double vapourPressure, final double pressure) {
        double dewPoint = 237.3 / (7.5 / (Math.log(vapourPressure / 6.1078) / Math.log(10.0)) - 1.0) + 273.15;
        double error;
        // Newton iteration with a numeric derivative, starting from the Magnus estimate
        do {
            final double f = this.saturationPressure(dewPoint, pressure);
            // A forward difference over 0.01 K approximates the slope, and the loop ends once the
            // pressure error is within 1e-7.
            final double fPrime = (this.saturationPressure(dewPoint + 0.01, pressure) - f) / 0.01;
            error = vapourPressure - f;
            dewPoint += error / fPrime;
        } while (Math.abs(error) > 1.0E-7);
        return dewPoint;
    }

    private double enhancementFactor(final double saturation, final double pressure, final double temperature) {
        // Above 573.15 K, and whenever the exponent gives a factor below 1, the factor is 1, so it
        // can only raise the saturation pressure.
        if (temperature > 573.15) {
            return 1.0;
        }
        final double gamma = (4.186E-5 - 2.87E-7 * temperature + 6.91E-10 * temperature * temperature - 5.63E-13 * temperature * temperature * temperature) * (pressure - saturation);
        final double factor = Math.exp(gamma);
        if (factor < 1.0) {
            return 1.0;
        }
        return factor;
    }
}
