package ru.beltarel.agrohistory.commons;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

/**
 * Класс, вешаемый на EditText. При потере фокуса подставляет минимальное
 * значение, если поле осталось пустым.
 */
public class OnFocusChangeListenerMin implements View.OnFocusChangeListener {
    private int min;

    public OnFocusChangeListenerMin(int min) {
        this.min = min;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            // Only works on an EditText; any other view throws ClassCastException.
            EditText editText = (EditText) v;
            String str = editText.getText().toString();
            // Only empty text is replaced; values below min are left as typed.
            if (TextUtils.isEmpty(str)) {
                editText.setText(String.valueOf(min));
            }
        }
    }
}
