package com.rainy.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A dialog of one layout: its binding is handed to the action, with the dialog, when it shows.
 */
public class CommonBindDialog<B extends ViewDataBinding> extends DialogFragment {
    /**
     * This must be set before the view is created; the layout is inflated from it in onCreateView.
     */
    private int layoutId;
    private boolean canceledOnBackPressed = true;
    private boolean canceledOnTouchOutside = true;
    private int gravity = Gravity.CENTER;
    private int windowAnimations;
    private Function2<? super B, ? super Dialog, Unit> action;

    public void setLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    public boolean getCanceledOnBackPressed() {
        return canceledOnBackPressed;
    }

    public void setCanceledOnBackPressed(boolean canceledOnBackPressed) {
        this.canceledOnBackPressed = canceledOnBackPressed;
    }

    public boolean getCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setWindowAnimations(int windowAnimations) {
        this.windowAnimations = windowAnimations;
    }

    public void setAction(Function2<? super B, ? super Dialog, Unit> action) {
        this.action = action;
    }

    public void show(FragmentActivity activity) {
        // The class name is used as the tag, so every dialog of the same class shares one tag.
        show(activity.getSupportFragmentManager(), getClass().getName());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        B binding = DataBindingUtil.inflate(inflater, layoutId, container, false);
        // The action runs before the view is attached. For a shown dialog, onCreateDialog has
        // already run by this point, so getDialog() returns the dialog.
        if (action != null) action.invoke(binding, getDialog());
        return binding.getRoot();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Back is consumed only when back may not cancel. Returning false leaves the default
        // cancel on back in place.
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK && !canceledOnBackPressed);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // These window settings are applied on every start.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window == null) return;
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Full width and content height. The transparent background lets the layout draw its own
        // shape.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(gravity);
        // 0 keeps the window's default animations.
        if (windowAnimations != 0) window.setWindowAnimations(windowAnimations);
    }
}
