/*
 * Serializable cover letter: client and addresses, a Supplier2 client snapshot, a contact, number,
 * dates, status codes and a typed list of CoverLetterItem entries.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class CartaPresentacion implements Serializable {
	public Address address;
	public Client client;
	public Address clientAddress;
	public Supplier2 clientSnapshot = new Supplier2();
	public Contacto contacto;
	public int estado;
	public reutil.Fecha fechaEmision;
	public int idCliente;
	public reutil.Fecha issueDate;
	public Vector<CoverLetterItem> items = new Vector<CoverLetterItem>();
	public int numero;
	public int sellerId;
	public int status;
}
