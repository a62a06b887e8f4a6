package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

//manejador de cambios de selección en la lista
class SelectionChangeHandler implements javax.swing.event.ListSelectionListener {
    //campos
    final ChequeListDialog owner;

    //constructor
    SelectionChangeHandler( ChequeListDialog owner ) {
        this.owner = owner;
    }

    //------------------------------------- método de interface ListSelectionListener -----------------------------------

    @Override
    public void valueChanged( ListSelectionEvent e ) {
        // Skips intermediate events while the selection is still changing, so updateButtons runs
        // once per settled selection.
        if ( e.getValueIsAdjusting() ) return;

        //actualizar según la selección actual...
        owner.updateButtons();
    }
}
