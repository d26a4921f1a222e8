/*
 * Shows one fragment at a time in R.id.container. The options menu offers History and Expert
 * Forum, and picking either replaces the current fragment with a new instance. On first creation
 * History is shown; after a recreation, the fragment manager restores the previous fragment
 * instead.
 */
package com.lorvimex.lorvimex;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.lorvimex.lorvimex.fragments.FragmentExpertForum;
import com.lorvimex.lorvimex.fragments.FragmentHistory;

public class MainActivity extends AppCompatActivity {
    private static final int MENU_HISTORY = 1, MENU_FORUM = 2;

    private void show(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_HISTORY, Menu.NONE, "History");
        menu.add(Menu.NONE, MENU_FORUM, Menu.NONE, "Expert Forum");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item id other than MENU_FORUM, including MENU_HISTORY, produces a new
        // FragmentHistory.
        show(item.getItemId() == MENU_FORUM ? new FragmentExpertForum() : new FragmentHistory());
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Skipped when state is restored, so a restored fragment is not replaced by a fresh
        // History.
        if (savedInstanceState == null)
            show(new FragmentHistory());
    }
}
