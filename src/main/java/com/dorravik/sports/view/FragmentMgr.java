/*
 * Runs fragment transactions on an activity's support fragment manager. The public replace routes
 * through action, which builds one transaction, applies the chosen operation, optionally records
 * it on the back stack and commits it.
 */
package com.dorravik.sports.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class FragmentMgr {
    private static final int ACTION_ADD = 1;
    private static final int ACTION_DEL = 2;
    private static final int ACTION_REPLACE = 3;

    public static void replace(AppCompatActivity activity, boolean addToBackstack, int containerId, Fragment fragment, int anim) {
        action(ACTION_REPLACE, activity, addToBackstack, containerId, fragment, anim);
    }

    private static void action(int type, AppCompatActivity activity, boolean addToBackstack, int containerId, Fragment fragment, int anim) {
        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        switch (type) {
            case ACTION_ADD:
                transaction.add(containerId, fragment);
                break;
            case ACTION_REPLACE:
                transaction.replace(containerId, fragment);
                break;
            case ACTION_DEL:
                transaction.remove(fragment);
                break;
            default:
                break;
        }
        // With addToBackstack set, the back key reverses the transaction; the null name gives the
        // entry no label.
        if (addToBackstack) transaction.addToBackStack(null);
        // commit schedules the transaction instead of running it at once, and it must happen
        // before the activity saves its state.
        transaction.commit();
    }
}
