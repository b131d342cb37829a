import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's Headless host, stops its frame thread and steps its
 * frames and keys from the test's own thread.
 */
public class Phone {

    public static WT wt;

    public static WT start() throws InterruptedException {
        if (wt == null) {
            Headless.main(new String[] {"--appclassloader", "system", "WT"});
            while (MIDletBridge.getCurrentMIDlet() == null)
                Thread.sleep(10);
            wt = (WT) MIDletBridge.getCurrentMIDlet();
            while (wt.thread == null)
                Thread.sleep(10);
            wt.pauseApp();
        }
        // Back leads to the main menu from every screen but loading.
        press(Canvas.KEY_STAR);
        frames(1);
        return wt;
    }

    public static void frames(int n) {
        Graphics g = wt.buffer.getGraphics();
        for (int i = 0; i < n; i++)
            wt.frame(g);
    }

    public static void press(int key) {
        wt.canvas.keyPressed(key);
        wt.canvas.keyReleased(key);
        frames(1);
    }

    public static void press(int key, int times) {
        for (int i = 0; i < times; i++)
            press(key);
    }
}
