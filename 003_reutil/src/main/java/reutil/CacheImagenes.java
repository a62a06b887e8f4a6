package reutil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Vector;

/**
 * Local copy on disk of the product images, so they are not asked of the server again. Each image
 * is kept as carpeta/<code>.img; the file's modification time is its version (ImageKey).
 */
public class CacheImagenes {
	private File carpeta;

	public CacheImagenes(String carpeta) {
		this.carpeta = new File(carpeta);
	}

	/** Key of the local copy of each product code, null where there is none. */
	public Vector keysFor(Vector codigos) {
		Vector llaves = new Vector();
		for (Object o : codigos) {
			int codigo = (Integer) o;
			File f = archivo(codigo);
			llaves.add(f.exists() ? new ImageKey(codigo, f.lastModified()) : null);
		}
		return llaves;
	}

	/** The local copy of a product's image, null when there is none. */
	public Archivo load(Integer codigo, ImageKey llave) throws Exception {
		File f = archivo(codigo);
		if (llave == null || !f.exists())
			return null;
		return new Archivo(f, Archivo.TIPO_BINARIO);
	}

	public void store(Integer codigo, Archivo imagen) throws Exception {
		carpeta.mkdirs();
		FileOutputStream out = new FileOutputStream(archivo(codigo));
		try {
			out.write(imagen.datos);
		} finally {
			out.close();
		}
	}

	private File archivo(int codigo) {
		return new File(carpeta, codigo + ".img");
	}
}
