package reutil;

import java.io.Serializable;
import java.util.Vector;

/**
 * Version of the local copy of a product image: the product code and the time its copy was
 * written (see CacheImagenes).
 */
public class ImageKey implements Serializable {
	public int codigo;
	public long fecha;

	public ImageKey(int codigo, long fecha) {
		this.codigo = codigo;
		this.fecha = fecha;
	}

	/**
	 * What the server compares to send only newer images: the time of each local copy, null where
	 * there is none. Keeps the order of llaves.
	 */
	public static Vector toRemote(Vector llaves) {
		Vector v = new Vector();
		for (Object o : llaves)
			v.add(o == null ? null : Long.valueOf(((ImageKey) o).fecha));
		return v;
	}
}
