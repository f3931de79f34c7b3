/*
 * Shows a placeholder stream view labelled with the app name from EXTRA_APP, with the input panel
 * and the button grid layered over it in one FrameLayout. Both panels get this activity as their
 * InputPanelSink. Each sink method forwards its arguments unchanged to the single host, which the
 * button grid also receives directly. The options menu toggles either panel, opens profile
 * management, or finishes the activity. When the activity is finishing, onDestroy ends the stream
 * profile.
 */
package com.limelight;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.limelight.binding.input.panel.ButtonGridPanel;
import com.limelight.binding.input.panel.InputPanel;
import com.limelight.binding.input.panel.InputPanelSink;
import com.limelight.host.StandInHost;
import com.limelight.preferences.ProfileDialogs;
import com.limelight.preferences.StreamProfiles;

/**
 * The stream screen: a stand-in stream view with the input panel and the button grid over it. All
 * their input is handed to the host.
 */
public class Game extends Activity implements InputPanelSink {
    public static final String EXTRA_APP = "app";

    private static final int MENU_INPUT_PANEL = 1;
    private static final int MENU_BUTTON_GRID = 2;
    private static final int MENU_PROFILE = 3;
    private static final int MENU_DISCONNECT = 4;

    /**
     * One host per activity, shared by the four sink methods and the button grid.
     */
    final StandInHost host = new StandInHost();
    InputPanel inputPanel;
    ButtonGridPanel buttonGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A value other than "portrait" or "landscape", null included, leaves the requested
        // orientation unchanged; calling equals on the literal keeps null from throwing.
        String orientation = StreamProfiles.activeOrientation(this);
        if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if ("landscape".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        FrameLayout root = new FrameLayout(this);
        // Stand-in for the video renderer: the app's name on black.
        TextView stream = new TextView(this);
        stream.setText(getIntent().getStringExtra(EXTRA_APP));
        stream.setTextColor(0xFFF2F4F8);
        stream.setBackgroundColor(0xFF000000);
        stream.setGravity(Gravity.CENTER);
        root.addView(stream, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);

        // Created before the button grid, which takes it as an argument, and attached only after
        // root is the content view.
        inputPanel = new InputPanel(this, this);
        inputPanel.attach(root, stream);
        buttonGrid = new ButtonGridPanel(this, this, inputPanel, host);
        buttonGrid.attach(root);
        // Defaults to false, so the input panel starts hidden unless this preference is set.
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("checkbox_input_panel_on_start", false)) {
            inputPanel.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_INPUT_PANEL, Menu.NONE, R.string.game_menu_input_panel);
        // A literal label, unlike the other entries, which use string resources.
        menu.add(Menu.NONE, MENU_BUTTON_GRID, Menu.NONE, "Button grid");
        menu.add(Menu.NONE, MENU_PROFILE, Menu.NONE, R.string.game_menu_profile);
        menu.add(Menu.NONE, MENU_DISCONNECT, Menu.NONE, R.string.game_menu_disconnect);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_INPUT_PANEL:
                inputPanel.toggle();
                return true;
            case MENU_BUTTON_GRID:
                buttonGrid.toggle();
                return true;
            case MENU_PROFILE:
                // reloadSettings runs as the callback, so the input panel picks up profile changes
                // made in the dialog.
                ProfileDialogs.manage(this, inputPanel::reloadSettings);
                return true;
            case MENU_DISCONNECT:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        // The stream ends with the screen: bring back the settings from before it.
        if (isFinishing()) {
            StreamProfiles.endStreamProfile(this);
        }
        super.onDestroy();
    }

    @Override
    public void sendKey(int vk, boolean down) {
        // Each sink method forwards its arguments to the host unchanged.
        host.sendKey(vk, down);
    }

    @Override
    public void sendMouseButton(int button, boolean down) {
        host.sendMouseButton(button, down);
    }

    @Override
    public void sendMouseMove(int dx, int dy) {
        host.sendMouseMove(dx, dy);
    }

    @Override
    public void sendScroll(int clicks, int horizontal) {
        host.sendScroll(clicks, horizontal);
    }
}
