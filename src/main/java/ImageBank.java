/*
 * Loads PNG images from packed resource files and draws them, along with bitmap-font text and
 * gradient bars, onto MIDP Graphics. A packed file starts with a little-endian chunk count and an
 * offset table, which openDataFile reads. readChunk then pulls one chunk by skipping forward on
 * the open stream, or by reopening it to go back, and decodeFrame turns those bytes into an Image.
 * Before decoding, applyPalette may swap chosen palette colours or grey the palette, then rewrite
 * the PLTE CRC. loadFrame fills bgLayers, buildBackground composes them once into screenBuffer,
 * and paintBackground blits that buffer.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageBank {
    public int []paletteKeys;
    public int []paletteValues;
    public int paletteCount;
    public int []crcTable;
    public boolean grayscale;
    /**
     * Absolute byte positions in the open file; chunk i spans offsets[i] up to offsets[i+1], so
     * the table holds one entry more than the chunk count.
     */
    public int []offsets = null;
    /**
     * Byte position of dataStream, kept so readChunk knows whether to skip forward or reopen.
     */
    public int streamPos = 0;
    public String dataPath;
    public InputStream dataStream;
    public Image []sprites = new Image [70];
    public Image bannerImage = null;
    public Image screenBuffer = null;
    public Image spareImage = null;
    public int spareIndex = 0;
    public int spareCount = 0;

    public Image overlay = null;
    public Image fontSmall = null;
    public Image fontLarge = null;
    public Image panelImage = null;
    public Image [] icons = new Image [16];

    public Image leftArrow = null;
    public Image rightArrow = null;

    public int savedClipX;
    public int savedClipY;
    public int savedClipWidth;
    public int savedClipHeight;

    public Image [] bgLayers = new Image [5];

    public ImageBank()
    {
    }

    /**
     * Opens and closes the file itself, replacing and then nulling offsets, so it cannot run
     * between an openDataFile and the decodeFrame calls that rely on it. Only frames 0 to 4 are
     * kept, each in the bgLayers slot of the same number.
     */
    public void loadFrame(String file,int frame)
    {
        openDataFile(file);
        byte []data=new byte[((offsets[frame+1]-offsets[frame]))];
        readChunk(frame,data);
        if((paletteCount>0)||(grayscale))
            applyPalette(data);
        if(frame==0)
            bgLayers[0]=Image.createImage(data, 0, data.length);
        if(frame==1)
            bgLayers[1]=Image.createImage(data, 0, data.length);
        if(frame==2)
            bgLayers[2]=Image.createImage(data, 0, data.length);
        if(frame==3)
            bgLayers[3]=Image.createImage(data, 0, data.length);
        if(frame==4)
            bgLayers[4]=Image.createImage(data, 0, data.length);

        data=null;
        System.gc();
        closeDataFile();
    }

    public void buildBackground()
    {
        // Composes the static background once into a 176x200 offscreen image, so releaseBackground
        // can free the layers afterwards; bgLayers 0 to 3 must be loaded first.
        screenBuffer=Image.createImage(176,200);
        Graphics soft_g=screenBuffer.getGraphics();
        int top=18;
        soft_g.setColor(14489);
        soft_g.fillRect(0,0,176,top+5);
        soft_g.setColor(3572223);
        soft_g.fillRect(0,top+bgLayers[3].getHeight(),176,200-bgLayers[1].getHeight());
        soft_g.drawImage(bgLayers[0],1,3,Graphics.TOP|Graphics.LEFT);
        soft_g.drawImage(bgLayers[1],0,200-bgLayers[1].getHeight(),Graphics.TOP|Graphics.LEFT);
        soft_g.drawImage(bgLayers[2],0,top+4,Graphics.TOP|Graphics.LEFT);
        // Layer 3 is drawn at every x from 0 to 175, one pixel apart, tiling a narrow strip across
        // the full width.
        for(int i=0;i<176;i++)
            soft_g.drawImage(bgLayers[3],i,top+5,Graphics.TOP|Graphics.LEFT);
    }

    public void paintBackground(Graphics g,int y,int lamp_status)
    {
        // y and lamp_status do not change what is drawn; buildBackground must have run first.
        g.drawImage(screenBuffer,0,0,Graphics.TOP|Graphics.LEFT);
    }

    public void releaseBackground()
    {
        bgLayers[0]=null;
        bgLayers[1]=null;
        bgLayers[2]=null;
        bgLayers[3]=null;
        bgLayers[4]=null;
    }

    public void loadSprite(int file, int sprite)
    {
        sprites[sprite]=null;
        sprites[sprite]=decodeFrame(file);
    }

    public void loadIcon(int file,int icon)
    {
        icons[icon]=null;
        icons[icon]=decodeFrame(file);
    }

    public void drawIcon(int icon,Graphics g,int x,int y)
    {
        g.drawImage(icons[icon],x,y,Graphics.TOP|Graphics.LEFT);
    }

    public void loadArrows()
    {
        try
        {
            rightArrow=Image.createImage("/right.png");
            leftArrow=Image.createImage("/left.png");
        }
        catch(Exception e){}
    }

    public void unloadArrows()
    {
        leftArrow=null;
        rightArrow=null;
    }

    public void drawSprite(int sprite,Graphics g,int x,int y)
    {
        g.drawImage(sprites[sprite],x,y,Graphics.TOP|Graphics.LEFT);
    }

    public void drawSpriteAnchored(int sprite,Graphics g,int x,int y)
    {
        // x,y is the sprite's bottom centre.
        g.drawImage(sprites[sprite],x,y,Graphics.HCENTER|Graphics.BOTTOM);
    }


    public void drawFrame(int file,Graphics g,int x,int y)
    {
        Image img=decodeFrame(file);
        g.drawImage(img,x,y,Graphics.TOP|Graphics.LEFT);
    }

    /**
     * Needs a file opened with openDataFile; file is a chunk index, and its byte length is the gap
     * to the next offset.
     */
    public Image decodeFrame(int file)
    {
        byte []data=new byte[((offsets[file+1]-offsets[file]))];
        readChunk(file,data);
        if((paletteCount>0)||(grayscale))
            applyPalette(data);
        Image tmp=Image.createImage(data,0,data.length);
        data=null;
        System.gc();
        return tmp;
    }

    public void setGrayscale(boolean on)
    {
        // Also clears all palette entries and builds crcTable, which computeCrc reads, so
        // addPaletteEntry calls have to come after this one.
        resetPalette();
        grayscale=on;
        buildCrcTable();
    }

    public void addPaletteEntry(int color,int otherColor)
    {
        // Room for seven pairs; both values are 24-bit RGB, the first matched against palette
        // entries and the second written in its place.
        if(paletteKeys==null)
        {
            paletteKeys=new int[7];
            paletteValues=new int[7];
        }
        paletteKeys[paletteCount]=color;
        paletteValues[paletteCount++]=otherColor;
    }

    public void resetPalette()
    {
        paletteKeys=null;
        paletteValues=null;
        grayscale=false;
        paletteCount=0;
        crcTable=null;
    }

    // Recolours the PNG's PLTE chunk in place and rewrites the chunk CRC
    public void applyPalette(byte []data)
    {
        // In PNG, a 4-byte big-endian length sits just before the chunk type, followed by the data
        // and then a CRC over type and data. Only the first occurrence of the bytes PLTE is used.
        int pointer=indexOf(data,"PLTE");
        int plteStart=pointer;
        int entries=(RecordStorage.readIntAt(data, pointer-4))/3;
        pointer+=4;
        for(int i=0;i<entries;i++)
        {
            boolean stop=false;
            // Reads four bytes and drops the lowest, leaving this entry's 24-bit RGB.
            int color=(RecordStorage.readIntAt(data,pointer))>>>8;
            for(int j=0;j<paletteCount;j++)
            {
                if(color==paletteKeys[j])
                {
                    data[pointer]=(byte)((paletteValues[j]>>>16)&255);
                    data[pointer+1]=(byte)((paletteValues[j]>>>8)&255);
                    data[pointer+2]=(byte)(paletteValues[j]&255);
                    stop=true;break;
                }
            }
            // Grey applies only to entries without an explicit replacement; for example, 0x306090
            // gives (48+96+144)/3 = 96 in all three channels.
            if((!stop)&&(grayscale))
            {
                int grey=((((color>>>16)&255)+((color>>>8)&255)+(color&255))/3);
                data[pointer]=(byte)grey;
                data[pointer+1]=(byte)grey;
                data[pointer+2]=(byte)grey;
            }
            pointer+=3;
        }
        // pointer now sits just past the palette data, where PNG stores the CRC of the type name
        // plus the entries*3 data bytes.
        int plteCrc=pointer;
        RecordStorage.writeIntAt(data,plteCrc,computeCrc(data,plteStart,entries*3+4));
    }

    public void openDataFile(String file)
    {
        dataPath=file+".msr";
        try
        {
            dataStream=getClass().getResourceAsStream(dataPath);
            int offs=readInt();
            offsets=new int[offs+1];
            for(int i=0;i<offs+1;i++)
                offsets[i]=readInt();
        }
        catch(Exception error) {}
        // The stream is not advanced further, so the first chunk must start right after the header
        // of 4*(count+2) bytes.
        streamPos=offsets[0];
    }

    public void readChunk(int chunk,byte []dst)
    {
        try
        {
            // The stream cannot move backwards, so a chunk behind the current position is reached
            // by reopening the resource and skipping from its start.
            if(streamPos>offsets[chunk])
            {
                dataStream.close();
                dataStream=getClass().getResourceAsStream(dataPath);
                skipBytes(offsets[chunk]);
            }
            else if(streamPos<offsets[chunk])
                skipBytes(offsets[chunk]-streamPos);
            new DataInputStream(dataStream).readFully(dst);
            // The position is tracked by chunk boundaries; readFully has read the whole chunk.
            streamPos=offsets[chunk+1];
        }
        catch(Exception error) {}
    }


    public void skipBytes(int bytes)
    {
        // Reads in blocks of at most 1000 bytes with readFully, which consumes exactly the
        // requested count, whereas a skip call may stop short.
        int rspace=1000;
        byte []data=new byte[rspace];
        int step=rspace;
        try
        {
            while(bytes>0)
            {
                step=bytes>rspace?rspace:bytes;
                new DataInputStream(dataStream).readFully(data,0,step);
                bytes-=step;
            }
        }
        catch(Exception error) {}
        data=null;
        System.gc();
    }

    public void closeDataFile()
    {
        // Once offsets is null, decodeFrame and its callers need a new openDataFile.
        offsets=null;
        try
        {
            dataStream.close();
        }
        catch(Exception e) {}
        System.gc();
    }


    public void drawSmallTextCenter(Graphics g,int x,int y,String text)
    {
        // Small glyphs advance 4 pixels, so shifting left by 2 per character centres the text on
        // x.
        drawSmallText(g,x-2*text.length(),y,text);
    }

    public void drawTextCenter(Graphics g,int x,int y,String text)
    {
        // Large glyphs advance 7 pixels, so shifting by 4 per character puts the centre within
        // half a pixel per character of x.
        drawLargeText(g,x-4*text.length(),y,text);
    }

    public void drawSmallText(Graphics g,int x,int y,String text)
    {
        int degreeSigns=0;
        int lastHex=0;
        // Every glyph sets its own clip from this saved one, so cells never draw into each other
        // and the caller's clip comes back at the end.
        saveClip(g);
        for(int i=0;i<text.length();i++)
        {
            char character=text.charAt(i);
            int offset=-1;
            // '(' to '9' map to cells 0 to 17, 'a' to 'z' to 18 to 43, '@' to 'Z' to 44 to 70, and
            // '~' to 71.
            if((character>='(')&&(character<='9'))
                offset=character-'(';
            if((character>='a')&&(character<='z'))
                offset=character-'a'+18;
            if((character>='@')&&(character<='Z'))
                offset=character-'@'+44;
            if(character==('~'))
                offset=71;
            if(offset>=0)
            {
                // the '~' glyph is wider and shifts the following characters
                if(offset==71)
                {
                    degreeSigns++;
                    restoreClip(g);
                    // The font strip has 5-pixel cells and is drawn left by offset*5, so the
                    // wanted cell lands inside the clip; the '~' clip is 10 pixels wide.
                    g.clipRect(x+4*(i),y,10,10);
                    g.drawImage(fontSmall,x+i*4-offset*5,y,Graphics.TOP|Graphics.LEFT);
                }
                else
                {
                    int xOffset;
                    // Each earlier '~' shifts this character one extra 4-pixel slot. In "5~C", the
                    // '5' is drawn at x, the '~' at x+4 and the 'C' (cell 47) at x+12. Unmapped
                    // characters draw nothing but still take a slot.
                    if(degreeSigns>=1)
                        xOffset=i+degreeSigns;
                    else
                        xOffset=i;
                    restoreClip(g);
                    g.clipRect(x+4*xOffset,y,5,10);
                    g.drawImage(fontSmall,x+xOffset*4-offset*5,y,Graphics.TOP|Graphics.LEFT);
                }
            }
        }
        restoreClip(g);
    }

    public void drawLargeText(Graphics g,int x,int y,String text)
    {
        // Letters use cells 0 to 25 and digits use cells 26 to 35 of a strip with 8-pixel cells
        // and a 7-pixel advance; any other character leaves a 7-pixel gap.
        for(int i=0;i<text.length();i++)
        {
            int offset=-1;
            char character=text.charAt(i);
            if(character>='0'&&character<='9')
            {
                offset=character-'0'+26;
                g.setClip(x+7*i,y,8,10);
                g.drawImage(fontLarge,x+7*i-offset*8,y,Graphics.TOP|Graphics.LEFT);
            }
            if(character>='A'&&character<='Z')
            {
                offset=character-'A';
                g.setClip(x+7*i,y,8,10);
                g.drawImage(fontLarge,x+7*i-offset*8,y,Graphics.TOP|Graphics.LEFT);
            }
        }
        // Resets the clip to the full 176x200 screen rather than to the clip set before the call.
        g.setClip(0,0,176,200);
    }

    public void drawProgressBar(Graphics g,int progress,int total)
    {
        // Fills up to 88 pixels starting at x 44; for example, progress 1 of total 4 draws 22
        // pixels.
        drawGradientBar(g,44,102,progress*88/total,8,0xFFFFFF,0x53EC1E);
    }

    public void drawGradientBar(Graphics g,int x,int y,int w,int h,int b,int e)
    {
        int r_begin=(b&0xFF0000)>>16;
        int g_begin=(b&0xFF00)>>8;
        int b_begin=(b&0xFF);
        int r_end=(e&0xFF0000)>>16;
        int g_end=(e&0xFF00)>>8;
        int b_end=(e&0xFF);
        // Draws h/2 pairs of lines mirrored about row y+h/2, blending from b at the centre toward
        // e. For h 8 it covers rows y+1 to y+7, and the outer rows get 3/4 of the blend. With h
        // below 2 the loop does not run, so h/2 is never used as a divisor.
        for (int i=0;i<h/2;i++)
        {
         g.setColor(((r_begin+(r_end-r_begin)*i/(h/2))<<16)+
         (g_begin+(g_end-g_begin)*i/(h/2)<<8)+b_begin+(b_end-b_begin)*i/(h/2));

         g.drawLine(x,y+h/2+i,x+w,y+h/2+i);
         g.drawLine(x,y+h/2-i,x+w,y+h/2-i);
        }
    }

    public void releaseOverlay()
    {
        overlay=null;
        sprites[64]=null;
        System.gc();
    }

    public void saveClip(Graphics g)
    {
        // Only one clip is stored, so a second saveClip overwrites the first.
        savedClipX = g.getClipX();
        savedClipY = g.getClipY();
        savedClipWidth = g.getClipWidth();
        savedClipHeight = g.getClipHeight();
    }

    public void restoreClip(Graphics g)
    {
        g.setClip(savedClipX, savedClipY, savedClipWidth, savedClipHeight);
    }

    // reads a little-endian int from the data stream
    public int readInt() throws Exception
    {
        byte []data = new byte[4];
        new DataInputStream(dataStream).readFully(data);
        // Little-endian, unlike RecordStorage.readIntAt, which applyPalette uses for big-endian
        // PNG fields.
        int res=(data[0]&255)+((data[1]&255)<<8)+((data[2]&255)<<16)+((data[3]&255)<<24);
        data=null;
        return res;
    }

    public int indexOf(byte []data,String text)
    {
        return indexOf(data,text.getBytes());
    }

    public int indexOf(byte []data,byte []text)
    {
        for(int i=0;i<data.length;i++)
        {
            boolean exit=false;
            for(int j=0;j<text.length;j++)
                if(data[i+j]!=text[j]){exit=true;break;}
            if(exit)continue;
            return i;
        }
        return -1;
    }

    public void buildCrcTable()
    {
        int c;
        crcTable = new int[256];
        for(int n = 0; n < 256; n++)
        {
            // Builds the reflected CRC-32 table with polynomial 0xEDB88320, the checksum PNG uses
            // for its chunks.
            c = n;
            for(int k = 0;k < 8; k++)
            {
                if((c&1) == 1)
                    c=0xEDB88320^(c>>>1);
                else
                    c=c>>>1;
            }
            crcTable[n]=c;
        }
    }

    public int updateCrc(int crc,byte []buf,int offset,int len)
    {
        int c=crc;
        for(int n=0;n<len;n++)
           c=crcTable[(c^buf[n+offset])&0xff]^(c>>>8);
        return c;
    }

    public int computeCrc(byte []buf,int offset,int len)
    {
       // Starts from all ones and inverts the result, as CRC-32 requires.
       return updateCrc(0xffffffff,buf,offset,len)^0xffffffff;
    }

}
