package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**************************************************************************************
* Decodes the frames stored in the given stream into images.<br>
* <br>Byte 0 holds the frame height, byte 4 the width of the first frame. A 20 starts
* the next frame (followed by its width), a 21 moves to the next column, any other
* value marks the pixel in that row with the given color.
***************************************************************************************/
 
public final class SpriteSheet
{ 
    public Image[] frames; 
    public SpriteSheet(InputStream file,int color)
    {
        try
        {
            byte[] encoded=new byte[file.available()];
            file.read(encoded); 
            // A stream with more than 142 frame markers overflows this array; the exception is
            // caught, and frames decoded so far remain.
            frames=new Image[143];
            int frame=0,column=0;
            int framewidth=encoded[4];
            // Buffers hold 18 rows per column, so the height in byte 0 must not exceed 18.
            int[] rgba=new int[encoded[4]*18];
            int height=encoded[0];
            for(int i=5;i<encoded.length;i++)
            {
                switch(encoded[i])
                {
                    case 20:
                        frames[frame]=Image.createRGBImage(rgba,framewidth,height,true);
                        i++;
                        rgba=new int[encoded[i]*18];
                        framewidth=encoded[i];
                        column=0;
                        frame++;
                        break;
                    case 21:
                        column++;
                         break;
                    default:
                        // Columns count from 1 after the first 21, hence column-1, so a 21 must come
                        // before a frame's first pixel. Width 8, row 2, column 3 gives index 18.
                        // Unmarked pixels stay 0 and are transparent.
                        rgba[encoded[i]*framewidth+column-1]=color;
                        
                        break;
                }
            }
            // The last frame has no closing 20, so it is built here.
            frames[frame]=Image.createRGBImage(rgba,framewidth,height,true);
            
        }
        catch(Exception e){e.printStackTrace();}
    }
}
