/*
 * Draws a horizontal row of star ImageViews, built once in the constructor from XML attributes,
 * and fills the first N stars to show an integer rating. When taps are enabled, tapping a star
 * sets the rating to that star's position plus one, redraws the row and notifies the registered
 * OnRatingListener. Both taps and setRating repaint through setStar. The layout direction of the
 * default locale decides which end star gets no spacing margin.
 */
package com.cyvotor.calculator.ui.widget.ratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.text.TextUtilsCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvotor.calculator.R;

import java.util.Locale;

public class RatingBarView extends LinearLayout {
    private Drawable emptyDrawable;
    private Drawable fullDrawable;
    private int rating;
    private int starCount;
    private float starSize;
    private float starSpacing;

    private boolean clickable = true;

    private OnRatingListener ratingListener;

    private boolean rtl = false;

    /**
     * Stores only the flag that onStarClicked checks; super is not called, so the view's own
     * clickable state stays as it was.
     */
    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatingBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rtl = TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        setOrientation(LinearLayout.HORIZONTAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RatingBarView);
        // Dimension defaults are in pixels: 20 for star size and 40 for spacing, with 5 stars and
        // rating 0 when the attributes are absent.
        starSize = a.getDimension(R.styleable.RatingBarView_starSize, 20);
        starCount = a.getInteger(R.styleable.RatingBarView_starCount, 5);
        emptyDrawable = a.getDrawable(R.styleable.RatingBarView_starEmpty);
        fullDrawable = a.getDrawable(R.styleable.RatingBarView_starFull);
        starSpacing = a.getDimension(R.styleable.RatingBarView_starSpacing, 40);
        clickable = a.getBoolean(R.styleable.RatingBarView_starClickable, true);
        rating = a.getInteger(R.styleable.RatingBarView_starRating, 0);

        if (emptyDrawable == null){
            emptyDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_rating_star_empty);
        }
        if (fullDrawable == null){
            fullDrawable = ContextCompat.getDrawable(getContext(), R.drawable.icon_rating_star_full);
        }

        a.recycle();

        for (int i = 0; i < starCount; i++) {
            ImageView starImageView = createStarView(context, attrs, i);
            starImageView.setOnClickListener(this::onStarClicked);
            addView(starImageView);
        }

        // This must run after the stars are added because setStar looks them up by child index.
        setStar(rating);
    }

    private void onStarClicked(View starImageView) {
        if (clickable) {
            // Child indices start at zero, so tapping the third star (index 2) gives rating 3.
            rating = indexOfChild(starImageView) + 1;
            setStar(rating);
            if (ratingListener != null) ratingListener.onRatingChanged(rating);
        }
    }

    private ImageView createStarView(Context context, AttributeSet attrs, int i) {
        ImageView starView = new ImageView(context);
        // Size is rounded, so 20.6 becomes 21, while the spacing below is truncated, so 40.9
        // becomes 40.
        LayoutParams layoutParams = new LayoutParams(Math.round(starSize), Math.round(starSize));
        // Every star except one gets the spacing as its right margin: index 0 in RTL, otherwise
        // the last one. With 5 left-to-right stars, indices 0 to 3 get the margin.
        if (rtl) {
            if (i == 0) layoutParams.setMargins(0, 0, 0, 0);
            else layoutParams.setMargins(0, 0, (int) starSpacing, 0);
        } else {
            if (i == starCount - 1) layoutParams.setMargins(0, 0, 0, 0);
            else layoutParams.setMargins(0, 0, (int) starSpacing, 0);
        }
        starView.setLayoutParams(layoutParams);
        starView.setImageDrawable(emptyDrawable);
        return starView;
    }

    /**
     * The parameter is clamped, not the field. With 5 stars, 7 fills all five and -2 empties all.
     * The first loop fills indices below the rating and the second empties the rest, so rating 3
     * leaves indices 3 and 4 empty.
     */
    private void setStar(int rating) {
        if (rating > starCount) rating = starCount;
        if (rating < 0) rating = 0;

        for (int i = 0; i < rating; i++) {
            ImageView iv = (ImageView) getChildAt(i);
            iv.setImageDrawable(fullDrawable);
        }

        for (int i = starCount - 1; i >= rating; i--) {
            ImageView iv = (ImageView) getChildAt(i);
            iv.setImageDrawable(emptyDrawable);
        }
    }

    /**
     * Returns the current rating, not the number of stars.
     */
    public int getStarCount() {
        return rating;
    }

    /**
     * Only stores the drawable; stars already shown change on the next setStar call from a tap or
     * setRating.
     */
    public void setStarFillDrawable(Drawable starFillDrawable) {
        this.fullDrawable = starFillDrawable;
    }

    public void setStarEmptyDrawable(Drawable starEmptyDrawable) {
        this.emptyDrawable = starEmptyDrawable;
    }

    /**
     * The listener is not called here; it fires only from a tap.
     */
    public void setRating(int rating) {
        this.rating = rating;
        setStar(rating);
    }

    public void setStarImageSize(float imageSize) {
        starSize = imageSize;
    }

    public void setOnRatingListener(OnRatingListener ratingListener) {
        this.ratingListener = ratingListener;
    }
}
