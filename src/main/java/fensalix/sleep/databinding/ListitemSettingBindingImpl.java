/*
 * Binds a settings list-item layout to typed view references without binding any data. The static
 * table maps each view id to a slot in the array that mapBindings fills by walking the root view.
 * The private constructor hands those slots, cast to their view types, to the superclass. Because
 * nothing is bound, the dirty flag only records that a rebind was requested: invalidateAll sets
 * it, executeBindings clears it, and hasPendingBindings reports it.
 */
package fensalix.sleep.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.kyleduo.switchbutton.SwitchButton;

import fensalix.sleep.R;
import fensalix.sleep.tools.YFTTView;

public class ListitemSettingBindingImpl extends ListitemSettingBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is kept for the root view, so
     * the eleven ids take slots 1 to 11.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.text_margin, 2);
        sViewsWithIds.put(R.id.text_root, 3);
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.right_text, 5);
        sViewsWithIds.put(R.id.image_root, 6);
        sViewsWithIds.put(R.id.image, 7);
        sViewsWithIds.put(R.id.switcher_root, 8);
        sViewsWithIds.put(R.id.switcher, 9);
        sViewsWithIds.put(R.id.divider_margin, 10);
        sViewsWithIds.put(R.id.divider, 11);
    }
    /**
     * Starts with every bit set; the constructor's call to invalidateAll narrows it to the single
     * bit 0x1, and executeBindings brings it back to zero.
     */
    private long mDirtyFlags = -1L;
    public ListitemSettingBindingImpl(DataBindingComponent bindingComponent, View root) {
        // 12 is the array length: the root in slot 0 plus the eleven ids listed in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private ListitemSettingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings
) {
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[1]
            , (FrameLayout) bindings[11]
            , (FrameLayout) bindings[10]
            , (ImageView) bindings[7]
            , (LinearLayout) bindings[6]
            , (YFTTView) bindings[5]
            , (FrameLayout) bindings[0]
            , (SwitchButton) bindings[9]
            , (LinearLayout) bindings[8]
            , (FrameLayout) bindings[2]
            , (FrameLayout) bindings[3]
            , (AppCompatTextView) bindings[4]
            );
        // Clears the root view's tag before setRootTag attaches this binding to the root.
        this.root.setTag(null);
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
        // No observable fields are tracked, so no field change ever marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // There are no expressions to apply, so a rebind only clears the flags, after which
            // hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }

}
