/*
 * Base screen class. onCreate applies the theme's status bar colour, sets the layout, shows or
 * hides the action bar and then logs a screen view, asking each subclass through its hooks at
 * every step. The home button reaches a parent that ParentNavigator picks from the class names the
 * subclass lists. The parent is restarted with CLEAR_TOP and this screen is finished. Because
 * onCreate calls the hooks before any subclass onCreate code runs, each hook must answer without
 * state that the subclass sets up in its own onCreate.
 */
package com.quavitix.motocross.dirtbike.extrememotocrosswallpapers;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of the app's screens. Each screen supplies its layout, its action bar settings, its
 * parents and its analytics names through the hooks below.
 */
public abstract class AndromoActivity extends Activity
{
    protected abstract String getActivityTypeForAnalytics();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract void setContentView();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean getHandleCustomWindowColor();

    protected abstract boolean isToolbarEnabled();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The colour is the theme's colorPrimary, applied only when the subclass asks for it.
        if (getHandleCustomWindowColor())
        {
            getWindow().setStatusBarColor(ThemeColors.getThemeColor(this));
        }
        // This is the no-argument hook, not Activity's setContentView(int). The subclass picks its
        // layout there.
        setContentView();
        ActionBar actionBar = getActionBar();
        if (actionBar != null)
        {
            if (isToolbarEnabled())
            {
                // The arrow shows only when findParent would succeed, and onOptionsItemSelected
                // uses the same lookup. So a shown arrow always has a target.
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            }
            else
            {
                // With the toolbar off, the bar is hidden and no up arrow is set at all.
                actionBar.hide();
            }
        }
        // Logged once per onCreate, after setup. A screen recreated by the system, for example on
        // rotation, logs a second view.
        Analytics.logEvent(getActivityTypeForAnalytics(), "Screen view", getActivityTitleForAnalytics());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            // Same lookup that decided whether the arrow is shown.
            Class parentClass = ParentNavigator.findParent(this);
            if (parentClass != null)
            {
                Intent parentIntent = new Intent(this, parentClass);
                // If the parent is already in the task, the screens above it are closed rather
                // than a second parent being stacked on top.
                parentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ActivityLauncher.launch(this, parentIntent);
                // This screen is finished even when the parent was not in the task, so back from
                // the parent does not return here.
                finish();
                return true;
            }
        }
        // Any other item, or home on a screen with no parent, goes to Activity's default handling.
        return super.onOptionsItemSelected(item);
    }

    protected void setToolbarTitle(int titleId)
    {
        setTitle(titleId);
    }

    /**
     * Called when the ad may be loaded later than onCreate. The base screen has no ad.
     */
    public void onDelayedAdLoad()
    {
    }

    /**
     * Finds a screen's parent: the first class of getParentClassNamesArray() that is not the
     * screen itself and that this build holds.
     */
    public static class ParentNavigator
    {
        /**
         * The style names the navigation look the caller uses; every style navigates the same way.
         */
        public boolean isReachable(Activity activity, String style)
        {
            return findParent(activity) != null;
        }

        static Class findParent(Activity activity)
        {
            // Only AndromoActivity subclasses list parents, so any other activity has none.
            if (!(activity instanceof AndromoActivity))
            {
                return null;
            }
            // Array order is the priority. For example, if the array holds only the gallery's
            // class name, the gallery itself gets null and the detail screen gets the gallery.
            for (String className : ((AndromoActivity)activity).getParentClassNamesArray())
            {
                if (!className.equals(activity.getClass().getName()))
                {
                    try
                    {
                        // The first name that both differs from this class and loads wins. Later
                        // names are never tried.
                        return Class.forName(className);
                    }
                    catch (ClassNotFoundException e)
                    {
                        // A parent this build does not hold is passed over.
                    }
                }
            }
            return null;
        }
    }
}
