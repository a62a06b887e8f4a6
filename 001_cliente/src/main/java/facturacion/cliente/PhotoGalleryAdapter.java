/*
 * Serves an employee's photos to the reutil image viewer. The viewer's indexes start at 1 and are
 * mapped onto the 0-based photos vector of the owning PhotoGallery. Image bytes are fetched from
 * the data layer on each request.
 */
package facturacion.cliente;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;

import javax.imageio.ImageIO;

import facturacion.app.AppContext;
import facturacion.ent.EmployeePhoto;
import reutil.UtilI;

class PhotoGalleryAdapter implements reutil.ProveedorImagenesI {
    
    PhotoGalleryAdapter(PhotoGallery gallery) {
        owner = gallery;
    }

    /**
     * Index 1 reads element 0 of owner.photos.
     */
    public reutil.Archivo getImageData(int index) throws Exception {
        EmployeePhoto photo = (EmployeePhoto) owner.photos.get(index -1);
        return AppContext.DataAccess.loadImage(AppContext.Session, photo.imageId);
    }

    public BufferedImage getImagenFull(int index) throws Exception {
        EmployeePhoto photo = (EmployeePhoto) owner.photos.get(index -1);
        reutil.Archivo imageData = AppContext.DataAccess.loadImage(AppContext.Session, photo.imageId);

        return ImageIO.read(new ByteArrayInputStream(imageData.datos));
    }

    // The viewer shows full images only; the preview is the same picture.
    public BufferedImage getImagenPreview(int index) throws Exception {
        return getImagenFull(index);
    }

    public int getCantidadImagenes() {
        return owner.photos.size();
    }

    /**
     * Returns false when the file chooser is cancelled. Otherwise the file is loaded, passed
     * through achicarImagen(70) and stored, and the whole photos vector is reloaded so it matches
     * the store.
     */
    public boolean agregarImagen(Window parent)  throws Exception {
        File file = UtilI.chooseFile(parent,
                "Seleccione imagen para el empleado (formato JPG o PNG)", "jpg;jpeg;png");
        if (file == null)
            return false;
        reutil.Archivo xmlImage = new reutil.Archivo();
        xmlImage.cargar(file);
        xmlImage.achicarImagen(70);
        
        AppContext.DataAccess.addEmployeePhoto(AppContext.Session, owner.employeeId, xmlImage);
        owner.loadPhotos();
        return true;
    }

    /**
     * The data layer receives the viewer's index unchanged, while the local vector drops element
     * index-1.
     */
    public void eliminarImagen(int index) throws Exception {
        AppContext.DataAccess.deleteEmployeePhoto(AppContext.Session,
                owner.employeeId, index);
        owner.photos.removeElementAt(index -1);
    }

    public boolean puedeModificar() {
        return reutil.Permiso.ok(158);
    }

    /**
     * Image selection is never offered.
     */
    public boolean canSelect() {
        return false;
    }

    final PhotoGallery owner;
}
