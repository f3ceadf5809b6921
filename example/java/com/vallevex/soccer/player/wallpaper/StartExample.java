/*
 * Drives the launcher and the first feed screen under Robolectric, printing the launcher's title
 * and rows, then the feed's title, subtitle and photo titles. Robolectric only records started
 * activities and services, so the example builds the recorded feed activity itself, runs its
 * services through Host and waits for the grid to fill.
 */
package com.vallevex.soccer.player.wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric: the launcher, then the first feed screen, printing what each
 * shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Host.startFeedServer();
        MainDashboardActivity dashboard = Robolectric.buildActivity(MainDashboardActivity.class).setup().get();
        System.out.println("== " + dashboard.getSupportActionBar().getTitle());
        ListView list = (ListView) dashboard.findViewById(R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            System.out.println(i + ". " + list.getItemAtPosition(i));
        }

        // Needs at least one row; the click reaches the dashboard's listener as a tap would.
        shadowOf(list).performItemClick(0);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        // asSubclass throws ClassCastException if the recorded class is not an AppCompatActivity.
        // The intent is passed on so the new screen sees its extras.
        AppCompatActivity feed = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(AppCompatActivity.class), intent).setup().get();
        Host.runStartedServices();
        RecyclerView grid = (RecyclerView) feed.findViewById(R.id.recycler);
        Host.waitFor(() -> grid.getChildCount() > 0);
        System.out.println("== " + feed.getSupportActionBar().getTitle() + " / " + feed.getSupportActionBar().getSubtitle());
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("[photo] " + ((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText());
        }
    }
}
