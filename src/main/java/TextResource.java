import java.io.InputStream;

// Reads a tokenized text resource file into a parsing buffer.
public class TextResource {

    /**
     * One byte after the content is needed for the zero terminator, so files must stay below 1000
     * bytes.
     */
    public byte[] data = new byte[1000];
    public int length;
    public int cursor;
    public int lineCount;

    public int[] values = new int[9];

    // Reads a tokenized text resource file into a parsing buffer.
    public void load(String name) {
        String file = name + ".txt";
        try {
            InputStream in = getClass().getResourceAsStream(file);
            length = 0;
            int n;
            while ((n = in.read(data, length, data.length - length)) > 0) {
                length = length + n;
            }
            in.close();
            data[length] = 0;
        } catch (Exception e) {
        }
        countLines();
        cursor = 0;
    }

    // Counts newline delimiters in the buffer.
    public void countLines() {
        lineCount = 0;
        for (int i = 0; i < length; i++) {
            if (data[i] == '\n') {
                lineCount = lineCount + 1;
            }
        }
    }

    // Reads an integer from a position in the parsing buffer.
    public int readNumber(int start) {
        int num = 0;
        int p = start;
        // Non-digits, including a minus sign, are skipped, so only non-negative numbers can be
        // read. With no digits, the result is 0.
        while (p < length && (data[p] < '0' || data[p] > '9')) {
            p = p + 1;
        }
        while (p < length && data[p] >= '0' && data[p] <= '9') {
            num = num * 10 + (data[p] - '0');
            p = p + 1;
        }
        cursor = p;
        return num;
    }

    // Advances to a specific delimiter character in the token stream.
    public boolean seekChar(char target) {
        int p = cursor;
        while (p <= length) {
            // A newline, or the end of the buffer, ends the record. cursor is left on the
            // character before it, which readRecord relies on to step past the line.
            if (p == length || data[p] == '\n') {
                cursor = p - 1;
                return false;
            }
            if (data[p] == target) {
                break;
            }
            p = p + 1;
        }

        cursor = p;
        return true;
    }

    // Searches the token stream for a node with the requested identifier.
    public int findTag(int tag) {
        int pos = 0;
        while (pos < length) {
            // Tags are written as '<' followed by the number, and the '<' position is returned.
            // readNumber also moves cursor as a side effect.
            if (data[pos] == '<' && readNumber(pos) == tag) {
                return pos;
            }
            pos = pos + 1;
        }
        return -1;
    }

    // Finds the record with the given tag and reads its '+'-prefixed numbers into values.
    public boolean readRecord(int tag) {
        int idx = 0;
        for (int i = 0; i < 9; i++) {
            // Cleared first so that fields absent from the record read as 0.
            values[i] = 0;
        }
        cursor = findTag(tag);
        if (cursor == -1) {
            cursor = 0;
            return false;
        }
        while (seekChar('+')) {
            values[idx++] = readNumber(cursor);
        }
        // Moves from the character before the newline to the start of the next line.
        cursor = cursor + 2;
        return true;
    }
}
