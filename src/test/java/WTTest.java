import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class WTTest {

    @Test
    public void loadsToTheMainMenuAndMovesItsCursor() throws Exception {
        WT wt = Phone.start();
        Phone.frames(WT.LOAD_STEPS + 1);
        assertEquals(WT.MAIN_MENU, wt.screen);
        Phone.press(-2, 7);
        assertEquals(5, wt.row);
        Phone.press(-1);
        assertEquals(4, wt.row);
    }
}
