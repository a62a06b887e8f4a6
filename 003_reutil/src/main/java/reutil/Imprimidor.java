/*
 * Print entry points over the Java print APIs. Three open a VObtCualquierCosa list of system
 * printer names, preselecting the last whose name ends with porDefecto ignoring case. The two that
 * take a Printable then show the print dialog and stop with an error message if a different
 * printer is picked there. imprimeGT matches the chosen service to registered Impresora profiles
 * and either prints through it or only fills the caller's profile. printToFile renders a Printable
 * into a PDF with the com.lowagie library instead of printing, and the last two methods only list
 * names.
 */
package reutil;

import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.Vector;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JDialog;

public class Imprimidor{

	/**
	 * Prints through a Book holding two pages drawn by printable (page indexes 0 and 1) on a paper
	 * of ancho by alto with no margins; the dialog gets a landscape attribute when cruzado.
	 */
	public static void imprime3(	JDialog padre,String nombreDoc,Printable printable,int ancho,int alto,
				      boolean cruzado,String porDefecto)throws Exception{
		// Get a PrinterJob
		PrinterJob printJob = PrinterJob.getPrinterJob(); 
		if(printJob.getPrintService()==null)throw new Exception("No se encontró ninguna impresora registrada en el computador."); 

		PrintService[] printers=PrinterJob.lookupPrintServices();//se genera la lista de impresoras del sistema
		if(printers.length==0)throw new Exception("No se encontró ninguna impresora registrada en el computador."); 

		Vector<String> sprinters = new Vector<String>();
		int isel = -1;
		for(int i=0;i<printers.length;i++){
			String nombre = printers[i].getName();
			sprinters.add(nombre);
			// No break, so the last matching name wins; isel stays -1 when porDefecto is null or
			// nothing matches, e.g. porDefecto "caja" matches both "CAJA" and a name ending in
			// "\caja".
			if(porDefecto!=null && nombre.toUpperCase().endsWith(porDefecto.toUpperCase()))isel=i;
		}
		VObtCualquierCosa v =new VObtCualquierCosa(padre,true,"Seleccione IMPRESORA",sprinters,isel);
		// With no value from the chooser, returns without printing.
		if(v.get()==null)return;
		String nombreP = ""+v.get();
		
		PrintService elegida = null;
		for(int i=0;i<printers.length;i++)if(printers[i].getName().equals(nombreP)){elegida=printers[i];break;}
		printJob.setPrintService(elegida);
		
		Paper p =new Paper();
		// Paper sizes are in points (1/72 inch); the whole sheet is imageable, so the Printable
		// itself must keep any margin.
		p.setSize(ancho*1.0,alto*1.0);
		p.setImageableArea(0,0,ancho*1.0,alto*1.0); 

		//Create a new book object describes a collection of pages having heterogeneous orientations
		Book book = new Book();	
		PageFormat pf = printJob.defaultPage();
		pf.setPaper(p);
		if(cruzado){
			pf.setOrientation(PageFormat.LANDSCAPE);
		}else{
			pf.setOrientation(PageFormat.PORTRAIT);
		}
		
		printJob.setJobName(nombreDoc);
		book.append(printable, pf, 2);
		PrintRequestAttributeSet attr = new HashPrintRequestAttributeSet();
		if(cruzado)attr.add(OrientationRequested.LANDSCAPE);
		if(printJob.printDialog(attr)){
			PrintService ps = printJob.getPrintService();
			// The dialog can switch printers, so the job is refused unless it still points at the
			// one picked in the list.
			if(!ps.getName().equals(nombreP)){
				UtilI.showError(padre,"Debe seleccionar la misma impresora en las dos ventanas.");
				return;
			}
			printJob.setPageable(book);
			printJob.print();
		}
	}

	/**
	 * Same flow as imprime3, but with setPrintable instead of a two-page Book, so the Printable
	 * decides how many pages, and the dialog is called without attributes.
	 */
	public static void imprime(	JDialog padre,String nombreDoc,Printable printable,int ancho,int alto,
				      boolean cruzado,String porDefecto)throws Exception{
		// Get a PrinterJob
		PrinterJob printJob = PrinterJob.getPrinterJob(); 
		if(printJob.getPrintService()==null)throw new Exception("No se encontró ninguna impresora registrada en el computador."); 
		
		PrintService[] printers=PrinterJob.lookupPrintServices();//se genera la lista de impresoras del sistema
		if(printers.length==0)throw new Exception("No se encontró ninguna impresora registrada en el computador."); 

		Vector<String> sprinters = new Vector<String>();
		int isel = -1;
		for(int i=0;i<printers.length;i++){
			String nombre = printers[i].getName();
			sprinters.add(nombre);
			if(porDefecto!=null && nombre.toUpperCase().endsWith(porDefecto.toUpperCase()))isel=i;
		}
		VObtCualquierCosa v =new VObtCualquierCosa(padre,true,"Seleccione IMPRESORA",sprinters,isel);
		if(v.get()==null)return;
		String nombreP = ""+v.get();
		
		PrintService elegida = null;
		for(int i=0;i<printers.length;i++)if(printers[i].getName().equals(nombreP)){elegida=printers[i];break;}
		printJob.setPrintService(elegida);
		
		Paper p =new Paper();
		p.setSize(ancho*1.0,alto*1.0);
		p.setImageableArea(0,0,ancho*1.0,alto*1.0); 

		PageFormat pf = printJob.defaultPage();
		pf.setPaper(p);
		if(cruzado){
			pf.setOrientation(PageFormat.LANDSCAPE);
			printJob.setPrintable(printable,pf);
		}else{
			pf.setOrientation(PageFormat.PORTRAIT);
			printJob.setPrintable(printable,pf);
		}
		
		printJob.setJobName(nombreDoc);
		if(printJob.printDialog()){//Pide confirmación antes de imprimir
			PrintService ps = printJob.getPrintService();
			if(!ps.getName().equals(nombreP)){
				UtilI.showError(padre,"Debe seleccionar la misma impresora en las dos ventanas.");
				return;
			}
			printJob.setPrintable(printable,pf);
			printJob.print();
		}
	}


	/**
	 * Delegates with sinPreguntar false, so the print dialog is always shown.
	 */
	public static boolean imprimeGT(String nombreDoc,Printable printable,Vector<Impresora> perfiles,Impresora perfilElegido,Papel papel,String porDefecto)throws Exception{
		return imprimeGT(nombreDoc,printable,perfiles,perfilElegido,papel,porDefecto,false);
	}

	/**
	 * Looks up services for the Printable flavor with name and orientation attributes and logs
	 * their names to standard output. With sinPreguntar it first takes the service named
	 * porDefecto ignoring case, then one whose name ends with a backslash plus porDefecto, such as
	 * \\srv\caja; only when both fail does it fall back to the dialog.
	 */
	public static boolean imprimeGT(String nombreDoc,Printable printable,Vector<Impresora> perfiles,Impresora perfilElegido,Papel papel,String porDefecto,boolean sinPreguntar)throws Exception{
		DocFlavor  flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(new JobName(nombreDoc, null));
		if(papel.cruzado){
			aset.add(OrientationRequested.LANDSCAPE);	
		}else{
			aset.add(OrientationRequested.PORTRAIT);
		}
		PrintService impresoras[] = 
				PrintServiceLookup.lookupPrintServices( flavor, aset );
		if(impresoras.length==0)throw new Exception("No se puede obtener ningún servicio de impresión.");
		for(int i=0;i<impresoras.length;i++){
			String nombre = impresoras[i].getName();
			System.out.println(nombre);
		}
		PrintService elegida = null;
		if(sinPreguntar){
			for(int i=0;i<impresoras.length;i++){
				PrintService imp = impresoras[i];
				if(imp.getName().equalsIgnoreCase(porDefecto)){
					elegida=imp;
					break;
				}
			}
			if(elegida==null){
				for(int i=0;i<impresoras.length;i++){
					PrintService imp = impresoras[i];
					if(imp.getName().toUpperCase().endsWith("\\" + porDefecto.toUpperCase())){
						elegida=imp;
						break;
					}
				}
			}			
		}
		if(elegida==null){
			// The dialog preselects the last service ending with porDefecto, else the system
			// default; if showing it throws, it is retried once with the system default
			// preselected.
			PrintService defaultService = null;
			for(int i=0;i<impresoras.length;i++){
				String nombre = impresoras[i].getName();
				if(porDefecto!=null && nombre.toUpperCase().endsWith(porDefecto.toUpperCase())){
					defaultService=impresoras[i];
				}
			}
			try{
				if(defaultService==null)defaultService = PrintServiceLookup.lookupDefaultPrintService();
				elegida = ServiceUI.printDialog(null,200,200,impresoras,defaultService,flavor,aset);
			}catch(Exception ex){
				ex.printStackTrace();
				defaultService = PrintServiceLookup.lookupDefaultPrintService();
				elegida = ServiceUI.printDialog(null,200,200,impresoras,defaultService,flavor,aset);
			}
			// fijarse que sea una impresora directa de las mias
			if(elegida==null){
				// A null from the dialog means no service was chosen; false tells the caller
				// nothing was printed.
				return false;	 // imprimio o no?
			}
		}

		// The service must belong to a profile by the same exact-or-backslash-suffix rule. The
		// first match gets the full service name stored in its nombreCompleto, which alters the
		// caller's list entry, and is copied into perfilElegido.
		boolean encontrada=false;
		for(int i=0;i<perfiles.size();i++){
			Impresora perfil = perfiles.get(i);
			if (elegida.getName().equalsIgnoreCase(perfil.nombre) ||
			    elegida.getName().toUpperCase().endsWith("\\" + perfil.nombre.toUpperCase())) {
				encontrada=true;
				perfil.nombreCompleto = elegida.getName();
				perfilElegido.llenarCon(perfil);
				// Only driver mode 1 prints here. Any other mode returns true with nothing sent,
				// leaving perfilElegido set; its nombreCompleto is the name ImpresoraTexto.go()
				// matches services against.
				if(perfilElegido.modoDriver==1){
					// se imprime abajo con el servicio elegido
				}else{
					return true;
				}
				break;
			}
		}
		// An unregistered printer is an error rather than a false return, so it is told apart from
		// a cancelled dialog.
		if(!encontrada){
			throw new Exception("La impresora no se encuentra registrada.\nDebe registrar todas las impresoras para documentos tributarios primero.\nEsto es en Opciones->Configuración de Impresión->Impresoras para Doc.Tributarios");
		}
		DocPrintJob pj = elegida.createPrintJob();

		Doc doc = new SimpleDoc(printable, flavor, null);
		pj.print(doc,aset);
		return true;
	}

	/**
	 * Escribe el documento en un PDF en la carpeta dada, una pagina del tamano de papel por cada
	 * pagina que entregue printable; destino.ruta queda con la ruta del archivo. Con abrir, lo abre.
	 */
	public static void printToFile(String nombreDoc,Printable printable,String carpeta,Impresora destino,Papel papel,String nombreArchivo,boolean abrir)throws Exception{
		// With cruzado the width and height are swapped so the PDF page rectangle is landscape,
		// e.g. 612 by 792 becomes 792 by 612; both are in points.
		int ancho=papel.cruzado?papel.alto:papel.ancho, alto=papel.cruzado?papel.ancho:papel.alto;
		PageFormat pf=new PageFormat();
		pf.setPaper(papel.getPaper());
		pf.setOrientation(papel.cruzado?PageFormat.LANDSCAPE:PageFormat.PORTRAIT);
		// Spaces in the file name become underscores, e.g. "Factura 12" gives Factura_12.pdf in
		// carpeta; an existing file of that name is overwritten.
		String ruta=new java.io.File(carpeta,nombreArchivo.replace(' ','_')+".pdf").getPath();
		com.lowagie.text.Document docu=new com.lowagie.text.Document(new com.lowagie.text.Rectangle(ancho,alto));
		com.lowagie.text.pdf.PdfWriter writer=com.lowagie.text.pdf.PdfWriter.getInstance(docu,new java.io.FileOutputStream(ruta));
		docu.addTitle(nombreDoc);
		docu.open();
		com.lowagie.text.pdf.PdfContentByte cb=writer.getDirectContent();
		// Each page index is rendered into its own template; the loop stops at the first index the
		// Printable does not report as existing, and that last template is never added.
		for(int i=0;;i++){
			com.lowagie.text.pdf.PdfTemplate tp=cb.createTemplate(ancho,alto);
			java.awt.Graphics2D g2=tp.createGraphics(ancho,alto,new com.lowagie.text.pdf.DefaultFontMapper());
			int r=printable.print(g2,pf,i);
			g2.dispose();
			if(r!=Printable.PAGE_EXISTS)break;
			// The opened document already has a first page, so a new page is started only from the
			// second one on.
			if(i!=0)docu.newPage();
			cb.addTemplate(tp,0,0);
		}
		docu.close();
		destino.ruta=ruta;
		// openFile runs only after the document is closed, so the file is complete when it opens.
		if(abrir)UtilI.openFile(ruta);
	}

	/**
	 * Prints with no profile check: the dialog preselects the system default, and a landscape
	 * attribute is added only when cruzado.
	 */
	public static void imprime2(String nombreDoc,Printable printable,boolean cruzado)throws Exception{
		DocFlavor  flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		if(cruzado)aset.add(OrientationRequested.LANDSCAPE);
		aset.add(new JobName(nombreDoc, null));
		PrintService impresoras[] = 
				PrintServiceLookup.lookupPrintServices( flavor, aset );
		if(impresoras.length==0)throw new Exception("No se puede obtener ningún servicio de impresión.");

		PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();

		PrintService elegida = ServiceUI.printDialog(null,200,200,impresoras,defaultService,flavor,aset);
		// el usuario cancelo el dialogo
		if(elegida==null)return;
		DocPrintJob pj = elegida.createPrintJob();
		Doc doc = new SimpleDoc(printable, flavor, null);
		pj.print(doc,aset);
	}
	
	/** Devuelve el nombre de la impresora elegida, sin la ruta de red.
	 *
	 */
	public static String pickImpresora(JDialog padre,String porDefecto) throws CException{
		// Get a PrinterJob
		PrinterJob printJob = PrinterJob.getPrinterJob(); 
		// Same printer list and preselection as imprime, but only returns the picked name, or null
		// when the chooser gives nothing.
		if(printJob.getPrintService()==null)throw new CException("No se encontró ninguna impresora registrada en el computador."); 
		
		PrintService[] printers=PrinterJob.lookupPrintServices();//se genera la lista de impresoras del sistema
		if(printers.length==0)throw new CException("No se encontró ninguna impresora registrada en el computador."); 
		
		Vector<String> sprinters = new Vector<String>();
		int isel = -1;
		for(int i=0;i<printers.length;i++){
			String nombre = printers[i].getName();
			sprinters.add(nombre);
			if(porDefecto!=null && nombre.toUpperCase().endsWith(porDefecto.toUpperCase()))isel=i;
		}
		VObtCualquierCosa v =new VObtCualquierCosa(padre,true,"Seleccione IMPRESORA",sprinters,isel);
		if(v.get()==null)return null;
		String nombreP = ""+v.get();

		// Keeps what follows the last backslash, e.g. "\\srv\caja" gives "caja"; names without one
		// are returned as they are.
		if(nombreP.indexOf("\\")!=-1)nombreP=nombreP.substring(nombreP.lastIndexOf("\\")+1);
		
		return nombreP;
	}
	
	/**
	 * Collects only names without a backslash, in lookup order.
	 */
	public static Vector<String> getNombresImpDirectas() throws Exception{
		// Get a PrinterJob
		PrinterJob printJob = PrinterJob.getPrinterJob(); 
		if(printJob.getPrintService()==null)new Vector<String>(); 
		
		PrintService[] printers=PrinterJob.lookupPrintServices();//se genera la lista de impresoras del sistema
		if(printers.length==0)new Vector<String>(); 
		
		Vector<String> sprinters = new Vector<String>();
		for(int i=0;i<printers.length;i++){
			String nombre = printers[i].getName();
			if(nombre.indexOf("\\")==-1)
				sprinters.add(nombre);
		}
		return sprinters;
	}	

	/**
	 * Returns every system printer name in lookup order.
	 */
	public static Vector<String> getNombresImpCualquiera() throws Exception{
		// Get a PrinterJob
		PrinterJob printJob = PrinterJob.getPrinterJob(); 
		if(printJob.getPrintService()==null)new Vector<String>(); 
		
		PrintService[] printers=PrinterJob.lookupPrintServices();//se genera la lista de impresoras del sistema
		if(printers.length==0)new Vector<String>(); 
		
		Vector<String> sprinters = new Vector<String>();
		for(int i=0;i<printers.length;i++){
			String nombre = printers[i].getName();
			sprinters.add(nombre);
		}
		return sprinters;
	}	

}
