/*
 * Static formulas that compute body mass index, the weight for a target index, and basal metabolic
 * rate, each rounded to one decimal place, plus a display formatter.
 */
package com.cyvotor.calculator.work;

import java.text.DecimalFormat;

public class BodyMetrics {

    /**
     * 计算bmi
     *
     * @param height 身高(cm)
     * @param weight 体重
     */
    public static float calculateBmi(float height, float weight) {
        // Height is given in cm, so height² / 10000 turns it into m². For example, 170 cm and 65
        // kg give 2.89 m², then 65 / 2.89 = 22.49, which rounds to 22.5.
        float result = weight / (height * height / 10000.0f);
        return roundToOneDecimal(result);
    }

    /**
     * bmi反向推算体重
     *
     * @param bmi
     * @param height 身高(cm)
     */
    public static float calculateWeightForBmi(float bmi, float height) {
        float result = bmi * (height * height / 10000.0f);
        return roundToOneDecimal(result);
    }

    /**
     * 计算基础代谢
     *
     * @param gender  1-男, 其他-女
     */
    public static float calculateBmr(float height, float weight, float age, int gender) {
        // Gender 1 uses the first formula and any other value uses the second. For example, gender
        // 1 with 70, 175 and 30 gives 959 + 875 − 204 + 66 = 1696.
        float result;
        if (gender == 1) {
            result = 13.7f * weight + 5.0f * height - 6.8f * age + 66;
        } else {
            result = 9.6f * weight + 1.8f * height - 4.7f * age + 655;
        }
        return roundToOneDecimal(result);
    }

    /**
     * 四舍五入保留一位小数
     */
    public static float roundToOneDecimal(float f) {
        // Works by scaling, rounding to the nearest int, then scaling back. For example, 22.49
        // becomes 224.9, which rounds to 225, which gives 22.5.
        return Math.round(f * 10) / 10f;
    }

    /**
     * Keeps at most two decimals and drops trailing zeros, so 22.50 is shown as "22.5".
     */
    public static String formatDecimal(float f) {
        DecimalFormat format = new DecimalFormat("#.##");
        return format.format(f);
    }
}
