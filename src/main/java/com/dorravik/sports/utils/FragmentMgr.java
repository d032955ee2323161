/*
 * Runs one support-fragment transaction on an activity. replace passes action code 3, and action
 * maps codes 3, 2 and 1 to replace, remove and add. It then optionally pushes the transaction onto
 * the back stack and commits it.
 */
package com.dorravik.sports.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

public class FragmentMgr {

	public static void replace(AppCompatActivity ac,
			boolean addToBackStack, int container,Fragment newFrg,
			int anim) {
		action(3,ac, addToBackStack, container, newFrg, anim);
	}



	private static void action(final int actionType,
							   AppCompatActivity ac, boolean addToBackStack, int container,Fragment newFrg, int anim) {
		FragmentTransaction ft = ac.getSupportFragmentManager()
				.beginTransaction();

		switch (actionType) {
			case 3:

				ft.replace(container, newFrg);
				break;
			case 2:

				ft.remove(newFrg);
				break;
			case 1:

				ft.add(container, newFrg);
				break;
			// Any other code commits an empty transaction.
			default:
				break;
		}
		if (addToBackStack) {
			// A null name adds an unnamed back-stack entry, so Back undoes this transaction.
			ft.addToBackStack(null);
		}
		ft.commit();
	}
	}
