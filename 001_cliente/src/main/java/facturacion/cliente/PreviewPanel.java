package facturacion.cliente;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

import facturacion.ent.DocumentTypes;
import reutil.UtilI;

/** Panel que muestra la vista previa de impresión.*/

class PreviewPanel extends JPanel implements KeyListener, MouseListener
{
	final InvoicePrinter owner;

	private JDialog dialog;
	private boolean fitToWindow;
	private boolean multiPage;
	private int zoomPercent;
	
	int originX = 0;
	int originY = 0;

	public PreviewPanel(InvoicePrinter owner, final JDialog dialog, boolean fitToWindow, boolean multiPage, int initZoom)
	{
		super();
		this.owner = owner;
		this.dialog = dialog;

		this.fitToWindow = fitToWindow;
		this.multiPage = multiPage;
		this.zoomPercent = initZoom;

		this.addMouseListener(this);
	}
	
	public void paintComponent(Graphics gg)
	{
		// Page size is in page units. Drawing below uses these units unless the zoom is 100.
		int width  = owner.settings.pageWidth;    // ancho de pagina
		int height = owner.settings.pageHeight; // alto de pagina
		final Graphics2D g2 = (Graphics2D)gg;

		g2.setColor(Color.WHITE);
		g2.fillRect(0, 0, getWidth(), getHeight());

        // Fit-to-window maps the whole page onto the owner's scaled size. For example, a page 800
        // wide with scaledWidth 400 is drawn at scale 0.5.
        if (fitToWindow)
        	g2.scale(owner.scaledWidth * 1.0 / width, owner.scaledHeight * 1.0 / height);
        else if (zoomPercent == 100)
        {
        	// muestra sólo esta hoja en su tamaño real
        	width = this.getWidth(); 
        	// At 100% there is no scaling, and the border frames the whole panel rather than the
        	// page size.
        	height = this.getHeight();
        }
        else
        	g2.scale(zoomPercent / 100.0, zoomPercent / 100.0);

        // The border is drawn after scaling, so it follows the page outline. The -1 keeps the
        // stroke inside the area.
        g2.setColor(Color.BLACK);
        g2.drawLine(0, 0, width-1, 0);
        g2.drawLine(0, height-1, width-1, height-1);
        g2.drawLine(0, 0, 0, height-1);
        g2.drawLine(width-1, 0, width-1, height-1);
        
    	// The page is painted with the same transform as the border.
    	if (owner.invoice != null)
    		owner.paintPage(g2, owner.currentPage);
	}

	public void mouseClicked(MouseEvent evt)
	{
		int x = evt.getX();
		int y = evt.getY();
		
        if (SwingUtilities.isRightMouseButton(evt))
        {
        	if (fitToWindow)
        	{
        		// abrir con más zoom
        		int zoom = 200;
        		// The click is converted from the fitted view to page units, then to the new zoom.
        		// With pageWidth 800, scaledWidth 400, x 100 and zoom 200, x becomes
        		// 100*800*200/(400*100) = 400.
        		owner.openPreviewAt(false, zoom, x * owner.settings.pageWidth * zoom / (owner.scaledWidth * 100), y * owner.settings.pageHeight * zoom / (owner.scaledHeight * 100));
        	}
            else if (zoomPercent == 200)
            {
                // ya estaba más amplio y da click derecho para cerrar
                // Si hay una siguiente página, pasa a ella
                if (multiPage && owner.currentPage + 1 < owner.getPageCount())
                {
                	// In multi-page mode a click advances a page. Only on the last page does it
                	// close the dialog.
                	++owner.currentPage;
                	this.repaint();
                	return;
                }
                dialog.setVisible(false);
                dialog.dispose();
                // The zoom is reset to the shared default once the dialog is closed.
                zoomPercent = DocumentTypes.previewZoom;
            }
            else
            {
            	// Set zoomPercent before applyZoom, which reads it. persist is false, so the
            	// default zoom is not changed.
            	int old = zoomPercent;
            	zoomPercent = 200;
                // mismo tamaño pero ahora visto más amplio
            	applyZoom(x * zoomPercent / old, y * zoomPercent / old, false);
            }
        }
        else
        {
        	if (fitToWindow)
        	{
        		// manejo con click izquierdo es análogo, pero con el zoom predeterminado
        		owner.openPreviewAt(false, DocumentTypes.previewZoom, x * owner.settings.pageWidth * DocumentTypes.previewZoom / (owner.scaledWidth * 100), y * owner.settings.pageHeight * DocumentTypes.previewZoom / (owner.scaledHeight * 100));
        	}
        	else
        	{
                // Si hay una siguiente página, pasa a ella
                if (multiPage && owner.currentPage + 1 < owner.getPageCount())
                {
                	++owner.currentPage;
                	this.repaint();
                	return;
                }
        		
        		dialog.setVisible(false);  // cerrará preview
        		dialog.dispose();
        		zoomPercent = DocumentTypes.previewZoom;
        	}
        }
	}
	
	/** Aplica el zoom actual y posiciona la vista según (x, y).*/
	public void applyZoom(int x, int y, boolean persist)
	{
		// Dimensión de pantalla
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		
		// ajusta el diálogo al zoom actual
		this.dialog.setSize(
			Math.min(screenSize.width-40, owner.settings.pageWidth * zoomPercent / 100 + 35), 
			Math.max(Math.min(screenSize.height-85, owner.settings.pageHeight * zoomPercent / 100 + 31), 540));
		// The width is capped at screen width minus 40. The height is kept between 540 and screen
		// height minus 85. Centre after resizing so the new size is used.
		UtilI.showWindow(this.dialog);
		// The shown percentage is half the internal one plus 50: 100 shows 50%, and 200 shows
		// 100%.
		this.dialog.setTitle("Preview (zoom " + (50 + (zoomPercent - 100) / 2) + "%)");
		// The panel must already sit in a JScrollPane's viewport, or the casts below throw
		// ClassCastException.
		this.setPreferredSize(new Dimension(owner.settings.pageWidth * zoomPercent / 100, owner.settings.pageHeight * zoomPercent / 100));
		this.setSize(new Dimension(owner.settings.pageWidth * zoomPercent / 100, owner.settings.pageHeight * zoomPercent / 100));

		// Incremento del scroll vertical proporcional al zoom
		JViewport viewport = (JViewport)getParent();
		((JScrollPane)viewport.getParent()).getVerticalScrollBar().setUnitIncrement(20 + (zoomPercent - 100) * 70 / 100);
		
		// dar posición del view port y actualizar
		int newX = Math.max(0, x + zoomPercent - viewport.getWidth());
		// The view is moved so that (x, y) plus the zoom offset ends at the viewport's far edge,
		// clamped to 0. For example, x 600, zoom 200 and a width of 500 give newX 300.
		int newY = Math.max(0, y + zoomPercent - viewport.getHeight());
		viewport.setViewPosition(new Point(newX, newY));
		
		this.repaint();
		
		// The anchor is kept so that keyboard zoom can rescale it later.
		originX = x;
		originY = y;
		// Persisting writes the static default that later previews open with.
		if (persist)
			// guarda el zoom como predeterminado
			DocumentTypes.previewZoom = zoomPercent;
    }

	public void mouseEntered(MouseEvent evt)
	{
	}

	public void mouseExited(MouseEvent evt)
	{
	}

	public void mousePressed(MouseEvent evt)
	{
	}

	public void mouseReleased(MouseEvent evt)
	{
	}

	/** Permite también agrandar y reducir el zoom del preview con teclas + y -.*/
	public void keyTyped(KeyEvent evt)
	{
        if (fitToWindow)
        	// el parámetro +/- no aplica con fitToWindow
        	return;
        
		int old = zoomPercent;
		
		if (evt.getKeyChar() == '+')
		{
			// From 100, the steps are 100, 120, … up to 200.
			if (zoomPercent < 200)
			{
				zoomPercent += 20;
				// The anchor is rescaled by new/old. For example, with originX 500, going from 100
				// to 120 gives 600.
				applyZoom(originX * zoomPercent / old, originY * zoomPercent / old, true);
			}
		}
		else if (evt.getKeyChar() == '-')
		{
			if (zoomPercent > 100)
			{
				zoomPercent -= 20;
				applyZoom(originX * zoomPercent / old, originY * zoomPercent / old, true);
			}
		}
	}

	public void keyPressed(KeyEvent evt)
	{
	}

	public void keyReleased(KeyEvent evt)
	{
	}
}
