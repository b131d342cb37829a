/*
 * Checks that Phone.start leaves the MIDlet on its main menu with the menu and tennis linked to it
 * and fonts, buffer and menu images loaded, and that seven DOWN presses stop the cursor on index
 * 5.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

public class WTTest {

    @Test
    public void loadsToTheMainMenuAndMovesItsCursor() throws Exception {
        WT wt = Phone.start();
        assertEquals(WT.MAIN_MENU, wt.screen);
        assertSame(wt.images, wt.menu.images);
        assertSame(wt, wt.tennis.host);
        assertNotNull(wt.images.fontSmall);
        assertNotNull(wt.images.fontLarge);
        assertNotNull(wt.images.screenBuffer);
        // The main menu's six row icons and its cursor.
        assertNotNull(wt.images.icons[5]);
        assertNotNull(wt.images.sprites[64]);
        Phone.press(Phone.DOWN, 7);
        assertEquals(5, wt.row);
        Phone.press(Phone.UP);
        assertEquals(4, wt.row);
    }
}
