/*
 * Runs on a SwingWorker thread: opens a credit shortage dialog for a quote, polls every 200 ms
 * until it is hidden, then hides the parent's overlay. When the dialog is authorized, it stores
 * the authorized amount as the parent's credit limit and advances the owner quote dialog only if
 * that limit covers the quote total.
 */
package facturacion.cliente;

import javax.swing.SwingWorker;

import facturacion.ent.Quote;
import reutil.Util;

class PaymentDialogTask extends SwingWorker
{
  final QuoteDialog parent;
  QuoteDialog owner;
  Quote quote;
  CreditShortageDialog dialog;
  boolean flag;
  
  PaymentDialogTask(QuoteDialog parent, QuoteDialog owner, Quote quote, boolean flag)
  {
    this.parent = parent;
    this.owner = owner;
    this.quote = quote;
    this.flag = flag;
  }
  
  
  
  @Override
  public Object doInBackground()
  {
      dialog = new CreditShortageDialog(owner, false, quote);
      owner.otherSideWindow = dialog;
      
      Util.pausa(300);
      
      do
      {
        Util.pausa(200);
      }
      while(dialog.isVisible());
      
      parent.hideOverlay();
      
      if (dialog.isAuthorized())
      {
        owner.otherSideWindow = null;
        parent.creditLimit = dialog.getAuthorizedAmount();
        
        // An authorized amount below the quote total ends here without continuing the
        // step.
        if (parent.creditLimit < quote.totals.total.longValue())
          return null;
        else
          owner.advance(flag, true);
      }
      
      // Reached both after advancing and when authorization was refused, so the side window
      // reference ends up null on every path.
      owner.otherSideWindow = null;
      
      return null;
  }
}
