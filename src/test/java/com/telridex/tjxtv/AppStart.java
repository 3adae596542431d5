/*
 * Runs the app in Robolectric for a span of wall-clock time. A loop sleeps about 50 ms per pass
 * and keeps the main looper's virtual clock level with real elapsed time. On each pass it handles
 * activities the app started, tries the requested dialog press and once a second sends fake band
 * adverts. Afterwards it draws the window, plus any showing dialog, into one bitmap, saves it and
 * prints the texts shown.
 */
package com.telridex.tjxtv;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telridex.tjxtv.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: Robolectric hosts MainActivity on a TV screen for -Dseconds of real time,
 * then saves the window (and a dialog on it) as -Dpng and prints the visible texts. -Dmode (1 BLE, 2 hub, 3 network) and
 * -Dhubs start it with those settings saved; -Dbands stands in for BLE bands; -Dpress=确定 presses
 * that button of a dialog.
 * mvn test -Dtest=AppStart -Dseconds=30 -Dtjxtv.server=http://127.0.0.1:8080/
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    /**
     * Dialogs already pressed; press runs on every pass, so this list keeps each dialog from being
     * pressed twice.
     */
    private static final List<Dialog> pressed = new ArrayList<>();

    @Test
    public void run() throws Exception {
        // Settings are written only when -Dmode is given, and it must be an integer. commit writes
        // them at once, so the activity finds them when it starts.
        if (System.getProperty("mode") != null) {
            // settings saved earlier, as the drawer stores them
            RuntimeEnvironment.getApplication().getSharedPreferences("tjxtv", Context.MODE_PRIVATE).edit()
                    .putInt("modeType", Integer.getInteger("mode")).putString("HUBIds", System.getProperty("hubs", "")).commit();
        }
        // setup takes the activity through create, start and resume before the loop begins.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Two baselines: real time from nanoTime, and the looper's virtual uptime clock.
        long realStart = System.nanoTime();
        long clockStart = SystemClock.uptimeMillis();
        long millis = Long.getLong("seconds", 30) * 1000;
        System.out.println("MainActivity is up; running for " + millis / 1000 + " s");
        long advertised = 0;
        // real is the elapsed real time in ms, computed again after each pass; the loop ends once
        // it reaches millis.
        for (long real = 0; real < millis; real = (System.nanoTime() - realStart) / 1_000_000) {
            Thread.sleep(50);
            // How far the virtual clock lags real time. For example, at real 1050 ms with the
            // clock moved 1000 ms, idleFor(50 ms) runs the tasks due in that gap. Otherwise idle
            // only runs tasks already due.
            long behind = clockStart + real - SystemClock.uptimeMillis();
            if (behind > 0) {
                main.idleFor(Duration.ofMillis(behind));
            } else {
                main.idle();
            }
            // getNextStartedActivity takes the intent out of the shadow's queue, so each start is
            // handled once.
            Intent next = shadowOf(controller.get()).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                // saved settings: Android would start the new MainActivity and end the old one
                controller.pause().stop().destroy();
                // From here on the new controller is the one drawn and torn down.
                controller = Robolectric.buildActivity(MainActivity.class, next).setup();
            } else if (next != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction())) {
                // the user allows Bluetooth
                shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
                // The adapter is enabled first, so the app sees Bluetooth on when its result
                // handler gets RESULT_OK.
                shadowOf(controller.get()).receiveResult(next, Activity.RESULT_OK, null);
            } else if (next != null) {
                // Any other start is only logged; nothing is launched.
                System.out.println("started: " + next);
            }
            press(System.getProperty("press"));
            // Fires once per whole elapsed second. advertised starts at 0, so the first adverts go
            // out at real ≥ 1000 ms; at real 2030 ms, 2 > 1 sends the next round.
            if (real / 1000 > advertised) {
                advertised = real / 1000;
                advertise();
            }
        }
        Activity activity = controller.get();
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        // Only the most recently created dialog is considered.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogWindow = dialog.getWindow().getDecorView();
            // The dialog's own view draws at its origin, so the canvas is shifted to centre it
            // over the window.
            canvas.translate((bitmap.getWidth() - dialogWindow.getWidth()) / 2f, (bitmap.getHeight() - dialogWindow.getHeight()) / 2f);
            dialogWindow.draw(canvas);
            // The dialog's texts are printed before the window's.
            print(dialogWindow);
        }
        // Defaults to target/start.png; PNG is lossless, so the quality value does not change the
        // output.
        try (OutputStream out = new FileOutputStream(System.getProperty("png", "target/start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        print(window);
        // Ends the last activity with the usual lifecycle steps.
        controller.pause().stop().destroy();
    }

    /**
     * The user presses the button of that text on the dialog shown, once.
     */
    private static void press(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Acts only when -Dpress was given and the latest dialog is a showing support AlertDialog
        // not pressed before.
        if (text != null && dialog instanceof AlertDialog && dialog.isShowing() && !pressed.contains(dialog)) {
            // The positive button is checked before the negative one.
            for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.isShown() && text.contentEquals(button.getText())) {
                    // The dialog is recorded before the click, so later passes skip it even if the
                    // click leaves it showing.
                    pressed.add(dialog);
                    System.out.println("pressed " + text);
                    button.performClick();
                }
            }
        }
    }

    /**
     * Stand-in for the BLE bands of -Dbands=12:100,13:130: once a second each band HW-12, HW-13
     * advertises its heart rate, in the seventh byte of the record's last segment, to the LE scans.
     */
    private static void advertise() {
        // With no -Dbands the split yields one empty entry, which the next check skips.
        for (String band : System.getProperty("bands", "").split(",")) {
            if (band.isEmpty()) {
                continue;
            }
            // Each entry must be number:rate; pair[0] names the band and pair[1] is the rate.
            String[] pair = band.split(":");
            // The address ends in the low 8 bits of the number in hex: band 12 gives 0C, so bands
            // 12 and 268 share an address.
            BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:00:00:00:00:" + String.format("%02X", Integer.parseInt(pair[0]) & 0xff));
            shadowOf(device).setName("HW-" + pair[0]);
            // A flags segment {2,1,6}, then a manufacturer segment (type 0xff) whose payload holds
            // the rate. The byte cast keeps the low 8 bits, so 130 is stored as 0x82.
            byte[] record = {2, 1, 6, 8, (byte) 0xff, 0, 0, 0, 0, 0, (byte) Integer.parseInt(pair[1]), 0, 0, 0, 0, 0};
            // Every LE scan callback registered at this moment gets the advert, with RSSI -60.
            for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
                scan.onLeScan(device, -60, record);
            }
        }
    }

    /**
     * Walks the tree depth first and skips any view not shown, along with its children.
     */
    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Prefixes the resource entry name when the view has an id, for example "tv_now: 3".
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()) + ": ";
            System.out.println(id + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
