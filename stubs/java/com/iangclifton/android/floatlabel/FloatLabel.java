// Stand-in for floatlabel's FloatLabel (com.iangclifton.android.floatlabel): an EditText with its hint shown as a label above once text is typed.
package com.iangclifton.android.floatlabel;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FloatLabel extends LinearLayout {
    /** Sorted by attribute id, as obtainStyledAttributes needs. */
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint, android.R.attr.inputType};

    private final TextView mLabel;
    private final EditText mEditText;

    public FloatLabel(Context context) {
        this(context, null);
    }

    public FloatLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLabel = new TextView(context);
        mLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mEditText = new EditText(context);
        // Only text, hint and inputType are read from the tag here; the library's own styling
        // attributes are not read.
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        CharSequence text = a.getText(0);
        CharSequence hint = a.getText(1);
        mEditText.setInputType(a.getInt(2, InputType.TYPE_CLASS_TEXT));
        a.recycle();
        mLabel.setText(hint);
        mEditText.setHint(hint);
        addView(mLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLabel();
            }
        });
        if (text != null) {
            mEditText.setText(text);
        }
        updateLabel();
    }

    private void updateLabel() {
        // Shows or hides the label at once, with no animation; INVISIBLE keeps the label's space,
        // so the field does not shift.
        mLabel.setVisibility(mEditText.length() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    public EditText getEditText() {
        return mEditText;
    }
}
