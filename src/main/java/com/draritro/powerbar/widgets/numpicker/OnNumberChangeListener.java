/*
 * Callback type with one method that receives a changed integer value.
 */
package com.draritro.powerbar.widgets.numpicker;

public interface OnNumberChangeListener {
    public void onNumberChanged(int newNumber);
}
