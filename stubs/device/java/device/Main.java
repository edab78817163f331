// Device stand-in: runs the phone (Device) under Robolectric and takes a user's commands, one a line,
// from standard input or from the file given as argument; answers each with the new screen.
package device;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Main {

    public static void main(String[] args) {
        // the test runs in Robolectric's sandbox class loader, which sees system properties, not this class's statics
        if (args.length > 0) System.setProperty("device.script", args[0]);
        Result r = JUnitCore.runClasses(Main.class);
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        PrintStream out = System.out;
        // the app's own logging and stack traces go to a file, the screen to standard output
        System.setErr(new PrintStream(new FileOutputStream(System.getProperty("device.log", "target/device.log")), true));
        Device device = Device.open();
        out.println(device.screen());
        String script = System.getProperty("device.script");
        InputStream in = script != null ? new FileInputStream(script) : System.in;
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            out.println(device.run(line));
        }
        device.close();
    }
}
