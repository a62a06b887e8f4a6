package reutil;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import com.lowagie.text.Document;
import com.lowagie.text.Image;

/**
 * Logo leído de un archivo, para dibujarlo en una página impresa o en un PDF. Las posiciones son
 * de la esquina superior izquierda, medidas desde arriba como en la página impresa. Si el archivo
 * no se puede leer, no se dibuja nada.
 */
public class LogoImage {
	private String ruta = null;
	private BufferedImage img = null;

	public LogoImage load(String ruta) {
		this.ruta = ruta;
		try {
			img = ImageIO.read(new File(ruta));
		} catch (Exception e) {
			img = null;
		}
		return this;
	}

	public void draw(Graphics2D g, int x, int y, int ancho, int alto) {
		if (img != null)
			g.drawImage(img, x, y, ancho, alto, null);
	}

	public void drawPdf(Document doc, int x, int y, int ancho, int alto) throws Exception {
		if (img == null)
			return;
		Image imagen = Image.getInstance(ruta);
		imagen.scaleAbsolute(ancho, alto);
		imagen.setAbsolutePosition(x, doc.getPageSize().getHeight() - y - alto);
		doc.add(imagen);
	}
}
