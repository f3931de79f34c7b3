/*
 * Shows the host's app names as a grid of tiles and starts the stream screen for the one chosen. A
 * tap reads the current orientation, applies the profile pinned to it if one exists, and then
 * launches Game with the app name as an extra. The context menu instead asks for a profile first.
 * It opens by long-press, or on a TV by the options key. Both paths apply the profile before
 * starting Game. They find the app by adapter position in the shared apps list. The options menu
 * opens profile management.
 */
package com.limelight;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.limelight.host.StandInHost;
import com.limelight.preferences.ProfileDialogs;
import com.limelight.preferences.StreamProfiles;
import com.limelight.ui.TvUi;

import java.util.List;

/**
 * The launcher: a grid of the host's apps. A tap starts a stream of the app, on the profile pinned
 * to the current orientation if there is one.
 */
public class AppList extends Activity {
    private static final int MENU_START_WITH_PROFILE = 1;
    private static final int MENU_PROFILES = 2;

    /**
     * Filled once in onCreate, and the adapter is built on this same list, so positions from
     * clicks and context menus index it directly.
     */
    private List<String> apps;
    private GridView grid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apps = new StandInHost().apps();
        float density = getResources().getDisplayMetrics().density;

        grid = new GridView(this);
        grid.setNumColumns(GridView.AUTO_FIT);
        // Converts 160 dp to pixels: at density 2.0 a column is 320 px, and AUTO_FIT fits three on
        // a 1080 px wide screen, ignoring spacing.
        grid.setColumnWidth((int) (160 * density));
        grid.setBackgroundColor(0xFF0E1014);
        // The resource id is 0 because getView is overridden and builds every tile itself.
        // convertView is ignored, so each call creates a new tile.
        grid.setAdapter(new ArrayAdapter<String>(this, 0, apps) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each tile is a FrameLayout, where TvUi draws its focus ring.
                FrameLayout tile = new FrameLayout(AppList.this);
                tile.setBackgroundColor(0xFF22252D);
                // Tiles fill their column's width and are a fixed 100 dp tall.
                tile.setLayoutParams(new GridView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, (int) (100 * density)));
                TextView name = new TextView(AppList.this);
                name.setText(getItem(position));
                name.setTextColor(0xFFF2F4F8);
                name.setGravity(Gravity.CENTER);
                tile.addView(name, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return tile;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> startWithPinnedProfile(apps.get(position)));
        // Long-presses on grid items then pass an AdapterContextMenuInfo carrying the position,
        // which both context menu callbacks cast and read.
        registerForContextMenu(grid);
        setContentView(grid);

        TvUi.installGridFocus(this, grid);
        TvUi.addHintBar(this, grid,
                "A", getString(R.string.tv_hint_start),
                "X", getString(R.string.tv_hint_options),
                "B", getString(R.string.tv_hint_back));
    }

    private void startWithPinnedProfile(String app) {
        // Any orientation other than portrait, including an undefined one, is treated as
        // landscape.
        String orientation = getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT ? "portrait" : "landscape";
        StreamProfiles.Profile pinned = StreamProfiles.orientationDefault(this, orientation);
        // With no profile pinned to this orientation, the current settings are left as they are
        // and the stream still starts.
        if (pinned != null) {
            StreamProfiles.applyForStream(this, pinned.id);
        }
        startGame(app);
    }

    private void startGame(String app) {
        startActivity(new Intent(this, Game.class).putExtra(Game.EXTRA_APP, app));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A remote can't long-press: on a TV the options key opens the selected tile's menu.
        View selected = grid.getSelectedView();
        // Off a TV, for other keys, or with no tile selected, the key falls through to default
        // handling.
        if (TvUi.isTv(this) && TvUi.isOptionsKey(keyCode) && selected != null) {
            return grid.showContextMenuForChild(selected);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because the grid is the only view registered for context menus.
        menu.setHeaderTitle(apps.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position));
        menu.add(Menu.NONE, MENU_START_WITH_PROFILE, Menu.NONE, R.string.applist_menu_start_with_profile);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() != MENU_START_WITH_PROFILE) {
            return super.onContextItemSelected(item);
        }
        // The app is resolved now and captured by the callback, which runs later when the user
        // picks a profile.
        String app = apps.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
        ProfileDialogs.pick(this, R.string.applist_menu_start_with_profile, profile -> {
            StreamProfiles.applyForStream(this, profile.id);
            startGame(app);
        });
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_PROFILES, Menu.NONE, R.string.profiles_title);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_PROFILES) {
            // Passes no refresh callback; unlike Game, this screen holds no settings-dependent
            // views to reload.
            ProfileDialogs.manage(this, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
