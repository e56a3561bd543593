/*
 * Hosts a file-picker fragment in container N. setUpContent reads a parcel from the "data" extra,
 * copies its data and name into a folder used as the fragment's starting point, and installs the
 * fragment with the tag "picker". Back presses finish the activity at the root, pop the fragment
 * back stack when it has entries, and otherwise ask the fragment to step up a level. The home
 * click reloads the storage roots and resets the title.
 */
package com.pelrerel.vr.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrerel.vr.R;
import com.pelrerel.vr.data.FolderInfoData;
import com.pelrerel.vr.data.MakePictureChoiceData;
import com.pelrerel.vr.ui.fragment.FilePickerFragment;

public class FilePickerActivity
        extends AbstractBaseActivity {

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
    }

    @Override
    protected void setUpContent(Bundle savedInstanceState) {
        setContentView(R.layout.c);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        FilePickerFragment fragment = new FilePickerFragment();

        MakePictureChoiceData task = null;
        FolderInfoData folder = new FolderInfoData();
        // With no extra, task stays null and getData throws; the catch lets setup continue and
        // passes on the folder with whatever fields were already set.
        try {
            task = getIntent().getParcelableExtra("data");
            folder.setPath(task.getData());
            folder.setName(task.getName());
        } catch (Exception e) {
        }


        fragment.setFolder(folder);

        // replace swaps this fragment in for whatever fragment container N already holds.
        transaction.replace(R.id.N, fragment, "picker");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        FilePickerFragment fragment = (FilePickerFragment) getSupportFragmentManager().findFragmentById(R.id.N);
        // The root check comes first, so at the root the activity finishes even when back stack
        // entries exist.
        if (fragment.isAtRoot()) {
            finish();
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else {
            fragment.goBack();
        }
    }

    public void onHomeClick(View view) {
        FilePickerFragment fragment = (FilePickerFragment) getSupportFragmentManager().findFragmentById(R.id.N);
        // Sends the picker back to its storage roots, and the title is reset to match.
        fragment.loadStorageRoots();
        setTitle(R.string.e);
    }
}
