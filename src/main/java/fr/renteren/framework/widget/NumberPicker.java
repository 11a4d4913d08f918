package fr.renteren.framework.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A value from 0 to 59 in a text field between a minus and a plus button; the buttons wrap around.
 * onClick first commits the typed text, so getCurrent then gives what the user sees.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {
    private static final String TAG = NumberPicker.class.getSimpleName();
    private static final int START = 0;
    private static final int END = 59;

    private final Button decrement;
    private final Button increment;
    private final EditText text;
    private int current = START;

    public NumberPicker(Context context) {
        this(context, null);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        decrement = new Button(context);
        decrement.setText("-");
        decrement.setOnClickListener(this);
        text = new EditText(context);
        text.setInputType(InputType.TYPE_CLASS_NUMBER);
        text.setGravity(Gravity.CENTER);
        text.setEms(2);
        increment = new Button(context);
        increment.setText("+");
        increment.setOnClickListener(this);

        addView(decrement);
        addView(text);
        addView(increment);
        showCurrent();
    }

    public void setCurrent(int value) {
        current = Math.max(START, Math.min(END, value));
        showCurrent();
    }

    public int getCurrent() {
        return current;
    }

    /**
     * Takes the typed value when it is a number in range, then steps it for the + and - buttons
     * (v may be null, which only commits the text).
     */
    @Override
    public void onClick(View v) {
        try {
            int typed = Integer.parseInt(text.getText().toString().trim());
            if (typed >= START && typed <= END) current = typed;
        } catch (NumberFormatException e) {
            // Not a number: the previous value stays.
        }
        if (v == increment) {
            current = current == END ? START : current + 1;
        } else if (v == decrement) {
            current = current == START ? END : current - 1;
        }
        showCurrent();
    }

    private void showCurrent() {
        text.setText(String.valueOf(current));
    }
}
