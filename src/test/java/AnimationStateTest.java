/*
 * Checks AnimationState's bounce physics in step, the landing point from setTrajectory, and the
 * animation state machine driven by queueState, setState, updateMatch and commitPending.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class AnimationStateTest {

    @Test
    public void aBounceReversesAndCutsTheSpeedAndSlowsTheStep() {
        // A bounce at speed -28 from accum 23 gives speed 12, accum 5 and stepX 6, and counts one
        // bounce.
        AnimationState ball = new AnimationState();
        ball.accum = 23;
        ball.speed = -28;
        ball.stepX = 7;
        ball.step();
        assertEquals(12, ball.speed);
        assertEquals(5, ball.accum);
        assertEquals(6, ball.stepX);
        assertEquals(1, ball.bounceCount);
        // A rebound of 8 or less stops the bouncing.
        ball.accum = 2;
        // This small rebound still counts as the second bounce.
        ball.speed = -10;
        ball.step();
        assertEquals(0, ball.speed);
        assertEquals(2, ball.bounceCount);
        // Without gravity it only moves.
        ball.gravityEnabled = false;
        ball.speed = -50;
        int x = ball.baseX + ball.stepX;
        ball.step();
        assertEquals(x, ball.baseX);
        assertEquals(-50, ball.speed);
    }

    @Test
    public void aTrajectoryFromTheGroundAtSpeedFourLandsOneStepOn() {
        AnimationState ball = new AnimationState();
        ball.setTrajectory(3, -2, 4);
        assertEquals(ball.baseX + 3, ball.landingX);
        assertEquals(ball.baseY - 2, ball.landingY);
    }

    @Test
    public void queueStateWaitsForMinHoldAndSetStateNeverGoesIdleDirectly() {
        AnimationState player = new AnimationState();
        // The second queued state waits as pending until two updateMatch calls and commitPending
        // make it current, with frameCounter back at 0.
        player.queueState(3, 6, 2);
        assertEquals(3, player.currentState);
        player.queueState(4, 6, 0);
        assertEquals(3, player.currentState);
        assertEquals(4, player.pendingState);
        player.updateMatch();
        player.updateMatch();
        player.commitPending();
        assertEquals(4, player.currentState);
        assertEquals(0, player.frameCounter);

        // Asking for idle only queues it.
        player.setState(0, 6, 0);
        assertEquals(4, player.currentState);
        assertEquals(0, player.pendingState);
        // Idle waits for the hold limit, then plays from frame 0.
        for (int i = 0; i < 5; i++)
            player.updateMatch();
        player.commitPending();
        assertEquals(4, player.currentState);
        player.updateMatch();
        player.commitPending();
        assertEquals(0, player.currentState);

        // A non-idle setState takes effect at once and also sets pending to the same state.
        player.setState(2, 4, 3);
        assertEquals(2, player.currentState);
        assertEquals(2, player.pendingState);
    }

    @Test
    public void aTriggerFrameHoldsUntilCleared() {
        AnimationState player = new AnimationState();
        // With trigger frame 1, two updates leave the counter at 1 and matched set; it moves on
        // only after clearMatch.
        player.setLastTrigger(1);
        player.updateMatch();
        player.updateMatch();
        assertTrue(player.matched);
        assertEquals(1, player.frameCounter);
        player.clearMatch();
        player.updateMatch();
        assertEquals(2, player.frameCounter);
        // Past the hold limit the animation loops.
        player.frameCounter = 6;
        player.commitPending();
        assertEquals(0, player.frameCounter);
    }
}
