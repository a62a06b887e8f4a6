// Stand-in for the jbarcodebean library (not on Maven Central): a component that draws the bars of
// a code, encoded by zxing through the chosen BarcodeStrategy. Only what reutil calls is here.
package jbarcodebean;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JComponent;

public class JBarcodeBean extends JComponent {
	private BarcodeStrategy codeType = new Code128();
	private String code = "";
	private boolean showText = true;
	private int barcodeHeight = 40;
	private int narrowestBarWidth = 1;

	public void setCodeType(BarcodeStrategy codeType) { this.codeType = codeType; repaint(); }
	public void setCode(String code) { this.code = code; repaint(); }
	public void setShowText(boolean showText) { this.showText = showText; repaint(); }
	public void setBarcodeHeight(int barcodeHeight) { this.barcodeHeight = barcodeHeight; repaint(); }
	public void setNarrowestBarWidth(int narrowestBarWidth) { this.narrowestBarWidth = narrowestBarWidth; repaint(); }

	/** Bars centred in the component, from the top, barcodeHeight high; an invalid code draws no bars. */
	protected void paintComponent(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
		boolean[] modules;
		try { modules = codeType.encode(code); } catch (IllegalArgumentException e) { return; }
		int alto = Math.min(barcodeHeight, getHeight());
		int x0 = Math.max(0, (getWidth() - modules.length * narrowestBarWidth) / 2);
		g.setColor(Color.BLACK);
		if (showText) {
			alto -= g.getFontMetrics().getHeight();
			g.drawString(code, x0, getHeight() - g.getFontMetrics().getDescent());
		}
		for (int i = 0; i < modules.length; i++)
			if (modules[i]) g.fillRect(x0 + i * narrowestBarWidth, 0, narrowestBarWidth, alto);
	}
}
