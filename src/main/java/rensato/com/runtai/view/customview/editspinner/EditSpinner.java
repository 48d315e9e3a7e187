/*
 * Combines an EditText with a ListPopupWindow anchored to the whole layout. The arrow shows every
 * option, typing while focused shows only options containing the text, and tapping an option
 * writes it into the field and closes the list. The adapter, set through setItemData, does the
 * filtering: it refills its visible list and reports whether anything matched, and showFiltered
 * opens or closes the popup on that answer. The selecting flag stops the programmatic write from a
 * click from filtering again.
 */
package rensato.com.runtai.view.customview.editspinner;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import rensato.com.runtai.R;

/**
 * 可输入的下拉框：点箭头列出全部选项，输入时列出包含输入内容的选项，选中后填入输入框
 */
public class EditSpinner extends LinearLayout {

    private final EditText et_edit_spinner;
    private final ListPopupWindow popupWindow;
    /**
     * Null until setItemData runs, so the arrow and typing do nothing before then.
     */
    private BaseEditSpinnerAdapter adapter;
    /**
     * True only while a clicked item is written in, so afterTextChanged skips filtering for that
     * write.
     */
    private boolean selecting;

    public EditSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.edit_spinner, this, true);
        et_edit_spinner = (EditText) findViewById(R.id.et_edit_spinner);
        popupWindow = new ListPopupWindow(context);
        popupWindow.setAnchorView(this);
        // INPUT_METHOD_NEEDED keeps the keyboard open while the list is showing, so typing can
        // continue.
        popupWindow.setInputMethodMode(ListPopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selecting = true;
                // position counts within the currently filtered items, and getItemString reads
                // that same filtered list, so the tapped text is what gets written.
                et_edit_spinner.setText(adapter.getItemString(position));
                et_edit_spinner.setSelection(et_edit_spinner.length());
                selecting = false;
                // Dismissed after writing, because writing only skips filtering and does not close
                // the list.
                popupWindow.dismiss();
            }
        });
        findViewById(R.id.tv_edit_spinner_arrow).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty filter matches every option, since any string contains "", so the arrow
                // lists all of them.
                showFiltered("");
            }
        });
        et_edit_spinner.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The focus check keeps text set from code while the field is unfocused from
                // popping the list.
                if (!selecting && et_edit_spinner.hasFocus()) {
                    showFiltered(s.toString());
                }
            }
        });
    }

    /**
     * Does nothing without an adapter. Otherwise the filter refills the visible items, and the
     * popup is shown when at least one matched and dismissed when none did.
     */
    private void showFiltered(String text) {
        if (adapter == null) {
            return;
        }
        if (adapter.getEditSpinnerFilter().onFilter(text)) {
            popupWindow.show();
        } else {
            popupWindow.dismiss();
        }
    }

    public void setItemData(List<String> data) {
        // Each call builds a new adapter holding the caller's list itself, so later changes to
        // that list appear at the next filter.
        adapter = new SimpleAdapter(data);
        popupWindow.setAdapter(adapter);
    }

    public String getText() {
        return et_edit_spinner.getText().toString();
    }

    public EditText getEditText() {
        return et_edit_spinner;
    }

    /**
     * Dismisses as well, because losing focus alone would leave an open list on screen.
     */
    public void clearEditTextFocus() {
        et_edit_spinner.clearFocus();
        popupWindow.dismiss();
    }

    /**
     * 字符串选项，过滤条件为包含输入内容
     */
    private static class SimpleAdapter extends BaseEditSpinnerAdapter implements EditSpinnerFilter {
        /**
         * data holds every option and shown the current subset. getItemString, getCount, getItem
         * and getView all read shown, so every position refers to the filtered list.
         */
        private final List<String> data;
        private final List<String> shown = new ArrayList<>();

        SimpleAdapter(List<String> data) {
            this.data = data;
            shown.addAll(data);
        }

        @Override
        public EditSpinnerFilter getEditSpinnerFilter() {
            return this;
        }

        @Override
        public String getItemString(int i) {
            return shown.get(i);
        }

        /**
         * @return 有匹配的选项时返回true
         */
        @Override
        public boolean onFilter(String str) {
            // Clearing first rebuilds the subset from scratch each time, so a shorter query widens
            // the list again.
            shown.clear();
            for (String item : data) {
                // Case-sensitive substring match: with options "Apple" and "apricot", "ap" keeps
                // only "apricot".
                if (item.contains(str)) {
                    shown.add(item);
                }
            }
            // Tells the popup's list that the rows changed, so it redraws from the new subset.
            notifyDataSetChanged();
            return !shown.isEmpty();
        }

        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position within the filtered list, so it changes as the filter
            // changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given; edit_spinner_item must have a TextView as
            // its root for these casts to work.
            TextView textView = (TextView) convertView;
            if (textView == null) {
                textView = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.edit_spinner_item, parent, false);
            }
            textView.setText(shown.get(position));
            return textView;
        }
    }
}
