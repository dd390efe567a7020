/*
 * Helpers for the home tab tests. open builds MainActivity as if content had just been fetched,
 * show switches the ViewPager to a tab and returns the adapter's current fragment, and the others
 * scroll, tap and read the list, the snackbar and started activities. UI actions are followed by
 * idling the main looper, so posted work runs before the test reads the views.
 */
package com.pelrolor.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager.widget.ViewPager;

import com.pelrolor.R;
import com.pelrolor.model.BaseArticle;
import com.pelrolor.ui.activity.MainActivity;
import com.pelrolor.ui.activity.SplashActivity;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.adapter.HomePagerAdapter;

/** Support for the home tabs' tests: MainActivity with its pages, and waiting for the server's answers. */
final class HomeTabs {

    static MainActivity open() {
        SplashActivity.launchedOnce = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("key_new_content", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Selects the tab and returns its page. */
    @SuppressWarnings("unchecked")
    static <T extends BaseFragment> T show(MainActivity activity, int tab) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Passing false turns off smooth scrolling, so the page switch completes at once.
        pager.setCurrentItem(tab, false);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) ((HomePagerAdapter) pager.getAdapter()).getCurrentFragment(pager);
    }

    /** A scroll by the user to the end of the list. */
    static void scrollToEnd(RecyclerView list) {
        // One million pixels is meant to be far past the list's content, so the scroll stops at
        // the end.
        list.scrollBy(0, 1_000_000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(RecyclerView list, int position) {
        // The row is scrolled into view first, since findViewHolderForAdapterPosition returns null
        // for a position with no bound view.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static String snackbar(Activity activity) {
        TextView message = activity.findViewById(R.id.snackbar_message);
        return message == null ? null : message.getText().toString();
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static List<String> nids(List<? extends BaseArticle> items) {
        List<String> nids = new ArrayList<>();
        // Null entries are skipped, so the result holds only the ids of real items.
        for (BaseArticle item : items) if (item != null) nids.add(item.getNid());
        return nids;
    }
}
