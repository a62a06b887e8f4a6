/*
 * Builds a PDF417 barcode from text with iText and draws it either into an iText document or onto
 * a Graphics2D. The constructor fixes 5 rows, 18 columns and error level 5. setTexto must run
 * before either draw method, because both take the image from the barcode's current text.
 * dibujarAqui2 puts the barcode into an in-memory PDF page, rasterizes that page through
 * Util.getImagenDePDF, rebuilds the black pixels at double height, and scales the result into the
 * caller's box.
 */
package reutil;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Image;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BarcodePDF417;
import com.lowagie.text.pdf.DefaultFontMapper;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public class PDF417{
	private BarcodePDF417 pdf417;
	
	public PDF417(){
		pdf417=new BarcodePDF417();
		pdf417.setCodeRows(5);
		pdf417.setCodeColumns(18);
		pdf417.setErrorLevel(5);
		pdf417.setLenCodewords(999);
	}
		
	public PDF417 setTexto(String stringTed)throws UnsupportedEncodingException{
		// Binary mode encodes the bytes exactly as given, instead of compacting them as text or
		// numbers.
		pdf417.setOptions(BarcodePDF417.PDF417_FORCE_BINARY);
		// ISO-8859-1 gives one byte per character, and characters outside that charset become '?'
		// in the encoded data.
		pdf417.setText(stringTed.getBytes("ISO-8859-1"));
		return this;
	}
	
	public void dibujarAqui3(Document docu,int x,int y,int ancho,int alto)
	throws BadElementException,DocumentException{
		// The image is built from the current text on every call, placed at absolute page
		// coordinates and stretched to ancho by alto without keeping its aspect ratio.
		Image image=pdf417.getImage();
		image.setAbsolutePosition(x,y);
		image.scaleAbsolute(ancho,alto);
		docu.add(image);
	}

	public void dibujarAqui2(Graphics2D g,int x,int y,int ancho,int alto)
	throws Exception{
		Document docu;
		PdfWriter writer;
		ByteArrayOutputStream bos;
		
		// The page has exactly the target size, so the barcode placed at the origin fills the
		// whole rasterized page.
		docu=new Document(new Rectangle(ancho,alto));
		bos=new ByteArrayOutputStream();
		writer=PdfWriter.getInstance(docu,bos);
		docu.open();
		PdfContentByte cb=writer.getDirectContent();
		PdfTemplate tp=cb.createTemplate(ancho,alto);
		Graphics2D g2=tp.createGraphics(ancho,alto,new DefaultFontMapper());
		
		
		RenderingHints rh=new RenderingHints(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
		g2.addRenderingHints(new RenderingHints(RenderingHints.KEY_INTERPOLATION,RenderingHints.VALUE_INTERPOLATION_BILINEAR));
		RenderingHints rh3=new RenderingHints(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF);
		g2.addRenderingHints(rh);
		g2.addRenderingHints(rh3);
		RenderingHints rh4=new RenderingHints(RenderingHints.KEY_DITHERING,RenderingHints.VALUE_DITHER_DISABLE);
		g2.addRenderingHints(rh4);
		
		dibujarAqui3(docu,0,0,ancho,alto);

		g2.dispose();
		cb.addTemplate(tp,0f,0f);
		// Closing the document finishes the PDF bytes in bos, so they are read only after this
		// point.
		docu.close();
		
		byte[] datos=bos.toByteArray();
		BufferedImage img=Util.getImagenDePDF(datos);
		// The output bitmap has twice the raster's height: a raster 100 pixels high gives 200
		// rows, which drawImage later scales back to alto.
		BufferedImage resp=new BufferedImage(ancho,img.getHeight()*2,BufferedImage.TYPE_3BYTE_BGR);
		Graphics2D gr=resp.createGraphics();
		gr.setColor(Color.white);
		gr.fillRect(0,0,ancho,resp.getHeight());
		gr.setColor(Color.black);
		// cada pixel negro del PDF se copia duplicando su alto
		for(int i=0;i<img.getHeight();i++){
			for(int j=0;j<img.getWidth();j++){
				int pixel=img.getRGB(j,i);
				int alpha=(pixel>>24)&0xff;
				int red=(pixel>>16)&0xff;
				int green=(pixel>>8)&0xff;
				int blue=(pixel)&0xff;
				// Only exactly black pixels that are not fully transparent are copied, so gray
				// edge pixels stay white.
				if(red+green+blue==0&&alpha>0){
					// Source row i fills rows 2i and 2i+1, so row 3 becomes rows 6 and 7.
					gr.drawLine(j,i*2,j,i*2+1);
				}
			}
		}
		gr.dispose();
		
		g.drawImage(resp,x,y,ancho,alto,null);
	}
}
