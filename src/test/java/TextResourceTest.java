/*
 * Reads the rules resource through readRecord, which finds a record by its numeric tag and fills
 * values with the numbers marked +, and checks how LevelConfig turns those records into player and
 * opponent fields. The last test writes a record store and reads the same bytes back.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** TextResource and LevelConfig on src/test/resources/rules.txt, and RecordStorage. */
public class TextResourceTest {

    @Test
    public void readsATaggedRecordsPlusValues() {
        TextResource txt = new TextResource();
        txt.load("rules");
        assertEquals(3, txt.lineCount);
        // "<12 +3 -4 +99": the tag is not confused with 1 or 2, and "-4" is no value.
        assertTrue(txt.readRecord(12));
        // Slots past the record's values read 0.
        assertEquals(3, txt.values[0]);
        assertEquals(99, txt.values[1]);
        assertEquals(0, txt.values[2]);
        assertTrue(txt.readRecord(2));
        assertEquals(40, txt.values[0]);
        assertEquals(2, txt.values[7]);
        // The last record reads the same without the file's closing newline.
        txt.length = txt.length - 1;
        assertTrue(txt.readRecord(2));
        assertEquals(2, txt.values[7]);
        assertEquals(0, txt.values[8]);
    }

    @Test
    public void aMissingTagClearsTheValues() {
        TextResource txt = new TextResource();
        txt.load("rules");
        txt.readRecord(1);
        assertFalse(txt.readRecord(7));
        // After a hit on record 1, a miss resets the cursor to 0 and clears the values.
        assertEquals(0, txt.cursor);
        assertEquals(0, txt.values[0]);
        LevelConfig stage = new LevelConfig();
        // With no record 7, loadPlayer fails and acceleration stays at 50.
        assertFalse(stage.loadPlayer("rules", 7));
        assertEquals(50, stage.acceleration);
    }

    @Test
    public void stagesReadTheirFieldsInRecordOrder() {
        LevelConfig stage = new LevelConfig();
        assertTrue(stage.loadPlayer("rules", 2));
        assertEquals(7, stage.acceleration);
        assertEquals(9, stage.power);
        assertEquals(11, stage.accuracy);
        assertEquals(13, stage.timeLimit);
        assertEquals(2, stage.lives);
        // The easy packs store acceleration + 10, power + 5 and accuracy + 10.
        assertTrue(stage.loadOpponent("rules", 1));
        assertEquals(5, stage.acceleration);
        assertEquals(3, stage.power);
        assertEquals(10, stage.accuracy);
        // The opponent record gives 0 lives.
        assertEquals(0, stage.lives);
    }

    @Test
    public void aRecordStoreGivesBackItsIntsAndBytes() throws Exception {
        Phone.start();
        RecordStorage rec = new RecordStorage();
        // Opening without create fails before the store exists; with create it succeeds.
        assertFalse(rec.open("WTtest", false));
        assertTrue(rec.open("WTtest", true));
        rec.writeInt(48);
        rec.writeInt(-2);
        rec.writeBytes(new byte[] {7, 8, 9});
        rec.close();

        assertTrue(rec.open("WTtest", false));
        // Two four-byte ints plus three bytes make 11; 48 at index 3 puts the int's low byte last.
        assertEquals(11, rec.buffer.length);
        assertEquals(48, rec.buffer[3]);
        assertEquals(48, rec.readInt());
        assertEquals(-2, rec.readInt());
        byte[] bytes = new byte[3];
        rec.readBytes(bytes);
        assertArrayEquals(new byte[] {7, 8, 9}, bytes);
        rec.close();
    }
}
