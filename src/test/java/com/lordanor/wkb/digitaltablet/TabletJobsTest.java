package com.lordanor.wkb.digitaltablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lordanor.wkb.R;
import com.lordanor.wkb.Steps;
import com.lordanor.wkb.base.BaseApplication;
import com.lordanor.wkb.importer.Theme6Main;
import com.lordanor.wkb.launch.fragment.MenuFragment;
import com.lordanor.wkb.offline.SignedIn;
import com.lordanor.wkb.setting.Settings;
import com.lordanor.wkb.setting.SettingsTest;
import com.lordanor.wkb.ui.SNVip;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.config.ServerConfig;
import stubs.server.StandInServer;
import wkb.core2.export.Wkb;

// The pen tablet: find, connect, pen strokes, reconnect, soft keys incl. 911 recording; soft-key mapping from settings; SN VIP
@RunWith(RobolectricTestRunner.class)
public class TabletJobsTest {
    /**
     * Address of the simulated tablet; once connected, the board reports it as the connected
     * device.
     */
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * Name the simulated tablet reports, also sent back as the serial by the vendor server in the
     * second test.
     */
    private static final String NAME = "HANWEI-T9";
    private final StandInServer server = new StandInServer();
    private String base;
    /**
     * Set by answer and read by tabletSends, so packets can be sent only after a connection has
     * been answered.
     */
    private BluetoothGattCharacteristic notify;
    private BluetoothGatt gatt;
    private Theme6Main board;

    @Before
    public void setUp() throws Exception {
        base = server.start();
        ServerConfig.setServerUrl(base);
        Application app = RuntimeEnvironment.getApplication();
        SignedIn.freshDevice();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // BLE scanning on Android also depends on location being on, so Bluetooth and the GPS
        // provider are both enabled for the picker to scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        SignedIn.as(server, "13900000002", "Teacher");
        board = Robolectric.buildActivity(Theme6Main.class, new Intent(app, Theme6Main.class)
                .putExtra("launchmodel", "record")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // BoardManager is a shared instance, so its connection is dropped here to keep it from
        // reaching the next test.
        BoardManager.getInstance().disconnect();
        server.stop();
    }

    @Test
    public void tabletFromTheBoardDrawsAndRunsItsKeys() throws Exception {
        // Settings are reached through the drawer so that the soft key A mapping is set before the
        // tablet connects.
        MenuFragment drawer = (MenuFragment) board.getSupportFragmentManager().findFragmentById(R.id.nav_view);
        Steps.click(board.findViewById(R.id.tbar_menu));
        Steps.frames(board.getWindow().getDecorView());
        Steps.click(drawer.getView().findViewById(R.id.settings));
        Settings settings = Steps.follow(board, Settings.class);
        shadowOf(Looper.getMainLooper()).idle();
        SettingsTest.tab(settings, R.string.tablet);
        Steps.click(settings.findViewById(R.id.softkey_a));
        Steps.clickInDialog(settings.getString(R.string.Intelligent_graphic));

        connectTablet();
        assertTrue(BoardManager.getInstance().isConnecting());
        assertEquals(MAC, BaseApplication.getBleDeviceInfo().getValue());
        assertNull(offer());

        // Action count taken before the packets, so the assertion below can check that they add
        // exactly one.
        int strokes = Wkb.getTotalActionSize();
        // One packet of kind 0x66 with three values, then five stroke packets: four of kind 0xA1
        // along a line and one of kind 0xA0 whose last value is 0.
        tabletSends(0x04, 0x66, 2000, 1400, 2047);
        for (int i = 0; i < 4; i++) {
            tabletSends(0x02, 0xA1, 100 * i, 500 + 50 * i, 800);
            Thread.sleep(20);
        }
        tabletSends(0x02, 0xA0, 400, 700, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(strokes + 1, Wkb.getTotalActionSize());
        JSONArray elements = new JSONObject(Wkb.project2Json()).getJSONArray("pages").getJSONObject(0).getJSONArray("elements");
        // The stroke starts at the board's left edge, x 0.
        assertEquals(0, elements.getJSONObject(elements.length() - 1).getJSONArray("points").getJSONArray(0).getDouble(0), 0.5);

        // A key packet of kind 0xF0; the action type checked afterwards is the one expected from
        // the soft key mapping chosen in settings above.
        tabletSends(0x02, 0xF0, 0x0008);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(200024, Wkb.getCurActionType());

        BluetoothDevice tablet = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // Dropping the link makes the app open a second GATT connection to the same device, and
        // answering that one restores the connection.
        shadowOf(tablet).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(tablet).getBluetoothGatts().size());
        answer(tablet, shadowOf(tablet).getBluetoothGatts().get(1));
        assertTrue(BoardManager.getInstance().isConnecting());

        while (shadowOf(board).getNextStartedActivityForResult() != null) ;
        // Earlier started-for-result intents were drained just above, so the next one read after
        // this key and the confirm dialog is the one the key caused; 4387 is the request code
        // HBTestLibJobTest also gets from RecordTest.consentAsked.
        tabletSends(0x02, 0xF0, 0x0020);
        Steps.clickInDialog(board.getString(R.string.ensure));
        assertEquals(4387, shadowOf(board).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void serialCarryingMonthsOffersActivationWhichTheStandInRefuses() throws Exception {
        // A separate loopback server on a free port answers the serial lookup, returning the
        // tablet's name as the serial and a duration of 24.
        HttpServer vendor = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        vendor.createContext("/service/sn/info", ex -> {
            byte[] out = ("{\"code\":1,\"data\":{\"sninfo\":{\"sn\":\"" + NAME + "\",\"duration\":\"24\"}}}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        vendor.start();
        try {
            ServerConfig.setServerUrl("http://127.0.0.1:" + vendor.getAddress().getPort());
            connectTablet();
            Intent offer = offer();
            assertEquals(SNVip.class.getName(), offer.getComponent().getClassName());
            ServerConfig.setServerUrl(base);
            SNVip vip = Robolectric.buildActivity(SNVip.class, offer).setup().get();
            // A duration of 24 is shown as 2 years, since 24 / 12 = 2.
            assertEquals("2年", ((TextView) vip.findViewById(R.id.duration)).getText().toString());
            Steps.click(vip.findViewById(R.id.ok));
            // Waits until the activation screen closes itself after the OK press.
            SignedIn.until(vip::isFinishing);
            assertNotEquals(vip.getString(R.string.sn_vip_text5), ShadowToast.getTextOfLatestToast());
        } finally {
            // Stopped with no delay, so the port is freed even when an assertion fails.
            vendor.stop(0);
        }
    }

    @Test
    public void scanThatCannotStartLeavesReloadForARescan() {
        // With Bluetooth off the scan cannot start.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        TabletList list = Robolectric.buildActivity(TabletList.class).setup().get();
        Steps.click(list.findViewById(R.id.scan_reload));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.findViewById(R.id.scan_reload).isShown());
    }

    /**
     * Polls up to 40 times, 25 ms apart (about one second), running main-thread work each time and
     * draining the intents started on the application. The first SNVip intent is returned and any
     * others are dropped; null means none was started in that window.
     */
    private static Intent offer() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (SNVip.class.getName().equals(started.getComponent().getClassName())) return started;
            }
        }
        return null;
    }

    /**
     * Tapping the board's tablet button must start the picker for result with request code 1012;
     * with nothing connected yet, the picker hides the connected-device name, address and
     * disconnect button.
     */
    private void connectTablet() {
        Steps.click(board.findViewById(R.id.tbar_writingboard));
        ShadowActivity.IntentForResult pick = shadowOf(board).getNextStartedActivityForResult();
        assertEquals(1012, pick.requestCode);
        TabletList list = Robolectric.buildActivity(TabletList.class, pick.intent).setup().get();
        for (int id : new int[] {R.id.connected_device_name, R.id.connected_device_mac, R.id.device_disconnect}) {
            assertFalse(list.findViewById(id).isShown());
        }
        BluetoothDevice tablet = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(tablet).setName(NAME);
        // Feeds a scan hit at RSSI -40 with an empty scan record straight into the adapter's LE
        // scan callback, as the picker's scan would receive it.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(tablet, -40, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        ListView devices = list.findViewById(R.id.list_device);
        Steps.click(Steps.find(devices, v -> v.getId() == R.id.device_conn));
        // The picker's result is handed back to the board by hand, because Robolectric does not
        // deliver results between activities; the board then opens its first GATT connection,
        // answered below.
        shadowOf(board).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        answer(tablet, shadowOf(tablet).getBluetoothGatts().get(0));
    }

    private void answer(BluetoothDevice tablet, BluetoothGatt connection) {
        // The service carries a notifiable characteristic with the standard client characteristic
        // configuration descriptor (0x2902), so notifications can be enabled, and a writable
        // characteristic; all other UUIDs are random.
        BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        gatt = connection;
        shadowOf(gatt).addDiscoverableService(service);
        // Reporting the connection and idling lets the app run its connection handling against the
        // service built above.
        shadowOf(tablet).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a notification as a type byte, a kind byte, then each value as two bytes low first,
     * so 2000 becomes 0xD0, 0x07; only the low 16 bits of a value are kept. The packet goes
     * straight into the app's GATT callback as a change of the notify characteristic.
     */
    private void tabletSends(int type, int kind, int... values) {
        byte[] data = new byte[2 + 2 * values.length];
        data[0] = (byte) type;
        data[1] = (byte) kind;
        for (int i = 0; i < values.length; i++) {
            data[2 + 2 * i] = (byte) values[i];
            data[3 + 2 * i] = (byte) (values[i] >> 8);
        }
        notify.setValue(data);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }
}
