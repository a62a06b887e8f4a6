/*
 * Serves a file as numbered transfer parts of mbPorParteTransf MB while reading it from disk in
 * larger memory blocks of mbPorParteMem MB, so only one block is held at a time. Part n lives in
 * block n/factor at slot n%factor, and each new block is read from the next bytes of one open
 * stream, so parts must be requested in ascending order. Instances sit in the static tags list and
 * are found by their random id; asking for part -1 closes the stream and drops the instance.
 */
package reutil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

public class TransferArchivoGrande {
	/**
	 * Random key that the static getParteTransf matches against to find this transfer.
	 */
	private long id=0;
	/**
	 * Index of the block currently in datosParteMem; -1 means none has been read yet.
	 */
	private int parteMemActiva=-1;
	private byte[] datosParteMem=null;
	private int mbPorParteTransf;
	private int mbPorParteMem;
	/**
	 * Bytes filled by the last read, i.e. the usable length of the current block, or -1 once the
	 * stream is exhausted.
	 */
	private long porteUltParteMem;
	private int factor;
	private File f=null;
	private BufferedInputStream buf=null;
	private long tiempoCreacion;
	private long tiempoUltEnvio;
	private int cuantasPartesTransf=0;
	public TransferArchivoGrande(File f,int mbPorParteTransf,int mbPorParteMem) throws IOException{
		id=(long)(Math.random()*10e12);
		this.f=f;
		this.mbPorParteTransf=mbPorParteTransf;
		this.mbPorParteMem=mbPorParteMem;
		// Integer division: mbPorParteMem must be at least mbPorParteTransf, otherwise factor is 0
		// and getParteTransf divides by zero. Sizes 4 and 1 give factor 4.
		this.factor=(mbPorParteMem)/(mbPorParteTransf);
		tiempoCreacion=System.currentTimeMillis();
		this.cuantasPartesTransf=getCuantasPartesArchivo(f,mbPorParteTransf);
	}	
	public byte[] getParteTransf(int nParteTransf) throws IOException{
		System.out.println("getParteTrans "+nParteTransf+" para archivo "+f.getPath());
		tiempoUltEnvio=System.currentTimeMillis();
		// With factor 4, part 6 maps to block 1, slot 2.
		int nParteMem=nParteTransf/factor;
		int nParteMemInt=nParteTransf%factor;
		if(nParteMem!=parteMemActiva){
			if(buf==null)
				buf=new BufferedInputStream(new FileInputStream(f));
			int porteMem=mbPorParteMem*1024*1024;
			datosParteMem=new byte[porteMem];
			// This reads the next bytes of the stream rather than seeking to block nParteMem,
			// which is why parts must arrive in order.
			porteUltParteMem=buf.read(datosParteMem, 0, porteMem);
			parteMemActiva=nParteMem;
			// The block holding the last part, e.g. 9 parts with factor 4 gives (9-1)/4 = 2.
			if(nParteMem==((cuantasPartesTransf-1)/factor))
				buf.close();
		}
		if(porteUltParteMem==-1){
			System.out.println("se acabó no hay parteMem="+nParteMem+" para parteTrans="+nParteTransf);
			return null;
		}
		// With 1 MB parts, slot 2 covers bytes 2097152 to 3145728 of the block; hasta is then
		// clipped so a short final block yields a shorter last part.
		int desde=nParteMemInt*mbPorParteTransf*1024*1024;
		int hasta=(nParteMemInt+1)*mbPorParteTransf*1024*1024;
		if(hasta>porteUltParteMem)
			hasta=(int)porteUltParteMem;
		return Arrays.copyOfRange(datosParteMem,desde,hasta);		
	}
	private int getCuantasPartesArchivo(File f,int mbPorParte) throws IOException{
		long porte=f.length();
		// Ceiling division: a 5 MB file in 2 MB parts gives 2, and since 2 parts of 2 MB do not
		// equal 5 MB, the result is 3.
		int cuantas=(int)((porte)/(mbPorParte*1024*1024));
		if(((long)cuantas*mbPorParte*1024*1024)==porte)
			return cuantas;
		return cuantas+1;
	}
	public int getCuantasPartesArchivo(){
		return cuantasPartesTransf;
	}
	public long getId(){
		return id;
	}
	
	public static Vector<TransferArchivoGrande> tags=new Vector<TransferArchivoGrande>();
	//métodos estáticos para administrar TAG
	public static void agregarTAG(TransferArchivoGrande tag){
		tags.add(tag);
	}
	public static byte[] getParteTransf(long id, int nParteTransf) throws IOException{
		System.out.println("pide parte transf "+nParteTransf+" de id "+id);
		for(int i=0;i<tags.size();i++){
			TransferArchivoGrande t=tags.get(i);
			if(id==t.id){
				// Part -1 ends the transfer: the stream is closed if it was opened and the entry
				// is removed. An unknown id also returns null.
				if(nParteTransf==-1){
					if(t.buf!=null)
						t.buf.close();
					tags.removeElementAt(i);
					return null;
				}
				return t.getParteTransf(nParteTransf);
			}
		}
		return null;
	}
}
