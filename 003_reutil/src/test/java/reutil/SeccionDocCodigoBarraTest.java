/*
 * Draws an EAN-13 barcode section onto a white 300×130 image. It then counts colour changes along
 * one pixel row to check that bars were actually painted, not just the caption text.
 */
package reutil;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class SeccionDocCodigoBarraTest {

	@Test
	void codigoDeBarrasDibujadoEnImagen() {
		SeccionDocCodigoBarra s = new SeccionDocCodigoBarra(0, 300);
		s.setDatos(CodigoBarras.EAN_13, "4006381333931");
		s.setPorteY(120);
		s.agregarTexto("4006381333931//", 10, 0, Util.ABAJO);
		s.preparar("");

		BufferedImage img = new BufferedImage(300, 130, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 300, 130);
		s.dibujar(g, 0, 0, s.getNItems());

		// EAN-13 has 30 bars: a row across them changes colour at least 59 times.
		int cambios = 0;
		// The loop starts at 1 so that each pixel is compared with its left neighbour, and every
		// differing pair counts as one edge.
		for (int x = 1; x < 300; x++)
			if (img.getRGB(x, 30) != img.getRGB(x - 1, 30)) cambios++;
		assertTrue(cambios >= 59, "cambios=" + cambios);
	}
}
