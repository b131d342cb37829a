/*
 * Tests TennisGame's judging and scoring without playing frames: bounceAt sets the phase, places
 * players[1] as the ball at a court point with a bounce count, and calls judgeBall once. The
 * resulting phase, rally count, referee overlay and point or game counts show how each bounce is
 * ruled.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** TennisGame's rules; WT's MatchTest plays matches to their end. */
public class TennisGameTest {

    static TennisGame tennis() throws Exception {
        TennisGame tennis = new TennisGame();
        tennis.host = Phone.start();
        tennis.sprites = new ImageBank();
        tennis.loadRefAndScoreImages();
        tennis.resetMatch();
        return tennis;
    }

    static AnimationState bounceAt(TennisGame tennis, int phase, int x, int y, int bounces) {
        AnimationState ball = tennis.players[1];
        tennis.phase = phase;
        ball.baseX = x;
        ball.baseY = y;
        ball.bounceCount = bounces;
        tennis.judgeBall(ball);
        return ball;
    }

    @Test
    public void aServeMustLandInTheAimedServiceBox() throws Exception {
        TennisGame tennis = tennis();
        assertTrue(tennis.leftServes);
        // With the aim at box 3, bounces at (500,500) and (0,1344) count as in and the rally
        // begins.
        tennis.shotDirection = 3;
        bounceAt(tennis, 2, 500, 500, 0);
        assertEquals(3, tennis.phase);
        bounceAt(tennis, 2, 0, 1344, 0);
        assertEquals(3, tennis.phase);

        // A first fault replays the serve, a second gives the receiver the point.
        bounceAt(tennis, 2, -500, 500, 0);
        assertEquals(0, tennis.phase);
        assertEquals(1, tennis.rallyCount);
        // A fault shows the first referee image, a double fault the second, and the point goes to
        // the right.
        assertSame(tennis.refImages[0], tennis.sprites.overlay);
        bounceAt(tennis, 2, 900, 500, 0);
        assertEquals(5, tennis.phase);
        assertSame(tennis.refImages[1], tennis.sprites.overlay);
        assertEquals(0, tennis.leftPoints);
        assertEquals(1, tennis.rightPoints);
    }

    @Test
    public void aServeWithNoStrokeIsReplayedWithoutAFault() throws Exception {
        TennisGame tennis = tennis();
        tennis.prepareServe(tennis.players[0]);
        // A serve bounce at (0,-2624) with the receiver in mode 2 returns to phase 1 with no fault
        // counted and the receiver's mode cleared.
        tennis.players[1].mode = 2;
        bounceAt(tennis, 2, 0, -2624, 0);
        assertEquals(1, tennis.phase);
        assertEquals(0, tennis.rallyCount);
        assertEquals(0, tennis.players[1].mode);
    }

    @Test
    public void inPlayABallOutOrASecondBounceEndsThePoint() throws Exception {
        TennisGame tennis = tennis();
        // Out at y -500 scores for left, out at 2600 for right; a first bounce in keeps the rally,
        // a second at y 300 scores for left and at -300 for right.
        bounceAt(tennis, 3, 1000, -500, 0);
        assertEquals(1, tennis.leftPoints);
        assertSame(tennis.refImages[2], tennis.sprites.overlay);
        bounceAt(tennis, 3, 100, 2600, 0);
        assertEquals(1, tennis.rightPoints);
        bounceAt(tennis, 3, 100, 300, 0);
        assertEquals(3, tennis.phase);
        bounceAt(tennis, 3, 100, 300, 1);
        assertEquals(2, tennis.leftPoints);
        bounceAt(tennis, 3, 100, -300, 1);
        assertEquals(2, tennis.rightPoints);
    }

    @Test
    public void aGameNeedsFourPointsAndALeadOfTwoAndPassesTheServe() throws Exception {
        TennisGame tennis = tennis();
        // 4-3 is no game; 5-3 is, and the serve passes to right; 2-4 gives right a game and the
        // serve returns to left.
        tennis.leftPoints = 4;
        tennis.rightPoints = 3;
        tennis.loadScoreDigits();
        assertEquals(0, tennis.leftGames);
        assertTrue(tennis.leftServes);
        tennis.leftPoints = 5;
        tennis.loadScoreDigits();
        assertEquals(1, tennis.leftGames);
        assertFalse(tennis.leftServes);
        tennis.leftPoints = 2;
        tennis.rightPoints = 4;
        tennis.loadScoreDigits();
        assertEquals(1, tennis.rightGames);
        assertTrue(tennis.leftServes);
    }
}
