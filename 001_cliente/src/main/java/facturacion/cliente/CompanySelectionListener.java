/*
 * Keeps the company dialog's Aceptar button in step with the table selection by calling
 * updateButtons.
 */
package facturacion.cliente;

import javax.swing.event.ListSelectionEvent;

class CompanySelectionListener implements javax.swing.event.ListSelectionListener
            {
    final CompanySelectDialog2 owner;

        CompanySelectionListener(CompanySelectDialog2 owner) {
            this.owner = owner;
        }
            public void valueChanged(ListSelectionEvent event)
                {
                // Intermediate events during a drag are skipped, so buttons update once per
                // settled change.
                if (event.getValueIsAdjusting()) { return; }
                owner.updateButtons();
                }
            }
