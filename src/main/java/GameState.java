/*
 * Holds one campaign: the player character's stats, skill-point allocation, round and difficulty
 * progress, ranking score and unlock bits, and keeps them in record stores named "WTS" plus the
 * slot number. startGame stores a seed, loadRoundOpponent rebuilds the same four stage numbers
 * from that seed each round, and reportResult moves the round and score forward, then recomputes
 * the unlock bits. Stat editing calls saveSnapshot first, so undoStat and restoreSnapshot can
 * never go below the snapshot. saveGame and loadGame must keep one field order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.rms.RecordStore;

// Tracks campaign progress, difficulty, scores, and unlock flags.
public class GameState {

    /**
     * Player stats; loadGame fills the base values from the "mainchar" pack, then adds the
     * allocated points on top.
     */
    public LevelConfig character = new LevelConfig();
    /**
     * Is -1 after reset; loadGame uses it plus one as the record tag and uses it as is for
     * characterType, the row in statCaps.
     */
    public int characterIndex;

    /**
     * Is -1 after reset and 0 after startGame, and each win adds one up to 4; loadRoundOpponent
     * reads used[round], so it must be 0 to 3 there.
     */
    public int round;
    /**
     * Bit 0 is set by reset and by every updateUnlocks; bits 1 to 3 follow score thresholds.
     */
    public int unlockFlags;
    /**
     * 0 means no campaign is running (after reset, a loss, or round 4); otherwise it is used as
     * difficulty - 1 into categoryNames and scaleByDiff.
     */
    public int difficulty;
    public int lastRound;
    public int score;
    public int totalRounds;
    public int accelerationPoints;
    public int powerPoints;
    public int accuracyPoints;

    public int lastScore;   // 上次分數
    public int seed;        // 隨機種子
    public int losses;

    public boolean compareMatch;

    public Random random = new Random();

    public String categoryNames[] = { "club", "city", "country", "world"};
    /**
     * Rows are indexed by characterType. Columns are the acceleration, power and accuracy caps used
     * by raiseStat.
     */
    public int statCaps[][] = {
        {90, 100, 100},
        {95, 85, 90},
        {90, 80, 100},
        {88, 87, 95},
        {89, 96, 85}
    };

    /**
     * UTF-encoded character message, as last written or read.
     */
    public byte[] saveBytes;
    // 用以暫存對象(角色)屬性資料
    public int[] snapshot = { 0, 0, 0, 0, 0, 0 };

    public GameState() {
        reset();
    }

    // Restores the campaign to a fresh starting state.
    public void reset() {
        score = 0;
        losses = 0;
        totalRounds = 0;
        difficulty = 0;
        unlockFlags = 1;
        accuracyPoints = 0;
        powerPoints = 0;
        accelerationPoints = 0;
        round = -1;
        characterIndex = -1;
        compareMatch = false;
    }

    // Converts current ranking points into the player level.
    public int levelFromScore() {
        // The thresholds are 0, 10, 30, 60, 100 and so on, with the step growing by 10. Score 0
        // gives level 1, and score 35 passes 0, 10 and 30, so it gives level 3.
        int requiredXp = 0;
        int stepXp = 10;
        int level = 0;
        while (score >= requiredXp) {
            requiredXp += stepXp;
            stepXp += 10;
            level++;
        }
        return level;
    }

    // Returns how many player skill points are still available.
    public int unspentPoints() {
        int spent = accelerationPoints + powerPoints + accuracyPoints;
        // Each level grants three points, so score 35 (level 3) gives 9, minus the points spent.
        return levelFromScore() * 3 - spent;
    }

    // 自快照後已經分配的點數
    public int pointsSpent() {
        // Counts only the points allocated since saveSnapshot, so the snapshot must be taken
        // before editing starts.
        return accelerationPoints + powerPoints + accuracyPoints
                - snapshot[3] - snapshot[4] - snapshot[5];
    }

    // Stores a temporary snapshot.
    public void saveSnapshot() {
        // Slots 0 to 2 hold the stat values, which undoStat uses as floors; slots 3 to 5 hold the
        // point counters.
        snapshot[0] = character.acceleration;
        snapshot[1] = character.power;
        snapshot[2] = character.accuracy;
        snapshot[3] = accelerationPoints;
        snapshot[4] = powerPoints;
        snapshot[5] = accuracyPoints;
    }

    // 恢復
    public void restoreSnapshot() {
        character.acceleration = snapshot[0];
        character.power        = snapshot[1];
        character.accuracy     = snapshot[2];
        accelerationPoints = snapshot[3];
        powerPoints        = snapshot[4];
        accuracyPoints     = snapshot[5];
    }

    // 取消某項屬性分配
    public void undoStat(int stat) {
        // A point is taken back only when its counter is positive and the stat is above its
        // snapshot value, so stats from before the snapshot stay fixed.
        switch (stat) {
            case 0: // acceleration
                if (accelerationPoints > 0) {
                    if (character.acceleration - snapshot[0] > 0) {
                        accelerationPoints--;
                        character.acceleration--;
                    }
                }
                break;
            case 1: // power
                if (powerPoints > 0) {
                    if (character.power - snapshot[1] > 0) {
                        powerPoints--;
                        character.power--;
                    }
                }
                break;
            case 2: // accuracy
                if (accuracyPoints > 0) {
                    if (character.accuracy - snapshot[2] > 0) {
                        accuracyPoints--;
                        character.accuracy--;
                    }
                }
                break;
        }
    }

    // 分配屬性1點
    public void raiseStat(int stat) {
        // The only limit checked here is the cap in statCaps for this characterType; unspentPoints
        // is not consulted.
        switch (stat) {
            case 0: // acceleration
                if (character.acceleration < statCaps[character.characterType][0]) {
                    accelerationPoints++;
                    character.acceleration++;
                }
                break;
            case 1: // power
                if (character.power < statCaps[character.characterType][1]) {
                    powerPoints++;
                    character.power++;
                }
                break;
            case 2: // accuracy
                if (character.accuracy < statCaps[character.characterType][2]) {
                    accuracyPoints++;
                    character.accuracy++;
                }
                break;
        }
    }

    // Loads the skill-compare opponent from the pack that matches the character's total stats.
    public void loadCompareOpponent(LevelConfig stage) {
        // Total stats 150 gives 5 - 5 = 0 ("club"), 210 gives 7 - 5 = 2 ("country"), and anything
        // from 270 up is capped to 3 ("world").
        int idx = (character.acceleration + character.power + character.accuracy) / 30 - 5;
        if (idx > 3) {
            idx = 3;
        }
        stage.loadOpponent(categoryNames[idx], 2);
        // Marks that the loaded opponent came from the stat comparison and not from the campaign.
        compareMatch = true;
    }

    // Starts a new campaign at the given difficulty with a fresh seed.
    public void startGame(int diffLevel) {
        difficulty = diffLevel;
        round = 0;
        // The seed is kept so that loadRoundOpponent can regenerate the same sequence, and it is saved
        // with the slot.
        seed = (int) System.currentTimeMillis();
        random.setSeed(seed);
        compareMatch = false;
    }

    // Rolls four distinct stage numbers from the seed and loads the one for the current round.
    public void loadRoundOpponent(LevelConfig stage) {
        int[] used = new int[4];
        // Reseeding on every call repeats the same sequence, so the four opponents stay fixed for
        // a seed, and a loaded save gets them back.
        random.setSeed(seed);
        int cnt = 0;
        while (cnt < 4) {
            while (true) {
                boolean dup = false;
                // Gives 1 to 20; a value already in used is drawn again until four distinct ones
                // exist.
                int v = Math.abs(random.nextInt() % 20) + 1;
                for (int j = 0; j < cnt; j++) {
                    if (used[j] == v) {
                        dup = true;
                    }
                }
                if (!dup) {
                    used[cnt] = v;
                    cnt++;
                    break;
                }
            }
        }
        // Needs difficulty from 1 to 4 and round from 0 to 3.
        stage.loadOpponent(categoryNames[difficulty - 1], used[round]);
    }

    // Applies a win/loss result to campaign progress and rewards.
    public void reportResult(boolean won) {
        // scoreByRound is read with the round after the increment, so it uses entries 1 to 4.
        int[] scoreByRound  = { 0, 1, 3, 7, 20 };
        int[] scaleByDiff   = { 1, 3, 6, 12 };

        if (won) {
            lastRound = round;
            lastScore = score;
            round++;
            totalRounds++;
            // Difficulty 2, winning round 0: round becomes 1, so 1*3+2 = 5. The final win at
            // difficulty 4 gives 20*12+2 = 242.
            score += scoreByRound[round] * scaleByDiff[difficulty - 1] + 2;
            updateUnlocks();
            // Four wins end the campaign.
            if (round == 4) {
                difficulty = 0;
            }
            System.out.println("reportResult loaded and nRound = " + round);
            System.out.println("reportResult loaded and nRankingPoint = " + score);
        } else {
            losses++;
            // A loss ends the campaign and leaves round unchanged.
            difficulty = 0;
        }
    }

    // Recalculates unlocked campaign options after progress changes.
    public void updateUnlocks() {
        // Rebuilt from nothing on each call; score 250 gives 1|2|4 = 7.
        unlockFlags = 1;
        if (score >= 50) {
            unlockFlags |= (1 << 1);
        }
        if (score >= 200) {
            unlockFlags |= (1 << 2);
        }
        if (score >= 1000) {
            unlockFlags |= (1 << 3);
        }
    }

    // Reports whether a character or menu option is unlocked.
    public boolean isUnlocked(int flag) {
        return (unlockFlags & (1 << flag)) != 0;
    }

    // Deletes the requested save slot.
    public void deleteSlot(int slot) {
        try {
            // Any failure, such as a missing store, is only logged.
            RecordStore.deleteRecordStore("WTS" + slot);
        } catch (Exception e) {
            System.out.println("delete error rms!!");
        }
    }

    // Indicates whether the requested save slot exists.
    public boolean hasSlot(int slot) {
        RecordStorage rec = new RecordStorage();
        // Opened with false, where saveGame passes true, and closed at once; only the result of
        // open is used.
        if (rec.open("WTS" + slot, false)) {
            rec.close();
            return true;
        }
        return false;
    }

    // Loads campaign progress from persistent storage.
    public void loadGame(int slot) {
        RecordStorage rec = new RecordStorage();
        if (rec.open("WTS" + slot, false)) {
            // Reads in saveGame's order: eleven ints, then the message bytes, then a second copy
            // of seed.
            characterIndex = rec.readInt();
            unlockFlags = rec.readInt();
            difficulty = rec.readInt();
            seed = rec.readInt();
            round = rec.readInt();
            totalRounds = rec.readInt();
            losses = rec.readInt();
            score = rec.readInt();
            accelerationPoints = rec.readInt();
            powerPoints = rec.readInt();
            accuracyPoints = rec.readInt();
            // Base stats come from record characterIndex+1, and the saved allocations are added,
            // so the player gets back base plus points.
            character.loadPlayer("mainchar", characterIndex + 1);
            character.acceleration += accelerationPoints;
            character.power += powerPoints;
            character.accuracy += accuracyPoints;
            character.characterType = characterIndex;
            try {
                // 48 bytes are the twelve 4-byte ints (eleven leading, one trailing seed); the
                // rest is the UTF message. If this fails, the message loaded from "mainchar"
                // stays.
                saveBytes = new byte[rec.buffer.length - 48];
                rec.readBytes(saveBytes);
                DataInputStream ds = new DataInputStream(new ByteArrayInputStream(saveBytes));
                character.message = ds.readUTF();
            } catch (Exception e) {
            }
            // Reads the trailing seed copy, which saveGame writes with the same value as the
            // first.
            seed = rec.readInt();
            rec.close();
        }

        rec = null;
    }

    // Saves campaign progress to persistent storage.
    public void saveGame(int slot) {
        RecordStorage rec = new RecordStorage();
        if (rec.open("WTS" + slot, true)) {
            rec.writeInt(characterIndex);
            rec.writeInt(unlockFlags);
            rec.writeInt(difficulty);
            rec.writeInt(seed);
            rec.writeInt(round);
            rec.writeInt(totalRounds);
            rec.writeInt(losses);
            rec.writeInt(score);
            rec.writeInt(accelerationPoints);
            rec.writeInt(powerPoints);
            rec.writeInt(accuracyPoints);
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(bo);
                // writeUTF puts a two-byte length first; any exception is logged and no message
                // bytes are written.
                dout.writeUTF(character.message);
                saveBytes = bo.toByteArray();
                rec.writeBytes(saveBytes);
            } catch (Exception e) {
                System.out.println("Error: " + e);
            }

            // Trailing copy of seed that loadGame reads last.
            rec.writeInt(seed);
            rec.close();
        }

        rec = null;
    }
}
