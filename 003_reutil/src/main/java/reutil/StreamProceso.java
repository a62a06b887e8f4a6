/*
 * Thread that starts itself when it is built, reads the stream line by line and hands each line,
 * tagged with tipo, to the EjecutadorProc until the stream ends. termino reports when reading has
 * stopped, including after an IOException.
 */
package reutil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

// es usado para leer out y err de un proceso
public class StreamProceso extends Thread
{
	private InputStream is;
	private String tipo;
	private EjecutadorProc ejec;
	/**
	 * volatile so that the flag set by this thread is seen by the thread that calls termino.
	 */
	private volatile boolean termino=false;
	public StreamProceso(EjecutadorProc ejec,InputStream is, String tipo)
	{
		this.ejec=ejec;
		this.is=is;
		this.tipo=tipo;
		start();
	}
	
	public void run()
	{
		try
		{
			BufferedReader br=new BufferedReader(new InputStreamReader(is));
			String linea;
			while((linea=br.readLine())!=null)
			{
				ejec.agregarOutput(tipo,linea);
			}
		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();  
		}
		termino=true;
   }
   
   public boolean termino()
   {
		return termino;
   }
}
