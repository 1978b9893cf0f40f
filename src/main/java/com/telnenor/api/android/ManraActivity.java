/*
 * Hosts fragments in one container view whose id must be set first. setFragment swaps the
 * container's content in a single replace transaction, and clearFragments removes every fragment
 * the manager holds. Permission results go on to PermissionChecker so its waiting callback is
 * answered.
 */
package com.telnenor.api.android;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.telnenor.api.manra.PermissionChecker;

/**
 * Shows one fragment at a time in the frame set with setFrameLayoutId.
 */
public class ManraActivity extends AppCompatActivity {
    /**
     * Stays 0 until setFrameLayoutId is called, so setFrameLayoutId must come before setFragment.
     */
    private int frameLayoutId = 0;

    public void setFrameLayoutId(int frameLayoutId) {
        this.frameLayoutId = frameLayoutId;
    }

    public void setFragment(Fragment fragment) {
        // commitAllowingStateLoss lets this run after the activity has saved its state, at the
        // cost that the change can be lost if the activity is then restored.
        getSupportFragmentManager().beginTransaction().replace(frameLayoutId, fragment).commitAllowingStateLoss();
    }

    public void clearFragments() {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (Fragment fragment : manager.getFragments())
            transaction.remove(fragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
