package facturacion.ent;

/** A document's key (number, type, supplierId): the guide windows read a guide's reference as a DocRef or as a CreditNote. */
public class DocRef extends CreditNote {
	public DocRef() {
	}

	public DocRef(long a0, int a1) {
		number = a0;
		type = a1;
	}
}
