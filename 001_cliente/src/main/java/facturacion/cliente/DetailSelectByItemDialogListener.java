/*
 * Keeps the dialog's Aceptar button enabled only while a table row is selected, ignoring selection
 * events that are still adjusting, such as during a mouse drag.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DetailSelectByItemDialogListener implements ListSelectionListener
{
  final DetailSelectByItemDialog dialog;
  
  DetailSelectByItemDialogListener( DetailSelectByItemDialog dialog )
  {
    this.dialog = dialog;
  }

  @Override
  public void valueChanged( ListSelectionEvent event )
  {
    if( event.getValueIsAdjusting() )
      return;

    dialog.updateAcceptButton();
  }
}
