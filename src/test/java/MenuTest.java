/*
 * Drives the one shared MIDlet through its menus with Phone's key presses, each followed by one
 * frame, and checks the screen, cursor row and GameState that each step leaves. Every test begins
 * at Phone.start, which returns to the main menu, so row counts below start from the first
 * main-menu row. The MIDlet lives on between tests, so a test that changes settings puts them back
 * at its end.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class MenuTest {

    @Test
    public void optionsChangeSoundAndSpeedAndHoldThem() throws Exception {
        // Sound and speed are saved here and restored at the end, because later tests use the same
        // MIDlet.
        WT wt = Phone.start();
        boolean sound = wt.sound;
        int speed = wt.speed;
        // Two DOWN presses reach the third main-menu row, which opens options.
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        assertEquals(WT.OPTIONS, wt.screen);
        assertNotNull(wt.images.sprites[67]);
        // RIGHT on the first options row flips sound.
        Phone.press(Phone.RIGHT);
        assertEquals(!sound, wt.sound);
        Phone.press(Phone.DOWN);
        // Six LEFT presses are expected to stop at speed 1 and six RIGHT at 5, so speed stays
        // within 1 to 5.
        Phone.press(Phone.LEFT, 6);
        assertEquals(1, wt.speed);
        Phone.press(Phone.RIGHT, 6);
        assertEquals(5, wt.speed);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(WT.MAIN_MENU, wt.screen);
        assertEquals(!sound, wt.sound);
        assertEquals(5, wt.speed);
        // The hit sound is cleared by the next frame, whether it plays or not.
        wt.hitPending = true;
        Phone.frames(1);
        assertFalse(wt.hitPending);
        wt.sound = sound;
        wt.speed = speed;
    }

    @Test
    public void helpPagesThroughFiveTopics() throws Exception {
        WT wt = Phone.start();
        // The fourth main-menu row opens help.
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        assertEquals(WT.HELP, wt.screen);
        // RIGHT and DOWN both advance the topic: from 0, two RIGHT reach 2 and three DOWN stop at
        // 4, the last of five; UP and LEFT then step back to 2.
        Phone.press(Phone.RIGHT, 2);
        Phone.press(Phone.DOWN, 3);
        assertEquals(4, wt.row);
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT);
        assertEquals(2, wt.row);
    }

    @Test
    public void newGamePicksAPlayerAndSpendsItsStartingPoints() throws Exception {
        WT wt = Phone.start();
        Phone.press(Phone.FIRE);
        assertEquals(WT.PLAYER_SELECT, wt.screen);
        // Five DOWN presses stop at row 3, so the list holds four players.
        Phone.press(Phone.DOWN, 5);
        assertEquals(3, wt.row);
        Phone.press(Phone.UP, 2);
        Phone.press(Phone.FIRE);
        GameState game = wt.game;
        // Player index 1 matches the second mainchar record, whose power the chosen character must
        // start with.
        LevelConfig record = new LevelConfig();
        record.loadPlayer("mainchar", 2);
        assertEquals(WT.SKILL, wt.screen);
        assertEquals(1, game.characterIndex);
        assertEquals(1, game.character.characterType);
        assertEquals(record.power, game.character.power);
        assertTrue(game.hasSlot(0));
        // Each player has its own line from mainchartxt.
        LevelConfig first = new LevelConfig();
        first.loadPlayer("mainchar", 1);
        assertNotEquals(first.message, game.character.message);

        // DOWN moves to the power row; four RIGHT presses add only 3 because there are three
        // points to spend, and LEFT gives one back.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT, 4);
        assertEquals(record.power + 3, game.character.power);
        assertEquals(0, game.unspentPoints());
        Phone.press(Phone.LEFT);
        assertEquals(record.power + 2, game.character.power);
        assertEquals(1, game.unspentPoints());
        Phone.press(Phone.FIRE);
        assertEquals(WT.MODE, wt.screen);
        // The mode screen's third row opens the skill screen again, which goes back to it.
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        assertEquals(WT.SKILL, wt.screen);
        Phone.press(Phone.RIGHT);
        assertEquals(0, game.unspentPoints());
        Phone.press(Phone.FIRE);
        assertEquals(WT.MODE, wt.screen);
    }

    @Test
    public void backFromTheSkillScreenTakesItsPointsBack() throws Exception {
        WT wt = Phone.start();
        // FIRE on the first main-menu row, then on the first player, opens the skill screen with
        // the cursor on acceleration.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        GameState game = wt.game;
        int acceleration = game.character.acceleration;
        Phone.press(Phone.RIGHT, 2);
        assertEquals(acceleration + 2, game.character.acceleration);
        Phone.press(Phone.SOFT_LEFT);
        assertEquals(WT.MAIN_MENU, wt.screen);
        assertEquals(acceleration, game.character.acceleration);
        assertEquals(0, game.accelerationPoints);
    }

    @Test
    public void continueBringsBackTheSavedGameUntilItIsDeleted() throws Exception {
        WT wt = Phone.newGame(3);
        GameState saved = wt.game;
        saved.startGame(2);
        // On the mode screen the fourth row returns to the main menu.
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        assertEquals(WT.MAIN_MENU, wt.screen);

        // As after a restart: a fresh GameState.
        wt.game = new GameState();
        // The second main-menu row continues, restoring the saved player, points, difficulty and
        // seed into the fresh GameState.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(WT.MODE, wt.screen);
        assertEquals(saved.characterIndex, wt.game.characterIndex);
        assertEquals(saved.character.message, wt.game.character.message);
        assertEquals(saved.character.acceleration, wt.game.character.acceleration);
        assertEquals(saved.accelerationPoints, wt.game.accelerationPoints);
        assertEquals(saved.difficulty, wt.game.difficulty);
        assertEquals(saved.seed, wt.game.seed);

        Phone.press(Phone.SOFT_LEFT);
        // The fifth main-menu row deletes the save; continuing afterwards leaves the main menu
        // showing.
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.FIRE);
        assertFalse(wt.game.hasSlot(0));
        Phone.press(Phone.UP, 3);
        Phone.press(Phone.FIRE);
        assertEquals(WT.MAIN_MENU, wt.screen);
    }
}
