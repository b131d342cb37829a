/*
 * Checks Perspective's integer trigonometry against java.lang.Math: angleOf turns a vector into
 * whole degrees from the positive x axis, sin and cos read a table scaled to 64, approxLength
 * estimates a vector's length, and findDropAngle searches for the angle whose dropDistance reaches
 * a squared target range.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class PerspectiveTest {

    final Perspective trig = new Perspective();

    @Test
    public void angleOfCoversTheAxesAndAllFourQuadrants() {
        assertEquals(0, trig.angleOf(5, 0));
        assertEquals(90, trig.angleOf(0, 5));
        assertEquals(180, trig.angleOf(-5, 0));
        assertEquals(270, trig.angleOf(0, -5));
        assertEquals(45, trig.angleOf(7, 7));
        int[][] vectors = {{100, 50}, {50, 100}, {-100, 50}, {-50, -100}, {100, -50}, {30, -290}};
        for (int[] v : vectors) {
            // atan2 gives -180 to 180; adding 360 and taking the remainder matches angleOf's
            // range, so {30,-290} expects about 275.9, within 2 degrees.
            double exact = (Math.toDegrees(Math.atan2(v[1], v[0])) + 360) % 360;
            int angle = trig.angleOf(v[0], v[1]);
            assertTrue(Math.abs(angle - exact) <= 2, v[0] + "," + v[1] + " gave " + angle);
        }
    }

    @Test
    public void sinAndCosReadTheTableInEveryQuadrant() {
        // sin carries the table (64 at 0 degrees) and cos the complementary angle.
        for (int a = -360; a < 720; a += 5) {
            double table = 64 * Math.cos(Math.toRadians(a));
            assertTrue(Math.abs(trig.sin(a) - table) < 1.001, "sin " + a);
            assertEquals(trig.sinLookup(90 - a), trig.cos(a), "cos " + a);
        }
        assertEquals(trig.sinLookup(30), trig.sin(30));
        assertEquals(trig.sinLookup(30), trig.sin(30));
    }

    @Test
    public void approxLengthScalesTheLargerComponentByTenToFourteenTenths() {
        assertEquals(5, trig.approxLength(-3, 4));
        assertEquals(0, trig.approxLength(0, 0));
        assertEquals(320, trig.approxLength(0, -320));
        // Equal components hit the upper end: 200 * 14 / 10 = 280.
        assertEquals(280, trig.approxLength(200, 200));
        int[][] vectors = {{-1000, 300}, {45, -600}, {700, 650}};
        for (int[] v : vectors) {
            int larger = Math.max(Math.abs(v[0]), Math.abs(v[1]));
            int length = trig.approxLength(v[0], v[1]);
            assertTrue(length >= larger && length <= larger * 14 / 10, v[0] + "," + v[1]);
        }
    }

    @Test
    public void findDropAngleAimsAtTheRangeOrGivesFortyFive() {
        // far is the range at 45 degrees; one more than its square gives 45 back, while half of
        // far must be reached within a tenth.
        int far = trig.dropDistance(100, 45, 4, 416);
        assertEquals(45, trig.findDropAngle(100, far * far + 1, 4, 416));
        int target = far / 2;
        int angle = trig.findDropAngle(100, target * target, 4, 416);
        int reached = trig.dropDistance(100, angle, 4, 416);
        assertTrue(Math.abs(reached - target) <= target / 10, "reached " + reached + " of " + target);
    }
}
