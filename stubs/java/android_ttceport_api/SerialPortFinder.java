/*
 * Stand-in for the serial port finder of the native serial library (not this project's code):
 * lists this machine's serial tty device nodes as /proc/tty/drivers names them, and the pty
 * slaves (/dev/pts/N), so that a device stand-in on a pty can be chosen.
 */
package android_ttceport_api;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class SerialPortFinder {
	public String[] getAllDevicesPath() {
		List<String> paths = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(Paths.get("/proc/tty/drivers"))) {
				String[] w = line.trim().split("\\s+");
				String type = w[w.length - 1];
				if (w.length < 5 || !(type.equals("serial") || type.equals("pty:slave")))
					continue;
				File root = new File(w[1]);
				File[] nodes = root.isDirectory() ? root.listFiles()
						: root.getParentFile().listFiles((d, n) -> n.startsWith(root.getName()));
				if (nodes == null)
					continue;
				for (File node : nodes)
					if (node.getName().matches("\\D*\\d+"))
						paths.add(node.getPath());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		paths.sort(null);
		return paths.toArray(new String[0]);
	}
}
