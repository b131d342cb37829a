/**
 * Tracks one bouncing object and a small animation state machine. Each step moves the object over
 * the ground by stepX/stepY and moves its height accum by speed, which loses 4 per step. When
 * accum drops below zero the object bounces with damped speed and smaller ground steps, and
 * setTrajectory predicts where the first fall lands. State changes are requested through
 * queueState or setState. step applies a waiting request via commitPending once frameCounter
 * allows, and updateMatch advances that counter until it equals lastTrigger.
 */
public class AnimationState
{
    public int baseX;
    public int baseY;
    public int speed;
    /**
     * Height above the ground; a negative value right after speed is added means the object
     * reached the ground this step.
     */
    public int accum;
    public int stepX;
    public int stepY;
    public int landingX;
    public int landingY;
    public byte mode;
    public byte frameCounter;
    public byte shotChoice;
    public boolean matched;

    public byte currentState;
    public byte pendingState;
    public byte lastTrigger;
    /**
     * Frames in the current state before frameCounter wraps to 0, or before a pending state 0 may
     * take over; minHold is the count needed before a nonzero state may replace the current one.
     */
    public byte holdLimit;
    public byte minHold;

    public byte pendingHold;
    public byte pendingMin;
    public boolean gravityEnabled;
    public int screenX;
    public int screenY;

    public int bounceCount;
    public LevelConfig profile;
    public int shadowX;
    public int shadowY;

    public AnimationState()
    {
        reset();
    }

    public void reset()
    {
        this.baseX = 0;
        this.baseY = 0;
        this.speed = 0;
        this.accum = 0;
        this.stepX = 0;
        this.stepY = 0;
        this.landingX = 0;
        this.landingY = 0;
        this.mode = 0;
        this.frameCounter = 0;
        this.shotChoice = 5;
        this.currentState = 0;
        this.pendingState = 0;
        this.lastTrigger = -1;
        this.holdLimit = 6;
        this.minHold = 0;
        this.pendingHold = 6;
        this.pendingMin = 0;
        this.gravityEnabled = true;
        this.screenX = 0;
        this.screenY = 0;
        this.bounceCount = 0;
        this.shadowX = 0;
        this.shadowY = 0;
        resetPending();
    }

    public void clearMatch()
    {
        this.matched = false;
        this.lastTrigger = -1;
    }

    public void setLastTrigger(int value)
    {
        this.lastTrigger = (byte)value;
    }

    // simulates the fall until landing and stores the landing point in landingX/landingY
    public void setTrajectory(int stepX,int stepY,int speed)
    {
        this.stepX = stepX;
        this.stepY = stepY;
        this.speed = speed;
        this.bounceCount = 0;
        int x = this.baseX;
        int y = this.baseY;
        int acc = this.accum;
        int s = this.speed;
        int t = 0;
        do
        {
            x += this.stepX;
            y += this.stepY;
            s -= 4;
            acc += s;
            t++;
        }
        while (acc > 0);
        // Backs off the overshoot by acc/s of a step. For example, accum 1, speed 10 and stepX 3
        // end at x=15, acc=-9, s=-10, giving landingX 15-2 = 13.
        // A step that ends with s at 0 lands exactly, with nothing to back off.
        this.landingX = s == 0 ? x : x - acc * stepX / s;
        this.landingY = s == 0 ? y : y - acc * stepY / s;
        this.frameCounter = 0;
    }

    public void resetPending()
    {
        this.pendingState = 0;
        this.pendingHold = 6;
        this.pendingMin = 0;
    }

    public void queueState(int state,int hold,int min)
    {
        if (state == this.currentState)
            return;
        // Switches at once when the minimum hold has passed; otherwise the request waits for
        // commitPending, replacing any earlier pending request.
        if (this.frameCounter >= this.minHold)
        {
            this.currentState = (byte)state;
            this.holdLimit = (byte)hold;
            this.minHold = (byte)min;
            this.lastTrigger = -1;
            this.frameCounter = 0;
            resetPending();
        }
        else
        {
            this.pendingState = (byte)state;
            this.pendingHold = (byte)hold;
            this.pendingMin = (byte)min;
        }
    }

    public void setState(int state,int hold,int min)
    {
        if (state == this.currentState)
            return;
        // State 0 is never applied here directly and waits in pending until holdLimit frames pass.
        // After an immediate switch, the pending fields equal the new state, so commitPending
        // finds nothing to do.
        if ((state != 0) && (this.frameCounter >= this.minHold))
        {
            this.currentState = (byte)state;
            this.holdLimit = (byte)hold;
            this.minHold = (byte)min;
            this.lastTrigger = -1;
            this.frameCounter = 0;
        }
        this.pendingState = (byte)state;
        this.pendingHold = (byte)hold;
        this.pendingMin = (byte)min;
    }

    public void updateMatch()
    {
        // The counter stops on the frame equal to lastTrigger, so matched stays true on later
        // calls until lastTrigger or the state changes.
        this.matched = this.frameCounter == this.lastTrigger;
        if (!this.matched)
            this.frameCounter++;
    }

    public void commitPending()
    {
        if ((this.pendingState != this.currentState) && (
            ((this.pendingState != 0) && (this.frameCounter >= this.minHold))
                || ((this.pendingState == 0) && (this.frameCounter >= this.holdLimit))))
        {
            this.currentState = this.pendingState;
            this.holdLimit = this.pendingHold;
            this.minHold = this.pendingMin;
            this.lastTrigger = -1;
            this.frameCounter = 0;
            resetPending();
        }
        else if (this.holdLimit <= this.frameCounter)
            this.frameCounter = 0;
    }

    public void step()
    {
        this.baseX += this.stepX;
        this.baseY += this.stepY;
        commitPending();
        if (!this.gravityEnabled)
            return;
        this.accum += this.speed;
        if (this.accum < 0)
        {
            // For example, speed -40 reaching accum -10: prev is 4*(0)=0, speed becomes
            // -(-160/7)=22 and then 18, accum is reflected to 10, and a stepX of 7 becomes 6.
            int prev = 4 * (this.accum / this.speed);
            this.speed += prev;
            this.speed = -(4 * this.speed / 7);
            this.speed -= 4 + prev;
            // A rebound of 8 or less zeroes speed and accum. Later steps then leave accum at 0,
            // though every second step still counts as a bounce and shrinks stepX/stepY by 6/7.
            if (Math.abs(this.speed) <= 8)
            {
                this.speed = 0;
                this.accum = 0;
            }
            this.accum = -this.accum;
            this.stepX = 6 * this.stepX / 7;
            this.stepY = 6 * this.stepY / 7;
            this.bounceCount++;
        }
        else
            this.speed -= 4;
    }
}
