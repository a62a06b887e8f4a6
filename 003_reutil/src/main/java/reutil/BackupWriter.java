package reutil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Escribe en un archivo, una parte a la vez, un respaldo que llega por partes. El archivo se crea
 * con la primera parte. Si una escritura falla el escritor queda detenido (isStopped) y no
 * escribe más; lo ya escrito se puede cerrar o descartar.
 */
public class BackupWriter {
	private File archivo;
	private OutputStream os = null;
	private long porte = 0;
	private boolean detenido = false;

	public BackupWriter(File archivo) {
		this.archivo = archivo;
	}

	public void write(byte[] datos) {
		if (detenido)
			return;
		try {
			if (os == null)
				os = new BufferedOutputStream(new FileOutputStream(archivo));
			os.write(datos);
			porte += datos.length;
		} catch (IOException e) {
			e.printStackTrace();
			detenido = true;
		}
	}

	/**
	 * Espera los milisegundos dados entre una parte y otra.
	 */
	public void pause(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public boolean isStopped() {
		return detenido;
	}

	/**
	 * Bytes escritos hasta ahora.
	 */
	public long size() {
		return porte;
	}

	public void flush() {
		try {
			if (os != null)
				os.flush();
		} catch (IOException e) {
			e.printStackTrace();
			detenido = true;
		}
	}

	public void close() {
		try {
			if (os != null)
				os.close();
		} catch (IOException e) {
			e.printStackTrace();
			detenido = true;
		}
		os = null;
	}

	/**
	 * Cierra y borra el archivo a medio escribir.
	 */
	public void discard() {
		close();
		archivo.delete();
	}
}
