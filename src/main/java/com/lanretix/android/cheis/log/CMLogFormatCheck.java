/*
 * Checks that a log value lies in an inclusive range and has no more than a given number of
 * digits, ignoring the sign.
 */
package com.lanretix.android.cheis.log;

/**
 * ログ出力値の範囲・桁数チェック
 */
public class CMLogFormatCheck {

    /**
     * @param value 値
     * @param min 最小値
     * @param max 最大値
     * @param digits 最大桁数(符号を除く)
     * @return true: min以上max以下で桁数以内
     */
    public static boolean checkCMLogParams(int value, int min, int max, int digits) {
        if (value < min || value > max) {
            return false;
        }
        // Widening to long before abs keeps Integer.MIN_VALUE positive, so -2147483648 counts as
        // 10 digits.
        return String.valueOf(Math.abs((long) value)).length() <= digits;
    }
}
