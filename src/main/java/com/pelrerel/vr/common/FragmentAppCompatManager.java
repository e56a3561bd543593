/*
 * Manages the fragments in one container view, through either a parent fragment's child manager or
 * the activity's support manager. Adding pushes a back-stack entry, replacing does not, and
 * popping removes the fragment shown in the container before popping the stack. The class name of
 * the last added or replaced fragment is kept in currentFragmentClassName, which is cleared on
 * pop.
 */
package com.pelrerel.vr.common;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class FragmentAppCompatManager {
    private AppCompatActivity activity;
    private FragmentManager fragmentManager;
    // 여러 fragment를 위해 id를 param으로 다르게
    private int containerId;
    private String currentFragmentClassName;
    /**
     * Only the fragment constructor sets this, and that choice decides which manager
     * initFragmentManager uses.
     */
    private Fragment parentFragment; // child fragment manager 사용 용도

    public FragmentAppCompatManager(AppCompatActivity activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
        initFragmentManager();
    }

    public FragmentAppCompatManager(Fragment fragment, int containerId) {
        this.parentFragment = fragment;
        this.containerId = containerId;
        initFragmentManager();
    }

    private void initFragmentManager() {
        if (fragmentManager == null) {
            if (parentFragment != null) {
                this.fragmentManager = parentFragment.getChildFragmentManager();
            } else {
                this.fragmentManager = activity.getSupportFragmentManager();
            }
        }
    }

    public void addFragment(@NonNull Fragment fragment) {
        addFragmentToBackStack(fragment, false);
    }

    /**
     * With clearBackStack set, POP_BACK_STACK_INCLUSIVE with a null name pops every entry before
     * the new fragment is added on top.
     */
    public void addFragmentToBackStack(Fragment fragment, boolean clearBackStack) {
        currentFragmentClassName = fragment.getClass().getName();

        if (clearBackStack) {
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.addToBackStack(null);
        transaction.add(containerId, fragment);
        // Commits even after the host has saved its state; such a commit can be lost if the state
        // is later restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns false when the back stack is empty, so the caller can handle the back press itself.
     */
    public boolean popBackStack(boolean clearTask) {
        if (fragmentManager.getBackStackEntryCount() <= 0) {
            return false;
        } else {
            removeFragment(clearTask);
            currentFragmentClassName = "";
            return true;
        }
    }

    /**
     * The fragment is removed first, then popBackStackImmediate runs synchronously. Any exception
     * from either step is ignored.
     */
    public void removeFragment(boolean clearTask) {
        try {

            Fragment fragment = fragmentManager.findFragmentById(containerId);

            if (fragment != null && fragmentManager != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
            }

        } catch (Exception e) {
        }
        try {
            fragmentManager.popBackStackImmediate();
        } catch (Exception e) {

        }

    }

    public void replaceFragment(Fragment fragment) {
        replaceFragmentWithoutState(fragment, false);
    }

    public void replaceFragmentWithoutState(Fragment fragment, boolean clearFragments) {
        currentFragmentClassName = fragment.getClass().getName();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Not added to the back stack, so popBackStack cannot undo a replacement.
        transaction.replace(containerId, fragment);
        transaction.commitAllowingStateLoss();
    }
}
