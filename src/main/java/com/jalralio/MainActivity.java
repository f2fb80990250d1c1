/*
 * Launcher activity: onCreate runs the dialog and X5 start-up calls before any fragment exists,
 * then mounts XViewFragment in android.R.id.content, the container that XViewSupportFragment.start
 * later stacks fragments into.
 */
package com.jalralio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.hss01248.dialog.StyledDialog;
import com.jalralio.webxview.XViewFragment;

import java.util.List;

import me.jessyan.armscomponent.commonres.xview.XViewSupportFragment;

/**
 * The launcher: sets up the X5 kernel, then shows XViewFragment. The back key goes to the top
 * fragment first.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StyledDialog.init(this);
        X5WebStart.initX5Speedy();
        X5WebStart.closeX5Service();
        // A recreated activity gets its fragments back from the saved state, so adding here again
        // would stack a second XViewFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, XViewFragment.newInstance())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        // The last fragment in the list is treated as the top; with none, null fails the check
        // below and the default back handling runs.
        Fragment top = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
        if (!(top instanceof XViewSupportFragment) || !((XViewSupportFragment<?>) top).onBackPressedSupport()) {
            super.onBackPressed();
        }
    }
}
