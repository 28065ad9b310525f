/*
 * Describes one calculator key by a label resource id, a kind flag, optional text, a tint and a
 * background drawable. Keys are created only through the nested builder, which checks the label
 * and fills in default tint and background before calling the private constructor.
 */
package com.cyvotor.calculator.model.key;

import android.content.res.ColorStateList;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;

public class CalcKey {
    /**
     * Despite the string-resource annotation, KeyLayouts also stores drawable ids here for kind 1
     * (icon) keys.
     */
    @StringRes
    private int labelRes = 0;

    /**
     * KeyLayouts sets 0 for text-labelled keys and 1 for keys whose label is a drawable.
     */
    private int kind = 0;
    private ColorStateList tint;

    @Nullable
    private final String text;

    @DrawableRes
    private int background;

    /**
     * Private, so every instance passes through CalcKeyBuilder.build and its defaults.
     */
    private CalcKey(@StringRes int labelRes, int kind, @Nullable String text, ColorStateList tint, @DrawableRes int background) {
        this.labelRes = labelRes;
        this.kind = kind;
        this.text = text;
        this.tint = tint;
        this.background = background;
    }

    public @Nullable String getText() {
        return text;
    }

    public int getKind() {
        return kind;
    }

    @StringRes
    public int getLabelRes() {
        return labelRes;
    }

    @NonNull
    public ColorStateList getTint() {
        return tint;
    }

    public @DrawableRes int getBackground() {
        return background;
    }

    public static class CalcKeyBuilder {
        private int labelRes;
        private int kind;
        private ColorStateList tint;
        private String text;
        private int background;

        public CalcKeyBuilder setTint(ColorStateList tint) {
            this.tint = tint;
            return this;
        }

        public CalcKeyBuilder setBackground(int background) {
            this.background = background;
            return this;
        }

        public CalcKeyBuilder setKind(int kind) {
            this.kind = kind;
            return this;
        }

        public CalcKeyBuilder setLabelRes(int labelRes) {
            this.labelRes = labelRes;
            return this;
        }

        public CalcKeyBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public CalcKey build() {
            // A zero label is rejected, so every built key carries a nonzero resource id.
            if (labelRes == 0) {
                throw new IllegalArgumentException("resId must  set");
            }

            // When no tint was given, the shared selector from KeyLayouts is used, which is how
            // icon keys get their tint.
            if (tint == null) {
                tint = KeyLayouts.defaultTint();
            }
            // An unset background is stored as -1, not left at 0.
            if(background == 0){
                background = -1;
            }
            return new CalcKey(labelRes, kind, text, tint, background);
        }
    }
}
