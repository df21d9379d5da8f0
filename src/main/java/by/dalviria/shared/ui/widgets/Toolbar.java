/*
 * Replaces the support Toolbar's own title, logo, navigation and menu handling with views from an
 * inflated custom layout. Each view is looked up by id on first use through an ensure method and
 * cached in a field. The overridden setters write to those cached views rather than to the base
 * class. showActionButtons and showHomeLayout swap visibility between a home area and an
 * apply/cancel area.
 */
package by.dalviria.shared.ui.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ActionMenuView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import by.dalviria.shared.R;

/**
 * Toolbar with a custom layout that switches between the home layout and apply/cancel action buttons.
 */
@SuppressWarnings("ConstantConditions")
public class Toolbar extends android.support.v7.widget.Toolbar {

    /**
     * View fields stay null until their ensure method first finds them; every accessor calls that
     * method before use.
     */
    private ImageView navigationButton;

    private ImageView logoView;

    private TextView titleView;

    private TextView subtitleView;

    private ActionMenuView actionMenuView;

    private View actionsLayout;

    private View applyButton;

    private View cancelButton;

    private View homeLayout;

    public Toolbar(Context context) {
        super(context);

        inflateLayout(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        // Inflating with this as root attaches the layout's views as children of the toolbar,
        // which is where the ensure methods search.
        LayoutInflater.from(context).inflate(R.layout.tut_widget_toolbar, this);
    }

    private void ensureTitleView() {
        if (titleView == null) {
            titleView = findViewById(R.id.title);
        }
    }

    private void ensureSubtitleView() {
        if (subtitleView == null) {
            subtitleView = findViewById(R.id.sub_title);
        }
    }

    private void ensureLogoView() {
        if (logoView == null) {
            logoView = findViewById(R.id.logo);
        }
    }

    private void ensureNavigationButton() {
        if (navigationButton == null) {
            navigationButton = findViewById(R.id.navigation_button);
        }
    }

    private void ensureHomeLayout() {
        if (homeLayout == null) {
            homeLayout = findViewById(R.id.home_layout);
        }
    }

    private void ensureActionMenu() {
        if (actionMenuView == null) {
            actionMenuView = findViewById(R.id.action_menu);
        }
    }

    @Override
    public void setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
        ensureActionMenu();
        // ActionMenuView has its own listener type, so the toolbar listener is wrapped. It must be
        // non-null, because a click calls it without a check.
        actionMenuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return listener.onMenuItemClick(menuItem);
            }
        });
    }

    public ActionMenuView getActionMenu() {
        ensureActionMenu();
        return actionMenuView;
    }

    @Override
    public Menu getMenu() {
        // Returns the custom action menu's Menu, so items added through it show in the layout's
        // action_menu view.
        return getActionMenu().getMenu();
    }

    public void setTitle(int id) {
        // Resolves the string and delegates, so the empty check below also applies to titles given
        // as resources.
        setTitle(getContext().getString(id));
    }

    public void setTitle(CharSequence title) {
        ensureTitleView();
        // Null or empty text hides the title instead of showing a blank; the old text stays in the
        // hidden view.
        if (!TextUtils.isEmpty(title)) {
            titleView.setVisibility(VISIBLE);
            titleView.setText(title);
        } else {
            titleView.setVisibility(GONE);
        }
    }

    public void setSubtitle(int id) {
        setSubtitle(getContext().getString(id));
    }

    public void setSubtitle(CharSequence subtitle) {
        ensureSubtitleView();
        if (!TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(VISIBLE);
            subtitleView.setText(subtitle);
        } else {
            subtitleView.setVisibility(GONE);
        }
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
        ensureTitleView();
        // Applies the appearance to the custom title view; the base toolbar's own title is not
        // touched.
        titleView.setTextAppearance(context, resId);
    }

    public void setTitleTextColor(int color) {
        ensureTitleView();
        titleView.setTextColor(color);
    }

    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {
        ensureSubtitleView();
        subtitleView.setTextAppearance(context, resId);
    }

    @Override
    public void setSubtitleTextColor(int color) {
        ensureSubtitleView();
        subtitleView.setTextColor(color);
    }

    public void setLogo(int resId) {
        ensureLogoView();
        // Only positive ids count as resources; 0 or below hides the logo and clears its drawable.
        if (resId > 0) {
            logoView.setVisibility(VISIBLE);
            logoView.setImageResource(resId);
        } else {
            logoView.setVisibility(GONE);
            logoView.setImageDrawable(null);
        }
    }

    public void setLogoDescription(int resId) {
        ensureLogoView();
        logoView.setContentDescription(getContext().getText(resId));
    }

    public void setLogoDescription(CharSequence description) {
        ensureLogoView();
        logoView.setContentDescription(description);
    }

    public void setNavigationContentDescription(int resId) {
        ensureNavigationButton();
        navigationButton.setContentDescription(getContext().getText(resId));
    }

    public void setNavigationContentDescription(CharSequence description) {
        ensureNavigationButton();
        navigationButton.setContentDescription(description);
    }

    public void setNavigationIcon(int resId) {
        ensureNavigationButton();
        navigationButton.setImageResource(resId);
    }

    public void setNavigationIcon(Drawable drawable) {
        ensureNavigationButton();
        navigationButton.setImageDrawable(drawable);
    }

    /**
     * The listener goes to the custom navigation button, not the base toolbar's navigation view.
     */
    public void setHomeOnClickListener(View.OnClickListener listener) {
        ensureNavigationButton();
        navigationButton.setOnClickListener(listener);
    }

    public void showActionButtons(View.OnClickListener applyListener, View.OnClickListener cancelListener) {
        // Both lookups must happen before either area's visibility is changed below.
        ensureHomeLayout();
        ensureActionButtons();

        homeLayout.setVisibility(GONE);
        actionsLayout.setVisibility(VISIBLE);
        applyButton.setOnClickListener(applyListener);
        // Each call replaces the listeners from the previous call; passing null removes the
        // handler.
        cancelButton.setOnClickListener(cancelListener);
    }

    private void ensureActionButtons() {
        // All three action views are cached together, keyed on actionsLayout, so they are looked
        // up only once. Apply and cancel are searched for only inside that layout.
        if (actionsLayout == null) {
            actionsLayout = findViewById(R.id.actions);
            applyButton = actionsLayout.findViewById(R.id.apply);
            cancelButton = actionsLayout.findViewById(R.id.cancel);
        }
    }

    public void showHomeLayout() {
        ensureHomeLayout();
        // Looks up the action area too, so hiding it works even when showActionButtons was never
        // called. The action listeners stay attached.
        ensureActionButtons();
        homeLayout.setVisibility(VISIBLE);
        actionsLayout.setVisibility(GONE);
    }
}
