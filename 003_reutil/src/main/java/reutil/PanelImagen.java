/*
 * Swing panel inside a JDialog that draws an image at its top-left corner with a one-pixel black
 * border and can close the dialog when clicked. On the first paint it grows its preferred size to
 * fit the image and asks the dialog to repaint.
 */
package reutil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JPanel;

public class PanelImagen extends JPanel implements MouseListener{
	private BufferedImage img;
	private JDialog padre;
	/**
	 * Set on the first paint, so the preferred size is recomputed only once.
	 */
	private boolean porteOk=false;
	private boolean cierraAlToque=false;

	public PanelImagen(JDialog padre,BufferedImage img){
		this.padre=padre;
		this.img=img;
		// Small placeholder size until the first paint measures the image.
		setPreferredSize(new Dimension(50,50));
		addMouseListener(this);
	}
	
	public void setCierraAlToque(boolean siono){
		cierraAlToque=siono;
	}

	public void paintComponent(Graphics g2){
		Graphics2D g=(Graphics2D)g2;
		g.setColor(Color.WHITE);
		g.fillRect(0,0,getWidth(),getHeight());
		// The image is drawn over the white fill, so any area beyond it stays white.
		g.drawImage(img,null,0,0);
		g.setColor(Color.BLACK);
		int ancho=img.getWidth();
		int alto=img.getHeight();
		g.drawLine(0,0,ancho,0);
		g.drawLine(0,alto,ancho,alto);
		g.drawLine(0,0,0,alto);
		g.drawLine(ancho,0,ancho,alto);
		if(!porteOk){
			porteOk=true;
			// The extra 3 pixels leave room for the border lines drawn at x=ancho and y=alto, so a
			// 200x100 image asks for 203x103.
			setPreferredSize(new Dimension(ancho+3,alto+3));
			padre.repaint();
		}
	}
	
	public void mouseClicked(MouseEvent evt){
		// Clicks do nothing unless setCierraAlToque(true) was called; otherwise the dialog is
		// hidden and disposed.
		if(cierraAlToque){
			padre.setVisible(false);
			padre.dispose();
		}
	}
	
	public void mouseEntered(MouseEvent evt){}
	public void mouseExited(MouseEvent evt){}
	public void mousePressed(MouseEvent evt){}
	public void mouseReleased(MouseEvent evt){}
}
