/*
 * Forwards every kind of change to the repetitions text (insert, remove or attribute change) to
 * the owning dialog's updateRepetitionFields. This keeps the derived fields in step with each edit
 * as it happens.
 */
package facturacion.cliente;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Every edit of the repetitions count recalculates the repetition and development fields.
 */
class RepetitionsDocumentHandler implements DocumentListener {
	final WorkOrderDialog3 owner;
	RepetitionsDocumentHandler(WorkOrderDialog3 dialog) {
		owner = dialog;
	}
	@Override
	public void insertUpdate(DocumentEvent event) {
		owner.updateRepetitionFields();
	}
	@Override
	public void removeUpdate(DocumentEvent event) {
		owner.updateRepetitionFields();
	}
	@Override
	public void changedUpdate(DocumentEvent event) {
		owner.updateRepetitionFields();
	}
}
