/*
 * Sends a page of fixed-width text to a printer as raw bytes. go() writes the start-up escape
 * codes from the profile's CodImp into a temp file. It then writes each line with trailing spaces
 * cut, mapped accented vowels made plain and configured special characters swapped for their
 * command bytes. Finally it hands that file to every print service whose name equals the profile's
 * nombreCompleto, ignoring case. The output stream is opened only inside go(), so the print
 * helpers work only during that call.
 */
package reutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;

public class ImpresoraTexto {
	
	public static int ESC = 27;
	public static int LF = 10;
	public static int CR = 13;
	public static int FF = 12;
	
	private FileOutputStream os = null;

	private Impresora imp;
	private String[] contenido;
	private int porteY;
	
	public ImpresoraTexto(Impresora imp,String[] contenido,int porteY){
		this.imp = imp;
		this.contenido = contenido;
		this.porteY = porteY;
	}
	
	public void go()throws Exception{
		// The name suffix is the current milliseconds modulo 1000, so it runs from 0 to 999, and
		// the file is removed when the JVM exits.
		File arch=new File(System.getProperty("java.io.tmpdir")+File.separator+"layla_doc"+
		                   (System.currentTimeMillis()%1000)+".txt");
		arch.deleteOnExit();
		os = new FileOutputStream(arch);
		try {
		// indico inicializacion
		printComandos();

		// Without a paper sensor, the 15th line from the end gets a '.' as its first character
		// when blank, so it prints as text; e.g. 66 lines means index 51. Needs at least 15 lines.
		if (imp.cod.sensorPapel == 0){
			String s = contenido[contenido.length-15];
			if (s.trim().length() == 0) {
				contenido[contenido.length-15] = "." + s.substring(1);
			}
		}
		int ultimaLineaConAlgo = 0;
		for (int i = contenido.length-1; i >= 0; i--){
			String s = contenido[i];
			if (s.trim().length() != 0){
				ultimaLineaConAlgo = i;
				break;
			}
		}
		for(int i=0;i<contenido.length;i++){
			// With form feed on, lines after the last non-blank one are not sent; close() then
			// ends the page with FF.
			if (imp.ff == 1 && i > ultimaLineaConAlgo){
				break;
			}
			String s = contenido[i];
			if(s.trim().length()!=0){
				for (int j = s.length()-1;j>=0;j--){
					if (s.charAt(j) != ' '){
						s=s.substring(0,j+1);
						break;
					}
				}
				s = s.replace("ª","a");
				println(s);
			}else{
				// A blank line becomes CR plus one LF.
				println(1);
			}
		}
		close();
		} catch (Exception e) {
			// On a failure while writing, the stream is closed and the error rethrown, so nothing
			// is sent to a printer.
			os.close();
			throw e;
		}
	     try {
	       Thread.sleep(70);
	    }catch (Exception e) {
	    }		
		FileInputStream textstream = new FileInputStream(arch);
		try {
		DocFlavor myFormat = DocFlavor.INPUT_STREAM.AUTOSENSE;
		Doc myDoc = new SimpleDoc(textstream, myFormat, null);
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
        	PrintService[] services = PrintServiceLookup.lookupPrintServices(myFormat, aset);
        	for (int i=0; i<services.length; i++) {
			PrintService ps = services[i];
			if(ps.getName().equalsIgnoreCase(imp.nombreCompleto)){
				DocPrintJob job = ps.createPrintJob();
		                job.print(myDoc, aset);	        
			}
		}
		} finally {
			textstream.close();
		}
	}

	public static void main(String[] args) throws Exception{
		Impresora imp = new Impresora();
		imp.ruta="PRN:hola loco";
		imp.cod = new CodImp();
		imp.cod.cols = 96;
		imp.cod.interlineadoLineas = 216;
		imp.cod.interlineadoPulgadas = 8;
		imp.cod.pitch=12;
		String[] cont = new String[9];
		cont[0]="hola fila 1";
		cont[1]="     ";
		cont[2]="  hola fila 3";
		ImpresoraTexto p = new ImpresoraTexto(imp,cont,790);
		p.go();
	}

	public void printComandos()throws Exception{
		// codigosIni is a comma list of commands, each a space list of decimal tokens; e.g.
		// "64,*15" emits 27 64, then 15.
		String[] cods_ = imp.cod.codigosIni.split(",");
		for(int i=0;i<cods_.length;i++){
			String[] cods = cods_[i].split(" ");
			printCMD(cods);
		}	
		os.flush();
	}
	
	private final String mayConTilde = "ÁÉÍÓÚàèìòùÀÈÌÒÙ";
	private final String maySinTilde = "AEIOUaeiouAEIOU";

	
	/**
	 * Special characters are checked first, so one listed in CE never reaches the accent map;
	 * other characters go out as one ISO-8859-1 byte each.
	 */
	public void print(String s)throws Exception{
		for (int i=0;i<s.length();i++){
			char c = s.charAt(i);
			if(printCharEspecial(c)){
				continue;
			}else if (mayConTilde.indexOf(c)!=-1) {
				c = maySinTilde.charAt(mayConTilde.indexOf(c));
			}
			os.write((c+"").getBytes("ISO-8859-1"));
		}
	}
	
	public void printCMD(int comando) throws Exception {
		printByte(27);
		printByte(comando);
	}

	public void printCMD(String[] cds) throws Exception {
		// un '*' inicial indica un byte suelto, sin ESC
		if(cds[0].charAt(0)=='*'){
			printByte(Integer.parseInt(cds[0].substring(1)));
		}else{
			printByte(27);
			printByte(Integer.parseInt(cds[0]));
		}
		for(int i=1; i<cds.length; i++){
			if (cds[i].equalsIgnoreCase("LP")) {
				// A token "LP" becomes porteY/72 + 1 in integer math, e.g. 790 gives 10 + 1 = 11.
				int lp = (porteY / 72) + 1;
				printByte(lp);
			}else{
				printByte(Integer.parseInt(cds[i]));
			}
		}
	}

	public void printCMD(int comando,int parametro) throws Exception{
		printByte(27);
		printByte(comando);
		printByte(parametro);
	}

	/**
	 * The position of c in CE selects the matching comma entry of codigosCE, so both must list
	 * their entries in the same order.
	 */
	public boolean printCharEspecial(char c) throws Exception{
		int ind = imp.cod.CE.indexOf(c);
		if(ind==-1)return false;
		String[] cods_ = imp.cod.codigosCE.split(",");
		String[] cods = cods_[ind].split(" ");
		printCMD(cods);
		os.flush();
		return true;
	}

	public void printByte(int b)throws Exception{
		os.write(b);
	}
	
	public void println(String s)throws Exception{
		print(s);
		printByte(CR);	// CR
		printByte(LF);
		os.flush();
	}
	
	public void println(int nLineas)throws Exception{
		printByte(CR);	// CR
		for(int i=0;i<nLineas;i++)printByte(LF);
		os.flush();
	}
		
	public void close()throws Exception{
		if (imp.ff == 1){
			printByte(FF);
		}
		os.flush();
		os.close();
	}
	
}
