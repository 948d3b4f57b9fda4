// Stands in for the class the data-binding annotation processor would generate from
// res/layout/dias_login_activity.xml (variable diasTokenViewModel), which this Maven build does not run.
package com.emc.mobileapps.elabnavigator.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.emc.mobileapps.elabnavigator.DataBinderMapperImpl;
import com.emc.mobileapps.elabnavigator.DiasTokenViewModel;

/**
 * The layout has one variable and no expressions, so this binding only tracks whether a rebind is
 * pending.
 */
public class DiasLoginActivityBinding extends ViewDataBinding {

    // dirty flag bits: 0x1 diasTokenViewModel, 0x2 invalidate all
    private long mDirtyFlags = 0xffffffffffffffffL;

    @Nullable
    private DiasTokenViewModel mDiasTokenViewModel;

    public DiasLoginActivityBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 is the number of observed local fields, which matches onFieldChange always
        // returning false.
        super(bindingComponent, root, 0);
        setRootTag(root);
        // Starting dirty makes the first pending-bindings pass run executeBindings once.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, so a pending 0x1 bit is dropped. 0x2 alone still
            // counts as pending.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Other ids return false, so the caller knows this binding does not hold that variable.
        if (DataBinderMapperImpl.BR_DIAS_TOKEN_VIEW_MODEL == variableId) {
            // A value that is not a DiasTokenViewModel throws ClassCastException here.
            setDiasTokenViewModel((DiasTokenViewModel) variable);
            return true;
        }
        return false;
    }

    public void setDiasTokenViewModel(@Nullable DiasTokenViewModel diasTokenViewModel) {
        mDiasTokenViewModel = diasTokenViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // This lets callbacks registered on this binding see the new view model before the rebind.
        notifyPropertyChanged(DataBinderMapperImpl.BR_DIAS_TOKEN_VIEW_MODEL);
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // the layout observes no fields
        return false;
    }

    @Override
    protected void executeBindings() {
        // the layout has no binding expressions; executing only clears the dirty flags
        synchronized (this) {
            mDirtyFlags = 0;
        }
    }
}
