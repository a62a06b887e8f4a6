package reutil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class TransferidorWeb extends ProgresoAccesible{
	private long bytesTransferidos=0;
	private String host;
	private String origen;
	private String destino;
	public TransferidorWeb(String nombreTarea){
		super(nombreTarea,"Descargando archivo...",true);
	}
	public TransferidorWeb(String nombreTarea,boolean sePuedeCancelar){
		super(nombreTarea,"Descargando archivo...",sePuedeCancelar);
	}
	
	public String getTextoProgreso(){
		// Kilobytes by integer division, so under 1024 bytes shows 0.
		return Util.getCifraConPuntos(bytesTransferidos/1024)+" kb";
	}
	
	public void setBajadaHTTP(String host,String origen,String destino){
		this.host=host;
		this.origen=origen;
		this.destino=destino;
	}
	
	public void run(){
		// The exception is discarded here; a caller running this as a task sees a failure only
		// through error.
		try{bajarHTTP(host,origen,destino);}catch(Exception e){}
	}
	
	public void bajarHTTP(String host,String origen,String destino) throws Exception{
		try{
			URL url=calcURL_HTTP(host,origen);
			URLConnection urlc=url.openConnection();
			InputStream is=urlc.getInputStream();
			try{
				FileOutputStream os=new FileOutputStream(destino);
				try{bajar(is,os);}finally{os.close();}
			}finally{is.close();}
			if(cancelar)
				new File(destino).delete();
			else termino=true;
		}catch(Exception e){
			error=e;
			throw e;
		}
	}

	private void bajar(InputStream is,FileOutputStream os) throws Exception{
		byte[] buf=new byte[16384];
		int c;
		// Ends on cancellation or when read returns 0 or -1.
		while(!cancelar && (c=is.read(buf))>0){
			os.write(buf,0,c);
			bytesTransferidos+=c;
		}
		os.close();
		is.close();
	}
	
	public static URL calcURL_HTTP(String host,String file) throws MalformedURLException{
		return new URL("http://"+host+"/"+file);
	}
	
}
