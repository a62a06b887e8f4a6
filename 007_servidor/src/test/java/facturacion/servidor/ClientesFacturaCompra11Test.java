package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.ReportServiceI;
import reutil.Informe;
import reutil.Periodo;
import reutil.SCon;
import reutil.Usuario;

// El "Período c/Venta" de Fichas > Clientes > Listado de Clientes con la factura-de-compra que emite un cliente por lo que le vendemos,
// como lo pide su ventana al servidor prendido en puertos libres.
class ClientesFacturaCompra11Test {

	@TempDir static Path carpeta;
	static ReportServiceI rs;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "47.474.747-7");
		rs = p.rs; admin = p.admin;
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(991, 'FC Maestranza', '76.200.200-2')");
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, Neto, IVA, Total) VALUES(991, 45, 501, 20270105, 991, 10000, 1900, 11900)");
	}

	// Maestranza, con sólo su Factura de Compra 501 (Venta con Factura-de-Compra recibida) en enero, vendió en enero (Última Venta 05-01-2027) y no está
	// entre los sin venta: sólo las ventas de EN_VENTAS contaban, y una factura-de-compra de cliente es una venta (su deuda, el Libro de Ventas).
	@Test
	void facturaDeCompraDelClienteEsVenta() throws Exception {
		Periodo enero = new Periodo(1, 2027);
		Informe con = rs.customerList(admin, 0, "FC", enero, false, null, null, -1, -1, -1, -1, 2, -1, true);
		assertEquals(1, con.size());
		assertEquals(20270105, ((reutil.Fecha) con.get(0, con.getNCol("Última Venta"))).toInt());
		assertEquals(0, rs.customerList(admin, 0, "FC", null, false, enero, null, -1, -1, -1, -1, 2, -1, true).size());
	}
}
