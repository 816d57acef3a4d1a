/*
 * Robolectric tests for the grid of locked apps. They cover which stored apps show as tiles,
 * unlocking one from its tile, reloading after the add screen returns, the empty message, and when
 * back keeps or stops the protector service. Rows are stored directly through
 * TestSupport.storeApp, and the database is reset after each test.
 */
package com.dravilix.socialnetworklocker;

import static com.dravilix.socialnetworklocker.TestSupport.column;
import static com.dravilix.socialnetworklocker.TestSupport.settle;
import static com.dravilix.socialnetworklocker.TestSupport.storeApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravilix.socialnetworklocker.service.ProtectorService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 5: the grid of locked apps. */
@RunWith(RobolectricTestRunner.class)
public class LockedAppsScreenTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetDatabase();
    }

    /**
     * Lays the grid out on every call, so its children match the adapter after a change such as a
     * removed tile.
     */
    private static GridView grid(Activity screen) {
        GridView grid = (GridView) screen.findViewById(R.id.list);
        TestSupport.layout(grid);
        return grid;
    }

    private static String tileName(Activity screen, int tile) {
        return ((TextView) grid(screen).getChildAt(tile).findViewById(R.id.txtAppName))
                .getText().toString();
    }

    @Test
    public void showsTheLockedAppsAndCancelUnlocksOne() throws Exception {
        // Two apps stored as locked and one not; only the locked ones get tiles, in the order they
        // were stored.
        storeApp("com.whatsapp", "WhatsApp", true);
        storeApp("com.facebook.katana", "Facebook", true);
        storeApp("com.example.notes", "Notes", false);
        Activity screen = Robolectric.buildActivity(LockedAppsScreen.class).setup().get();
        assertEquals(ProtectorService.class.getName(),
                shadowOf(screen).getNextStartedService().getComponent().getClassName());
        assertEquals(View.GONE, screen.findViewById(R.id.textViewEmptyMsg).getVisibility());
        assertEquals(2, grid(screen).getChildCount());
        assertEquals("WhatsApp", tileName(screen, 0));
        assertEquals("Facebook", tileName(screen, 1));
        ImageView icon = (ImageView) grid(screen).getChildAt(0).findViewById(R.id.drag_handle);
        // The tile's icon view must hold a drawable, not stay empty.
        assertNotNull(icon.getDrawable());

        // The cancel mark on a tile unlocks that app (status 0) and removes its tile.
        grid(screen).getChildAt(0).findViewById(R.id.img_cancel).performClick();
        settle();
        assertEquals("0", column("com.whatsapp", "status"));
        assertEquals(1, grid(screen).getChildCount());
        assertEquals("Facebook", tileName(screen, 0));

        screen.findViewById(R.id.add_app_imageView).performClick();
        Intent add = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(InstalledAppsScreen.class.getName(), add.getComponent().getClassName());
        // Stored while the add screen is open, so it can appear only if the grid reloads when the
        // result arrives.
        storeApp("com.example.camera", "Camera", true);
        shadowOf(screen).receiveResult(add, Activity.RESULT_CANCELED, null);
        assertEquals(2, grid(screen).getChildCount());
        assertEquals("Camera", tileName(screen, 1));
    }

    @Test
    public void withNoLockedAppTheEmptyMessageShowsAndBackStopsTheService() throws Exception {
        // With no locked app the empty message shows, the grid is hidden and back stops the
        // service.
        storeApp("com.example.notes", "Notes", false);
        Activity screen = Robolectric.buildActivity(LockedAppsScreen.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.textViewEmptyMsg).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.list).getVisibility());
        screen.onBackPressed();
        assertEquals(ProtectorService.class.getName(),
                shadowOf(screen).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void backKeepsTheServiceWhileAnAppIsLocked() throws Exception {
        storeApp("com.whatsapp", "WhatsApp", true);
        Activity screen = Robolectric.buildActivity(LockedAppsScreen.class).setup().get();
        // Drains the start made on creation, so the next check sees the start made by back.
        shadowOf(screen).getNextStartedService();
        screen.onBackPressed();
        assertEquals(ProtectorService.class.getName(),
                shadowOf(screen).getNextStartedService().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
