package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Path;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.Invoice;

// Los documentos de compra recibidos y las opciones de la ficha de clientes: los recargos internos de
// la factura recibida, el crédito fiscal y la base de sus impuestos, las opciones "Exigir RUT" y de lugares de entrega, y la columna Código de las
// notas recibidas, contra el servidor prendido aquí.
class Recibidos17Test {

	@TempDir static Path carpeta;

	// Dos conceptos de recargo interno, dos impuestos adicionales (con y sin crédito fiscal), sus productos P1 y P2 y P3 sin impuesto (el 5, el de
	// linea), un cliente y la opción "Mostrar columna código en detalles (en g,f,nc,nd)".
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO ConceptoRecargo(Id, Nombre) VALUES(1, 'FLETE'), (2, 'SEGURO')",
				"INSERT INTO Impuesto(Id, Codigo, CodigoSII, Nombre, Tasa, Tipo, Clase, CreditoFiscal) VALUES(1, '27', '27', 'bebidas adic.10%', 10, 0, 0, 1), "
				+ "(2, '23', '23', 'oro adic.15%', 15, 0, 0, 0)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, IdImpuestoAdicional) VALUES(5, 'P3', 'Caja de tornillos', 0), (6, 'P1', 'Jugo de naranja', 1), "
				+ "(7, 'P2', 'Anillo de oro', 2)",
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Comercial Norte', '76.086.428-5')",
				"MERGE INTO Opcion(Nombre, Valor) KEY(Nombre) VALUES('colCodigoEnPantalla', 1)");
	}

	// El producto de ese código agregado con su botón (la acción addProduct o la de su ventana), con esa cantidad y ese precio en su editor de línea.
	static void productoConPrecio(Window w, String accion, String cantidad, String codigo, String precio) throws Exception {
		accion(w, accion);
		cantidad(cantidad);
		elegir(dialogo("Seleccione Producto"), codigo);
		Window e = dialogo("Detalle del Producto en el Documento");
		enEDT(() -> { ((JTextField) campo(e, "priceField")).setText(precio); return null; });
		clic(e, "Aceptar");
		esperar(() -> !e.isShowing());
	}

	// Registro de Factura recibida con 2 x 5.000 y 4 x 2.500 y su "agregar recargos internos...": la ventana de la factura y la de sus recargos.
	static Window[] recargosDeDosLineas() throws Exception {
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog2((JFrame) null, false));
		Window w = dialogo("Factura de Compra");
		Invoice d = (Invoice) campo(w, "document");
		enEDT(() -> { d.addLine(linea("2", "5000")); d.addLine(linea("4", "2500")); return null; });
		EventQueue.invokeLater(((AbstractButton) campo(w, "surchargeItem"))::doClick);
		return new Window[] {w, dialogo("Recargos Internos para aumentar valor de Costo en el Stock")};
	}

	// Registro de Factura recibida, 2 x 5.000 y 4 x 2.500, "agregar recargos internos...": cada línea muestra su neto (10.000; era
	// 0); "en $" con FLETE 100 Unitario en la primera y SEGURO 500 Total en la segunda: 10.200 "$100(u)" y 10.500 "$500(t)" (Datos del Recargo interno
	// se cerraba sin mostrarse: leía el concepto en su descripción, vacía; y el Unitario se contaba una vez).
	@Test
	void recargosInternosUnitarioYTotal() throws Exception {
		Window[] ventanas = recargosDeDosLineas();
		Window w = ventanas[0], r = ventanas[1];
		JTable t = (JTable) campo(r, "detailTable");
		assertEquals("10000 10000", enEDT(() -> t.getValueAt(0, 6) + " " + t.getValueAt(1, 6)));
		String[][] recargos = {{"FLETE", "unitRadio", "100"}, {"SEGURO", "totalRadio", "500"}};
		for (int f = 0; f < 2; f++) {
			int fila = f;
			enEDT(() -> { t.setRowSelectionInterval(fila, fila); return null; });
			accion(r, "addDetailAmount");
			elegir(dialogo("Seleccione Concepto"), recargos[f][0]);
			Window v = dialogo("Datos del Recargo interno");
			enEDT(() -> {
				((JRadioButton) campo(v, recargos[fila][1])).setSelected(true);
				((JTextField) campo(v, "amountField")).setText(recargos[fila][2]);
				return null;
			});
			clic(v, "Aceptar");
			esperar(() -> !v.isShowing());
		}
		assertEquals("10200 $100(u) 10500 $500(t)", esperar(() -> "".equals(t.getValueAt(1, 7)) ? null
				: t.getValueAt(0, 6) + " " + t.getValueAt(0, 7) + " " + t.getValueAt(1, 6) + " " + t.getValueAt(1, 7)));
		enEDT(() -> { r.dispose(); w.dispose(); return null; });
	}

	// Registro de Factura recibida, P1 (bebidas adic.10%, con crédito fiscal) y P2 (oro adic.15%, sin él), 10.000 cada uno, "+ IMP."
	// ->ver, Agregar cada impuesto con su tasa: "Monto base afecto" 10.000 cada uno (era 0), "da crédito?" Sí y no (era no y no), y el impuesto con
	// crédito de la factura 1.000 de sus 2.500 (era 0).
	@Test
	void impuestosConYSinCreditoFiscal() throws Exception {
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog2((JFrame) null, false));
		Window w = dialogo("Factura de Compra");
		productoConPrecio(w, "addProduct", "1", "P1", "10000");
		productoConPrecio(w, "addProduct", "1", "P2", "10000");
		JLabel ver = (JLabel) campo(w, "seeLink2");
		EventQueue.invokeLater(() -> ver.dispatchEvent(new MouseEvent(ver, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false)));
		Window i = dialogo("Impuestos en el documento");
		for (String impuesto : new String[] {"bebidas adic.10%", "oro adic.15%"}) {
			clic(i, "Agregar");
			elegir(dialogo("Seleccione Impuesto"), impuesto);
			Window v = dialogo("Valor de Impuesto");
			assertEquals("10.000", enEDT(() -> ((JLabel) campo(v, "baseAmountValue")).getText()), impuesto);
			accion(v, "onEditRate");
			responder("Tasa(%)?", null, "OK");
			esperar(() -> ((JTextField) campo(v, "amountField")).getText().length() > 0);
			clic(v, "Aceptar");
			esperar(() -> !v.isShowing());
		}
		JTable t = (JTable) campo(i, "tablaImpuestos");
		String credito = enEDT(() -> t.getValueAt(0, 6) + " " + t.getValueAt(1, 6));
		clic(i, "Aceptar");
		Invoice d = (Invoice) campo(w, "document");
		esperar(() -> !i.isShowing());
		assertEquals("Sí no 1000 2500", credito + " " + d.totals.creditableExtraTax + " " + textos(w, "surchargeField"));
		enEDT(() -> { w.dispose(); return null; });
	}

	// Opciones sobre Ficha Clientes con "Exigir RUT" y, sobre lugares de entrega, "Exigir Tipo" y "Exigir Nombre": Datos de Clientes
	// no graba un cliente nuevo sin RUT y un lugar de entrega nuevo del cliente pide su TIPO y luego su NOMBRE (se grababan sin ellos).
	@Test
	void opcionesDeFichaClientes() throws Exception {
		AppContext.DataAccess.saveCustomerSettings(AppContext.Session, 1, 0, 1, 1);
		EventQueue.invokeLater(() -> new ClientDialog((JDialog) null, false, -1, true));
		Window c = dialogo("Datos de Clientes");
		enEDT(() -> { ((JTextField) campo(c, "nameField")).setText("Ferreteria Central"); return null; });
		clic(c, "Grabar");
		responder("Debe ingresar el RUT del cliente.", null, "OK");
		enEDT(() -> { c.dispose(); return null; });

		EventQueue.invokeLater(() -> new ClientPlaceDialog((JDialog) null, false, 2, true));
		Window l = dialogo("Lugares de Entrega de Productos y Servicios al Cliente");
		clic(l, "Guardar");
		responder("Debe indicar el TIPO", null, "OK");
		enEDT(() -> { ((JTextField) campo(l, "typeField")).setText("BODEGA"); return null; });
		clic(l, "Guardar");
		responder("Debe indicar el NOMBRE", null, "OK");
		enEDT(() -> { l.dispose(); return null; });
	}

	// Con "Mostrar columna código en detalles (en g,f,nc,nd)", Registro de Nota de Crédito recibida y Registro de Nota de Débito
	// recibida con P3 muestran su columna Código, como Registro de Factura recibida (no la mostraban).
	@Test
	void notasRecibidasMuestranElCodigo() throws Exception {
		EventQueue.invokeLater(() -> new CreditNoteDialog3((JFrame) null, false));
		Window nc = esperar(() -> { avisos(); return ventana(CreditNoteDialog3.class, null); });
		productoConPrecio(nc, "addProduct", "2", "P3", "5000");
		EventQueue.invokeLater(() -> new DebitNoteDialog3((JFrame) null, false));
		Window nd = dialogo("Registro de Nota de D\u00e9bito");
		productoConPrecio(nd, "addProductLine", "1", "P3", "1000");
		assertEquals("Código P3 Código P3", enEDT(() -> {
			JTable a = (JTable) campo(nc, "detailTable"), b = (JTable) campo(nd, "detailsTable");
			return a.getColumnName(2) + " " + a.getValueAt(0, 2) + " " + b.getColumnName(2) + " " + b.getValueAt(0, 2);
		}));
		enEDT(() -> { nc.dispose(); nd.dispose(); return null; });
	}
}
