/*
 * Wraps a numeric EditText between a minus and a plus button. The buttons parse the current text,
 * step it by one and clamp it into [minValue, maxValue] before writing it back. Every text change,
 * whether typed, stepped or set through getEditTextLayout, is passed to the OnChangeLisener.
 * setEditText raises the silent flag around its write, so only that path skips the callback.
 * Bounds and listener may be set at any time, because they are read when a click or change
 * happens.
 */
package rensato.com.runtai.view.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import rensato.com.runtai.R;

/**
 * 数量加减控件：− / 数量输入框 / +。
 * 输入框内容每次变化（手输、点加减、getEditTextLayout().setText）都回调 onChange；
 * setEditText 改内容时不回调（调用方会在 onChange 里调用它）。
 * 加减按钮只在 [minValue, maxValue] 内改数量，按钮的可用样式由调用方设置。
 */
public class EditTextWithBt extends LinearLayout {

    public interface OnChangeLisener {
        void onChange(String text, View view);
    }

    private final View bt_left;
    private final View bt_right;
    private final EditText et_content;
    /**
     * Lower bound, 1 by default; step also falls back to it when the text is not a whole number.
     */
    private int minValue = 1;
    /**
     * Upper bound; it defaults to the int maximum, so only minValue limits the value until a
     * caller sets a max.
     */
    private int maxValue = Integer.MAX_VALUE;
    private OnChangeLisener onChangeLisener;
    /**
     * True only while setEditText writes text. The TextWatcher runs synchronously inside setText,
     * so the flag covers exactly that one write.
     */
    private boolean silent;

    public EditTextWithBt(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.edit_text_with_bt, this, true);
        bt_left = findViewById(R.id.bt_edit_text_with_bt_left);
        bt_right = findViewById(R.id.bt_edit_text_with_bt_right);
        et_content = (EditText) findViewById(R.id.et_edit_text_with_bt);
        bt_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1);
            }
        });
        bt_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });
        et_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With no listener set, changes are simply not reported; the text still updates.
                if (!silent && onChangeLisener != null) {
                    onChangeLisener.onChange(s.toString(), EditTextWithBt.this);
                }
            }
        });
    }

    /**
     * Parses, adds delta, then clamps. With text "5", max 5 and delta +1, the value 6 clamps back
     * to 5, which equals the text, so nothing is written and no onChange fires.
     */
    private void step(int delta) {
        int value;
        try {
            value = Integer.parseInt(getEditText()) + delta;
        } catch (NumberFormatException e) {
            // Empty text, letters or a number too large for int all throw here, so the stepped
            // value becomes minValue.
            value = minValue;
        }
        // If minValue were larger than maxValue, this expression always yields minValue.
        value = Math.max(minValue, Math.min(maxValue, value));
        // Writes only when the text actually differs, so a click at a bound causes no extra
        // onChange.
        if (!TextUtils.equals(getEditText(), String.valueOf(value))) {
            et_content.setText(String.valueOf(value));
            // Puts the cursor after the new number instead of at the start.
            et_content.setSelection(et_content.length());
        }
    }

    public String getEditText() {
        return et_content.getText().toString();
    }

    /**
     * 设置数量，不回调 onChange
     */
    public void setEditText(String text) {
        // Equal text returns early and does not touch the field or the cursor.
        if (TextUtils.equals(getEditText(), text)) {
            return;
        }
        // The flag is cleared right after the write, so later typing reports changes again.
        silent = true;
        et_content.setText(text);
        et_content.setSelection(et_content.length());
        silent = false;
    }

    public EditText getEditTextLayout() {
        return et_content;
    }

    public View getLeftButton() {
        return bt_left;
    }

    public View getRightBtButton() {
        return bt_right;
    }

    /**
     * The bounds apply only to button steps; typed text and setEditText values are not clamped.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    public void setBtLeftBackground(int resId) {
        bt_left.setBackgroundResource(resId);
    }

    public void setBtRightBackground(int resId) {
        bt_right.setBackgroundResource(resId);
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }
}
