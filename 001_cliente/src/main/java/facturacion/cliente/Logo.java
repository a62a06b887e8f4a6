/*
 * Holds one loaded image with its canvas position and drawn size. The dialog creates it, sizes it
 * against a box derived from the canvas, and then changes x, y and height in place.
 */
package facturacion.cliente;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;

import javax.imageio.ImageIO;

import reutil.Util;

class Logo {

    File file;
    BufferedImage image;
    int x;
    int y;
    int width;
    int height;
    BigDecimal percent;
    final LogoComposerDialog owner;


    public Logo(LogoComposerDialog owner,File file, int x, int id) throws Exception {
        this.owner=owner;
        this.x=0;
        y=0;
        this.file = file;
        image = ImageIO.read(file);
        this.x = x;
        if (id == -1) id = 5;
        Dimension dimension = Util.getPorteImgParaRecuadro(image,owner.canvasWidth/3,owner.canvasHeight - 2);
        width = dimension.width;
        height = dimension.height;
        percent = new BigDecimal( (width*100) / image.getWidth() );
    }

    public void setHeight(int height) {
        this.height = height;
        // Width follows the image's aspect ratio. For a 400 x 100 image, height 52 gives width 208
        // and percent 52.
        width = height * image.getWidth() / image.getHeight();
        percent = new BigDecimal( (width*100) / image.getWidth() );
    }
        
}
