/*
 * Adapts the image viewer to the data service. Viewer image numbers are 1-based positions in the
 * list's items, and each is mapped to its entry's id to load image bytes; previews are the same
 * full decoded images. Adding picks a JPG or PNG file, checks that it decodes, shrinks it, stores
 * it under parentId and reloads the list. Deleting asks the service to remove the image and drops
 * the entry locally.
 */
package facturacion.cliente;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import facturacion.app.AppContext;
import facturacion.ent.EmployeePhoto;
import reutil.Archivo;
import reutil.ProveedorImagenesI;
import reutil.Permiso;
import reutil.UtilI;

class ProductImageProvider implements ProveedorImagenesI {
  
    final ProductImageList list;
    
    ProductImageProvider(ProductImageList list) {
        this.list=list;
    }
    
    public BufferedImage getImagenFull(int imageId) throws Exception{
        // imageId 1 maps to items element 0, and each element must be an EmployeePhoto.
        Archivo xml=AppContext.DataAccess.loadImage(AppContext.Session,((EmployeePhoto)list.items.get(imageId-1)).id);
        return ImageIO.read(new ByteArrayInputStream(xml.datos));
    }

    public Archivo loadData(int imageId) throws Exception{
        return AppContext.DataAccess.loadImage(AppContext.Session,((EmployeePhoto)list.items.get(imageId-1)).id);
    }
    public BufferedImage getImagenPreview(int imageId) throws Exception{
        return getImagenFull(imageId);
    }
    public int getCantidadImagenes(){
        return list.items.size();
    }
    public boolean agregarImagen(Window parent) throws Exception{
        File file=UtilI.chooseFile(parent,"Seleccione imagen para el producto (formato JPG o PNG)","jpg;jpeg;png");
        if (file==null)
            return false;
        Archivo xml=new Archivo();
        xml.cargar(file);
        BufferedImage image=null;
        // A decoder exception and a null result both become the same message, so nothing
        // undecodable is stored.
        try{
            image=ImageIO.read(xml.getBIS());
        }catch(Exception e){
            throw new Exception("El formato espec\u00edfico de la imagen no se soporta, por favor intente con otra.");
        }
        if (image==null)
            throw new Exception("El formato espec\u00edfico de la imagen no se soporta, por favor intente con otra.");
        // For a .bmp name, the data is re-encoded as PNG and the file name is changed to match.
        if (file.getName().toLowerCase().endsWith(".bmp")){
            ByteArrayOutputStream os=new ByteArrayOutputStream();
            ImageIO.write(image,"PNG",os);
            xml.setDatos(os.toByteArray());
            xml.nombre=xml.nombre.replace(".bmp",".png");
        }
        xml.achicarImagen(70);
        AppContext.DataAccess.storeImage(AppContext.Session,list.parentId,xml);
        // Reloads so the new image shows up in the count and positions.
        list.load();
        return true;
    }
    public void eliminarImagen(int imageId) throws Exception{
        AppContext.DataAccess.deleteImage(AppContext.Session,list.parentId,imageId);
        // Removes the same 1-based position locally instead of reloading.
        list.items.removeElementAt(imageId-1);
    }
    public boolean puedeModificar(){
        // Modification is gated by permission 157; adding is not gated here.
        return Permiso.ok(157);
    }
    public boolean canAdd(){
        return true;
    }
}
