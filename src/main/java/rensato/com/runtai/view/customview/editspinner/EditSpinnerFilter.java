/*
 * Callback that takes a string and returns a boolean filter decision.
 */
package rensato.com.runtai.view.customview.editspinner;

public interface EditSpinnerFilter {
    boolean onFilter(String str);
}
