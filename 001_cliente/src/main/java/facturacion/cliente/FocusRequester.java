/*
 * Runnable that moves keyboard focus to the quote dialog's product button when it runs.
 */
package facturacion.cliente;

class FocusRequester implements Runnable
{
  final QuoteDialog parent;
  
  FocusRequester(QuoteDialog parent)
  {
    this.parent = parent;
  }
  
  @Override
  public void run()
  {
    parent.productButton.requestFocus();
  }
}
