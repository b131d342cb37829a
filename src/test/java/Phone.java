import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator's Headless host, stops its frame thread and steps its
 * frames and keys from the test's own thread, as the phone's keys would.
 */
public class Phone {

    // The emulator's key codes.
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    public static final int FIRE = -5;
    public static final int SOFT_LEFT = -6;

    public static WT wt;

    /** The MIDlet on its main menu, cursor on the first row. */
    public static WT start() throws InterruptedException {
        if (wt == null) {
            Headless.main(new String[] {"--appclassloader", "system", "WT"});
            while (MIDletBridge.getCurrentMIDlet() == null)
                Thread.sleep(10);
            wt = (WT) MIDletBridge.getCurrentMIDlet();
            while (wt.thread == null)
                Thread.sleep(10);
            wt.pauseApp();
            frames(WT.LOAD_STEPS + 1);
        }
        // Back leads to the main menu from every screen but loading.
        press(Canvas.KEY_STAR);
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

    /** New game, the given player, its three points on the first skill, then the mode screen. */
    public static WT newGame(int player) throws InterruptedException {
        start();
        press(FIRE);
        press(DOWN, player);
        press(FIRE);
        press(RIGHT, 3);
        press(FIRE);
        return wt;
    }

    /** Gives the point to one side and plays the frames that count it. */
    public static void point(boolean toLeftPlayer) {
        wt.tennis.awardPoint(toLeftPlayer);
        while (wt.tennis.phase == 5)
            frames(1);
    }

    /** Three games of four points to one side: the match's end. */
    public static void finishMatch(boolean humanWins) {
        for (int i = 0; i < 12; i++)
            point(humanWins);
        frames(1);
    }
}
