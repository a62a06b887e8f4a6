package facturacion.ent;

import java.io.Serializable;

public class Modulo implements Serializable {
	/** The electronic receipt module, known by the receipt's document type code. */
	public static final Modulo BOLETA_ELECTRONICA = new Modulo(DocumentTypes.ELECTRONIC_RECEIPT);
	public int codigo;

	public Modulo(int codigo) {
		this.codigo = codigo;
	}
}
