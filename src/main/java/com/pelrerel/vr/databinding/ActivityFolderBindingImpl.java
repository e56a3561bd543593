/*
 * Concrete folder binding for the layout variant without a header start image. It maps six views,
 * the root plus five with ids, passes null for headerStartImage and keeps the root LinearLayout.
 * It has no variables, so a rebind only clears the dirty flag.
 */
package com.pelrerel.vr.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.pelrerel.vr.R;

public class ActivityFolderBindingImpl extends ActivityFolderBinding {

    private final LinearLayout mboundView0;

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slot indexes differ from the car variant because R.id.f is absent. For example, R.id.J1 is
     * index 2 here and becomes titleText, while it is index 3 in the car variant.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.t0, 1);
        sViewsWithIds.put(R.id.J1, 2);
        sViewsWithIds.put(R.id.v, 3);
        sViewsWithIds.put(R.id.M, 4);
        sViewsWithIds.put(R.id.j0, 5);
    }

    /**
     * Every bit is set at first, so hasPendingBindings is true even before invalidateAll sets it
     * to 0x1.
     */
    private long mDirtyFlags = 0xffffffffffffffffL;

    public ActivityFolderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 6 covers the root at index 0 and the five ids registered above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    private ActivityFolderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , null
            , (android.widget.ImageView) bindings[3]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.FrameLayout) bindings[5]
            , (android.widget.FrameLayout) bindings[1]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Requests the first rebind, so executeBindings clears the flag once after construction.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Resetting to zero is the whole bind, since no variables, expressions or listeners exist.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
