/*
 * Waits in the background while a CreditShortageDialog for an invoice is open, then acts on its
 * outcome. Creating the dialog, restoring the owner and reopening padre's dialog all run on the
 * event thread through invokeAndWait, while the polling loop sleeps off it. padre.creditDialog
 * points to the open dialog and is set back to null afterwards.
 */
package facturacion.cliente;

import javax.swing.SwingWorker;

import facturacion.ent.Invoice;
import reutil.Util;

class EsperaSwingWorker extends SwingWorker
 {
  InvoiceDialog3 padre;
  Invoice entidad;
  CreditShortageDialog esperaDialog;
  boolean confirmar;
  final InvoiceDialog3 owner;

  EsperaSwingWorker(InvoiceDialog3 owner,InvoiceDialog3 padre,Invoice entidad,boolean confirmar)
   {
    this.owner=owner;
    this.padre=padre;
    this.entidad=entidad;
    this.confirmar=confirmar;
   }

  public Object doInBackground() throws Exception
   {
    // The dialog and the parent's state are touched on the event thread only.
    java.awt.EventQueue.invokeAndWait(() -> {
    esperaDialog=new CreditShortageDialog(padre,false,entidad);
    padre.creditDialog=esperaDialog;
    });

    Util.pausa(300);

    // wait until the credit dialog has been closed
    while(true)
     {
      Util.pausa(200);
      if(!esperaDialog.isVisible())
       break;
     }

    java.awt.EventQueue.invokeAndWait(owner::restoreAfterDialog);

    if(esperaDialog.isAuthorized()==true)
     {
      padre.creditDialog=null;

      owner.authorizedAmount=esperaDialog.getAuthorizedAmount();

      // An authorized amount below the invoice total ends the work without reopening. For example,
      // 80000 authorized against a total of 100000 returns here.
      if(owner.authorizedAmount<entidad.totals.total.longValue())
       return(null);

      java.awt.EventQueue.invokeAndWait(() -> padre.openDialog(confirmar,true));
     }

    padre.creditDialog=null;

    return(null);
  }
}
