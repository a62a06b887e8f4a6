package facturacion.ent;

import java.io.Serializable;

public class CoverLetterItem implements Serializable {
	public Object paragraph;
	public String parrafo = "";
}
