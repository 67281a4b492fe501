package quality;

import java.util.Arrays;

/**
 * Stand-in for the outside quality library's QualityChecker (package quality; not in the tree, not
 * served). work() takes the stored history for one second followed by the current value in the
 * last slot, and answers whether the current value is a degradation outlier: below the lower
 * Tukey fence (first quartile - 1.5 x interquartile range) of the history.
 */
public class QualityChecker {

    public static boolean work(double[] values) {
        if (values == null || values.length < 2) {
            throw new IllegalArgumentException("history and current value needed");
        }
        double[] history = Arrays.copyOf(values, values.length - 1);
        Arrays.sort(history);
        double q1 = quantile(history, 0.25);
        double q3 = quantile(history, 0.75);
        double lowerFence = q1 - 1.5 * (q3 - q1);
        return values[values.length - 1] < lowerFence;
    }

    private static double quantile(double[] sorted, double p) {
        double pos = p * (sorted.length - 1);
        int lower = (int) Math.floor(pos);
        int upper = (int) Math.ceil(pos);
        return sorted[lower] + (sorted[upper] - sorted[lower]) * (pos - lower);
    }
}
