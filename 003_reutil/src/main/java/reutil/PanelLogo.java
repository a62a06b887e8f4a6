/*
 * Swing panel that centers an image inside a parent panel and reports clicks to an
 * ObservadorLibreI with the CLICK code. When achicarImagenGrande is on, an image larger than the
 * parent is scaled down with its aspect ratio kept. Bounds are recomputed from the parent's
 * current size both in setImagen and on every paint, so the panel recenters when the parent's size
 * changes. The parent has to be set before setImagen runs, because placement reads its size.
 */
package reutil;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class PanelLogo extends JPanel implements MouseListener{
	/**
	 * Event code passed to the observer's observar on a click.
	 */
	public static int CLICK=1;
	private JPanel padre;
	private BufferedImage img;
	private ObservadorLibreI obs;
	private boolean achicarImagenGrande=false;

	public PanelLogo(JPanel padre,BufferedImage img){
		this.padre=padre;
		setImagen(img);
		addMouseListener(this);
	}	
	public PanelLogo(JPanel padre,BufferedImage img,boolean achicarImagenGrande){
		this.padre=padre;
		setImagen(img,achicarImagenGrande);
		this.achicarImagenGrande=achicarImagenGrande;
		addMouseListener(this);
	}	
	
	public void setImagen(BufferedImage img){
		setImagen(img,achicarImagenGrande);
	}
	public void setImagen(BufferedImage img,boolean achicarImagenGrande){
		this.img=img;
		this.achicarImagenGrande=achicarImagenGrande;
		// With no image the panel shrinks to 1x1 and is centered in the parent.
		int ancho=1;
		int alto=1;
		if(this.img!=null){
			ancho=this.img.getWidth();
			alto=this.img.getHeight();
		}
		Dimension porte=padre.getSize();
		// Centering uses integer division, so a 100x50 image in a 301x200 parent lands at
		// (100,75).
		setBounds((porte.width-ancho)/2,(porte.height-alto)/2,ancho,alto);
	}
	public void setObservador(ObservadorLibreI obs){
		this.obs=obs;
	}
	public void setAchicarImagenGrande(boolean achicarImagenGrande){
		this.achicarImagenGrande=achicarImagenGrande;
		repaint();
	}
	
	public boolean conImagen(){
		return img!=null;
	}

	public void paintComponent(Graphics g_){
		Graphics2D g=(Graphics2D)g_;
		
		Dimension porte=padre.getSize();
		int ancho=1;
		int alto=1;
		boolean seAchica=false;
		if(img!=null){
			ancho=img.getWidth();
			alto=img.getHeight();
			// The image is shrunk only when the option is on and it exceeds the parent in either
			// dimension; smaller images are drawn at their own size.
			if(achicarImagenGrande&&(ancho>porte.width||alto>porte.height)){
				seAchica=true;
				int nuevoAncho,nuevoAlto;
				// Compares aspect ratios and fits to the width when the image is relatively wider,
				// otherwise to the height. Example: 800x400 in 400x300 gives 2.0 > 1.33, so width
				// 400 and height 400*400/800 = 200.
				if(img.getWidth()*1.0/img.getHeight()>porte.width*1.0/porte.height){
					nuevoAncho=porte.width;
					nuevoAlto=(img.getHeight()*nuevoAncho)/img.getWidth();
				}
				else{
					nuevoAlto=porte.height;
					nuevoAncho=(img.getWidth()*nuevoAlto)/img.getHeight();
				}
				// One pixel is taken off each dimension, so that example draws at 399x199.
				ancho=nuevoAncho-1;
				alto=nuevoAlto-1;
			}
		}
		
		// Setting bounds during paint keeps the panel centered when the parent is resized.
		setBounds((porte.width-ancho)/2,(porte.height-alto)/2,ancho,alto);

		if(seAchica){
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			g.drawImage(img,0,0,ancho,alto,null);
		}
		else{
			if(img!=null){
				g.drawImage(img,null,0,0);
			}
		}
	}
	
	public void mouseClicked(MouseEvent evt){
		// A click is reported only when an image is showing and an observer is set; the observer's
		// return value is ignored.
		if(img!=null&&obs!=null)obs.observar(this,CLICK,null);
	}
	
	public void mouseEntered(MouseEvent evt){
	}
	public void mouseExited(MouseEvent evt){
	}
	public void mousePressed(MouseEvent evt){
	}
	public void mouseReleased(MouseEvent evt){
	}
}
