/*
 * Holds typed references to eight child views of the subfragment_login layout, whose root is a
 * ConstraintLayout. The inflate overloads create the layout and hand its root to bind. bind looks
 * up each view by id in a fixed order and builds the holder only when all of them are found.
 * Otherwise it throws, naming the first view that is missing by its resource name.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import ru.beltarel.agrohistory.R;

public final class SubfragmentLoginBinding implements ViewBinding {

    /**
     * Root of the inflated layout, returned by getRoot; every public field is a view found under
     * it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final AppCompatButton btnLogin;

    @NonNull
    public final AppCompatCheckBox cbRememberLogin;

    @NonNull
    public final TextInputEditText edLogin;

    @NonNull
    public final TextInputLayout edLoginLayout;

    @NonNull
    public final TextInputEditText edPassword;

    @NonNull
    public final TextInputLayout edPasswordLayout;

    @NonNull
    public final TextView tvReport;

    @NonNull
    public final TextView tvServer;

    /**
     * Private, so instances come only from bind, which has already checked that no argument is
     * null.
     */
    private SubfragmentLoginBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatButton btnLogin,
            @NonNull AppCompatCheckBox cbRememberLogin, @NonNull TextInputEditText edLogin,
            @NonNull TextInputLayout edLoginLayout, @NonNull TextInputEditText edPassword,
            @NonNull TextInputLayout edPasswordLayout, @NonNull TextView tvReport, @NonNull TextView tvServer) {
        this.rootView = rootView;
        this.btnLogin = btnLogin;
        this.cbRememberLogin = cbRememberLogin;
        this.edLogin = edLogin;
        this.edLoginLayout = edLoginLayout;
        this.edPassword = edPassword;
        this.edPasswordLayout = edPasswordLayout;
        this.tvReport = tvReport;
        this.tvServer = tvServer;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SubfragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent, so the root's layout parameters are not resolved against any
        // container and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SubfragmentLoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates with attach set to false and adds the view by hand afterwards, so bind always
        // receives the layout root and not the parent. Passing attachToParent true with a null
        // parent throws NullPointerException at addView.
        View root = inflater.inflate(R.layout.subfragment_login, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SubfragmentLoginBinding bind(@NonNull View rootView) {
        // The first view that cannot be found is reported by its resource name.
        int id;
        // Labeled block: each failed lookup breaks out with id still holding the view that was
        // missing. For example, if the button and checkbox exist but edLogin does not, the error
        // names R.id.edLogin.
        missingId: {
            id = R.id.btnLogin;
            AppCompatButton btnLogin = ViewBindings.findChildViewById(rootView, id);
            if (btnLogin == null) {
                break missingId;
            }

            id = R.id.cbRememberLogin;
            AppCompatCheckBox cbRememberLogin = ViewBindings.findChildViewById(rootView, id);
            if (cbRememberLogin == null) {
                break missingId;
            }

            id = R.id.edLogin;
            TextInputEditText edLogin = ViewBindings.findChildViewById(rootView, id);
            if (edLogin == null) {
                break missingId;
            }

            id = R.id.edLoginLayout;
            TextInputLayout edLoginLayout = ViewBindings.findChildViewById(rootView, id);
            if (edLoginLayout == null) {
                break missingId;
            }

            id = R.id.edPassword;
            TextInputEditText edPassword = ViewBindings.findChildViewById(rootView, id);
            if (edPassword == null) {
                break missingId;
            }

            id = R.id.edPasswordLayout;
            TextInputLayout edPasswordLayout = ViewBindings.findChildViewById(rootView, id);
            if (edPasswordLayout == null) {
                break missingId;
            }

            id = R.id.tvReport;
            TextView tvReport = ViewBindings.findChildViewById(rootView, id);
            if (tvReport == null) {
                break missingId;
            }

            id = R.id.tvServer;
            TextView tvServer = ViewBindings.findChildViewById(rootView, id);
            if (tvServer == null) {
                break missingId;
            }

            // The cast assumes the root is a ConstraintLayout; a root of any other type throws
            // ClassCastException.
            return new SubfragmentLoginBinding((ConstraintLayout) rootView, btnLogin, cbRememberLogin, edLogin,
                    edLoginLayout, edPassword, edPasswordLayout, tvReport, tvServer);
        }
        // Reached only through a break. getResourceName turns the numeric id into a readable
        // package:type/name string for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
