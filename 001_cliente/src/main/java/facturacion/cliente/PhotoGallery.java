/*
 * Loads one employee's photos into the shared photos vector and opens reutil.VVistaImagenes on
 * them through a PhotoGalleryAdapter, which reads and refreshes that vector.
 */
package facturacion.cliente;

import java.util.Vector;

import facturacion.app.AppContext;

public class PhotoGallery {

    public PhotoGallery(javax.swing.JDialog parentDlg, boolean modal, int personId
    ) throws Exception {
        this.employeeId = personId;

        // The photos must be loaded before the viewer opens, because the adapter reads them.
        loadPhotos();
        new reutil.VVistaImagenes(parentDlg, modal, photoSource);
    }

    final void loadPhotos() throws Exception {
        photos = AppContext.DataAccess.getEmployeePhotos(AppContext.Session, employeeId);
    }

    public int employeeId;
    public Vector photos;
    reutil.ProveedorImagenesI photoSource = new PhotoGalleryAdapter(this);
}
