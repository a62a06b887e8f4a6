/*
 * Runs on a SwingWorker thread: opens a price authorization dialog for a collection item, polls
 * every 200 ms until it is hidden, then hides the parent's overlay and advances the owner quote
 * dialog only if the dialog reports authorization.
 */
package facturacion.cliente;

import javax.swing.SwingWorker;

import facturacion.ent.Cobranza;
import reutil.Util;

class DialogWaitTask extends SwingWorker
{
  final QuoteDialog parent;
  QuoteDialog owner;
  Cobranza item;
  PriceAuthDialog dialog;
  boolean flag;
  
  DialogWaitTask(QuoteDialog parent, QuoteDialog owner, Cobranza item, boolean flag)
  {
    this.parent = parent;
    this.owner = owner;
    this.item = item;
    this.flag = flag;
  }
  
  
  @Override
  public Object doInBackground()
  {
    dialog = new PriceAuthDialog(owner, false, parent.quote, item);
    owner.sideWindow = dialog;
    
    Util.pausa(300);
    
    // The loop ends as soon as isVisible() returns false, so a dialog not yet showing when it is
    // checked ends the wait at once.
    do
    {
      Util.pausa(200);
    }
    while(dialog.isVisible());
    
    parent.hideOverlay();
    
    if (dialog.isAuthorized())
    {
      owner.sideWindow = null;
      owner.advance(true, flag);
    }
    else
    {
      owner.sideWindow = null;
    }
    
    return null;
  }
}
