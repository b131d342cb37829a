// Projects scene vertices through a perspective camera into screen space.
public class Perspective {

    /**
     * The starting pair matches sinLookup(0), which returns 64, so a first call with angle 0 is
     * correctly answered from the cache.
     */
    public int cachedAngle = 0;
    public int cachedSin = 64;
    /**
     * Likewise cos(0) computes sinLookup(90), which is 0, so this starting pair is also
     * consistent.
     */
    public int cachedCosAngle = 0;
    public int cachedCos = 0;

    /**
     * Ninety-one entries indexed by whole degrees 0 to 90; sinLookup mirrors them into the other
     * three quadrants.
     */
    public static final byte[] cosTable = {
        64, 63, 63, 63, 63, 63, 63, 63, 63, 63,
        63, 62, 62, 62, 62, 61, 61, 61, 60, 60,
        60, 59, 59, 58, 58, 58, 57, 57, 56, 55,
        55, 54, 54, 53, 53, 52, 51, 51, 50, 49,
        49, 48, 47, 46, 46, 45, 44, 43, 42, 41,
        41, 40, 39, 38, 37, 36, 35, 34, 33, 32,
        31, 31, 30, 29, 28, 27, 26, 25, 23, 22,
        21, 20, 19, 18, 17, 16, 15, 14, 13, 12,
        11, 10, 8, 7, 6, 5, 4, 3, 2, 1,
        0
    };

    /**
     * Forty-six entries for 0 to 45 degrees on the same 64 scale; angleOf binary-searches this
     * table.
     */
    public static final byte[] tanTable = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 10,
        11, 12, 13, 14, 15, 17, 18, 19, 20, 22,
        23, 24, 25, 27, 28, 29, 31, 32, 34, 35,
        36, 38, 39, 41, 43, 44, 46, 48, 50, 51,
        53, 55, 57, 59, 61, 64
    };

    public int cameraHeight;
    public int focalLength;
    public int viewSin;
    public int viewCos;
    public int originX;
    public int originY;

    // Looks up the cosine table (scaled by 64) for an angle in degrees.
    public int sinLookup(int x) {
        // Two wrap passes handle inputs from -720 up to 1079; anything outside that range leaves
        // the table bounds.
        if (x < 0) x += 360;
        if (x >= 360) x -= 360;
        if (x < 0) x += 360;
        if (x >= 360) x -= 360;
        if (x >= 0 && x < 90) return cosTable[x];
        // Each quadrant mirrors the 0..90 table, so 90 and 270 both read index 90.
        if (x >= 90 && x < 180) return -cosTable[180 - x];
        if (x >= 180 && x < 270) return -cosTable[x - 180];
        return cosTable[360 - x];
    }

    // Returns the table value for the angle, caching the last result.
    public int sin(int x) {
        // Only the most recent angle is remembered, so alternating between two angles recomputes
        // on every call.
        if (x == cachedAngle) {
            return cachedSin;
        }
        cachedAngle = x;
        return cachedSin = sinLookup(x);
    }

    // Returns the table value for 90 minus the angle, caching the last result.
    public int cos(int x) {
        if (x == cachedCosAngle) {
            return cachedCos;
        }
        cachedCosAngle = x;
        // Uses the complementary angle, so both methods share one table.
        return cachedCos = sinLookup(90 - x);
    }

    // Returns the angle (0 to 360) of the (dx,dy) vector using a tangent table and the signs of dx and dy.
    public int angleOf(int dx, int dy)
    {
        if(dx == 0)
            return dy > 0 ? 90 : 270;
        if(dy == 0)
            return dx > 0 ? 0 : 180;
        int r;
        int s;
        // r is the smaller magnitude over the larger, scaled by 64, so it stays in 0..64. For
        // example, dx=100 and dy=50 give r=32.
        if(Math.abs(dx) > Math.abs(dy))
            r = 64 * Math.abs(dy) / Math.abs(dx);
        else
            r = 64 * Math.abs(dx) / Math.abs(dy);
        int i = 0;
        int j = 45;
        s = 90;
        // r reaches 64 only when |dx| equals |dy|, which is exactly 45 degrees.
        if(r < 64)
        {
            for(int k = 0; k < 5; k++)
            {
                // Addition binds tighter than the shift, so this is the midpoint (i+j)/2. Five
                // halvings of 0..45 leave s within about two degrees, and the last midpoint is the
                // answer.
                s = i + j >> 1;
                if(r > (long)tanTable[s])
                    i = s;
                else
                    j = s;
            }

        } else
        {
            s = 45;
        }
        // The ratio was inverted when dy dominated, so this reflects about 45. The next two steps
        // mirror into the quadrant given by the signs.
        if(Math.abs(dy) > Math.abs(dx))
            s = 90 - s;
        if(dx < 0)
            s = 180 - s;
        if(dy < 0)
            s = 360 - s;
        return s;
    }

    // Return the squared length of the (x,y) vector.
    public int squaredLength(int sx, int sy)
    {
        // Wraps silently once the sum exceeds Integer.MAX_VALUE, for example when either component
        // is above 46340.
        return sx * sx + sy * sy;
    }

    // Return an approximation of the length of the (x,y) vector.
    public int approxLength(int sx, int sy)
    {
        int i = 0;
        if(sx < 0)
            sx = -sx;
        if(sy < 0)
            sy = -sy;
        // Guards the division below.
        if(sx + sy == 0)
            return 0;
        // Multiplies the larger component by a factor of 10 to 14 that depends on the ratio, then
        // divides by ten. For example, (3,4) gives (18-32/7)*4 = 56, which becomes 5.
        i = sx <= sy ? (18 - (sy << 3) / (sx + sy)) * sy : (18 - (sx << 3) / (sx + sy)) * sx;
        return i /= 10;
    }

    // Set the current viewing parameters.
    public void setCamera(int a, int cameraHeight, int focalLength) {
        this.cameraHeight=cameraHeight;
        viewSin=sin(a);
        viewCos=cos(a);
        this.focalLength=focalLength;
    }

    // Update the origin for projected coordinates.
    public void setOrigin(int mapX, int mapY) {
        originX=mapX;
        originY=mapY;
    }

    // Computes how far a projectile travels while dropping
    public int dropDistance(int power, int angle, int gravity, int height)
    {
        int i = 0;
        int acc = 0;
        // sin and cos carry the 64 scale, which the shift removes.
        int dx = power * sin(angle) >> 6;
        int vy = power * cos(angle) >> 6;
        // The body always runs at least once, even when height starts at or below zero.
        do {
            i += dx;
            vy -= gravity;
            height += vy;
            acc++;
        } while(height > 0);
        // height is now zero or negative, so this backs off the final step's overshoot in
        // proportion to height/vy.
        i -= height * dx / vy;
        return i;
    }

    // Searches angles from -90 to 90 for the one that drops a projectile on a target at (range, height).
    public int findDropAngle(int power, int range, int gravity, int height)
    {
        int i = 45;
        int lo = 2 * power * power / gravity;
        int d = dropDistance(power, i, gravity, height);
        // Returns 45 at once when range exceeds the square of the distance reached at 45 degrees.
        if(range > d * d)
            return 45;
        int po2 = -90;
        int ph2 = 90;
        // Eight bisection steps over -90..90 narrow the interval to under one degree. The result
        // is the last midpoint, not po2 or ph2.
        for(int i1 = 0; i1 < 8; i1++)
        {
            i = (po2 + ph2) / 2;
            int d2 = dropDistance(power, i, gravity, height);
            if(range > d2 * d2)
                po2 = i;
            else
                ph2 = i;
        }

        return i;
    }

    // Projects an object's position into screen coordinates.
    public void projectPoint(AnimationState ac) {
        // scale is the divisor for both screen axes. It combines camera height, accum and baseY
        // weighted by viewCos.
        int scale = (cameraHeight - ac.accum) + (ac.baseY * viewCos >> 6);
        ac.screenY = originY - (focalLength * ac.baseY * viewSin) / scale;
        // baseX is shifted by 6 so that it carries the same 64 scale that viewSin gives the Y
        // term.
        ac.screenX = originX + (focalLength * (ac.baseX << 6)) / scale;
        if (ac.accum == 0) {
            ac.shadowX = ac.screenX;
            ac.shadowY = ac.screenY;
            return;
        }
        // Both branches store the same pair; only screenY then receives the accum offset.
        ac.shadowX = ac.screenX;
        ac.shadowY = ac.screenY;
        ac.screenY -= (ac.accum * viewCos * focalLength) / scale;
    }
}
