package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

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
import facturacion.ent.Discount;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;

// Los impuestos adicionales de la factura recibida: los que lleva uno a uno ("+ IMP." ->ver), en el libro de compras y al
// registrar otra similar, y cómo los muestra su ventana; contra el servidor prendido aquí.
class Impuestos18Test {

	@TempDir static Path carpeta;

	// El proveedor, P1 (bebidas adic.10%, el impuesto 1) y P2 (oro adic.15%, el 2), el libro de compras abierto y los dos impuestos hechos en su ventana.
	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta, "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(2, 'Distribuidora Andina Ltda', '76.086.428-5')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, IdImpuestoAdicional) VALUES(5, 'P1', 'Jugo de naranja', 1), (6, 'P2', 'Anillo de oro', 2)",
				"INSERT INTO Libro(Id, Tipo, Desde, Hasta) VALUES(1, 2, 20000101, 20991231)");
		impuesto("bebidas adic.10%", "27", "10", "yesRadio");
		impuesto("oro adic.15%", "23", "15", "noRadio");
	}

	// Configuración > Impuestos > Impuestos Adicionales y Específicos: Agregar (Adicional), sus datos, Guardar.
	static void impuesto(String nombre, String codigo, String tasa, String credito) throws Exception {
		EventQueue.invokeLater(() -> new TaxDialog((JFrame) null, false));
		Window w = dialogo("Impuestos Adicionales y Específicos");
		clic(w, "Agregar");
		esperar(() -> ((JTextField) campo(w, "nameField")).isEditable());
		enEDT(() -> {
			for (String[] c : new String[][] {{"descriptionField", nombre}, {"nameField", nombre}, {"codeField", codigo}, {"rateField", tasa}})
				((JTextField) campo(w, c[0])).setText(c[1]);
			((JRadioButton) campo(w, credito)).setSelected(true);
			return null;
		});
		clic(w, "Guardar");
		esperar(() -> campo(w, "result"));
		enEDT(() -> { w.dispose(); return null; });
	}

	// La FE de ese número guardada como la deja su ventana: P1 y P2 a 10.000 y, en "+ IMP.", cada impuesto con su monto y su crédito fiscal (Sí el 10 %).
	static void factura(int numero, int p1, int p2) throws Exception {
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.ELECTRONIC_INVOICE;
		f.number = numero;
		f.supplierId = 2;
		for (int producto : new int[] {5, 6}) {
			DocumentLine l = linea("" + (producto == 5 ? p1 : p2), "10000");
			l.productId = producto;
			f.addLine(l);
		}
		for (int i = 1; i <= 2; i++) {
			Discount d = new Discount(AppContext.DataAccess.getTax(AppContext.Session, i)); // ImpuestosDialog.agregarImpuesto
			d.amount = new BigDecimal((i == 1 ? p1 : p2) * (i == 1 ? 1000 : 1500));
			f.totals.extraTaxes.add(d);
			f.totals.additionalTaxes = f.totals.additionalTaxes.add(d.amount);
			f.totals.total = f.totals.total.add(d.amount);
		}
		AppContext.DataAccess.savePurchaseInvoice(AppContext.Session, f, new Vector(), new Vector(), new Vector());
	}

	// La ventana "Impuestos en el documento" ("+ IMP." ->ver) de la factura y su tabla.
	static JTable impuestos(Window w) throws Exception {
		JLabel ver = (JLabel) campo(w, "seeLink2");
		EventQueue.invokeLater(() -> ver.dispatchEvent(new MouseEvent(ver, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false)));
		return (JTable) campo(dialogo("Impuestos en el documento"), "tablaImpuestos");
	}

	// FE 2001 (bebidas 2.000 con crédito, oro 1.500 sin él) guardada: el libro de compras la muestra con +Imp(sc) 1.500 y +Imp(cc) 2.000 (0 y
	// 0: sólo se guardaba su total), e "Indicar si impuesto da o no crédito fiscal", Sí, oro adic.15%, deja 0 y 3.500 (decía "El impuesto no está
	// asignado al documento N° 2001.").
	@Test
	void libroDeComprasConLosImpuestosDeLaFactura() throws Exception {
		factura(2001, 2, 1);
		EventQueue.invokeLater(() -> new PurchaseBookDialog((JDialog) null, false, 1));
		Window l = dialogo("Documentos en Libro de Compra");
		JTable t = (JTable) campo(l, "documentsTable");
		int f = ListadoFC10Test.fila(t, "2001");
		assertEquals("1500 2000", enEDT(() -> t.getValueAt(f, 16) + " " + t.getValueAt(f, 17)));
		enEDT(() -> { t.setRowSelectionInterval(f, f); return null; });
		EventQueue.invokeLater(((AbstractButton) campo(l, "creditFlagItem"))::doClick);
		responder("Con crédito Fiscal?", null, "Yes");
		elegir(dialogo("Seleccione Impuesto"), "oro adic.15%");
		responder("Listo.", null, "OK");
		assertEquals("0 3500", esperar(() -> "0".equals("" + t.getValueAt(f, 16)) ? "0 " + t.getValueAt(f, 17) : null));
		enEDT(() -> { l.dispose(); return null; });
	}

	// Registro de Factura recibida, "registrar otra SIMILAR" de la FE 2002 (bebidas 1.000 con crédito, oro 3.000 sin él): su ventana de
	// impuestos los trae con su monto y crédito, y su + IMP. 4.000 (traía + IMP. 4.000 y ninguna fila).
	@Test
	void otraSimilarConSusImpuestos() throws Exception {
		factura(2002, 1, 2);
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog2((JFrame) null, false));
		Window w = dialogo("Factura de Compra");
		EventQueue.invokeLater(((AbstractButton) campo(w, "invoiceSimilarItem"))::doClick);
		Window b = dialogo("Ingrese N° de la Invoice");
		enEDT(() -> { ((JRadioButton) campo(b, "electronicRadio")).setSelected(true); ((JTextField) campo(b, "referenceField")).setText("2002"); return null; });
		paso(b, "Aceptar");
		esperar(() -> !"0".equals(((JTextField) campo(w, "totalField")).getText()));
		JTable t = impuestos(w);
		assertEquals("4000 1000 Sí 3000 no", textos(w, "surchargeField") + enEDT(() -> {
			String r = "";
			for (int i = 0; i < t.getRowCount(); i++) r += " " + t.getValueAt(i, 5) + " " + t.getValueAt(i, 6);
			return r;
		}));
		enEDT(() -> { for (Window v : Window.getWindows()) v.dispose(); return null; });
	}

	// Registro de Factura recibida, P1 1 x 10.000, "+ IMP." ->ver, Agregar bebidas adic.10% (hecho en su ventana, código del SII 27,
	// Adicional): la fila muestra Código SII 27 y Tipo Adicional (0 y 2).
	@Test
	void impuestoConSuCodigoYTipo() throws Exception {
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog2((JFrame) null, false));
		Window w = dialogo("Factura de Compra");
		Recibidos17Test.productoConPrecio(w, "addProduct", "1", "P1", "10000");
		JTable t = impuestos(w);
		Window i = javax.swing.SwingUtilities.getWindowAncestor(t);
		clic(i, "Agregar");
		elegir(dialogo("Seleccione Impuesto"), "bebidas adic.10%");
		Window v = dialogo("Valor de Impuesto");
		accion(v, "onEditRate");
		responder("Tasa(%)?", null, "OK");
		esperar(() -> ((JTextField) campo(v, "amountField")).getText().length() > 0);
		clic(v, "Aceptar");
		assertEquals("27 Adicional", esperar(() -> t.getRowCount() == 0 ? null : t.getValueAt(0, 0) + " " + t.getValueAt(0, 1)));
		enEDT(() -> { i.dispose(); w.dispose(); return null; });
	}

	// Información extra para Libro Compras (PurchaseBookExtraDialog: "+datos para libro" de la DIN, notas recibidas), Modificar, Agregar bebidas
	// adic.10% con su Crédito Fiscal Sí, 2.000, Guardar: "da crédito?" Sí y el registro guardado da 2.000 con crédito (no y 0: leía Discount.credit).
	@Test
	void datosDelLibroConSuCreditoFiscal() throws Exception {
		factura(2003, 1, 1);
		Invoice f = AppContext.DataAccess.getFactura(AppContext.Session, AppContext.DataAccess.findDocumentId(AppContext.Session, 2003, 2, DocumentTypes.ELECTRONIC_INVOICE));
		EventQueue.invokeLater(() -> new PurchaseBookExtraDialog((JDialog) null, true, f));
		Window w = dialogo("Información extra para Libro Compras");
		clic(w, "Modificar");
		clic(w, "Agregar");
		elegir(dialogo("Seleccione Impuesto"), "bebidas adic.10%");
		Window v = dialogo("Valor de Impuesto");
		accion(v, "onEditAmount");
		responder("Monto impuesto?", "2000", "OK");
		esperar(() -> "2000".equals(((JTextField) campo(v, "amountField")).getText()));
		clic(v, "Aceptar");
		JTable t = (JTable) campo(w, "taxTable");
		assertEquals("Sí", esperar(() -> t.getRowCount() == 0 ? null : t.getValueAt(0, 6)));
		clic(w, "Guardar");
		esperar(() -> ((AbstractButton) campo(w, "modifyButton")).isEnabled());
		assertEquals(0, new BigDecimal(2000).compareTo(AppContext.DataAccess.getFactura(AppContext.Session, f.id).purchaseRecord.creditableTaxes));
		enEDT(() -> { w.dispose(); return null; });
	}
}
