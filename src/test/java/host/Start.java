/*
 * The start (see README): opens MainActivity under Robolectric with the device stand-in attached,
 * applies the steps given in -Dsteps (separated by ";"), then prints the log view and the dialogs'
 * texts and writes a PNG of the window to target/start.png. -Ddevice takes the stand-in's options
 * (as K720Device's main). Not a test: the normal test run leaves it out.
 */
package host;

import com.example.k750_demo.MainActivity;

import devicestub.K720Device;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Host.attach(K720Device.fromArgs(System.getProperty("device", "").trim().split("\\s+")));
		System.out.println("device stand-in: serial port " + Host.pty + ", USB 5131:2007");
		Host.start();
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.trim().isEmpty())
				continue;
			System.out.println("> " + step.trim());
			Host.step(step.trim());
		}
		System.out.println("---- log ----" + Host.log());
		for (String text : Host.dialogs())
			System.out.println("---- dialog ----\n" + text);
		Host.idle(500);
		File[] logs = new File(MainActivity.LogPath).listFiles();
		System.out.println("---- LocalCat folder " + MainActivity.LogPath + ": "
				+ (logs == null ? "none" : java.util.Arrays.toString(logs)));
		File png = new File("target/start.png");
		Host.png(png);
		System.out.println("---- window: " + png.getAbsolutePath());
	}
}
