/*
 * Starts the app. The first startApp builds a full-screen MainCanvas, gives it a back-reference to
 * this MIDlet and shows it. It then loads images, two glyph sheets and a SaveStore into the
 * canvas's fields, sets state -1 and starts a timer that repaints every 50 ms. Later startApp
 * calls only re-show the canvas, and destroyApp cancels the timer.
 */
package m;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.MainCanvas;
import unnamed.SaveStore;
import unnamed.SpriteSheet;

public class main extends javax.microedition.midlet.MIDlet implements javax.microedition.lcdui.CommandListener
{
	//Instances of classes used
	public MainCanvas canvas;
	public Timer timer;
	public main()
	{
		
	}
	public void commandAction(Command c, Displayable d)
	{
	}
	
	public void destroyApp(boolean unconditional)
	{
		if(timer!=null)timer.cancel();
	}
	
	public void pauseApp()
	{
	
	}
	
	public void startApp()
	{
		// Only the first start builds anything, so a resume after pauseApp keeps the loaded images
		// and schedules no second timer.
		if(canvas==null)
		{
			//Create the canvas
			canvas=new MainCanvas();
			canvas.midlet=this;
			//Full screen
			canvas.setFullScreenMode(true);
			canvas.setCommandListener(this);
			
			Display.getDisplay(this).setCurrent(canvas);
			
			
			//Load Image
			try{
			canvas.splashImage=Image.createImage("/im/1.jpg");
			canvas.backgroundImage=Image.createImage("/im/2.jpg");
			// The button images are 10-pixel-wide, 302-high strips cut from the left (x 0) and
			// right (x 230) edges of the background.
			canvas.prevButtonImage=Image.createImage(canvas.backgroundImage,0,0,10,302,Sprite.TRANS_NONE);
			canvas.nextButtonImage=Image.createImage(canvas.backgroundImage,230,0,10,302,Sprite.TRANS_NONE);
			// Both sheets decode the same resource and differ only in the color passed in.
			canvas.glyphSetA=new SpriteSheet(Runtime.getRuntime().getClass().getResourceAsStream("/im/f.x"),-1);
			canvas.glyphSetB=new SpriteSheet(Runtime.getRuntime().getClass().getResourceAsStream("/im/f.x"),0xFF42E0FF);
			canvas.activeGlyphs=canvas.glyphSetB;
			canvas.saveStore=new SaveStore();
			canvas.separatorImages=new Image[1];
			for(int i=0;i<canvas.separatorImages.length;i++)
			{
				canvas.separatorImages[i]=Image.createImage("/im/over.png");
			}
			}
			catch(IOException e){e.printStackTrace();}

			
			//Set initial state
			canvas.setState(-1);
			
			//Repaint every 50 ms
			timer=new Timer();
			timer.schedule(new TimerTask()
			{
				public final void run()
				{
					 
					if(canvas!=null)canvas.repaint();
				}
			},0,50);
		}
		else
		{
			Display.getDisplay(this).setCurrent(canvas);
		}
	}
}
