package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import reutil.Fecha;

// Los abonos del Listado de Depósitos, "o sin fecha entrega" de Productos Pendientes, el total de Stock de Productos con decimales, quien recibe un
// vale de entrada y el detalle de Comisiones de Vendedor (forma 1), contra el servidor prendido aquí. Constructora Rio Claro (4), P1 y P2
// con stock 20,25 y 25,75 en la principal y 6 y 14,5 en BODEGA SUR (2); Juan Bodega (11) y Maria Recibe (12), vendedores; la cuenta 2345678901 (30)
// y los tipos de abono Intereses (1) y Devolucion bancaria (2); BOL 1 de Juan (P1 2 x 8.000) y BOL 2 de Maria (P2 3 x 3.000 y P1 1 x 10.000); NV 1
// entregada el 30-12-2026 (P1 x 1) y NV 2 INMEDIATA (P2 x 2).
class Informes16Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		int hoy = new Fecha().toInt();
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(4, 'Constructora Rio Claro SpA', '77.981.340-1')",
				"INSERT INTO Bodega(Id, Codigo, Nombre, IdSucursal) VALUES(2, 'SUR', 'BODEGA SUR', 1)",
				"INSERT INTO Empleado(Id, Nombre) VALUES(11, 'Juan Bodega'), (12, 'Maria Recibe')", "INSERT INTO Vendedor(IdEmpleado) VALUES(11), (12)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, CostoPromedio, CostoReferencia, ControlStock) VALUES(5, 'P1', 'Taladro percutor', 5000, 5000, 1), "
				+ "(7, 'P2', 'Disco corte metal', 1000, 1000, 1)",
				"INSERT INTO MovimientoStock(IdDocumento, Fecha, IdBodega, IdProducto, Cantidad) VALUES(0, " + hoy + ", 1, 5, 20.25), (0, " + hoy + ", 2, 5, 6), (0, "
				+ hoy + ", 1, 7, 25.75), (0, " + hoy + ", 2, 7, 14.5)",
				"INSERT INTO CuentaBancaria(Id, Numero, Nombre) VALUES(30, '2345678901', '2345678901')",
				"INSERT INTO TipoAbonoCuenta(Id, Nombre) VALUES(1, 'Intereses'), (2, 'Devolucion bancaria')",
				"INSERT INTO Pago(Id, Numero, Fecha, IdCliente, MedioPago, Monto) VALUES(41, 41, " + hoy + ", 4, 'CH', 40000)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, IdVendedor, Neto, IVA, Total, Nula) VALUES(51, 35, 1, " + hoy + ", 4, 11, 16000, 3040, 19040, 0),"
				+ " (52, 35, 2, " + hoy + ", 4, 12, 19000, 3610, 22610, 0)",
				"INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Codigo, Descripcion, Cantidad, Precio, Costo, Total) VALUES(51, 1, 5, 'P1', 'Taladro percutor', 2,"
				+ " 8000, 5000, 16000), (52, 1, 7, 'P2', 'Disco corte metal', 3, 3000, 1000, 9000), (52, 2, 5, 'P1', 'Taladro percutor', 1, 10000, 5000, 10000),"
				+ " (61, 1, 5, 'P1', 'Taladro percutor', 1, 10000, 5000, 10000), (62, 1, 7, 'P2', 'Disco corte metal', 2, 2500, 1000, 5000)",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente, FechaEntrega, Neto, IVA, Total, Saldo) VALUES(61, 1001, 1, " + hoy + ", 4, 20261230, 10000, 1900,"
				+ " 11900, 11900), (62, 1001, 2, " + hoy + ", 4, 0, 5000, 950, 5950, 5950)");
	}

	@AfterEach
	void cerrar() throws Exception {
		EventQueue.invokeAndWait(() -> { for (Window w : Window.getWindows()) w.dispose(); });
	}

	// Tesorería > Caja y Bancos > Listado de Depósitos, con otros Pagos a Banco, Consultar: los abonos en cuenta de Intereses (7.500) y Devolucion bancaria (5.000) se nombran
	// como abonos, el depósito en efectivo (12.000) y el de cheques (40.000) como tales, y el doble click en el abono de Intereses abre Abono en Cuenta
	// Bancaria (los abonos se leían "Depósito en Efectivo" y "Depósito de Cheques", y se abrían como ellos: su tipo de abono va en Deposito.Tipo).
	@Test
	void abonosSeListanYAbrenComoAbonos() throws Exception {
		for (int tipo = 1; tipo <= 2; tipo++) {
			facturacion.ent.BankDeposit a = new facturacion.ent.BankDeposit();
			a.date = new Fecha();
			a.accountId = 30;
			a.amount = tipo == 1 ? 7500 : 5000;
			a.typeId = tipo;
			AppContext.DataAccess.insertBankDeposit(AppContext.Session, a);
		}
		facturacion.ent.Deposit e = new facturacion.ent.Deposit();
		e.date = new Fecha();
		e.destinationId = 30;
		e.kind = 1;
		e.amount = new BigDecimal(12000);
		facturacion.ent.DepositItem caja = new facturacion.ent.DepositItem();
		caja.accountId = 1;
		caja.amount = e.amount;
		e.items.add(caja);
		AppContext.DataAccess.insertDeposit(AppContext.Session, e);
		facturacion.ent.Deposit c = new facturacion.ent.Deposit();
		c.destinationId = 30;
		c.kind = 2;
		AppContext.DataAccess.depositarCheques(AppContext.Session, c, new Vector<Integer>(java.util.List.of(41)));
		EventQueue.invokeLater(() -> new ListadoDepositos((javax.swing.JFrame) null, false));
		Window w = dialogo("Listado de Dep\u00f3sitos");
		enEDT(() -> { ((AbstractButton) campo(w, "radioSi")).doClick(); return null; }); // ¿Incluir otros Pagos a Banco? Sí: también los abonos
		clic(w, "Consultar");
		JTable t = (JTable) campo(w, "tablaListado");
		assertEquals("Abono: Intereses 7500 | Abono: Devolucion bancaria 5000 | Depósito en Efectivo 12000 | Depósito de Cheques 40000", esperar(() -> {
			if (t.getRowCount() != 4) return null;
			String s = "";
			for (int f = 0; f < 4; f++) s += (f == 0 ? "" : " | ") + t.getValueAt(f, 2) + " " + t.getValueAt(f, 4);
			return s;
		}));
		Boletas6Test.dobleClick(t, 0);
		assertEquals("7500", ((JTextField) campo(dialogo("Abono en Cuenta Bancaria"), "txtAmount")).getText());
	}

	// Productos Pendientes, Período Entrega 29 al 31-12-2026 y "o sin fecha entrega": los productos de la NV 1 y los de la NV 2 (no listaba nada: las
	// dos condiciones iban con AND).
	@Test
	void periodoDeEntregaOSinFecha() throws Exception {
		EventQueue.invokeLater(() -> new PendingProductsDialog((javax.swing.JFrame) null, false));
		Window p = dialogo("Consolidado Productos Pendientes de Venta");
		assertEquals("P2 2 P1 1", StockCostos15Test.pendientes(p, new reutil.Periodo(new Fecha(20261229), new Fecha(20261231)), true));
	}

	// Inventario > Stock > Stock de Productos, Bodega BODEGA SUR: el total Stock es 20,5 (6 + 14,5) (decía 21: el total de "Stock" se sumaba entero).
	@Test
	void totalDeStockConDecimales() throws Exception {
		EventQueue.invokeLater(() -> new StockReportDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Stock de Productos");
		accion(w, "btnBodegaActionPerformed");
		elegir(dialogo("Seleccione Bodega"), "BODEGA SUR");
		assertEquals("20.5", enEDT(() -> {
			for (String c : new String[] {"chkDuracionStock", "chkCantidadVendida", "chkSoloCantidadVendida"}) ((AbstractButton) campo(w, c)).setSelected(false);
			((AbstractButton) campo(w, "btnConsultar")).doClick();
			JTable t = (JTable) campo(w, "tablaTotales");
			for (int f = 0; f < t.getRowCount(); f++) if ("Stock".equals(t.getValueAt(f, 0))) return "" + t.getValueAt(f, 1);
			return null;
		}));
	}

	// Emisión de Vale de Entrada con Quien Recibe Maria Recibe (la ventana lo guarda en receptorId): el vale guardado la tiene, como la lee la Consulta
	// de Vale de Entrada (idReceptor; la versión de evaluación no abre la consulta) (se guardaba sin quien recibe).
	@Test
	void valeDeEntradaGuardaQuienRecibe() throws Exception {
		facturacion.ent.ValeEntrada v = new facturacion.ent.ValeEntrada();
		v.fecha = new Fecha();
		v.titulo = "Compra directa";
		v.receptorId = 12;
		facturacion.ent.VoucherDetail d = new facturacion.ent.VoucherDetail();
		d.productId = 5;
		d.warehouseId = 1;
		d.quantity = new BigDecimal("1.5");
		v.agregarDetalle(d);
		int n = AppContext.CatalogService.saveStockEntry(AppContext.Session, v);
		assertEquals(12, AppContext.CatalogService.obtenerValeEntrada(AppContext.Session, n).idReceptor);
	}

	// Informes > Informe de Detalle de Comisiones de Vendedor (forma 1), Maria Recibe, 5 %, Consultar: sus líneas (P2 9.000, comisión 450; P1 10.000,
	// 500), y el doble click en la primera abre su producto (daba una fila por vendedor, y el doble click lanzaba NullPointerException).
	@Test
	void detalleDeComisionesAbreElProducto() throws Exception {
		EventQueue.invokeLater(() -> new SellerCommissionDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Informe de Detalle de Comisiones de Vendedor (forma 1)");
		JTable t = (JTable) campo(w, "totalsTable");
		enEDT(() -> {
			java.lang.reflect.Field f = w.getClass().getDeclaredField("seller");
			f.setAccessible(true);
			f.set(w, AppContext.DataAccess.getEmployee(AppContext.Session, 12));
			((JTextField) campo(w, "commissionField")).setText("5");
			((AbstractButton) campo(w, "consultButton")).doClick();
			return null;
		});
		assertEquals("P2 9000 450 | P1 10000 500", enEDT(() -> {
			String s = "";
			for (int f = 0; f < t.getRowCount(); f++) s += (f == 0 ? "" : " | ") + t.getValueAt(f, 4) + " " + t.getValueAt(f, 7) + " " + t.getValueAt(f, 9);
			return s;
		}));
		Boletas6Test.dobleClick(t, 0);
		assertEquals("P2", textos(dialogo("Detalles del Producto"), "codeField"));
	}
}
