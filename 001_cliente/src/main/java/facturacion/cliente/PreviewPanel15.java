package facturacion.cliente;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import facturacion.ent.DocumentTypes;
import reutil.UtilI;

/**
 * Electronic document preview canvas. The fitted instance shows the whole page in the owner's panel and opens a
 * zoomed window on click; the zoomed one draws at a zoom percent inside a scroll pane, where a
 * click advances the page (when paged) or closes the window, and + / - change the zoom.
 */
class PreviewPanel15 extends JPanel implements KeyListener, MouseListener
{
	private JDialog dialog;
	private boolean fitToWindow;
	private boolean multiPage;
	private int zoom;
	int viewX = 0;
	int viewY = 0;
	final ElectronicPrinter owner;

	public PreviewPanel15(ElectronicPrinter owner, JDialog dialog, boolean fitToWindow, boolean multiPage, int zoom)
	{
		this.owner = owner;
		this.dialog = dialog;
		this.fitToWindow = fitToWindow;
		this.multiPage = multiPage;
		this.zoom = zoom;
		addMouseListener(this);
	}

	public void paintComponent(Graphics a)
	{
		Graphics2D graphics = (Graphics2D)a;
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, getWidth(), getHeight());

		int width = owner.settings.pageWidth;
		int height = owner.settings.pageHeight;
		if(fitToWindow)
			graphics.scale(owner.anchoPrev * 1. / width, owner.altoPrev * 1. / height);
		else if(zoom != 100)
			graphics.scale(zoom / 100., zoom / 100.);
		else
		{
			width = getWidth();
			height = getHeight();
		}

		graphics.setColor(Color.BLACK);
		graphics.drawRect(0, 0, width - 1, height - 1);

		if(owner.documento != null)
			owner.paintPage(graphics, new reutil.GraficoTexto(owner.infoImpresion), owner.apuntadorPagina);
	}

	/** A right click zooms to 200, a left click to the saved default; in a zoomed window it pages or closes. */
	public void mouseClicked(MouseEvent evt)
	{
		int x = evt.getX();
		int y = evt.getY();
		int z = SwingUtilities.isRightMouseButton(evt) ? 200 : DocumentTypes.previewZoom;

		if(fitToWindow)
			owner.showPreviewAt(false, z, x * owner.settings.pageWidth * z / (owner.anchoPrev * 100), y * owner.settings.pageHeight * z / (owner.altoPrev * 100));
		else if(SwingUtilities.isRightMouseButton(evt) && zoom != 200)
		{
			int old = zoom;
			zoom = 200;
			applyZoom(x * zoom / old, y * zoom / old, false);
		}
		else if(multiPage && owner.apuntadorPagina + 1 < owner.getPageCount())
		{
			owner.apuntadorPagina++;
			repaint();
		}
		else
		{
			dialog.setVisible(false);
			dialog.dispose();
		}
	}

	/** Resizes the window and the canvas to the zoom and scrolls so the point x, y stays in view. */
	public void applyZoom(int x, int y, boolean bDefault)
	{
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		int width = (int)(owner.settings.pageWidth * zoom / 100.);
		int height = (int)(owner.settings.pageHeight * zoom / 100.);
		dialog.setSize(Math.min(screen.width - 40, width + 35), Math.max(Math.min(screen.height - 85, height + 31), 540));
		UtilI.showWindow((Window)dialog);
		dialog.setTitle("Preview (zoom " + (50 + (zoom - 100) / 2) + "%)");
		setPreferredSize(new Dimension(width, height));
		setSize(new Dimension(width, height));
		javax.swing.JViewport viewport = (javax.swing.JViewport)getParent();
		JScrollPane scrollPane = (JScrollPane)viewport.getParent();
		scrollPane.getVerticalScrollBar().setUnitIncrement((int)((zoom - 100.) * 70 / 100.) + 20);
		viewport.setViewPosition(new java.awt.Point(Math.max(0, x + zoom - viewport.getWidth()), Math.max(0, y + zoom - viewport.getHeight())));
		repaint();
		viewX = x;
		viewY = y;
		if(bDefault)
			DocumentTypes.previewZoom = zoom;
	}

	public void mouseEntered(MouseEvent evt) {}
	public void mouseExited(MouseEvent evt) {}
	public void mousePressed(MouseEvent evt) {}
	public void mouseReleased(MouseEvent evt) {}

	/** + and - step the zoom by 20 between 100 and 200, keeping the same point in view. */
	public void keyTyped(KeyEvent evt)
	{
		if(fitToWindow)
			return;
		int old = zoom;
		if(evt.getKeyChar() == '+' && zoom < 200)
			zoom += 20;
		else if(evt.getKeyChar() == '-' && zoom > 100)
			zoom -= 20;
		else
			return;
		applyZoom(viewX * zoom / old, viewY * zoom / old, true);
	}
	public void keyPressed(KeyEvent evt) {}
	public void keyReleased(KeyEvent evt) {}
}
