package com.pelrerel.vr.ui;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.pelrerel.vr.R;
import com.pelrerel.vr.ui.fragment.ParserWebviewFragment;

/**
 * Hosts the page finder: a ParserWebviewFragment for the URL or shared text of the intent, and one
 * more fragment on top for each window a page opens.
 */
public class ParserWebviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h);
        if (savedInstanceState == null) {
            ParserWebviewFragment fragment = new ParserWebviewFragment();
            fragment.setIntent(getIntent());
            getSupportFragmentManager().beginTransaction().add(R.id.parser_container, fragment).commit();
        }
    }

    /** Stacks a fragment over the current page; goBack or Back removes it again. */
    public void addFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().add(R.id.parser_container, fragment)
                .addToBackStack(null).commit();
    }

    /** Closes the top window, or the screen when only the first page is left. */
    public void goBack() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
