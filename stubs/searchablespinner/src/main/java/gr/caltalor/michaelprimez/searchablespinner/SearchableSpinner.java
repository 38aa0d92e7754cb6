// Stand-in for the searchablespinner library (no registry serves it), written from the app's calls:
// a plain view that shows the adapter's selected (or no-selection) view and, when tapped, opens a
// dialog with a search field over the adapter's list. Its own layouts and attributes are not used.
package gr.caltalor.michaelprimez.searchablespinner;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import gr.caltalor.michaelprimez.searchablespinner.interfaces.ISpinnerSelectedView;
import gr.caltalor.michaelprimez.searchablespinner.interfaces.OnItemSelectedListener;

public class SearchableSpinner extends FrameLayout implements View.OnClickListener {
    private ListAdapter mAdapter;
    private OnItemSelectedListener mListener;
    private int mSelectedPosition = -1;
    private View mEmptyView;
    private View mHeaderView;
    private boolean mCheckable;
    private boolean mSearchable = true;
    private boolean mRestorePosition = true;
    private AlertDialog mDialog;
    private boolean mClearButtonVisible;
    private boolean mApplyOnButtonPressOnly;

    // Styling that the app sets before use: texts of the search list, its colours and sizes.
    public int mBordersSize;
    public String mDismissButtonText;
    public String mClearButtonText;
    public int mListDividerSize;
    public android.graphics.drawable.Drawable mListItemDivider;
    public String mNoItemsFoundText;
    public int mRevealViewBackgroundColor;
    public String mSearchHintText;
    public int mEditViewBackgroundColor;
    public int mEditViewHintColor;
    public int mEditViewTextColor;
    public boolean mShowBorders;

    public SearchableSpinner(Context context) {
        this(context, null);
    }

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public ListAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        if (!mRestorePosition || mAdapter == null || mSelectedPosition >= mAdapter.getCount())
            mSelectedPosition = -1;
        updateSelectedView();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    public OnItemSelectedListener getOnItemSelectedListener() {
        return mListener;
    }

    /** Selects position without telling the listener; -1 clears the selection. */
    public void setSelectedItem(int position) {
        mSelectedPosition = (mAdapter != null && position >= 0 && position < mAdapter.getCount()) ? position : -1;
        updateSelectedView();
    }

    public Object getSelectedItem() {
        return (mAdapter != null && mSelectedPosition >= 0 && mSelectedPosition < mAdapter.getCount()) ? mAdapter.getItem(mSelectedPosition) : null;
    }

    public int getCount() {
        return mAdapter == null ? 0 : mAdapter.getCount();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setDialogMode(boolean dialogMode) {
        // This stand-in always opens its list in a dialog.
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public void setEmptyView(View emptyView) {
        mEmptyView = emptyView;
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
    }

    public boolean isCheckable() {
        return mCheckable;
    }

    public void setCheckable(boolean checkable) {
        mCheckable = checkable;
    }

    public void setSearchable(boolean searchable) {
        mSearchable = searchable;
    }

    public void setClearButtonVisible(boolean visible) {
        mClearButtonVisible = visible;
    }

    /** For a checkable list: the checked items count only when the list's button is pressed, not on any close. */
    public void setApplyOnButtonPressOnly(boolean applyOnButtonPressOnly) {
        mApplyOnButtonPressOnly = applyOnButtonPressOnly;
    }

    public void setDownButtonVisible(boolean visible) {
    }

    public void dontRestorePosition() {
        mRestorePosition = false;
    }

    /** Shows the adapter's view for the current selection. */
    public void updateSelectedView() {
        removeAllViews();
        if (!(mAdapter instanceof ISpinnerSelectedView)) return;
        ISpinnerSelectedView views = (ISpinnerSelectedView) mAdapter;
        View v = mSelectedPosition >= 0 ? views.getSelectedView(mSelectedPosition) : views.getNoSelectionView();
        if (v != null) {
            if (v.getParent() != null) ((android.view.ViewGroup) v.getParent()).removeView(v);
            addView(v);
        }
    }

    /** Opens the list. */
    public void revealEdit() {
        if (mAdapter == null || mDialog != null) return;
        Context context = getContext();
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        final ListView list = new ListView(context);
        if (mSearchable && mAdapter instanceof Filterable) {
            EditText search = new EditText(context);
            search.setSingleLine(true);
            search.setHint(mSearchHintText);
            if (mEditViewTextColor != 0) search.setTextColor(mEditViewTextColor);
            if (mEditViewHintColor != 0) search.setHintTextColor(mEditViewHintColor);
            if (mEditViewBackgroundColor != 0) search.setBackgroundColor(mEditViewBackgroundColor);
            search.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override public void afterTextChanged(Editable s) {
                    ((Filterable) mAdapter).getFilter().filter(s);
                }
            });
            content.addView(search);
        }
        if (mHeaderView != null) {
            if (mHeaderView.getParent() != null) ((android.view.ViewGroup) mHeaderView.getParent()).removeView(mHeaderView);
            content.addView(mHeaderView);
        }
        content.addView(list);
        if (mListItemDivider != null) {
            list.setDivider(mListItemDivider);
            list.setDividerHeight(mListDividerSize);
        }
        if (mEmptyView == null && mNoItemsFoundText != null) {
            android.widget.TextView notFound = new android.widget.TextView(context);
            notFound.setText(mNoItemsFoundText);
            mEmptyView = notFound;
        }
        if (mEmptyView != null) {
            if (mEmptyView.getParent() != null) ((android.view.ViewGroup) mEmptyView.getParent()).removeView(mEmptyView);
            content.addView(mEmptyView);
            list.setEmptyView(mEmptyView);
        }
        list.setAdapter(mAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (mCheckable) return;
            mSelectedPosition = position;
            updateSelectedView();
            close();
            if (mListener != null) mListener.onItemSelected(view, position, id);
        });
        content.setBackgroundColor(mRevealViewBackgroundColor);
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content);
        if (mDismissButtonText != null || mApplyOnButtonPressOnly)
            builder.setPositiveButton(mDismissButtonText != null ? mDismissButtonText : "OK", (d, w) -> {
                if (mCheckable && mApplyOnButtonPressOnly && mListener != null) mListener.onItemSelected(this, mSelectedPosition, -1);
            });
        if (mClearButtonVisible) builder.setNeutralButton(mClearButtonText != null ? mClearButtonText : "Clear", (d, w) -> {
            mSelectedPosition = -1;
            updateSelectedView();
            if (mListener != null) mListener.onNothingSelected();
        });
        mDialog = builder.setOnDismissListener(d -> {
            mDialog = null;
            if (mCheckable) {
                updateSelectedView();
                if (!mApplyOnButtonPressOnly && mListener != null) mListener.onItemSelected(this, mSelectedPosition, -1);
            }
        }).create();
        mDialog.show();
    }

    /** Closes the list if it is open. */
    public void close() {
        if (mDialog != null) {
            AlertDialog d = mDialog;
            mDialog = null;
            d.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (isEnabled()) revealEdit();
    }
}
