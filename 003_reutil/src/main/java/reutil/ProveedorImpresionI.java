package reutil;

import java.awt.Graphics;

/**
 * Implementan este interfaz las clases que se imprimen (permite definir la
 * abstracción de la imprenta).
 */
public interface ProveedorImpresionI {
  /**
   * Draws page iPagina onto g; getNPaginas gives how many pages exist.
   */
  void dibujar(Graphics g, int iPagina) throws Exception;
  int getNPaginas();
}
