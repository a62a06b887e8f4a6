/*
 * Selection listener for a QuotationDialog table that asks the dialog to refresh its button states
 * once each selection change settles.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;

class TableSelectionListener15 implements javax.swing.event.ListSelectionListener {
            TableSelectionListener15(QuotationDialog dialog) {
                this.owner = dialog;
            }

            public void valueChanged(ListSelectionEvent e) {
                // Events with getValueIsAdjusting true keep arriving while a selection is being
                // dragged; skipping them calls refreshButtonStates once per finished change.
                if (e.getValueIsAdjusting())
					return;
                
                // me fijo en el estado de la tabla
                owner.refreshButtonStates();
            }
            final QuotationDialog owner;
        }
