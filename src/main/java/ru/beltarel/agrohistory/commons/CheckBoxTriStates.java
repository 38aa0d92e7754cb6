/*
 * A checkbox with a third, indeterminate state, kept in an int separate from the inherited checked
 * flag and shown by swapping the button drawable and tint. Every platform toggle reaches
 * privateListener, which moves the state forward through setState. setState then calls any client
 * listener registered through the overridden setOnCheckedChangeListener. Saving instance state
 * stores the int next to the superclass state. During restore a flag makes setState and
 * setStateNoEvent ignore the checked-change callback that the superclass restore may fire.
 */
package ru.beltarel.agrohistory.commons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.R;

public class CheckBoxTriStates extends AppCompatCheckBox {

    public static final int STATE_UNCHECKED = 0;
    public static final int STATE_CHECKED = 1;
    /**
     * Every new instance starts in this state, which init sets.
     */
    public static final int STATE_UNKNOWN = -1;

    private boolean restoring;
    private int state;
    private CompoundButton.OnCheckedChangeListener clientListener;

    public CheckBoxTriStates(Context context) {
        super(context);
        init();
    }

    public CheckBoxTriStates(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CheckBoxTriStates(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        state = STATE_UNKNOWN;
        updateBtn();
        // Passing privateListener goes through the override below and leaves clientListener unset.
        setOnCheckedChangeListener(privateListener);
    }

    private void updateBtn() {
        int icnResId = R.drawable.ic_indeterminate_check_box_black_24dp;
        switch (state) {
            case STATE_CHECKED:
                icnResId = R.drawable.ic_check_box_black_24dp;
                break;

            case STATE_UNKNOWN:
                icnResId = R.drawable.ic_indeterminate_check_box_black_24dp;
                break;

            case STATE_UNCHECKED:
                icnResId = R.drawable.ic_check_box_outline_blank_black_24dp;
                break;
        }
        setButtonDrawable(icnResId);
        // Checked and unknown share the accent tint; unchecked uses the dark text colour.
        if ((state == STATE_CHECKED) || (state == STATE_UNKNOWN))
            setButtonTintList(ColorStateList.valueOf(AgrohistoryApp.getColorRes(R.color.colorAccent)));
        else
            setButtonTintList(ColorStateList.valueOf(AgrohistoryApp.getColorRes(R.color.textColorDark)));
    }

    private final OnCheckedChangeListener privateListener =
            new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(
                        CompoundButton buttonView,
                        boolean isChecked
                ) {
                    // ПОРЯДОК ПЕРЕКЛЮЧЕНИЯ : -1 -> 0 -> 1 -> 0
                    switch (state) {
                        case STATE_UNCHECKED:
                            setState(STATE_CHECKED);
                            break;

                        // isChecked is not read; the next state depends only on the current one.
                        // So a first tap on an unknown box gives unchecked, not checked.
                        case STATE_UNKNOWN:
                        case STATE_CHECKED:
                            setState(STATE_UNCHECKED);
                            break;
                    }
                }
            };

    /**
     * <p>Changes the current state to the specified value. This method will
     * invoke the client state listener.</p>
     *
     * @param state New checked state for this view
     */
    public void setState(int state) {
        // While restoring, the superclass's own checked change is ignored here so that it cannot
        // overwrite the saved tri-state.
        if (restoring) return;
        // Setting the current value again neither notifies the client nor redraws.
        if (this.state != state) {
            this.state = state;
            if (clientListener != null) {
                // The boolean passed is the inherited checked flag, not the tri-state; a client
                // reads getState for the full value.
                clientListener.onCheckedChanged(this, isChecked());
            }
            updateBtn();
        }
    }

    /**
     * <p>Changes the current state to the specified value without
     * invoking the client state listener.</p>
     *
     * @param state New checked state for this view
     */
    public void setStateNoEvent(int state) {
        if (restoring) return;
        if (this.state != state) {
            this.state = state;
            updateBtn();
        }
    }

    /**
     * <p>Register a callback to be invoked when the state of this view changes.</p>
     *
     * @param listener the callback to call on checked state change
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // Stops the internal listener from being stored as the client when init passes it. A null
        // argument clears only the client.
        if (privateListener != listener) {
            clientListener = listener;
        }
        // The platform always holds the internal listener, whatever is passed in.
        super.setOnCheckedChangeListener(privateListener);
    }

    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.state = this.state;
        return ss;
    }

    public void onRestoreInstanceState(Parcelable state) {
        restoring = true;
        // Expects the parcelable produced by onSaveInstanceState; any other type throws
        // ClassCastException.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());

        // Assigned directly because setState is blocked while restoring and must not notify the
        // client.
        this.state = ss.state;
        updateBtn();
        requestLayout();
        restoring = false;
    }

    public int getState() {
        return state;
    }

    /**
     * Parcel layout is the superclass fields followed by one int. writeToParcel and the Parcel
     * constructor must keep that same order.
     */
    static class SavedState extends BaseSavedState {

        int state;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            state = in.readInt();
        }

        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(state);
        }

        public String toString() {
            return "CheckboxTriState.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this))
                    + " state=" + state + "}";
        }

        /**
         * The framework uses CREATOR to rebuild SavedState from a parcel.
         */
        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

}
