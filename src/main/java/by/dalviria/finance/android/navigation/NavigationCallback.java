/*
 * Carries out the display that FragmentsNavigationController requests, from either a fragment
 * class or a prebuilt instance, with an optional requesting fragment and an argument Bundle.
 */
package by.dalviria.finance.android.navigation;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.shared.observable.Maybe;

public interface NavigationCallback {

    void show(Maybe<Fragment> requesterId, Class<? extends BaseFragment> fragmentClass, Bundle bundle);

    void show(Maybe<Fragment> requesterId, BaseFragment fragment, Bundle bundle);

}
