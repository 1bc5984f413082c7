/*
 * One page of a doubly linked list: the constructor paints a 240×320 black frame image with a grey
 * border and top rule, and leaves previous and next null for the caller to link.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PageNode
{
	//Fields
	public Image frame;
	public PageNode previous;
	public PageNode next;
	public int number;
	//Constructors
	public PageNode()
	{
		//Create frame
		frame=Image.createImage(240,320);
		//Paint frame 
		Graphics g=frame.getGraphics();
		g.setColor(0);
		g.fillRect(0,0,240,320);
		g.setColor(0x5D5D5D);
		g.drawRect(10,10,220,291);
		g.drawLine(10,30,230,30);
		
		//Set variables
		previous=null;
		next=null;
	}
}
