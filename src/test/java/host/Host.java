/*
 * The host's part, shared by the start and the tests: attaches the device stand-in (serial on a
 * pty, USB through Robolectric's USB host, one paired Bluetooth device), opens MainActivity as
 * Android would, applies a user's steps, and reads back the log view, the dialogs and a PNG of the
 * window.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.k750_demo.MainActivity;
import com.example.k750_demo.R;

import devicestub.K720Device;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

public final class Host {
	public static K720Device device;
	/** The app side of the stand-in's pty, the port to choose in the app. */
	public static String pty;
	public static MainActivity activity;
	/** Dialogs shown so far, in order. */
	private static final List<Dialog> seen = new ArrayList<>();

	private Host() {
	}

	/** Plugs the device stand-in in: serial on a pty pair, USB, and a paired Bluetooth device. */
	public static void attach(K720Device dev) throws IOException {
		device = dev;
		pty = K720Device.servePty(dev);
		DeviceUsbConnection.device = dev;
		Context context = RuntimeEnvironment.getApplication();
		UsbInterface usbInterface = new UsbInterface(0, 0, "K720", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
		usbInterface.setEndpoints(new UsbEndpoint[] {
				new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
				new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0) });
		UsbConfiguration configuration = new UsbConfiguration(1, "K720", 0x80, 50);
		configuration.setInterfaces(new UsbInterface[] { usbInterface });
		UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x5131, 0x2007, 0, 0, 0, "TTCE",
				"K720", "1.0", new UsbConfiguration[] { configuration }, "0001", false, false, false,
				false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "0001";
					}
				});
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(usb, true);
		BluetoothDevice bt = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
		shadowOf(bt).setName("K720-BT");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		adapter.enable();
		shadowOf(adapter).setBondedDevices(Collections.singleton(bt));
	}

	/** Opens the app's main screen. */
	public static MainActivity start() {
		ShadowDialog.reset();
		seen.clear();
		// A start is a new app process: the connect type begins at its initial value (Bluetooth)
		// even when an earlier test in this JVM chose another.
		MainActivity.m_ConnectType = 2;
		activity = Robolectric.setupActivity(MainActivity.class);
		idle(0);
		return activity;
	}

	/** Runs the main looper while the app's threads go on, for ms milliseconds of real time. */
	public static void idle(long ms) {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && !seen.contains(d))
				seen.add(d);
			if (ms > 0)
				sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static <T extends View> T view(String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		T v = id == 0 ? null : activity.findViewById(id);
		if (v == null)
			throw new IllegalArgumentException("no view " + idName);
		return v;
	}

	/**
	 * One user step: click:ID, longpress:ID, select:ID=ITEM (an item's text or its position; @pty
	 * is the stand-in's port), type:ID=TEXT, tab:TAG, choose:TEXT (an item of the open menu),
	 * ok (closes the open dialog), wait:MS.
	 */
	public static void step(String step) {
		int c = step.indexOf(':'), e = step.indexOf('=');
		String verb = c < 0 ? step : step.substring(0, c);
		String target = c < 0 ? "" : step.substring(c + 1, e < 0 ? step.length() : e);
		String value = e < 0 ? "" : step.substring(e + 1).replace("@pty", String.valueOf(pty));
		switch (verb) {
		case "click":
			view(target).performClick();
			break;
		case "longpress":
			view(target).performLongClick();
			break;
		case "select":
			Spinner s = view(target);
			s.setSelection(position(s.getAdapter(), value));
			break;
		case "type":
			((TextView) view(target)).setText(value);
			break;
		case "tab":
			tab(target);
			break;
		case "choose":
			ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			list.performItemClick(null, position(list.getAdapter(), target), 0);
			break;
		case "ok":
			ShadowDialog.getLatestDialog().dismiss();
			break;
		case "wait":
			idle(Long.parseLong(target));
			return;
		default:
			throw new IllegalArgumentException("unknown step " + step);
		}
		idle(0);
	}

	private static int position(Adapter adapter, String item) {
		for (int i = 0; i < adapter.getCount(); i++)
			if (String.valueOf(adapter.getItem(i)).equals(item))
				return i;
		if (item.matches("\\d+"))
			return Integer.parseInt(item);
		throw new IllegalArgumentException("no item " + item);
	}

	private static void tab(String tag) {
		for (String host : new String[] { "tabhost", "rftabhost", "ictabhost" }) {
			int id = activity.getResources().getIdentifier(host, "id", activity.getPackageName());
			TabHost th = activity.findViewById(id);
			if (th == null)
				continue;
			th.setCurrentTabByTag(tag);
			if (tag.equals(th.getCurrentTabTag()))
				return;
		}
		throw new IllegalArgumentException("no tab " + tag);
	}

	/** Connects as a user does: connect type serial with the stand-in's port, or USB; Connect. */
	public static void connect(boolean usb) {
		if (usb) {
			step("select:ConnectType_Spinner=USB");
		} else {
			step("select:ConnectType_Spinner=串口");
			step("select:argc_Spinner=@pty");
		}
		step("click:btnConnect");
		// The serial probe gives the device about 60 ms to ACK; on a loaded machine the stand-in's
		// ACK can come later, so connect once more, as a user would.
		if (!usb && view("btnConnect").isEnabled())
			step("click:btnConnect");
	}

	/** Clicks Disconnect when it is enabled. */
	public static void disconnect() {
		if (activity != null && view("btnDisConnect").isEnabled())
			step("click:btnDisConnect");
	}

	/** The text of a TextView (or EditText) named by its R.id name. */
	public static String text(String idName) {
		return ((TextView) view(idName)).getText().toString();
	}

	public static String log() {
		return ((TextView) activity.findViewById(R.id.LogMessage_TextView)).getText().toString();
	}

	/** The messages of the dialogs shown so far (a menu's items in brackets), oldest first. */
	public static List<String> dialogs() {
		List<String> texts = new ArrayList<>();
		for (Dialog d : seen) {
			if (!(d instanceof AlertDialog))
				continue;
			CharSequence message = shadowOf((AlertDialog) d).getMessage();
			ListView list = ((AlertDialog) d).getListView();
			if (message != null && message.length() > 0 || list == null) {
				texts.add(String.valueOf(message));
				continue;
			}
			List<String> items = new ArrayList<>();
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				items.add(String.valueOf(list.getAdapter().getItem(i)));
			texts.add(items.toString());
		}
		return texts;
	}

	/** Draws the app's window into a PNG file. */
	public static void png(File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
