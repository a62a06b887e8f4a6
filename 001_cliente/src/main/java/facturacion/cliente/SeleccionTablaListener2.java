/*
 * Forwards settled table selection changes to ListadoPagosDialog.actualizarBotones, ignoring
 * events while the selection is still adjusting.
 */
package facturacion.cliente;

class SeleccionTablaListener2 implements javax.swing.event.ListSelectionListener
{
	SeleccionTablaListener2(ListadoPagosDialog pago)
	{  this.pago = pago; }
	
	public void valueChanged(javax.swing.event.ListSelectionEvent e)
	{
		if( e.getValueIsAdjusting() ) return;
		pago.actualizarBotones();
	}
	
	final ListadoPagosDialog pago;
}
