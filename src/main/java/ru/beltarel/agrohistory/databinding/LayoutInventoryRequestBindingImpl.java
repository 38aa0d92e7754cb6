/*
 * Carries out the inventory request binding by mapping the layout's views into the base-class
 * fields. It records which of the three variables changed as bits in mDirtyFlags, and recomputes
 * only the affected view properties when executeBindings runs. Each setter stores its value, sets
 * its bit (approvingEnabled 0x1, readOnly 0x2, request 0x4), notifies observers and requests a
 * rebind. invalidateAll sets 0x8, which every later mask includes. executeBindings copies and
 * clears the flags under the object lock, then derives the button, label and spinner states from
 * the request status and the two flags.
 */
package ru.beltarel.agrohistory.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import ru.beltarel.agrohistory.R;
import ru.beltarel.agrohistory.obj.InventoryRequest;

public class LayoutInventoryRequestBindingImpl extends LayoutInventoryRequestBinding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Lists the two views that have ids but no expressions, giving them slots 7 and 8 of the
        // bindings array. mapBindings fills the remaining slots from the views' binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.rvInventoryRequestItems, 7);
        sViewsWithIds.put(R.id.tvInventoryRequestCoordinator, 8);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public LayoutInventoryRequestBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Nine slots, 0 to 8: the root, the spinner, approve, decline, the approved, declined and
        // awaiting labels, then the two id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private LayoutInventoryRequestBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields means no observable objects are watched, which is why onFieldChange
        // always returns false.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[2]
            , (android.widget.Button) bindings[3]
            , (androidx.recyclerview.widget.RecyclerView) bindings[7]
            , (gr.caltalor.michaelprimez.searchablespinner.SearchableSpinner) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            );
        // Clears the binding tags that mapBindings used to locate these views, leaving the tag
        // property free.
        this.btnInventoryRequestApprove.setTag(null);
        this.btnInventoryRequestDecline.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.spnInventoryRequestCoordinator.setTag(null);
        this.tvInventoryRequestApproved.setTag(null);
        this.tvInventoryRequestAwaiting.setTag(null);
        this.tvInventoryRequestDeclined.setTag(null);
        // Stores this binding in the root view's tag.
        setRootTag(root);
        // Schedules the first full pass, so the views reflect the initial null variable values.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the flags rather than ORing into them. 0x8 alone is enough because
                // every mask in executeBindings (0xa, 0xc, 0xd, 0xf) contains it, so all views
                // refresh.
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Stays non-zero until executeBindings copies and clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (3 == variableId) {
            setApprovingEnabled((Boolean) variable);
        }
        else if (41 == variableId) {
            setReadOnly((Boolean) variable);
        }
        else if (42 == variableId) {
            setRequest((InventoryRequest) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setApprovingEnabled(@Nullable Boolean ApprovingEnabled) {
        // Sets bit 0x1, which masks 0xd and 0xf consume. The view update waits for the rebind
        // rather than happening here.
        this.mApprovingEnabled = ApprovingEnabled;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    @Override
    public void setReadOnly(@Nullable Boolean ReadOnly) {
        // Bit 0x2 feeds mask 0xa (the spinner) and mask 0xf (the awaiting label).
        this.mReadOnly = ReadOnly;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }
    @Override
    public void setRequest(@Nullable InventoryRequest Request) {
        // Bit 0x4 reaches every status-dependent view through masks 0xc, 0xd and 0xf.
        this.mRequest = Request;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so no field change ever needs a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Reads each variable once and sets view properties only for the groups whose bits are
        // dirty.
        long dirtyFlags = 0;
        // Copies and clears under the lock, so a setter called during this pass sets its bit again
        // and is picked up by the next rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean approvingEnabled = mApprovingEnabled;
        java.lang.Boolean readOnly = mReadOnly;
        ru.beltarel.agrohistory.obj.InventoryRequest request = mRequest;

        boolean androidxDatabindingViewDataBindingSafeUnboxReadOnly = false;
        boolean readOnlyInv = false;
        boolean androidxDatabindingViewDataBindingSafeUnboxApprovingEnabled = false;
        boolean approvingEnabledInv = false;
        int requestStatus = 0;
        boolean requestStatusEq0 = false;
        boolean requestStatusEq1 = false;
        boolean requestStatusEq2 = false;
        boolean requestStatusEq0ApprovingEnabled = false;
        boolean requestStatusEq0ApprovingEnabledInv = false;
        boolean requestStatusEq0ApprovingEnabledInvReadOnly = false;
        int btnInventoryRequestApproveVisibility = 0;
        int tvInventoryRequestApprovedVisibility = 0;
        int tvInventoryRequestDeclinedVisibility = 0;
        int tvInventoryRequestAwaitingVisibility = 0;

        // Mask 0xa means readOnly changed or a full refresh is due. The spinner's enabled state is
        // the inverse of readOnly, with null unboxed to false.
        if ((dirtyFlags & 0xaL) != 0) {

                // read androidx.databinding.ViewDataBinding.safeUnbox(readOnly)
                androidxDatabindingViewDataBindingSafeUnboxReadOnly = androidx.databinding.ViewDataBinding.safeUnbox(readOnly);
                // read !androidx.databinding.ViewDataBinding.safeUnbox(readOnly)
                readOnlyInv = !androidxDatabindingViewDataBindingSafeUnboxReadOnly;
        }
        if ((dirtyFlags & 0xfL) != 0) {

                // A null request leaves status at 0, so it is handled like a request whose status
                // is 0.
                if (request != null) {
                    // read request.status
                    requestStatus = request.getStatus();
                }


                // read request.status == 0
                requestStatusEq0 = (requestStatus) == (0);
            // Bits from 0x40 upward are set only on the local copy and record which branch was
            // taken. 0x80 and 0x200 mark status 0, which is the only case in which
            // approvingEnabled is read below.
            if((dirtyFlags & 0xdL) != 0) {
                if(requestStatusEq0) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            if((dirtyFlags & 0xfL) != 0) {
                if(requestStatusEq0) {
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x100L;
                }
            }
            // Mask 0xc means the request changed or a full refresh is due. Only this case
            // recomputes the approved label (status 1) and the declined label (status 2).
            if((dirtyFlags & 0xcL) != 0) {

                    // read request.status == 2
                    requestStatusEq2 = (requestStatus) == (2);
                    // read request.status == 1
                    requestStatusEq1 = (requestStatus) == (1);
                if((dirtyFlags & 0xcL) != 0) {
                    if(requestStatusEq2) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                if((dirtyFlags & 0xcL) != 0) {
                    if(requestStatusEq1) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }


                    // read (request.status == 2) ? View.VISIBLE : View.GONE
                    tvInventoryRequestDeclinedVisibility = ((requestStatusEq2) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                    // read (request.status == 1) ? View.VISIBLE : View.GONE
                    tvInventoryRequestApprovedVisibility = ((requestStatusEq1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
        }

        // 0x280 bits are set only for status 0, so approvingEnabled is unboxed only then. For
        // other statuses it stays false, which does not change the results below, since they all
        // require status 0.
        if ((dirtyFlags & 0x280L) != 0) {

                // read androidx.databinding.ViewDataBinding.safeUnbox(approvingEnabled)
                androidxDatabindingViewDataBindingSafeUnboxApprovingEnabled = androidx.databinding.ViewDataBinding.safeUnbox(approvingEnabled);
            if((dirtyFlags & 0x200L) != 0) {

                    // read !androidx.databinding.ViewDataBinding.safeUnbox(approvingEnabled)
                    approvingEnabledInv = !androidxDatabindingViewDataBindingSafeUnboxApprovingEnabled;
            }
        }

        // Mask 0xd means approvingEnabled or the request changed, or a full refresh is due.
        if ((dirtyFlags & 0xdL) != 0) {

                // read (request.status == 0) ? safeUnbox(approvingEnabled) : false
                requestStatusEq0ApprovingEnabled = ((requestStatusEq0) ? (androidxDatabindingViewDataBindingSafeUnboxApprovingEnabled) : (false));
            if((dirtyFlags & 0xdL) != 0) {
                if(requestStatusEq0ApprovingEnabled) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }


                // Example: status 0 with approvingEnabled true gives VISIBLE. Status 1, or
                // approvingEnabled null, gives GONE.
                btnInventoryRequestApproveVisibility = ((requestStatusEq0ApprovingEnabled) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The awaiting label depends on all three inputs, so it uses mask 0xf. 0x20000 marks
        // status 0 with approving not enabled.
        if ((dirtyFlags & 0xfL) != 0) {

                // read (request.status == 0) ? !safeUnbox(approvingEnabled) : false
                requestStatusEq0ApprovingEnabledInv = ((requestStatusEq0) ? (approvingEnabledInv) : (false));
            if((dirtyFlags & 0xfL) != 0) {
                if(requestStatusEq0ApprovingEnabledInv) {
                        dirtyFlags |= 0x20000L;
                }
                else {
                        dirtyFlags |= 0x10000L;
                }
            }
        }

        // readOnly is re-read here because the 0xa block above skips it when only approvingEnabled
        // or the request changed. For example, after setRequest the dirty bits are 0x4, which
        // would leave the local value false.
        if((dirtyFlags & 0x20000L) != 0) {
                androidxDatabindingViewDataBindingSafeUnboxReadOnly = androidx.databinding.ViewDataBinding.safeUnbox(readOnly);
        }
        // The awaiting label shows only when status is 0, approving is not enabled and readOnly is
        // true. For example, status 0, approvingEnabled false and readOnly true give VISIBLE,
        // while readOnly null gives GONE.
        if((dirtyFlags & 0xfL) != 0) {

                // read ((request.status == 0) ? !safeUnbox(approvingEnabled) : false) ? safeUnbox(readOnly) : false
                requestStatusEq0ApprovingEnabledInvReadOnly = ((requestStatusEq0ApprovingEnabledInv) ? (androidxDatabindingViewDataBindingSafeUnboxReadOnly) : (false));
            if((dirtyFlags & 0xfL) != 0) {
                if(requestStatusEq0ApprovingEnabledInvReadOnly) {
                        dirtyFlags |= 0x8000L;
                }
                else {
                        dirtyFlags |= 0x4000L;
                }
            }


                tvInventoryRequestAwaitingVisibility = ((requestStatusEq0ApprovingEnabledInvReadOnly) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // Approve and decline share one visibility value.
            this.btnInventoryRequestApprove.setVisibility(btnInventoryRequestApproveVisibility);
            this.btnInventoryRequestDecline.setVisibility(btnInventoryRequestApproveVisibility);
        }
        if ((dirtyFlags & 0xaL) != 0) {

            // A readOnly of null or false leaves the spinner enabled.
            this.spnInventoryRequestCoordinator.setEnabled(readOnlyInv);
        }
        if ((dirtyFlags & 0xcL) != 0) {

            // A status outside 0 to 2 hides both labels, the approve and decline buttons, and the
            // awaiting label.
            this.tvInventoryRequestApproved.setVisibility(tvInventoryRequestApprovedVisibility);
            this.tvInventoryRequestDeclined.setVisibility(tvInventoryRequestDeclinedVisibility);
        }
        if ((dirtyFlags & 0xfL) != 0) {

            this.tvInventoryRequestAwaiting.setVisibility(tvInventoryRequestAwaitingVisibility);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
