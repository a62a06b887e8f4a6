/*
 * Forwards each finished list selection change to PrintConfigDialog3.refreshControls, skipping the
 * interim events fired while the selection is still adjusting.
 */
package facturacion.cliente;

class SecondSelectionRelay
  implements javax.swing.event.ListSelectionListener
{
  final PrintConfigDialog3 dialog;

  SecondSelectionRelay(PrintConfigDialog3 dialog)
  {
    this.dialog = dialog;
  }

  @Override
  public void valueChanged(javax.swing.event.ListSelectionEvent ev)
  {
    if(ev.getValueIsAdjusting())
      return;

    dialog.refreshControls();
  }
}
