/*
 * Checks GameState's rules: the level from score, stat points and their caps, round scoring,
 * unlocking and the end of a campaign, seeded opponent choice, the compare opponent's pack, and
 * save slots.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class GameStateTest {

    /**
     * Builds a state with a chosen player the way the player-select screen does, loading player
     * type + 1.
     */
    static GameState withCharacter(int type) {
        GameState game = new GameState();
        game.character.loadPlayer("mainchar", type + 1);
        game.character.characterType = game.characterIndex = type;
        return game;
    }

    @Test
    public void levelRisesAtTheScoreThresholds() {
        GameState game = new GameState();
        // The thresholds are 10, 30 and 60 for levels 2 to 4; 100 reaches level 5.
        int[] scores = {0, 9, 10, 29, 30, 59, 60, 100};
        int[] levels = {1, 1, 2, 2, 3, 3, 4, 5};
        for (int i = 0; i < scores.length; i++) {
            game.score = scores[i];
            assertEquals(levels[i], game.levelFromScore(), "score " + scores[i]);
        }
        // Three points a level, less those spent.
        game.score = 10;
        game.powerPoints = 2;
        assertEquals(4, game.unspentPoints());
    }

    @Test
    public void raiseStopsAtTheTypesCapAndUndoStopsAtTheSnapshot() {
        GameState game = withCharacter(1);
        // Each raise moves power up one and counts a point. The third undo finds nothing above the
        // snapshot and changes nothing.
        game.saveSnapshot();
        int power = game.character.power;
        game.raiseStat(1);
        game.raiseStat(1);
        assertEquals(power + 2, game.character.power);
        assertEquals(2, game.pointsSpent());
        game.undoStat(1);
        game.undoStat(1);
        game.undoStat(1);
        assertEquals(power, game.character.power);
        assertEquals(0, game.powerPoints);

        // From one below the type's accuracy cap, the first raise reaches the cap and the second
        // is refused, so only one point counts.
        game.character.accuracy = game.statCaps[1][2] - 1;
        game.raiseStat(2);
        game.raiseStat(2);
        assertEquals(game.statCaps[1][2], game.character.accuracy);
        assertEquals(1, game.accuracyPoints);

        // Points from before the snapshot cannot be taken back.
        game.saveSnapshot();
        game.undoStat(2);
        assertEquals(1, game.accuracyPoints);
        assertEquals(0, game.pointsSpent());
        // restoreSnapshot undoes the raise, both its point and the stat.
        game.raiseStat(0);
        game.restoreSnapshot();
        assertEquals(0, game.accelerationPoints);
        assertEquals(game.snapshot[0], game.character.acceleration);
    }

    @Test
    public void wonRoundsScoreByRoundAndDifficultyAndUnlockTournaments() {
        GameState game = new GameState();
        // Tournament 2's first won round scores 5 and moves round to 1, and tournament 1 stays
        // locked.
        game.startGame(2);
        game.reportResult(true);
        assertEquals(5, game.score);
        assertEquals(1, game.round);
        assertEquals(0, game.lastRound);
        assertFalse(game.isUnlocked(1));

        // A second-round win here adds 11, so 48 becomes 59. That is enough to unlock tournament 1
        // but not tournament 2.
        game.score = 48;
        game.reportResult(true);
        assertEquals(59, game.score);
        assertTrue(game.isUnlocked(1));
        assertFalse(game.isUnlocked(2));
        // updateUnlocks works from the score alone; 1000 unlocks tournament 3.
        game.score = 1000;
        game.updateUnlocks();
        assertTrue(game.isUnlocked(3));

        // Winning round 3 ends the campaign: round becomes 4 and difficulty 0.
        game.round = 3;
        game.reportResult(true);
        assertEquals(4, game.round);
        assertEquals(0, game.difficulty);
    }

    @Test
    public void aLossEndsTheCampaignWithoutScore() {
        GameState game = new GameState();
        game.startGame(3);
        game.reportResult(false);
        assertEquals(0, game.difficulty);
        assertEquals(1, game.losses);
        assertEquals(0, game.score);
        assertEquals(0, game.totalRounds);
    }

    /**
     * Finds which of the pack's 20 records an opponent was loaded from, matching by stats and
     * message, or returns -1.
     */
    static int recordOf(String pack, LevelConfig stage) {
        for (int i = 1; i <= 20; i++) {
            LevelConfig other = new LevelConfig();
            other.loadOpponent(pack, i);
            // Records 5 and 10, and 15 and 20, share their stats; their names tell them apart.
            if (other.acceleration == stage.acceleration && other.power == stage.power && other.accuracy == stage.accuracy
                    && other.message.equals(stage.message))
                return i;
        }
        return -1;
    }

    @Test
    public void aCampaignsFourOpponentsAreDistinctAndFollowItsSeed() {
        GameState game = new GameState();
        game.startGame(1);
        int[] records = new int[4];
        // Each of tournament 1's four rounds draws a different record from the club pack.
        for (int round = 0; round < 4; round++) {
            game.round = round;
            LevelConfig stage = new LevelConfig();
            game.loadRoundOpponent(stage);
            records[round] = recordOf("club", stage);
            assertTrue(records[round] > 0);
            for (int j = 0; j < round; j++)
                assertNotEquals(records[j], records[round]);
        }
        // A state that shares only the difficulty, seed and round gets the same opponent, so the
        // draw is reproduced from those saved fields.
        GameState again = new GameState();
        again.difficulty = 1;
        again.seed = game.seed;
        again.round = 3;
        LevelConfig stage = new LevelConfig();
        again.loadRoundOpponent(stage);
        assertEquals(records[3], recordOf("club", stage));
    }

    @Test
    public void compareOpponentComesFromThePackOfTheStatsTotal() {
        GameState game = withCharacter(0);
        // Stats totalling 180 pick record 2 of the city pack. Raising accuracy to 200, a total of
        // 320, moves the pick to record 2 of the world pack.
        game.character.acceleration = 60;
        game.character.power = 60;
        game.character.accuracy = 60;
        LevelConfig stage = new LevelConfig();
        game.loadCompareOpponent(stage);
        assertTrue(game.compareMatch);
        assertEquals(2, recordOf("city", stage));
        game.character.accuracy = 200;
        game.loadCompareOpponent(stage);
        assertEquals(2, recordOf("world", stage));
    }

    @Test
    public void aSavedSlotLoadsIntoAFreshStateUntilDeleted() throws Exception {
        Phone.start();
        GameState game = withCharacter(2);
        game.startGame(1);
        game.reportResult(true);
        game.raiseStat(0);
        game.raiseStat(1);
        // A character, a won round and two raised stats are saved in slot 3.
        game.saveGame(3);
        assertTrue(game.hasSlot(3));

        GameState loaded = new GameState();
        loaded.loadGame(3);
        assertEquals(game.seed, loaded.seed);
        assertEquals(game.round, loaded.round);
        assertEquals(game.score, loaded.score);
        assertEquals(game.unlockFlags, loaded.unlockFlags);
        assertEquals(game.totalRounds, loaded.totalRounds);
        assertEquals(2, loaded.character.characterType);
        assertEquals(game.character.acceleration, loaded.character.acceleration);
        assertEquals(game.character.power, loaded.character.power);
        assertEquals(game.character.message, loaded.character.message);

        game.deleteSlot(3);
        assertFalse(game.hasSlot(3));
        // Deleting a missing slot is only logged.
        game.deleteSlot(3);
        loaded.loadGame(3);
        assertEquals(game.score, loaded.score);
    }
}
