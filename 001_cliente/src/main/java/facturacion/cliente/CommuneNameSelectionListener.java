/*
 * Keeps the assign button of CommuneNameReviewDialog in step with the names table. Each settled
 * selection change calls updateButtons, which enables the button only while at least one row is
 * selected.
 */
package facturacion.cliente;

//---------------------------------------------------------------------
class CommuneNameSelectionListener
implements javax.swing.event.ListSelectionListener
//---------------------------------------------------------------------
{
  final CommuneNameReviewDialog owner;
  CommuneNameSelectionListener(CommuneNameReviewDialog owner)
  { this.owner = owner; }

  public void valueChanged(
  javax.swing.event.ListSelectionEvent listSelectionEvent)
  {
    // --- Si la seleccion aun se esta ajustando, salir
    if (listSelectionEvent.getValueIsAdjusting()) return;

    // --- Actualizar botones
    owner.updateButtons();
  }
}
