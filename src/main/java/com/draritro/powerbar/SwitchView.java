package com.draritro.powerbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * The bar's on/off switch. A tap flips it and tells the listener; setChecked only sets and shows
 * the state, so a listener may call it without being called back.
 */
public class SwitchView extends Switch {

    public interface CheckedChangeListener {
        void onCheckedChanged(SwitchView switchView, boolean isChecked);
    }

    private CheckedChangeListener checkedChangeListener;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(CheckedChangeListener listener) {
        this.checkedChangeListener = listener;
    }

    @Override
    public void toggle() {
        super.toggle();
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, isChecked());
        }
    }
}
