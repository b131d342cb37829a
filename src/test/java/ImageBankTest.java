/*
 * Checks two parts of ImageBank. It reads chunks from a data file in any order, even through a
 * stream that gives one byte per read. It also rewrites the palette of PNG bytes, keeping the
 * palette chunk's CRC right and the image decodable.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

import javax.microedition.lcdui.Image;

import org.junit.jupiter.api.Test;

/** ImageBank on src/test/resources/chunks.msr and palette.png (palette FF0000, 00FF00). */
public class ImageBankTest {

    static String chunk(ImageBank bank, int i) {
        // A chunk's length is the gap between its offset and the next one.
        byte[] data = new byte[bank.offsets[i + 1] - bank.offsets[i]];
        bank.readChunk(i, data);
        return new String(data);
    }

    @Test
    public void readsChunksInAndOutOfOrder() {
        ImageBank bank = new ImageBank();
        bank.openDataFile("chunks");
        assertEquals(3, bank.offsets.length - 1);
        // Until a chunk is read again from the start, the stream gives one byte a read.
        bank.dataStream = new FilterInputStream(bank.dataStream) {
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 1));
            }
        };
        assertEquals("second chunk", chunk(bank, 1));
        assertEquals("3rd", chunk(bank, 2));
        // Chunk 0 comes after chunk 2, so the bank must go back to the start of the data.
        assertEquals("first", chunk(bank, 0));
        assertEquals("3rd", chunk(bank, 2));
        bank.closeDataFile();
    }

    static byte[] palettePng() throws Exception {
        InputStream in = ImageBankTest.class.getResourceAsStream("/palette.png");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    static int entry(ImageBank bank, byte[] png, int i) {
        // Reads four bytes at the entry and drops the last one, giving the entry's 24-bit colour;
        // the 4 skips the chunk's type.
        return RecordStorage.readIntAt(png, bank.indexOf(png, "PLTE") + 4 + 3 * i) >>> 8;
    }

    static void assertCrcChecks(ImageBank bank, byte[] png) {
        int type = bank.indexOf(png, "PLTE");
        int length = RecordStorage.readIntAt(png, type - 4);
        CRC32 crc = new CRC32();
        // A PNG chunk's CRC covers its type and data, and the stored value follows the data.
        crc.update(png, type, length + 4);
        assertEquals((int) crc.getValue(), RecordStorage.readIntAt(png, type + 4 + length));
    }

    @Test
    public void grayscaleAndAPaletteEntryRecolourThePalette() throws Exception {
        Phone.start();
        ImageBank bank = new ImageBank();
        bank.setGrayscale(true);
        bank.addPaletteEntry(0xFF0000, 0x123456);
        byte[] png = palettePng();
        bank.applyPalette(png);
        // The entry wins over grayscale; the other colour becomes the average of its channels.
        assertEquals(0x123456, entry(bank, png, 0));
        // Green 0x00FF00 averages to 255 / 3 = 85, or 0x55 in each channel.
        assertEquals(0x555555, entry(bank, png, 1));
        assertCrcChecks(bank, png);
        // The rewritten bytes still decode, to an image 2 pixels wide.
        assertEquals(2, Image.createImage(png, 0, png.length).getWidth());
    }
}
