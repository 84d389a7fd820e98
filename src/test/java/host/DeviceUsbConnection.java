/*
 * The host's USB side: a UsbDeviceConnection whose OUT bulk transfers go to the device stand-in
 * and whose IN transfers return its packets (Robolectric's own shadow ignores the endpoint's
 * direction). Listed in robolectric.properties.
 */
package host;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import devicestub.K720Device;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

@Implements(UsbDeviceConnection.class)
public class DeviceUsbConnection extends ShadowUsbDeviceConnection {
	static volatile K720Device device;

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		K720Device dev = device;
		if (dev == null)
			return -1;
		if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
			byte[] packet = new byte[length];
			System.arraycopy(buffer, offset, packet, 0, length);
			dev.usbOut(packet, length);
			return length;
		}
		byte[] packet = dev.usbIn();
		if (packet == null)
			return -1;
		int n = Math.min(length, packet.length);
		System.arraycopy(packet, 0, buffer, offset, n);
		return n;
	}

	@Implementation
	@Override
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}
}
