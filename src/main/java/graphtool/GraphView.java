package graphtool;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;

/**
 * Shows one image at its own size. setImage may be called from any thread; null shows nothing
 * and keeps the last size.
 */
public class GraphView extends JComponent
{
	/** 表示する画像 */
	private volatile BufferedImage image;

	public GraphView()
	{
		setPreferredSize(new Dimension(200,200));
	}

	public void setImage(BufferedImage image)
	{
		this.image=image;
		if(image!=null)
		{
			setPreferredSize(new Dimension(image.getWidth(),image.getHeight()));
		}
		revalidate();
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		BufferedImage img=image;
		if(img!=null)
		{
			g.drawImage(img,0,0,this);
		}
	}
}
