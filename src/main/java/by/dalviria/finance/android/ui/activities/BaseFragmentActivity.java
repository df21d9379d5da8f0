package by.dalviria.finance.android.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import by.dalviria.finance.android.R;
import by.dalviria.finance.android.core.app.FinanceTutBy;
import by.dalviria.finance.android.navigation.FragmentsNavigationController;
import by.dalviria.finance.android.navigation.NavigationCallback;
import by.dalviria.finance.android.navigation.NavigationController;
import by.dalviria.finance.android.ui.fragments.BaseFragment;
import by.dalviria.shared.observable.Maybe;
import by.dalviria.shared.ui.activity.TutBaseFragmentActivity;
import by.dalviria.shared.ui.message.MessageIdProvider;
import by.dalviria.shared.ui.message.MessageView;

/**
 * The activity that BaseFragment and the screens cast their host to. Screens requested through
 * its navigation controller replace the current one in the fragment container and go on the back
 * stack; the toolbar's apply and cancel buttons serve the editing screens; messages are shown as
 * toasts.
 */
public abstract class BaseFragmentActivity extends TutBaseFragmentActivity implements NavigationCallback {

	private final NavigationController mNavigationController = new FragmentsNavigationController(this);

	public NavigationController getNavigationController() {
		return mNavigationController;
	}

	public FinanceTutBy getBaseApplication() {
		return (FinanceTutBy) getApplication();
	}

	/**
	 * Swaps the toolbar's home layout for the apply and cancel buttons. The toolbar shows its home
	 * layout again when the screen changes.
	 */
	public void showActions(View.OnClickListener apply, View.OnClickListener cancel) {
		toolbar().showActionButtons(apply, cancel);
	}

	public void hideActions() {
		toolbar().showHomeLayout();
	}

	@Override
	public void show(Maybe<Fragment> requesterId, Class<? extends BaseFragment> fragmentClass, Bundle bundle) {
		show(requesterId, (BaseFragment) Fragment.instantiate(this, fragmentClass.getName()), bundle);
	}

	@Override
	public void show(Maybe<Fragment> requesterId, BaseFragment fragment, Bundle bundle) {
		// The requesting fragment becomes the target, so the new screen can report back to it.
		if (requesterId.isPresent()) {
			fragment.setTargetFragment(requesterId.get(), 0);
		}
		showFragment(fragment, true, bundle);
	}

	/**
	 * Replaces the screen in the fragment container. A null args leaves the fragment's arguments
	 * as they are.
	 */
	public void showFragment(BaseFragment fragment, boolean addToBackStack, Bundle args) {
		if (args != null) {
			fragment.setArguments(args);
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
				.replace(getFragmentContainerId(), fragment);
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}

	@Override
	protected int getToolbarResId() {
		return R.id.toolbar;
	}

	@Override
	protected MessageView createMessageView() {
		return new MessageView() {
			@Override
			public void showError(MessageIdProvider message) {
				Toast.makeText(BaseFragmentActivity.this, message.messageId(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void showInfo(String message) {
				Toast.makeText(BaseFragmentActivity.this, message, Toast.LENGTH_SHORT).show();
			}
		};
	}
}
