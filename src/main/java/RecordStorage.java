/*
 * Saves and loads a byte buffer as the single record of a named MIDP record store, and offers
 * big-endian int helpers that also work on raw arrays. open(name,true) deletes the store,
 * recreates it and starts an empty 128-byte buffer. writeInt and writeBytes then append at
 * position, and close stores the first position bytes as a new record. open(name,false) loads
 * record 1, which readInt and readBytes consume in the order it was written.
 */
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStorage {
    private RecordStore store = null;
    private int position = 0;
    private boolean writeMode = false;
    public byte[] buffer = null;

    public RecordStorage() {
    }

    public boolean open(String name, boolean write) {
        this.position = 0;
        try {
            // Deleting first makes the record added on close the only one in a fresh store, so it
            // receives ID 1, the one read mode loads.
            if (write)
                RecordStore.deleteRecordStore(name);
        } catch (Exception e) {
        }
        this.writeMode = write;
        try {
            this.store = RecordStore.openRecordStore(name, write);
        } catch (RecordStoreException e) {
            return false;
        }
        if (write)
            this.buffer = new byte[128];
        else {
            try {
                this.buffer = this.store.getRecord(1);
            } catch (RecordStoreException e) {
            }
        }
        return true;
    }

    public void close() {
        try {
            if (this.writeMode) {
                this.store.addRecord(this.buffer, 0, this.position);
            }
        } catch (RecordStoreException e) {
        }
        try {
            this.store.closeRecordStore();
            this.store = null;
        } catch (RecordStoreException e) {
        }
        this.buffer = null;
    }

    public int readInt() {
        int r = readIntAt(this.buffer, this.position);
        this.position += 4;
        return r;
    }

    public static int readIntAt(byte[] buf, int offset) {
        int r = 0;
        r = (buf[offset] & 0xFF) << 24;
        r += (buf[offset + 1] & 0xFF) << 16;
        r += (buf[offset + 2] & 0xFF) << 8;
        r += (buf[offset + 3] & 0xFF);
        return r;
    }

    public void readBytes(byte[] buf) {
        System.arraycopy(this.buffer, this.position, buf, 0, buf.length);
        this.position += buf.length;
    }

    public void writeInt(int a) {
        writeIntAt(this.buffer, this.position, a);
        this.position += 4;
    }

    public static void writeIntAt(byte[] buf, int offset, int a) {
        buf[offset + 3] = (byte) (a & 0xFF);
        buf[offset + 2] = (byte) ((a >> 8) & 0xFF);
        buf[offset + 1] = (byte) ((a >> 16) & 0xFF);
        buf[offset + 0] = (byte) ((a >> 24) & 0xFF);
    }

    public void writeBytes(byte[] buf) {
        System.arraycopy(buf, 0, this.buffer, this.position, buf.length);
        this.position += buf.length;
    }
}
