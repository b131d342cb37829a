import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas of the MIDlet: shows the frame that WT drew last and hands keys to WT.
 */
public class WTCanvas extends Canvas {

    public WT host;

    public WTCanvas(WT host) {
        this.host = host;
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        g.drawImage(host.buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    protected void keyPressed(int keyCode) {
        int action = 0;
        try {
            // Soft keys have no game action, and some phones throw for them.
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        host.keyPressed(keyCode, action);
    }

    protected void keyReleased(int keyCode) {
        host.keyReleased();
    }
}
