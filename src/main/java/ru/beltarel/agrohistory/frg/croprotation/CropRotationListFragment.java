/*
 * Shows the crop rotation history of one field as a list. The caller hands in the field through
 * setCropfield. onSaveInstanceState stores it in the state bundle, and onActivityCreated restores
 * it from there after recreation. Once the field and view exist, the activity title is set and a
 * database query is observed, and each result rebuilds the RecyclerView adapter.
 */
package ru.beltarel.agrohistory.frg.croprotation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import ru.beltarel.agrohistory.AgrohistoryApp;
import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.db.AppDb;
import ru.beltarel.agrohistory.obj.Cropfield;

public class CropRotationListFragment extends Fragment {
    /**
     * Only the setter and the "cropfield" bundle entry fill this, because the no-argument
     * constructor is what runs again after a configuration change.
     */
    private Cropfield cropfield;

    public void setCropfield(Cropfield cropfield) {
        this.cropfield = cropfield;
    }

    public CropRotationListFragment() {
        // do not place here any initialising code - it won't be executed after rotating
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_croprotation_list, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The same key is read back in onActivityCreated, so both places must use the same key.
        outState.putParcelable("cropfield", cropfield);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            cropfield = savedInstanceState.getParcelable("cropfield");
        }

        // Without a field, no query is started and the list stays empty.
        if (cropfield != null && getView() != null) {
            AgrohistoryApp.getMainActivity().setTitle(AgrohistoryApp.getMainActivity().getString(R.string.croprotation_on_field, cropfield.name));
            // The observer is tied to the view lifecycle and runs again on every data change, each
            // time building a fresh adapter from the new rows.
            AppDb.getInstance().DAO().loadCropRotationsAsync(cropfield.fixedId).observe(getViewLifecycleOwner(), cropRotationWithStyles -> {
                CropRotationListAdapter adapter = new CropRotationListAdapter(cropRotationWithStyles);
                RecyclerView rv = getView().findViewById(R.id.rvCropRotationList);
                DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(AgrohistoryApp.getMainActivity(), RecyclerView.VERTICAL);
                dividerItemDecoration.setDrawable(AgrohistoryApp.getDrawableRes(R.drawable.list_divider_common));
                // The callback repeats, so this guard keeps the divider from being added once per
                // emission.
                if (rv.getItemDecorationCount() == 0) {
                    rv.addItemDecoration(dividerItemDecoration);
                }
                rv.setAdapter(adapter);
            });
        }
    }
}
