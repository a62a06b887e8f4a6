package facturacion.ent;

import java.io.Serializable;

public class CoverLetterItem implements Serializable {
	public reutil.TextoRico paragraph;
	public String parrafo = "";

	public void add(CoverLetterItem value) {
	}

	public void clear() {
	}

	public void iterator() {
	}

	public int size() {
		return 0;
	}
}
