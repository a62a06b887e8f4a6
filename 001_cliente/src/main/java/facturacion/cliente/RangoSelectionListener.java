package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//Actualiza los botones del dialogo al cambiar la fila seleccionada
class RangoSelectionListener implements ListSelectionListener{
   final FormulaRangosDialog dialogo;
   RangoSelectionListener(FormulaRangosDialog dialogo){
      this.dialogo = dialogo;
   }
   /**
    * The range buttons depend on the selected row, so they are recomputed once the selection
    * settles.
    */
   @Override
   public void valueChanged(ListSelectionEvent evt){
      //Si no ha terminado el evento de apretar el mouse
      if(evt.getValueIsAdjusting()){
         return;
      }
      //Activa o desactiva los botones segun se tenga activos o no
      //determinado rango
      dialogo.actualizarEstado();
   }
}
