package facturacion.cliente;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Every edit of the ancho field recomputes the other side from the image's aspect ratio.
 */
class AnchoDocumentListener implements DocumentListener
{
  final EspacioImpresionDialog owner;

  AnchoDocumentListener(EspacioImpresionDialog owner)
  {
    this.owner = owner;
  }

  public void insertUpdate(DocumentEvent e)
  {
    owner.computeAltoFromAncho();
  }

  public void removeUpdate(DocumentEvent e)
  {
    owner.computeAltoFromAncho();
  }

  public void changedUpdate(DocumentEvent e)
  {
    owner.computeAltoFromAncho();
  }
}
