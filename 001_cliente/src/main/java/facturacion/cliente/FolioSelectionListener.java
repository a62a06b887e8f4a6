package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/** Actualiza los botones al cambiar la selección de la tabla de folios */

class FolioSelectionListener implements ListSelectionListener
{
        final FolioRangeDialog dialogo;

        FolioSelectionListener(FolioRangeDialog dialogo)
        {
            this.dialogo = dialogo;
        }

        public void valueChanged(ListSelectionEvent e)
        {
                // Skips the intermediate events fired while a selection is still changing. Buttons
                // update once the selection settles.
                if(e.getValueIsAdjusting())
                        return;
                dialogo.updateButtons();
        }
}
