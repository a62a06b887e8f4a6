package facturacion.cliente;

import java.util.Vector;

import javax.swing.JDialog;

import facturacion.app;
import reutil.ImageGalleryDialog;
import reutil.ImageGalleryProvider;

/**
 * Loads the image list of one product and opens a gallery over it. The provider reads items and
 * parentId from here.
 */
public class ProductImageList{
  ImageGalleryProvider provider=null;
  public Vector items=null;
  public int parentId=0;
  public ProductImageList(JDialog parent,boolean modal,int parentId) throws Exception{
    provider=new ProductImageProvider(this);
    this.parentId=parentId;
    // Items must be loaded before the gallery opens, because the provider reads them for count and
    // rendering.
    load();
    new ImageGalleryDialog(parent,modal,provider);
  }
  final void load() throws Exception{
    items=app.context.catalogService.loadItems(app.context.session,parentId);
  }
}
