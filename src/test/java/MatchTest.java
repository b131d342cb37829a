/*
 * Plays WT through the Phone helpers, starting from the mode screen. Key presses and frames move
 * it through the bracket, compare, match, won or lost, trophy and skill screens. The tests check
 * the screen reached, GameState's campaign fields, which match images are loaded or freed, and how
 * keys reach the match.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.jupiter.api.Test;

public class MatchTest {

    /** From the mode screen: the bracket, the first tournament, its compare screen. */
    static WT startCampaign() throws Exception {
        WT wt = Phone.newGame(0);
        Phone.press(Phone.FIRE);
        assertEquals(WT.BRACKET, wt.screen);
        Phone.press(Phone.FIRE);
        assertEquals(WT.COMPARE, wt.screen);
        return wt;
    }

    /** The largest sum of red, green and blue in the bracket's tournament name, from y 121. */
    static int brightestInNameBand(WT wt) {
        Phone.frames(1);
        int[] band = new int[176 * 14];
        // Copies a 176 by 14 band of the buffer starting at y 121 and keeps the largest channel
        // sum, so a dimmer name gives a smaller value.
        wt.buffer.getRGB(band, 0, 176, 0, 121, 176, 14);
        int brightest = 0;
        for (int i = 0; i < band.length; i++)
            brightest = Math.max(brightest,
                    (band[i] >> 16 & 255) + (band[i] >> 8 & 255) + (band[i] & 255));
        return brightest;
    }

    @Test
    public void bracketStartsOnlyUnlockedTournamentsAndGoesOnOnlyWithTheRunningOne() throws Exception {
        WT wt = Phone.newGame(0);
        Phone.press(Phone.FIRE);
        // Five presses stop at the last tournament, 3. Two left presses reach tournament 1, which
        // is locked, so fire stays on the bracket.
        Phone.press(Phone.RIGHT, 5);
        assertEquals(3, wt.row);
        Phone.press(Phone.LEFT, 2);
        Phone.press(Phone.FIRE);
        assertEquals(WT.BRACKET, wt.screen);
        assertEquals(0, wt.game.difficulty);
        // The locked tournament's name is drawn darker than once it is unlocked.
        int locked = brightestInNameBand(wt);
        // Setting bit 1 unlocks tournament 1 for one drawn frame; the bit is cleared again before
        // play goes on.
        wt.game.unlockFlags |= 2;
        assertTrue(locked < brightestInNameBand(wt));
        wt.game.unlockFlags &= ~2;
        // Tournament 0 starts a campaign at difficulty 1, round 0.
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(WT.COMPARE, wt.screen);
        assertEquals(1, wt.game.difficulty);
        assertEquals(0, wt.game.round);

        // The first round is won and play goes on past the won screen.
        Phone.press(Phone.FIRE);
        Phone.finishMatch(true);
        Phone.press(Phone.FIRE);

        // Continue the saved campaign, with a skill-compare screen's compareMatch left behind.
        Phone.press(Phone.SOFT_LEFT);
        // Continue loads slot 0 into the mode screen, and its second row opens a skill-compare
        // screen, which sets compareMatch.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(wt.game.compareMatch);
        Phone.press(Phone.SOFT_LEFT);
        // Continue again, then fire on the mode screen's first row opens the bracket.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // An unlocked tournament that is not the running one does nothing.
        wt.game.unlockFlags |= 2;
        // Row 1 is unlocked, but the campaign runs in tournament 0.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(WT.BRACKET, wt.screen);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        // Going on in the running tournament clears compareMatch, so the round's opponent is
        // loaded; round is 1 after the first win.
        assertEquals(WT.COMPARE, wt.screen);
        assertFalse(wt.game.compareMatch);
        assertEquals(1, wt.game.round);
    }

    @Test
    public void compareScreenShowsTheRoundsOpponentSlidingIn() throws Exception {
        WT wt = startCampaign();
        // Loading the round's opponent again from the same state gives the stats the compare
        // screen loaded.
        LevelConfig rolled = new LevelConfig();
        wt.game.loadRoundOpponent(rolled);
        assertEquals(rolled.acceleration, wt.opponent.acceleration);
        assertEquals(rolled.accuracy, wt.opponent.accuracy);
        assertNotNull(wt.images.sprites[45]);
        // One frame has run since entering, so the offset is 1; two more frames reach 3, and the
        // next one sets playerSide.
        assertEquals(1, wt.menu.slideOffset);
        Phone.frames(2);
        assertEquals(3, wt.menu.slideOffset);
        assertEquals(0, wt.menu.playerSide);
        Phone.frames(1);
        assertEquals(1, wt.menu.playerSide);
    }

    @Test
    public void matchLoadsItsImagesAndTakesTheKeys() throws Exception {
        WT wt = startCampaign();
        Phone.press(Phone.FIRE);
        TennisGame tennis = wt.tennis;
        assertEquals(WT.MATCH, wt.screen);
        assertNotNull(tennis.courtImage);
        assertNotNull(tennis.refImages[6]);
        assertNotNull(tennis.scoreImages[5]);
        assertNotNull(wt.images.sprites[63]);
        // The match gets the very same profile objects.
        assertSame(wt.game.character, tennis.playerProfile);
        assertSame(wt.opponent, tennis.opponentProfile);
        // The human serves first and waits with the ball in phase 1.
        assertTrue(tennis.leftServes);
        assertEquals(1, tennis.phase);

        // Right maps to input 5 and moves player 0 right, and releasing any key stops it. Key 4
        // gives input 3 and moves left.
        wt.canvas.keyPressed(Phone.RIGHT);
        assertTrue(tennis.players[0].stepX > 0);
        wt.canvas.keyReleased(Phone.RIGHT);
        assertEquals(0, tennis.players[0].stepX);
        wt.canvas.keyPressed(Canvas.KEY_NUM4);
        assertTrue(tennis.players[0].stepX < 0);
        wt.canvas.keyReleased(Canvas.KEY_NUM4);

        // Any other key tosses the ball; one more when the toss is up strikes it.
        Phone.press(Phone.FIRE);
        assertEquals(2, tennis.phase);
        // Waits for the toss's trigger frame; key 3 then gives input 2 as the shot.
        while (!tennis.players[0].matched)
            Phone.frames(1);
        wt.canvas.keyPressed(Canvas.KEY_NUM3);
        for (int i = 0; i < 5 && tennis.shotDirection == -1; i++)
            Phone.frames(1);
        // The shot's direction is 3, or 2 with the sides swapped, and the choice is kept on the
        // player.
        assertEquals(tennis.sidesSwapped ? 2 : 3, tennis.shotDirection);
        assertEquals(2, tennis.players[0].shotChoice);
        // hitPending is cleared at the end of each frame, so it is false between frames.
        assertFalse(wt.hitPending);
        wt.canvas.keyReleased(Canvas.KEY_NUM3);
    }

    @Test
    public void backInTheMiddleOfAMatchFreesItsImagesAndTheNextMatchStartsAfresh() throws Exception {
        WT wt = startCampaign();
        Phone.press(Phone.FIRE);
        // A point is played before the star key backs out, which frees the court, ref and sprite
        // images.
        Phone.point(true);
        Phone.press(Canvas.KEY_STAR);
        assertEquals(WT.MAIN_MENU, wt.screen);
        assertNull(wt.tennis.courtImage);
        assertNull(wt.tennis.refImages[0]);
        assertNull(wt.images.sprites[0]);
        // A new campaign and match start from zero points.
        startCampaign();
        Phone.press(Phone.FIRE);
        assertEquals(0, wt.tennis.leftPoints);
    }

    @Test
    public void aLostRoundEndsTheCampaign() throws Exception {
        WT wt = startCampaign();
        Phone.press(Phone.FIRE);
        // A lost match followed by fire ends the campaign with no score and one loss, back on the
        // mode screen with the match images freed.
        Phone.finishMatch(false);
        assertEquals(WT.LOST, wt.screen);
        Phone.press(Phone.FIRE);
        assertEquals(WT.MODE, wt.screen);
        assertNull(wt.tennis.courtImage);
        assertEquals(0, wt.game.difficulty);
        assertEquals(1, wt.game.losses);
        assertEquals(0, wt.game.score);
    }

    @Test
    public void aWonCampaignGoesRoundByRoundToTheTrophy() throws Exception {
        WT wt = startCampaign();
        GameState game = wt.game;
        int[] levels = new int[4];
        for (int round = 0; round < 4; round++) {
            assertEquals(WT.COMPARE, wt.screen);
            assertEquals(round, game.round);
            Phone.press(Phone.FIRE);
            Phone.finishMatch(true);
            assertEquals(WT.WON, wt.screen);
            int level = game.levelFromScore();
            Phone.press(Phone.FIRE);
            // Only the final's win leads to the trophy screen; three frames show its animation
            // before fire counts the final.
            if (round == 3) {
                // The trophy screen of the first tournament, before the final is counted.
                assertEquals(WT.RESULT, wt.screen);
                assertEquals(1, game.difficulty);
                Phone.frames(3);
                Phone.press(Phone.FIRE);
            }
            levels[round] = game.levelFromScore();
            if (levels[round] > level) {
                assertEquals(WT.SKILL, wt.screen);
                assertTrue(wt.levelUp);
                // A level rise gives three points, spent on the first stat before fire goes on.
                Phone.press(Phone.RIGHT, 3);
                Phone.press(Phone.FIRE);
            }
        }
        // After the final, the campaign is over, all four rounds are counted, and slot 0 holds the
        // same score.
        assertEquals(WT.MODE, wt.screen);
        assertEquals(0, game.difficulty);
        assertEquals(4, game.totalRounds);
        assertTrue(levels[3] > levels[0]);
        GameState saved = new GameState();
        saved.loadGame(0);
        assertEquals(game.score, saved.score);
    }

    @Test
    public void aSkillCompareMatchReturnsToTheModeScreen() throws Exception {
        WT wt = Phone.newGame(2);
        int score = wt.game.score;
        // The mode screen's second row starts a skill-compare match against the opponent that
        // loadCompareOpponent picks.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(WT.COMPARE, wt.screen);
        LevelConfig titled = new LevelConfig();
        wt.game.loadCompareOpponent(titled);
        assertEquals(titled.power, wt.opponent.power);
        Phone.press(Phone.FIRE);
        Phone.finishMatch(true);
        assertEquals(WT.WON, wt.screen);
        Phone.press(Phone.FIRE);
        // A won skill-compare match returns to the mode screen and leaves score unchanged.
        assertEquals(WT.MODE, wt.screen);
        assertEquals(score, wt.game.score);
    }
}
