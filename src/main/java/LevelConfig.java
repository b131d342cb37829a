import java.io.DataInputStream;

/**
 * Character/stage configuration. Holds a character's base stats, time limit and lives,
 * and loads them from the .txt config files.
 */
public class LevelConfig {

    public int cellCount;
    public int rowCount;
    public int colorIndex;
    public int timeLimit;
    public int lives;
    public int power;
    public int acceleration;
    public int accuracy;
    public int bonus;

    public String message = null;
    public int characterType;

    public LevelConfig() {
        reset();
    }

    /**
     * Only the type and the three stats are reset. Counts, time limit, lives and message keep
     * their previous values.
     */
    public void reset() {
        characterType = 0;
        power = 50;
        acceleration = 50;
        accuracy = 50;
        bonus = 0;
    }

    /**
     * Load one record from a small text pack: eight ints (cell count, row count,
     * color index, acceleration, power, accuracy, timeLimit, lives); the message is read
     * from the matching "txt" resource.
     */
    public boolean loadPlayer(String pack, int stageIndex) {
        boolean ok = false;
        TextResource txt = new TextResource();
        txt.load(pack);
        if (txt.readRecord(stageIndex)) {
            ok = true;
            // Field order in the record differs from declaration order: acceleration comes before
            // power.
            cellCount  = txt.values[0];
            rowCount   = txt.values[1];
            colorIndex = txt.values[2];
            acceleration = txt.values[3];
            power        = txt.values[4];
            accuracy     = txt.values[5];
            timeLimit  = txt.values[6];
            lives      = txt.values[7];
            // Message strings are counted from zero, so record tag n reads string n-1.
            message    = readMessage(pack + "txt", stageIndex - 1);
        }
        txt = null;
        return ok;
    }

    /**
     * Skips idx UTF strings and returns the next one. Any failure, including a missing resource,
     * yields "AAA".
     */
    private String readMessage(String pack, int idx) {
        DataInputStream ds = null;
        try {
            ds = new DataInputStream(getClass().getResourceAsStream("/" + pack));
            for (int i = 0; i < idx; i++) {
                ds.readUTF();
            }
            String s = ds.readUTF();
            ds.close();
            return s;
        } catch (Exception e) {
            System.out.println("Err:" + pack);
            try {
                ds.close();
            } catch (Exception closeError) {
            }
            return "AAA";
        }
    }

    // Load a stage's player config
    public boolean loadOpponent(String pack, int idx) {
        boolean ok = false;
        TextResource txt = new TextResource();
        txt.load(pack);
        if (txt.readRecord(idx)) {
            ok = true;
            // This pack stores the stats with offsets of 10, 5 and 10, which are removed here.
            // Only five values are read.
            acceleration = txt.values[0] - 10;
            power        = txt.values[1] - 5;
            accuracy     = txt.values[2] - 10;
            timeLimit = txt.values[3];
            lives    = txt.values[4];
            message  = readMessage(pack + "txt", idx - 1);
        }
        txt = null;
        return ok;
    }
}
