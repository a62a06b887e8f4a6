package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class CartaPresentacion implements Serializable {
	public Object address;
	public Client client;
	public Object clientAddress;
	public int clientId;
	public Object clientSnapshot;
	public Contacto contacto;
	public int estado;
	public String fechaEmision = "";
	public int idCliente;
	public int idVendedor;
	public reutil.Fecha issueDate;
	public Vector items = new Vector();
	public int number;
	public int numero;
	public int sellerId;
	public int status;
}
