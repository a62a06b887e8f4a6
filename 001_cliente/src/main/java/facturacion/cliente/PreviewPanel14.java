/*
 * Panel that draws one page of the owner's quote inside a preview dialog and handles zoom and
 * paging by mouse and keyboard. In fit-to-window mode the page is scaled to the owner's preview
 * size, and clicks open a zoomed preview through openPreviewDialog. Otherwise clicks page forward
 * or close the dialog, and the '+' and '-' keys change the zoom. Zoom changes go through
 * applyZoom, which resizes the dialog and panel and sets the scroll position.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import facturacion.ent.DocumentTypes;
import reutil.UtilI;

class PreviewPanel14 extends JPanel implements KeyListener, MouseListener
{
	private JDialog dialog;
	private boolean fitToWindow;
	private boolean multiPage;
	private int zoom;
	/**
	 * Last zoom anchor in panel coordinates; applyZoom sets it, and keyTyped rescales it whenever
	 * the zoom changes.
	 */
	int offsetX = 0;
	int offsetY = 0;
	final QuotePrinter3 owner;
	
	public PreviewPanel14(QuotePrinter3 owner, JDialog dialog, boolean fitToWindow, boolean multiPage, int zoom)
	{
		this.owner = owner;
		this.dialog = dialog;
		this.fitToWindow = fitToWindow;
		this.multiPage = multiPage;
		this.zoom = zoom;
		addMouseListener(this);
	}
	
	//Se redefine para dibujar el reporte.
	public void paintComponent(Graphics a)
	{
		int width;
		int height;
		Graphics2D graphics = (Graphics2D)a;
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		
		width = owner.settings.pageWidth;
		height = owner.settings.pageHeight;
		
		// Fit mode scales the page to previewWidth by previewHeight, and any other zoom scales by
		// zoom/100. At exactly 100 the border follows the panel size instead of the page size.
		if(fitToWindow)
			graphics.scale(owner.previewWidth * 1. / width, owner.previewHeight * 1. / height);
		
		
		else
			if(zoom != 100)
				graphics.scale(zoom / 100., zoom / 100.);
			else
			{
				width = getWidth();
				height = getHeight();
			}
		
		graphics.setColor(Color.BLACK);
		graphics.drawLine(0, 0, width - 1, 0);
		graphics.drawLine(0, height - 1, width - 1, height - 1);
		graphics.drawLine(0, 0, 0, height - 1);
		graphics.drawLine(width - 1, 0, width - 1, height - 1);
		
		if(owner.quote != null)
			owner.paintPage(graphics, owner.pageIndex);
	}
	
	public void mouseClicked(java.awt.event.MouseEvent evt)
	{
		int x = evt.getX();
		int y = evt.getY();
		
		if(SwingUtilities.isRightMouseButton(evt))
			if(fitToWindow)
			{
				int zoom = 200;
				// Maps the click from preview to page coordinates at 200%: with previewWidth 300,
				// pageWidth 600 and x 150, the anchor is 150*600*200/(300*100) = 600.
				owner.openPreviewDialog(false, zoom, x * owner.settings.pageWidth * zoom / (owner.previewWidth * 100), y * owner.settings.pageHeight * zoom / (owner.previewHeight * 100));
			}
			
			else
				if(this.zoom == 200)
					if(multiPage && owner.pageIndex + 1 < owner.getPageCount())
					{
						owner.pageIndex++;
						repaint();
					}
					else
					{
						// At 200% a click on the last page closes the preview and resets the zoom
						// field to the saved default.
						dialog.setVisible(false);
						dialog.dispose();
						this.zoom = DocumentTypes.previewZoom;
					}
					
					else
					{
						// Here zoom is the field: going from 100 to 200, a click at x 150 becomes
						// anchor 300, the same page point at the new scale.
						int old = zoom;
						zoom = 200;
						applyZoom(x * zoom / old, y * zoom / old, false);
					}
					
		else
			if(fitToWindow)
				owner.openPreviewDialog(false, DocumentTypes.previewZoom, x * owner.settings.pageWidth * DocumentTypes.previewZoom / (owner.previewWidth * 100),
							y * owner.settings.pageHeight * DocumentTypes.previewZoom / (owner.previewHeight * 100));
			
			else
				if(multiPage && owner.pageIndex + 1 < owner.getPageCount())
				{
					owner.pageIndex++;
					repaint();
				}
				else
				{
					dialog.setVisible(false);
					dialog.dispose();
					zoom = DocumentTypes.previewZoom;
				}
	}
	
	public void applyZoom(int x, int y, boolean bDefault)
	{
		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		// Width is capped 40 pixels below the screen width; height is capped 85 below the screen
		// height but is never less than 540.
		dialog.setSize(Math.min(dimension.width - 40, (int)(owner.settings.pageWidth * zoom / 100.) + 35), Math.max(Math.min(dimension.height - 85, (int)(owner.settings.pageHeight * zoom / 100.) + 31), 540));
		UtilI.showWindow((Window)dialog);
		// The title shows 50 + (zoom − 100)/2, so zoom 100 reads 50% and zoom 200 reads 100%.
		dialog.setTitle("Preview (zoom " + (50 + (zoom - 100) / 2) + "%)");
		setPreferredSize(new java.awt.Dimension((int)(owner.settings.pageWidth * zoom / 100.), (int)(owner.settings.pageHeight * zoom / 100.)));
		setSize(new java.awt.Dimension((int)(owner.settings.pageWidth * zoom / 100.), (int)(owner.settings.pageHeight * zoom / 100.)));
		// The panel must sit directly inside a JScrollPane viewport, or these casts throw.
		javax.swing.JViewport viewport = (javax.swing.JViewport)getParent();
		JScrollPane scrollPane = (JScrollPane)viewport.getParent();
		javax.swing.JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
		// The scroll step grows with zoom: 20 at zoom 100 and 90 at zoom 200.
		scrollBar.setUnitIncrement((int)((zoom - 100.) * 70 / 100.) + 20);
		int dx = zoom;
		int dy = zoom;
		// Scrolls so that the anchor plus a margin equal to zoom fits in the view, clamped at 0.
		int tx = Math.max(0, x + dx - viewport.getWidth());
		int ty = Math.max(0, y + dy - viewport.getHeight());
		viewport.setViewPosition(new java.awt.Point(tx, ty));
		repaint();
		offsetX = x;
		offsetY = y;
		
		// Only keyboard zoom passes true, which makes the new zoom the default for later previews.
		if(bDefault)
			DocumentTypes.previewZoom = zoom;
	}
	
	public void mouseEntered(java.awt.event.MouseEvent evt) {}
	public void mouseExited(java.awt.event.MouseEvent evt) {}
	public void mousePressed(java.awt.event.MouseEvent evt) {}
	public void mouseReleased(java.awt.event.MouseEvent evt) {}
	public void keyTyped(KeyEvent evt)
	{
		if(fitToWindow)
			return;
		
		// Steps of 20 between 100 and 200; offsets scale by zoom/old so the same page point stays
		// anchored, e.g. offsetX 300 at 100 becomes 360 at 120.
		int old = zoom;
		
		if(evt.getKeyChar() == '+')
		{
			if(zoom < 200)
			{
				zoom += 20;
				applyZoom(offsetX * zoom / old, offsetY * zoom / old, true);
			}
		}
		
		else
			if(evt.getKeyChar() == '-')
			{
				if(zoom > 100)
				{
					zoom -= 20;
					applyZoom(offsetX * zoom / old, offsetY * zoom / old, true);
				}
			}
	}
	public void keyPressed(KeyEvent evt) {}
	public void keyReleased(KeyEvent evt) {}
}
