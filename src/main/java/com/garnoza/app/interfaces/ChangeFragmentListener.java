/*
 * Lets fragments ask the hosting activity to swap the shown screen.
 */
package com.garnoza.app.interfaces;

import androidx.fragment.app.Fragment;

public interface ChangeFragmentListener {
    void changeFragment(Fragment current, Fragment next, String tag, boolean removeCurrent);
}
