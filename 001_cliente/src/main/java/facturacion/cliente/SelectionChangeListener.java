/*
 * Relays table selection changes to ClienteSearchDialog.updateAcceptButton, ignoring
 * still-adjusting events so the Aceptar button updates once per finished change.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

    class SelectionChangeListener
        implements ListSelectionListener
    {
      final ClienteSearchDialog owner;

      SelectionChangeListener(ClienteSearchDialog owner) {
        this.owner = owner;
      }

      @Override
      public void valueChanged(ListSelectionEvent e)
      {
        if(e.getValueIsAdjusting())
          return;

        owner.updateAcceptButton();
      }
    }
