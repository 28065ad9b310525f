/*
 * A compound view with a name label and a unit label, inflated from a layout into this
 * LinearLayout. When built from XML, the texts come from the unitName and unitSymbol styled
 * attributes and are applied only if non-empty. After that, the setters write straight to the two
 * text views and the getters read back what they show.
 */
package com.cyvotor.calculator.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvotor.calculator.R;

public class CustomUnitView extends LinearLayout {

    TextView nameView;
    TextView unitView;

    String nameText;
    String unitText;

    public CustomUnitView(Context context) {
        super(context);
        initViews(context);
    }

    public CustomUnitView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomUnitView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The styled attributes are read here, also for XML inflation through the two-argument
        // constructor; the one-argument constructor leaves both labels as the layout sets them.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomUnitView);
        // getString gives null for an absent attribute, and initViews then skips it.
        nameText = typedArray.getString(R.styleable.CustomUnitView_unitName);
        unitText = typedArray.getString(R.styleable.CustomUnitView_unitSymbol);

        typedArray.recycle();

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with this view as parent; nameText and unitText must already be read, because
        // they are applied right after.
        View rootView = inflater.inflate(R.layout.custom_unit_view, this);

        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        unitView = (TextView) rootView.findViewById(R.id.tv_unit);

        if (!TextUtils.isEmpty(nameText)) {
            setName(nameText);
        }

        if (!TextUtils.isEmpty(unitText)) {
            setUnit(unitText);
        }
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public String getName() {
        // Reads the displayed text, so a label that was never set returns whatever the layout
        // shows.
        return nameView.getText().toString();
    }
    public void setUnit(String unitName) {
        unitView.setText(unitName);
    }

    public String getUnit() {
        return unitView.getText().toString();
    }
}
