/*
 * Binds the newer settings list-item layout, whose root is a ConstraintLayout, to five typed child
 * views without binding any data. mapBindings fills an array from the id table, and the private
 * constructor passes the child slots to the superclass while keeping the root in its own field.
 * The dirty flag follows the same cycle: invalidateAll sets it, executeBindings clears it.
 */
package fensalix.sleep.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.kyleduo.switchbutton.SwitchButton;

import fensalix.sleep.R;

public class ListitemSettingNewBindingImpl extends ListitemSettingNewBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the five view ids to slots 1 to 5; slot 0 holds the root layout.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.right_root, 2);
        sViewsWithIds.put(R.id.switcher, 3);
        sViewsWithIds.put(R.id.check_mark, 4);
        sViewsWithIds.put(R.id.divider, 5);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    /**
     * Every bit is set at first; invalidateAll in the constructor replaces this with 0x1.
     */
    private long mDirtyFlags = -1L;
    public ListitemSettingNewBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 6 slots: the root plus the five ids in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private ListitemSettingNewBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings
) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[4]
            , (View) bindings[5]
            , (FrameLayout) bindings[2]
            , (SwitchButton) bindings[3]
            , (AppCompatTextView) bindings[1]
            );
        // The root is not passed to the superclass, so it is kept here and its tag cleared before
        // setRootTag attaches this binding.
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId
) {
        // With no observables tracked, this never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only the flag is reset, since there is nothing to write into the views.
            mDirtyFlags = 0;
        }
    }

}
