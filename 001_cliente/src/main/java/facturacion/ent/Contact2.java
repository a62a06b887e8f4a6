package facturacion.ent;

// El contacto de un cliente (Contact) con sus otros teléfonos y su vigencia, como lo muestran Datos de Contactos y sus selecciones.
public class Contact2 extends Contact {
	public String cell = "";
	public String fax = "";
	public String phone1 = "";
	public String phone2 = "";
	public int status;
}
