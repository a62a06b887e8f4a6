/*
 * Draws the transport and comment box of a printed document and reports its height. getAlto and
 * dibujar count lines from the same fields of contexto.documento and contexto.settings: origin,
 * destination, driver, transfer type on dispatch guides, and the comment, optionally prefixed with
 * the total quantity. dibujar frames that many lines, then prints each one, placing plate and
 * carrier on the driver line, else on the transfer-type line, else on a line of their own. The
 * counting code appears in both methods, so a change to one must be repeated in the other to keep
 * layout and height in step.
 */
package facturacion.cliente;

import java.awt.Color;
import java.awt.Font;

import facturacion.ent.ConfigImpresion;
import facturacion.ent.DocumentTypes;
import reutil.GraficoTexto;
import reutil.SeccionDocLibre;
import reutil.Util;

/**
 * One section of a SeccionDocLibre layout; all its data comes from the shared ElectronicPrinter
 * context.
 */
class ParteTransporte extends SeccionDocLibre{

    final ElectronicPrinter contexto;


    ParteTransporte(ElectronicPrinter contexto) {
        this.contexto=contexto;
    }
    
    public void dibujar(GraficoTexto p,int yActual){
        p.setColor(Color.black);

        
        //  calcular cuantas lineas va a tener esta parte
        int lineas=0;
        // With transport, the origin line is always counted and destination only if present. One
        // more line covers the driver, or plate and carrier when there is no driver, and a guide
        // that prints transfer type with a driver adds a second. For example, transport with a
        // destination and no driver gives 3 lines.
        if (contexto.documento.dispatchType != 0) {
            
            lineas++;   // dir origen

            if (contexto.documento.transport.destinationAddress.length() > 0) {
                lineas++;      // dir destino
            }

            if (contexto.documento.transport.driverName.length()>0 || contexto.documento.transport.driverRut.length() > 0) {

                if (DocumentTypes.isDispatchGuide(contexto.documento.documentType)) {
                    if (!contexto.settings.hasLabel(14))     // 14: campo tipo traslado
                        lineas+=2;
                    else
                        lineas++;
                } else
                    lineas++;
            } else
                lineas++;
            
        } else {
            // Without transport, only a dispatch guide that prints its transfer type gets a line.
            if (DocumentTypes.isDispatchGuide(contexto.documento.documentType)) {
                if (!contexto.settings.hasLabel(14))
                    lineas++;
            }
        }

        
        String textoComentario=contexto.documento.comment;           // comentario del documento
        // When enabled for this document type, the total quantity is rounded to 0 decimals and
        // prefixed, so the comment is non-empty even if the document's own comment is empty.
        if (contexto.settings.muestraCantidadTotal(contexto.documento.documentType)) {
            textoComentario="Cant tot: "+Util.getCifraConPuntos( Util.round(contexto.documento.cantidadTotal(), 0)  )+". "+contexto.documento.comment;
        }
        if (textoComentario.length() > 0) {
            lineas++;
            if (lineas==1)  // si es un comentario y no hay nada antes agregar una linea vacia
                lineas++;
        }


        // Each line is 4 units converted by ConfigImpresion.aPixeles. The frame spans the page
        // width minus both margins and adds 2 units of padding, so 3 lines give a height of
        // 3*aPixeles(4)+aPixeles(2).
        int saltoY=ConfigImpresion.aPixeles(4); // en cada siguiente
        if (lineas > 0)
            p.drawRect(  contexto.marginLeft , yActual, contexto.settings.pageWidth-2*contexto.marginLeft, saltoY*lineas + ConfigImpresion.aPixeles(2) );

        
        // sin transporte, comentario ni tipo traslado no hay nada que pintar
        if (contexto.documento.dispatchType == 0 && textoComentario.length()<=0 ) {
            // Guides without label 14 carry on past this check, since they still print the
            // transfer-type line counted above.
            if (!DocumentTypes.isDispatchGuide(contexto.documento.documentType))
                return;
            if (contexto.settings.hasLabel(14))
                return;
        }

        int yInicial=yActual;
        // The first baseline sits one line below the frame top; yInicial keeps the top for the
        // lone-comment check further down.
        yActual+=ConfigImpresion.aPixeles(4);  // primera linea

        // transporte / direccion origen
        if (contexto.documento.dispatchType != 0) {
            p.setFont( new Font( "Tahoma", Font.BOLD, 8) );
            // Labels start 2 units inside the margin and values 25 units inside; every line uses
            // this column pair except a driver line without a RUT.
            p.drawString("Dir.Origen: ", contexto.marginLeft+ConfigImpresion.aPixeles(2), yActual);
            p.setFont( new Font( "Tahoma", Font.PLAIN, 8) );
            String txt= contexto.documento.transport.originAddress+", "+contexto.documento.transport.originComuna;
            p.drawString(txt, contexto.marginLeft+ConfigImpresion.aPixeles(25), yActual);
            yActual+=saltoY;

            // direccion destino
            if (contexto.documento.transport.destinationAddress.length() > 0) {

                p.setFont( new Font( "Tahoma", Font.BOLD, 8) );
                p.drawString("Dir.Destino: ", contexto.marginLeft+ConfigImpresion.aPixeles(2), yActual);
                p.setFont( new Font( "Tahoma", Font.PLAIN, 8) );
                txt= contexto.documento.transport.destinationAddress+", "+contexto.documento.transport.destinationComuna;
                p.drawString(txt, contexto.marginLeft+ConfigImpresion.aPixeles(25), yActual);

                yActual+=saltoY;
            }
        }


        // -1 indica que la linea no fue pintada
        int yTipoTraslado=-1;
        int yChofer=-1;

        // tipo traslado
        if (DocumentTypes.isDispatchGuide(contexto.documento.documentType)  &&
            !contexto.settings.hasLabel(14))
        {
            p.setFont( new Font( "Tahoma", Font.BOLD, 8) );
            p.drawString("Tipo Traslado: ", contexto.marginLeft+ConfigImpresion.aPixeles(2), yActual);
            p.setFont( new Font( "Tahoma", Font.PLAIN, 8) );
            p.drawString(ConfigImpresion.valorCampo(contexto.documento,14), contexto.marginLeft+ConfigImpresion.aPixeles(25), yActual);
            // Storing this baseline lets plate and carrier share the line when no driver line is
            // printed.
            yTipoTraslado=yActual;
            yActual+=saltoY;
        }
        

        // chofer
        if (contexto.documento.dispatchType != 0 &&
            (contexto.documento.transport.driverName.length() > 0 || contexto.documento.transport.driverRut.length() > 0)) {

            p.setFont( new Font( "Tahoma", Font.BOLD, 8) );
            p.drawString("Chofer: ", contexto.marginLeft+ConfigImpresion.aPixeles(2), yActual);
            p.setFont( new Font( "Tahoma", Font.PLAIN, 8) );

            // el chofer
            String txt=contexto.documento.transport.driverName;
            // Names longer than 31 characters keep only their first 31, so a 40-character name
            // loses its last 9.
            if (txt.length()>31)
                txt=txt.substring(0,31);        // p layout
            // With a RUT, name and RUT print together at the 25-unit column; without one, the name
            // alone prints at 16 units.
            if (contexto.documento.transport.driverRut.length() > 0) {
                p.drawString(txt + " " + contexto.documento.transport.driverRut, contexto.marginLeft+ConfigImpresion.aPixeles(25), yActual);
            } else
                p.drawString(txt, contexto.marginLeft+ConfigImpresion.aPixeles(16), yActual);

            yChofer=yActual;    // la linea de chofer existe

            yActual+=saltoY;
        }

        
        
        // patente
        if (contexto.documento.transport.patente.length() > 0) {

            // datos de patente y transportista en linea del chofer si esta, sino en la de tipo traslado, sino en la actual

            int yPatente=yActual;
            // The driver line takes priority over the transfer-type line. With neither, the plate
            // goes on the current line, which the counting reserved and which is stepped past
            // after the carrier.
            if (yChofer!=-1) yPatente=yChofer;  // de chofer?
            else if (yTipoTraslado!=-1) yPatente=yTipoTraslado;     // de tipo traslado?

            p.setFont( new Font( "Tahoma", Font.BOLD, 8) );
            // The plate column is fixed at aPixeles(106) and is not offset by marginLeft.
            p.drawString("Patente: ", ConfigImpresion.aPixeles(106), yPatente);
            p.setFont( new Font( "Tahoma", Font.PLAIN, 8) );
            p.drawString( contexto.documento.transport.patente, ConfigImpresion.aPixeles(106)+ConfigImpresion.aPixeles(17), yPatente);
        }

        // transportista
        if (contexto.documento.transport.transportName.length() > 0) {

            int yTrasportista=yActual;
            if (yChofer!=-1) yTrasportista=yChofer;  // de chofer?
            else if (yTipoTraslado!=-1) yTrasportista=yTipoTraslado;     // de tipo traslado?
            
            p.setFont( new Font( "Tahoma", Font.BOLD, 8) );
            // The carrier follows the same line choice as the plate, at an absolute x of 150 units
            // with its value 23 units further right.
            p.drawString("Transportista: ", ConfigImpresion.aPixeles(150), yTrasportista);
            p.setFont( new Font( "Tahoma", Font.PLAIN, 8) );
            p.drawString( contexto.documento.transport.transportName, ConfigImpresion.aPixeles(150)+ConfigImpresion.aPixeles(23), yTrasportista);
        }

        // sin chofer ni tipo traslado, pasar la linea reservada para patente y transportista
        if (contexto.documento.dispatchType != 0 && yChofer==-1 && yTipoTraslado==-1)
            yActual+=saltoY;

        if (textoComentario.length()>0) {
            // yInicial+saltoY is the first baseline, so equality means nothing was printed above;
            // stepping one more line matches the extra line counted for a lone comment.
            if (yActual==yInicial+saltoY)   // si el comentario es lo unico, dejar una linea vacia antes
                yActual+=saltoY;
            p.setFont( new Font( "Tahoma", Font.BOLD, 8) );
            p.drawString("Comentario: ", contexto.marginLeft+ConfigImpresion.aPixeles(2), yActual);
            p.setFont( new Font( "Tahoma", Font.PLAIN, 8) );
            p.drawString( textoComentario, contexto.marginLeft+ConfigImpresion.aPixeles(25), yActual);
        }
        
    }



    /**
     * Repeats dibujar's line count and returns lineas+1 line heights, or 0 when there is nothing
     * to print; for example, 3 lines give 4*aPixeles(4), which is 2 units more than the frame
     * dibujar draws.
     */
    public int getAlto(GraficoTexto p,int yActual){
        System.out.println("getAlto parte transporte INI");

        //  calcular cuantas lineas va a tener esta parte
        int lineas=0;
        if (contexto.documento.dispatchType != 0) {
            
            lineas++;   // dir origen

            if (contexto.documento.transport.destinationAddress.length() > 0) {
                lineas++;      // dir destino
            }

            if (contexto.documento.transport.driverName.length()>0 || contexto.documento.transport.driverRut.length() > 0) {

                if (DocumentTypes.isDispatchGuide(contexto.documento.documentType)) {
                    if (!contexto.settings.hasLabel(14))
                        lineas+=2;
                    else
                        lineas++;
                } else
                    lineas++;
            } else
                lineas++;

        } else {
            if (DocumentTypes.isDispatchGuide(contexto.documento.documentType)) {
                if (!contexto.settings.hasLabel(14))
                    lineas++;
            }
        }


        String textoComentario=contexto.documento.comment;           // comentario del documento
        if (contexto.settings.muestraCantidadTotal(contexto.documento.documentType)) {
            textoComentario="Cant tot: "+Util.getCifraConPuntos( Util.round(contexto.documento.cantidadTotal(), 0)  )+". "+contexto.documento.comment;
        }
        if (textoComentario.length() > 0) {
            lineas++;
            if (lineas==1)  // si es un comentario y no hay nada antes agregar una linea vacia
                lineas++;
        }

        System.out.println("getAlto parte transporte FIN");

        if (lineas > 0)
            return  ConfigImpresion.aPixeles(4)*lineas + ConfigImpresion.aPixeles(4);
        else
            return 0;
    }

}
