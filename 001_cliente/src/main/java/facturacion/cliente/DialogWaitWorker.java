/*
 * Runs in the background: it creates the price authorization dialog and records it on the host,
 * then polls until the dialog is hidden. It then restores the owner and, only if authorized,
 * reopens the host dialog with the refresh flag.
 */
package facturacion.cliente;

import javax.swing.SwingWorker;

import reutil.Util;

//Ejecuta una tarea asíncrona en el SwingWorker.
class DialogWaitWorker extends SwingWorker
{
	InvoiceDialog3 host;
	boolean refresh;
	facturacion.ent.Cobranza document;
	PriceAuthDialog waitDialog;
	final InvoiceDialog3 owner;
	DialogWaitWorker(InvoiceDialog3 owner, InvoiceDialog3 host, facturacion.ent.Cobranza document, boolean refresh)
	{
		this.owner = owner;
		this.host = host;
		this.document = document;
		this.refresh = refresh;
	}
	
	public Object doInBackground()
	{
		waitDialog = new PriceAuthDialog(host, false, owner.authContext, document);
		host.authDialog = waitDialog;
		
		// Waits 300 ms before polling starts, so the first visibility check does not run right
		// after construction.
		Util.pausa(300);
		
		while(true)
		{
			Util.pausa(200);
			if(!waitDialog.isVisible())
				break;
		}
		
		owner.restoreAfterDialog();
		
		if(waitDialog.isAuthorized())
		{
			host.authDialog = null;
			host.openDialog(true, refresh);
		}
		
		else
			host.authDialog = null;
		
		return null;
	}
}
