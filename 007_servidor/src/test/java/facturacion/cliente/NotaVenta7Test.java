package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentTypes;
import reutil.SCon;

// El vendedor de una guía, el "Despachamos A" de una nota de venta y los precios de ventas anteriores al cliente,
// contra el servidor prendido aquí.
class NotaVenta7Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Las Condes'), (2, 'Providencia')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, LimiteCredito) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', 'Los Militares 5150', 1, 10000000)",
				"INSERT INTO SucursalCliente(Id, IdCliente, Nombre, Direccion, IdComuna) VALUES(1, 2, 'Obra Vitacura', 'Av. Kennedy 9000', 2)",
				"INSERT INTO Producto(Id, Codigo, Descripcion) VALUES(5, 'P1', 'Taladro percutor')",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"INSERT INTO Empleado(Id, Nombre, Rut) VALUES(7, 'Juan Perez Soto', '11.111.111-1')", "INSERT INTO Vendedor(IdEmpleado, Codigo) VALUES(7, 'JP')");
	}

	// Despacho a Cliente, Más Datos, Vendedor "...": la guía se guarda con Juan Perez (IdVendedor 7), con el que la listan y filtran sus listados
	// (quedaba 0: applyOffice guarda el id del vendedor, que getVendedor no llenaba).
	@Test
	void guiaGuardaElVendedorElegido() throws Exception {
		Window d = Despachos6Test.masDatos();
		accion(d, "selectTransport");
		elegir(dialogo("Seleccione Vendedor"), "Juan Perez Soto");
		clic(d, "Siguiente >");
		paso(d, "Guardar");
		assertNotNull(esperar(() -> (Boolean) campo(d, "confirmed") ? true : null), "la guía guardada");
		int id = ((facturacion.ent.DispatchGuide) campo(d, "document")).id;
		assertEquals(7, SCon.getAparte(AppContext.Session, "SELECT IdVendedor FROM Documento WHERE Id=" + id).getInt(0, 0));
		enEDT(() -> { d.dispose(); return null; });
	}

	// Emisión de Nota de Venta, "Despachamos A" "...": la sucursal elegida queda en el campo con su comuna (fallaba: ClassCastException, el selector da
	// un DeliveryPlace), y la nota guardada la guarda: Consulta de Nota de Venta la lee de vuelta.
	@Test
	void notaDeVentaDespachadaALaSucursal() throws Exception {
		EventQueue.invokeLater(() -> new SalesNoteDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Emisión de Nota de Venta");
		cliente(w, "BUSCAR");
		esperar(() -> campo(w, "globalPriceList"));
		clic(w, "Siguiente >");
		Despachos6Test.aLaVista(w, "Producto");
		accion(w, "addProductActionPerformed");
		cantidad("2");
		elegir(dialogo("Seleccione Producto"), "P1");
		clic(dialogo("Detalle del Producto en el Documento"), "Aceptar");
		clic(w, "Siguiente >");
		JTextField despacho = (JTextField) campo(w, "shipToField");
		assertNotNull(esperar(() -> despacho.isShowing() ? true : null), "Más Datos");
		accion(w, "shipToActionPerformed");
		elegir(dialogo("Seleccione Direcci\u00f3n"), "Av. Kennedy 9000");
		assertEquals("Av. Kennedy 9000, Providencia", esperar(() -> despacho.getText().startsWith("Av.") ? despacho.getText() : null));
		clic(w, "Siguiente >");
		Despachos6Test.aLaVista(w, "Guardar");
		clic(w, "Guardar");
		assertNotNull(esperar(() -> (Boolean) campo(w, "saved") ? true : null), "la nota guardada");
		long numero = ((facturacion.ent.NotaVenta) campo(w, "salesNote")).number;
		assertEquals("Av. Kennedy 9000, Providencia", AppContext.DataAccess.findSaleNote(AppContext.Session, numero, DocumentTypes.SALES_NOTE).nota.despacho);
		enEDT(() -> { w.dispose(); return null; });
	}

	// Emisión de Nota de Venta, "Usar precio de ventas anteriores al cliente": Selección de Precio lista sólo las ventas de P1 a Los Robles (su factura de
	// 2 x 10.000 con 10 %), no la boleta ni la cotización de otro cliente ni el vale (el editor daba los decimales de precio como cliente, y se listaba todo
	// documento que no es de compra); elegida, su precio y su 10 % pasan al editor.
	@Test
	void precioDeVentasAnterioresAlCliente() throws Exception {
		int hoy = new reutil.Fecha().toInt();
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO Cliente(Id, Nombre, Rut) VALUES(3, 'Comercial Sur Ltda', '78.345.120-4')",
				"INSERT INTO Documento(Id, Tipo, Numero, Fecha, IdCliente) VALUES(901, 30, 1, " + hoy + ", 2), (902, 35, 1, " + hoy + ", 3), (903, 1002, 1, " + hoy
				+ ", 3), (904, 1009, 1, " + hoy + ", 0)", "INSERT INTO DetalleDocumento(IdDocumento, Linea, IdProducto, Cantidad, Precio, Descuento, Total) VALUES(901, 1, 5, 2, 10000, 2000, 18000), "
				+ "(902, 1, 5, 1, 7500, 0, 7500), (903, 1, 5, 1, 8500, 0, 8500), (904, 1, 5, 1, 5000, 0, 5000)");
		EventQueue.invokeLater(() -> new SalesNoteDialog((javax.swing.JFrame) null, false));
		Window w = dialogo("Emisi\u00f3n de Nota de Venta");
		cliente(w, "BUSCAR");
		esperar(() -> campo(w, "globalPriceList"));
		clic(w, "Siguiente >");
		Despachos6Test.aLaVista(w, "Producto");
		accion(w, "addProductActionPerformed");
		cantidad("1");
		elegir(dialogo("Seleccione Producto"), "P1");
		Window e = dialogo("Detalle del Producto en el Documento");
		accion(e, "pickUnitPrice");
		Window s = dialogo("Selecci\u00f3n de Precio");
		javax.swing.JTable t = (javax.swing.JTable) campo(s, "tablaPrecios");
		assertEquals("[FAC 10000 -10%]", "" + enEDT(() -> {
			java.util.List<String> filas = new java.util.ArrayList<>();
			for (int r = 0; r < t.getRowCount(); r++) filas.add(t.getValueAt(r, 0) + " " + t.getValueAt(r, 6) + " " + t.getValueAt(r, 7));
			return filas;
		}));
		elegir(s, "FAC");
		assertEquals("10000", enEDT(() -> ((JTextField) campo(e, "priceField")).getText()));
		clic(e, "Aceptar");
		facturacion.ent.NotaVenta n = (facturacion.ent.NotaVenta) campo(w, "salesNote");
		assertEquals("9000", "" + esperar(() -> n.lines.size() > 0 ? n.totals.net : null));
		enEDT(() -> { w.dispose(); return null; });
	}
}
