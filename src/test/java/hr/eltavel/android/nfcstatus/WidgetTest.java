/*
 * Robolectric tests for an NFC status home-screen widget. Each test sets the shadow NFC adapter to
 * enabled or disabled, or removes the hardware, then places a widget the way a launcher would. It
 * then checks which drawable the widget image shows, which activity a tap starts, and which toast
 * appears. The helpers share the application, the shadow widget manager and an id counter. Every
 * broadcast or click is followed by idling the main looper so receivers run before the assertions.
 */
package hr.eltavel.android.nfcstatus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.provider.Settings;
import android.widget.ImageView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
    /**
     * Ids start at 1 and grow with each place call, so widgets placed in one test never share an
     * id.
     */
    private int nextId = 1;

    /** The device's part: on SDK 35 getDefaultAdapter needs the NFC feature. */
    @Before
    public void nfcDevice() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
    }

    private void setNfc(boolean enabled) {
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled);
    }

    /** Places a widget as the host does: finds the provider in the manifest, binds an id, sends APPWIDGET_UPDATE. */
    private int place() {
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName());
        // Uses the first receiver the package declares for APPWIDGET_UPDATE, and fails with an
        // index error if the manifest declares none.
        ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(update, 0).get(0).activityInfo;
        ComponentName provider = new ComponentName(receiver.packageName, receiver.name);
        int id = nextId++;
        widgets.bindAppWidgetId(id, provider);
        // The id is bound before the broadcast so the provider's update has a widget to draw into.
        app.sendBroadcast(update.setComponent(provider).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        shadowOf(getMainLooper()).idle();
        return id;
    }

    private ImageView image(int id) {
        return widgets.getViewFor(id).findViewById(R.id.widget_image);
    }

    private String shown(int id) {
        // Maps the image's drawable back to the resource it was created from, then to its entry
        // name, such as "s1".
        int res = shadowOf(image(id).getDrawable()).getCreatedFromResId();
        return app.getResources().getResourceEntryName(res);
    }

    private Intent tap(int id) {
        image(id).performClick();
        shadowOf(getMainLooper()).idle();
        // Yields null when the click started no activity, which tapWithoutNfcOpensNothing relies
        // on.
        return shadowOf(app).getNextStartedActivity();
    }

    private void stateChanged(int state) {
        app.sendBroadcast(new Intent(NfcAdapter.ACTION_ADAPTER_STATE_CHANGED).putExtra(NfcAdapter.EXTRA_ADAPTER_STATE, state));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void placedWidgetShowsNfcState() {
        setNfc(true);
        assertEquals("s1", shown(place()));
        setNfc(false);
        assertEquals("s2", shown(place()));
    }

    @Test
    public void withoutNfcWidgetShowsNoAdapterAndToast() {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        // Both the s0 image and the no-adapter toast must come from placement alone.
        assertEquals("s0", shown(place()));
        assertEquals(app.getString(R.string.no_nfc_adapter), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOpensNfcSettings() {
        setNfc(true);
        Intent started = tap(place());
        assertEquals(Settings.ACTION_NFC_SETTINGS, started.getAction());
        // assertEquals on the whole flag set requires NEW_TASK and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
    }

    @Test
    public void tapWithoutNfcOpensNothing() {
        ShadowNfcAdapter.setNfcHardwareExists(false);
        int id = place();
        // Drops the toast posted at placement so the check below only sees one raised by the tap.
        ShadowToast.reset();
        assertNull(tap(id));
        assertEquals(app.getString(R.string.no_nfc_adapter), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stateChangeRedrawsEveryWidget() {
        setNfc(true);
        int first = place();
        int second = place();
        // A single broadcast with no widget ids must redraw both widgets.
        stateChanged(NfcAdapter.STATE_OFF);
        assertEquals("s2", shown(first));
        assertEquals("s2", shown(second));
        // A transitional state gets its own image, s3, distinct from s1 and s2.
        stateChanged(NfcAdapter.STATE_TURNING_ON);
        assertEquals("s3", shown(first));
        assertEquals("s3", shown(second));
        // After the redraw, the tap still opens NFC settings.
        assertEquals(Settings.ACTION_NFC_SETTINGS, tap(second).getAction());
    }
}
