/*
 * Forwards settled selection changes from the selection model it is registered on to the
 * updateControls method of ExpensePrintSettingsDialog. Interim events, sent while the user is
 * still dragging the selection, are ignored to avoid repeated updates.
 */
package facturacion.cliente;

//---------------------------------------------------------------------
class ListItemSelectionListener
implements javax.swing.event.ListSelectionListener
//---------------------------------------------------------------------
{
  final ExpensePrintSettingsDialog owner;
  ListItemSelectionListener(ExpensePrintSettingsDialog owner)
  { this.owner = owner; }

  public void valueChanged(
  javax.swing.event.ListSelectionEvent listSelectionEvent)
  {
    // --- Si la seleccion aun se esta ajustando, salir
    if (listSelectionEvent.getValueIsAdjusting()) return;

    // --- Actualizar controles
    owner.updateControls();
  }
}
