/*
 * Declares an image source addressed by index: a preview and a full image for each index, a count,
 * adding through a parent window, removal, and a permission flag.
 */
package reutil;

import java.awt.Window;
import java.awt.image.BufferedImage;

/**
 * Objetos que ofrecen un conjunto de imágenes para ViewCarrousel
 */
public interface ProveedorImagenesI {
  public BufferedImage getImagenPreview(int i) throws Exception;
  public BufferedImage getImagenFull(int i) throws Exception;
  public int getCantidadImagenes();
  public boolean agregarImagen(Window proveniente) throws Exception;
  public void eliminarImagen(int i) throws Exception;
  public boolean puedeModificar();
}
