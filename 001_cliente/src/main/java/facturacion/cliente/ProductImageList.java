/*
 * Fetches the images listed under parentId from the catalog service and opens the image viewer on
 * them. It does so through a ProductImageProvider that reads items and reruns load after an
 * addition.
 */
package facturacion.cliente;

import java.util.Vector;

import javax.swing.JDialog;

import facturacion.app.AppContext;
import reutil.ProveedorImagenesI;
import reutil.VVistaImagenes;

public class ProductImageList{
  ProveedorImagenesI provider=null;
  public Vector items=null;
  public int parentId=0;
  public ProductImageList(JDialog parent,boolean modal,int parentId) throws Exception{
    provider=new ProductImageProvider(this);
    this.parentId=parentId;
    // Items must be loaded before the viewer is built, because the provider answers count and
    // image requests from them.
    load();
    new VVistaImagenes(parent,modal,provider);
  }
  final void load() throws Exception{
    items=AppContext.CatalogService.loadItems(AppContext.Session,parentId);
  }
}
