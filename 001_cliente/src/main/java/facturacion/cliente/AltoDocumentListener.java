package facturacion.cliente;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Every edit of the alto field recomputes the other side from the image's aspect ratio.
 */
class AltoDocumentListener implements DocumentListener
{
  final EspacioImpresionDialog owner;

  AltoDocumentListener(EspacioImpresionDialog owner)
  {
    this.owner = owner;
  }

  public void insertUpdate(DocumentEvent e)
  {
    owner.computeAnchoFromAlto();
  }

  public void removeUpdate(DocumentEvent e)
  {
    owner.computeAnchoFromAlto();
  }

  public void changedUpdate(DocumentEvent e)
  {
    owner.computeAnchoFromAlto();
  }
}
