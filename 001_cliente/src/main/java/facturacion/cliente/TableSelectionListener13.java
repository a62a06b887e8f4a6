/*
 * Relays settled row-selection changes in the dialog's detail table back to it, reloading the
 * per-line surcharge table and refreshing button states.
 */
package facturacion.cliente;

class TableSelectionListener13 implements javax.swing.event.ListSelectionListener{
  final SurchargeDialog2 owner;

  TableSelectionListener13(SurchargeDialog2 owner){
     this.owner=owner;
  }

  public void valueChanged(javax.swing.event.ListSelectionEvent e){
     if(e.getValueIsAdjusting())
        return;
     owner.loadDetailSurcharges(); //carga los recargos al sgte detail seteado
     owner.updateButtons();
  }

}
