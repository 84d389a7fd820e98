/*
 * Stand-in for the card dispenser device (a K720-style dispenser with a built-in card reader),
 * used by the app's start and by the tests; it is NOT the real device. A plain Java model of the
 * dispenser (card box, channel, retain box, fault bits) that answers the frames the drivers in
 * FendaTor/ send (see the README's stand-in section): over a pty pair made with socat
 * (servePty), or as 64-byte USB packets (usbOut/usbIn, called by a test-side shadow of
 * UsbDeviceConnection). Card commands go to the card models of this package while a card is at
 * the read position. Every reply is computed from the state; time-based changes (a person taking
 * the card at the gate, or inserting one when entry is enabled) are worked out from timestamps
 * whenever the state is read.
 *
 * Alone: java -cp target/classes devicestub.K720Device [-a addr] [-empty] [-s70] [-card]
 *   [-enter 1|2] prints the app-side tty path on stdout and the commands it gets on stderr.
 */
package devicestub;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class K720Device {
	/** Card positions in the channel: the low two bits of sensor byte s3. */
	public static final int NONE = 0, GATE = 1, READ = 2;

	static final byte STX = 0x02, ETX = 0x03, ENQ = 0x05, ACK = 0x06, NAK = 0x15;
	static final int PACKET = 64;

	// The state. Set fields before the device is served, or inside synchronized (device).
	public int address;
	public int cardBox = 50, cardBoxCapacity = 100, cardBoxLow = 5;
	public int retainBox = 0, retainBoxCapacity = 20;
	/** s0 0x04 (device fault) and s2 0x02 (jam): moves do nothing while set; RS clears both. */
	public boolean fault, jam;
	/** First byte of the FR reply; the app reads 1 or 2 as its enter type. */
	public int enterType = 1;
	public String version = "K720-STANDIN-V1.0";
	/**
	 * A person at the gate takes a card held there takeMs after it was last put there (FC4 holds
	 * a card at the gate again), and while entry is enabled (from FC8 until RS) inserts one (it
	 * goes to the read position) insertMs after a status query (AP) showed the channel empty, that
	 * is once the host has seen the last card go; negative: never.
	 */
	public long takeMs = 3000, insertMs = 300;
	/** Cards that left through the front (taken at the gate, or thrown out by FC0). */
	public int cardsOut;
	public MifareCard mifare = new MifareCard(16);
	public UltralightCard ultralight = new UltralightCard();
	public Iso15693Tag iso15693 = new Iso15693Tag();
	public CpuCard cpu = new CpuCard();
	/** Every request body received for this address, as hex ("52 53" = RS, "3B 38" = S50 halt). */
	public final List<String> commands = new CopyOnWriteArrayList<>();
	/** Print each command and its reply on stderr. */
	public volatile boolean verbose;

	private int channel = NONE;
	/** When the channel last changed, and when a query first showed it empty (-1: not yet). */
	private long since, emptySeen = -1;
	/** Entry enabled: from FC8 until RS. */
	private boolean entry;

	private final byte[] rx = new byte[7 + 0xFFFF];
	private int rxLen;
	private long rxTime;
	private boolean acked, complete;
	private byte[] reply;
	private final ArrayDeque<byte[]> usbQueue = new ArrayDeque<>();

	private static long now() {
		return System.nanoTime() / 1000000;
	}

	/** Applies what the person at the gate did since the state was last read. */
	private void update() {
		long t = now();
		if (channel == GATE && takeMs >= 0 && t - since >= takeMs) {
			placeCard(NONE);
			cardsOut++;
		}
		if (entry && insertMs >= 0 && channel == NONE && emptySeen >= 0 && t - emptySeen >= insertMs)
			placeCard(READ);
	}

	/** NONE, GATE or READ. */
	public synchronized int channel() {
		update();
		return channel;
	}

	/** Puts a card (or none) in the channel, as if it had just arrived there. */
	public synchronized void placeCard(int where) {
		channel = where;
		since = now();
		emptySeen = -1;
	}

	/** The sensor bytes s0..s3 of the AP reply, each 0x30 | bits. */
	public synchronized byte[] sensors() {
		update();
		int s0 = 0, s2 = 0, s3 = channel;
		if (fault)
			s0 |= 0x04;
		if (retainBox >= retainBoxCapacity)
			s0 |= 0x08;
		if (jam)
			s2 |= 0x02;
		if (cardBox <= 0)
			s3 |= 0x08;
		else if (cardBox <= cardBoxLow)
			s2 |= 0x01;
		if (cardBox >= cardBoxCapacity)
			s2 |= 0x08;
		return new byte[] { (byte) (0x30 | s0), 0x30, (byte) (0x30 | s2), (byte) (0x30 | s3) };
	}

	/** How many received bodies began with cm, pm. */
	public int count(int cm, int pm) {
		String head = String.format("%02X %02X", cm & 0xFF, pm & 0xFF);
		int n = 0;
		for (String c : commands)
			if (c.startsWith(head))
				n++;
		return n;
	}

	/**
	 * Feeds one received byte. Returns what to send back (ACK or NAK after a frame, the reply
	 * frame after ENQ), or null for nothing.
	 */
	public synchronized byte[] input(byte b) {
		long t = now();
		if (rxLen > 0 && t - rxTime > 1000)
			rxLen = 0;
		rxTime = t;
		complete = false;
		if (rxLen == 0 && b != STX && b != ENQ)
			return null;
		rx[rxLen++] = b;
		if (rx[0] == ENQ) {
			if (rxLen < 3)
				return null;
			rxLen = 0;
			complete = true;
			if (!acked || !mine())
				return null;
			acked = false;
			byte[] r = reply;
			reply = null;
			return r;
		}
		if (rxLen < 5)
			return null;
		int n = 7 + ((rx[3] & 0xFF) << 8 | rx[4] & 0xFF);
		if (rxLen < n)
			return null;
		rxLen = 0;
		complete = true;
		acked = false;
		reply = null;
		if (!mine())
			return null;
		if (rx[n - 2] != ETX || xor(rx, n - 1) != rx[n - 1])
			return new byte[] { NAK, rx[1], rx[2] };
		byte[] body = Arrays.copyOfRange(rx, 5, n - 2);
		commands.add(hex(body));
		byte[] r = execute(body);
		if (verbose)
			System.err.println(hex(body) + (r == null ? "" : "  ->  " + hex(r)));
		reply = r == null ? null : frame(r);
		acked = true;
		return new byte[] { ACK, rx[1], rx[2] };
	}

	private boolean mine() {
		return rx[1] == '0' + address / 10 && rx[2] == '0' + address % 10;
	}

	/** Does what a request body asks; returns the reply body, or null for ACK-only commands. */
	private byte[] execute(byte[] b) {
		String op = b.length >= 2 ? new String(b, 0, 2, StandardCharsets.ISO_8859_1) : "";
		int arg = b.length > 2 ? b[2] : -1;
		update();
		boolean stuck = fault || jam;
		switch (op) {
		case "RS":
			fault = jam = false;
			entry = false;
			return null;
		case "GV":
		case "10":
			byte[] v = version.getBytes(StandardCharsets.US_ASCII);
			return join(new byte[] { 'P', b[0], b[1] }, Arrays.copyOf(v, Math.min(v.length, 40)));
		case "FR":
			return new byte[] { 'F', 'R', (byte) enterType, 0, 0, 0, 0 };
		case "AP":
			if (channel == NONE && emptySeen < 0)
				emptySeen = now();
			return join(new byte[] { 'S', 'F' }, sensors());
		case "RF":
			byte[] s = sensors();
			return new byte[] { 'S', 'F', s[0], s[2], s[3] };
		case "FC":
			if (stuck)
				return null;
			if (arg == '7' && channel == NONE && cardBox > 0) {
				cardBox--;
				placeCard(READ);
			} else if (arg == '4' && channel != NONE) {
				placeCard(GATE);
			} else if (arg == '0' && channel != NONE) {
				placeCard(NONE);
				cardsOut++;
			} else if (arg == '8') {
				entry = true;
			}
			return null;
		case "CP":
			if (!stuck && channel != NONE && retainBox < retainBoxCapacity) {
				retainBox++;
				placeCard(NONE);
			}
			return null;
		case "DB":
			if (!stuck && channel != NONE && cardBox < cardBoxCapacity) {
				cardBox++;
				placeCard(NONE);
			}
			return null;
		}
		if (b.length == 0)
			return null;
		switch (b[0]) {
		case 0x3B:
		case 0x3C:
			return card(b, mifare == null ? null : mifare::command);
		case 0x3D:
			return card(b, ultralight == null ? null : ultralight::command);
		case 0x48:
			return card(b, iso15693 == null ? null : iso15693::command);
		case 0x47:
			return card(b, cpu == null ? null : cpu::command);
		}
		// LF, LP, CN, CL and anything unknown: ACK only.
		return null;
	}

	/** A card command: answered by the card while one is at the read position. */
	private byte[] card(byte[] b, UnaryOperator<byte[]> card) {
		byte pm = b.length > 1 ? b[1] : 0;
		if (channel != READ)
			return new byte[] { 'N', b[0], pm, 64 };
		if (card == null)
			return new byte[] { 'N', b[0], pm, 65 };
		return card.apply(b);
	}

	/** 02 MM LH LL body 03 BCC, from this device's address. */
	private byte[] frame(byte[] body) {
		byte[] f = new byte[body.length + 7];
		f[0] = STX;
		f[1] = (byte) ('0' + address / 10);
		f[2] = (byte) ('0' + address % 10);
		f[3] = (byte) (body.length >> 8);
		f[4] = (byte) body.length;
		System.arraycopy(body, 0, f, 5, body.length);
		f[f.length - 2] = ETX;
		f[f.length - 1] = xor(f, f.length - 1);
		return f;
	}

	static byte xor(byte[] b, int n) {
		byte x = 0;
		for (int i = 0; i < n; i++)
			x ^= b[i];
		return x;
	}

	static byte[] join(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(s.length() == 0 ? "" : " ").append(String.format("%02X", x & 0xFF));
		return s.toString();
	}

	// USB: one 64-byte packet per bulk transfer, frames start at byte 0.

	/** An OUT bulk transfer from the host. */
	public synchronized void usbOut(byte[] packet, int length) {
		if (length <= 0 || rxLen == 0 && packet[0] != STX && packet[0] != ENQ)
			return;
		if (rxLen == 0 && packet[0] == STX)
			usbQueue.clear();
		for (int i = 0; i < length; i++) {
			byte[] r = input(packet[i]);
			for (int o = 0; r != null && o < r.length; o += PACKET)
				usbQueue.add(Arrays.copyOfRange(r, o, o + PACKET));
			// The rest of the packet is padding, or stale bytes after a frame's end.
			if (complete)
				break;
		}
	}

	/** The next 64-byte IN packet, or null when nothing is pending. */
	public synchronized byte[] usbIn() {
		return usbQueue.poll();
	}

	// Serial.

	/** Answers bytes from in on out until in ends or fails. */
	public static void serve(K720Device dev, InputStream in, OutputStream out) {
		byte[] buf = new byte[1024];
		try {
			for (int n; (n = in.read(buf)) > 0;) {
				for (int i = 0; i < n; i++) {
					byte[] r;
					try {
						r = dev.input(buf[i]);
					} catch (RuntimeException e) {
						e.printStackTrace();
						continue;
					}
					if (r != null) {
						out.write(r);
						out.flush();
					}
				}
			}
		} catch (IOException e) {
			if (dev.verbose)
				System.err.println("K720Device: " + e);
		}
	}

	/**
	 * Makes a pty pair with socat, serves the device on one end in a daemon thread and returns the
	 * other end's path (/dev/pts/N), the one to open in the app. socat ends with the JVM.
	 */
	public static String servePty(K720Device dev) throws IOException {
		Process socat = new ProcessBuilder("socat", "-d", "-d", "pty,raw,echo=0", "pty,raw,echo=0")
				.start();
		Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
		BufferedReader err = new BufferedReader(new InputStreamReader(socat.getErrorStream()));
		Pattern pty = Pattern.compile("PTY is (\\S+)");
		List<String> paths = new ArrayList<>();
		while (paths.size() < 2) {
			String line = err.readLine();
			if (line == null)
				throw new IOException("socat gave no pty pair");
			Matcher m = pty.matcher(line);
			if (m.find())
				paths.add(m.group(1));
		}
		daemon("socat log", () -> {
			try {
				while (err.readLine() != null)
					;
			} catch (IOException e) {
			}
		});
		String path = paths.get(0);
		try {
			Process stty = new ProcessBuilder("stty", "-F", path, "raw", "-echo")
					.redirectErrorStream(true).start();
			if (stty.waitFor() != 0)
				throw new IOException("stty " + path + ": "
						+ new String(stty.getInputStream().readAllBytes()).trim());
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		InputStream in = new FileInputStream(path);
		OutputStream out = new FileOutputStream(path);
		daemon("K720Device " + path, () -> serve(dev, in, out));
		return paths.get(1);
	}

	private static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/** A device set up by main's options, or null when they are wrong. */
	public static K720Device fromArgs(String... args) {
		K720Device dev = new K720Device();
		for (int i = 0; i < args.length; i++) {
			String a = args[i];
			if (a.isEmpty())
				continue;
			else if (a.equals("-a") && i + 1 < args.length)
				dev.address = Integer.parseInt(args[++i]);
			else if (a.equals("-empty"))
				dev.cardBox = 0;
			else if (a.equals("-s70"))
				dev.mifare = new MifareCard(40);
			else if (a.equals("-card"))
				dev.placeCard(READ);
			else if (a.equals("-enter") && i + 1 < args.length)
				dev.enterType = Integer.parseInt(args[++i]);
			else
				return null;
		}
		return dev.address < 0 || dev.address > 15 ? null : dev;
	}

	public static void main(String[] args) throws Exception {
		K720Device dev = fromArgs(args);
		if (dev == null) {
			System.err.println("usage: K720Device [-a 0..15] [-empty] [-s70] [-card] [-enter 1|2]\n"
					+ "  -a: device address (0); -empty: card box empty; -s70: S70 card, not S50;\n"
					+ "  -card: a card at the read position; -enter: the FR enter type (1)");
			System.exit(2);
		}
		dev.verbose = true;
		System.out.println(servePty(dev));
		System.out.flush();
		Thread.currentThread().join();
	}
}
