package facturacion.cliente;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Evento de edición del texto adicional del diálogo propietario. Actualiza la vista previa de las
 * etiquetas con cada cambio.
 *
 * @see BarcodePrintDialog
 */
class ExtraTextListener implements DocumentListener
{
	final BarcodePrintDialog owner;

	ExtraTextListener(BarcodePrintDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void insertUpdate(DocumentEvent e)
	{
		owner.refreshPreview();
	}

	@Override
	public void removeUpdate(DocumentEvent e)
	{
		owner.refreshPreview();
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		owner.refreshPreview();
	}
}
