/*
 * Abstract adapter base that supplies both a filter object and a display string for each position.
 */
package rensato.com.runtai.view.customview.editspinner;

import android.widget.BaseAdapter;

public abstract class BaseEditSpinnerAdapter extends BaseAdapter {
    public abstract EditSpinnerFilter getEditSpinnerFilter();
    public abstract String getItemString(int i);
}
