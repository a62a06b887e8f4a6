package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.math.BigDecimal;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.ent.AuthRequest;
import facturacion.ent.Cobranza;
import facturacion.ent.Die;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.ItemLista;
import facturacion.ent.WorkOrder5;
import reutil.CException;
import reutil.SCon;
import reutil.Usuario;

// Nombres de la orden de trabajo y solicitudes de precio bajo por e-mail por "CatalogService", contra el servidor en puertos libres con H2 temporal.
class OrdenesPreciosTest {

	@TempDir static Path carpeta;
	static CatalogServiceI servicio;
	static DataAccessI da;
	static Usuario admin;

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "66.666.666-6");
		servicio = p.cs; da = p.da; admin = p.admin;
	}

	// Sin e-mail del que autoriza, o sin cuenta remitente de precio bajo en la sucursal, se niega y no queda solicitud.
	@Test
	void solicitudDePrecioBajoPorEmail() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Sucursal(Id, Nombre) VALUES(50, 'Norte')");
		Invoice factura = new Invoice();
		factura.branchId = 50;
		AuthRequest pedida = new AuthRequest();
		pedida.documento = factura;
		pedida.observacion = "cliente frecuente";
		CException e = assertThrows(CException.class, () -> servicio.sendAuthRequestByEmail(admin, pedida, new Cobranza(), "ADMIN"));
		assertTrue(e.getMessage().contains("no tiene e-mail"), e.getMessage());
		SCon.ejecutarAparte(admin, "UPDATE Usuario SET EmailAutEnLinea='jefe@localhost' WHERE Nick='ADMIN'");
		e = assertThrows(CException.class, () -> servicio.sendAuthRequestByEmail(admin, pedida, new Cobranza(), "ADMIN"));
		assertTrue(e.getMessage().contains("cuenta de correo"), e.getMessage());
		assertNull(servicio.getAuthRequest(admin, 1));
	}

	// Las líneas de una orden se agregan y cambian por su N° (cantidad, precio con % de descuento) y la orden rehace su total; se cierra y reabre; anulada, su ventana la lee anulada.
	@Test
	void lineasYCierreDeLaOrden() throws Exception {
		int ot = DocumentTypes.WORK_ORDER;
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha) VALUES(70, " + ot + ", 7, 20261214)");
		DocumentLine l = new DocumentLine();
		l.docNumber = 7;
		l.docType = ot;
		l.productCode = "S1";
		l.description = "Mantención";
		l.quantity = new BigDecimal("2");
		l.unitPrice = new BigDecimal("1000");
		servicio.saveLine(admin, l);
		servicio.updateLineQuantity(admin, 7, ot, 1, new BigDecimal("3"));
		servicio.updateLinePrice(admin, 7, ot, 1, new BigDecimal("2000"), new BigDecimal("10"));
		WorkOrder5 o = servicio.getWorkOrder(admin, 7, ot);
		assertEquals(1, o.lines.size());
		assertEquals("S1", ((DocumentLine) o.lines.get(0)).code);
		assertEquals(0, new BigDecimal("5400").compareTo(o.totals.net)); // 3 x 2.000 menos 10%
		assertThrows(CException.class, () -> servicio.updateLineQuantity(admin, 7, ot, 2, BigDecimal.ONE));
		assertThrows(CException.class, () -> servicio.setClosed(admin, 7, ot, 1)); // sin el permiso 825
		SCon.ejecutarAparte(admin, "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 825)");
		servicio.setClosed(admin, 7, ot, 1);
		assertEquals(1, servicio.getWorkOrder(admin, 7, ot).closed);
		servicio.setClosed(admin, 7, ot, 0);
		assertEquals(0, servicio.getWorkOrder(admin, 7, ot).closed);
		assertEquals(0, servicio.loadWorkOrder(admin, 7).annulled);
		servicio.annulWorkOrder(admin, 7, ot);
		assertEquals(1, servicio.loadWorkOrder(admin, 7).annulled);
		assertNull(servicio.loadWorkOrder(admin, 8));
	}

	// La emisión de órdenes de trabajo lee lo que guardan sus opciones (órdenes sin detalles, elegir imprimir con valores).
	@Test
	void configuracionDeLaEmision() throws Exception {
		assertEquals(0, da.obtenerConfiguracionOrden(admin).permitirSinDetalles);
		servicio.saveWorkOrderOptions(admin, 1, 1, 1);
		assertEquals(1, da.obtenerConfiguracionOrden(admin).permitirSinDetalles);
		assertEquals(1, da.obtenerConfiguracionOrden(admin).mostrarConValores);
	}

	// El vehículo elegido trae su cliente con sus datos de venta; uno sin cliente, ninguno.
	@Test
	void vehiculoConSuCliente() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(40, 'Transportes Sur', '22.222.222-2')",
				"INSERT INTO Vehiculo(Id, Patente, IdCliente) VALUES(41, 'AB-1234', 40)", "INSERT INTO Vehiculo(Id, Patente) VALUES(42, 'CD-5678')");
		facturacion.ent.VehicleData d = da.obtenerDatosVehiculo(admin, 41, DocumentTypes.WORK_ORDER, 0);
		assertEquals("AB-1234", d.vehiculo.plate);
		assertEquals("Transportes Sur", d.datosCliente.client.name);
		assertNull(da.obtenerDatosVehiculo(admin, 42, DocumentTypes.WORK_ORDER, 0).datosCliente.client);
	}

	// El primer número que falta entre las ventas de un período (las de otro período no cuentan); sin huecos, -1.
	@Test
	void huecoDelCorrelativo() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Tipo, Numero, Fecha, IdPeriodoContable) VALUES(33, 101, 20261201, 5), (33, 102, 20261201, 5), "
				+ "(33, 103, 20261201, 6), (33, 104, 20261201, 5), (39, 7, 20261201, 6), (39, 8, 20261201, 6)");
		assertEquals(103, da.findCorrelativeGap(admin, 5));
		assertEquals(-1, da.findCorrelativeGap(admin, 6));
	}

	// El historial de ventas de un producto: las vigentes, más nuevas primero, con su precio (con IVA si se pide) y su descuento en % y monto.
	@Test
	void historialDeVentas() throws Exception {
		SCon.ejecutarAparte(admin, "INSERT INTO Documento(Id, Tipo, Numero, Fecha) VALUES(90, 33, 501, 20261201), (91, 33, 502, 20261205)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, Nula) VALUES(92, 33, 503, 20261206, 1)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Total, Descuento) VALUES(90, 1, 77, 2, 1000, 1800, 200), "
				+ "(91, 1, 77, 1, 1000, 1000, 0), (92, 1, 77, 1, 500, 500, 0)");
		reutil.Informe h = da.loadSalesHistory(admin, null, 0, 77, 1, null, false);
		assertEquals(2, h.size());
		assertEquals(0, new BigDecimal("1190").compareTo((BigDecimal) h.get(0, 6)));
		assertEquals(0, new BigDecimal("10").compareTo((BigDecimal) h.getExtra(1, "porcDescuento")));
		assertEquals(200L, h.getExtraLong(1, "montoDescuento"));
	}
}
