package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.SCon;

// El paso de stock de las ventanas de compras, notas y guías recibidas contra el servidor prendido aquí en puertos libres, como en
// VentasVentanasTest, de cuyas ayudas se sirve: P1 (Id 5) a 10.000 en la lista 1, BODEGA NORTE (Id 2), el proveedor 51 y el cliente 2, sin lista propia.
class PasosStock9Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Comuna(Id, Nombre) VALUES(1, 'Providencia')",
				"INSERT INTO Cliente(Id, Nombre, Rut, Direccion, IdComuna, Giro) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8', 'Los Militares 5150', 1, 'Construcción')",
				"INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(51, 'Distribuidora Sur Ltda', '78.450.120-5')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(5, 'P1', 'Taladro percutor', 1)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"MERGE INTO Bodega(Id, Codigo, Nombre) KEY(Id) VALUES(2, 'BN', 'BODEGA NORTE')");
	}

	// Lo que guardan Registro de Factura recibida, Emisión de Factura-de-Compra, Factura de Compra (emitida por cliente), Registro de Nota de Crédito
	// y de Débito recibida, Emisión de Nota de Débito y Guía de Despacho recibida con su paso de stock (2 de P1 a BODEGA NORTE) se mueve en NORTE, en
	// su sentido; con su opción sin marcar (el Vector vacío que mandan) no se mueve nada (todo entraba o salía de la bodega por omisión).
	@Test
	void pasosDeStockMuevenLoQueMandan() throws Exception {
		String movido = "";
		for (int conPaso = 1; conPaso >= 0; conPaso--) {
			for (int i = 0; i < 7; i++) {
				int numero = 9100 + 10 * conPaso + i;
				Vector paso = conPaso == 1 ? norte() : new Vector();
				Invoice d = documento(numero, i);
				if (i == 0) AppContext.DataAccess.savePurchaseInvoice(AppContext.Session, d, new Vector(), paso, new Vector());
				if (i == 1) AppContext.DataAccess.savePurchaseInvoice(AppContext.Session, d, new Vector(), paso, -1L, -1);
				if (i == 2) AppContext.DataAccess.savePurchaseInvoice(AppContext.Session, d, new Vector(), paso);
				if (i == 3) AppContext.DataAccess.saveCreditNote(AppContext.Session, d, paso);
				if (i == 4) AppContext.DataAccess.saveDebitNote(AppContext.Session, d, paso);
				if (i == 5) AppContext.DataAccess.saveDocument(AppContext.Session, d, paso);
				if (i == 6) {
					DispatchGuide g = new DispatchGuide();
					g.documentType = DocumentTypes.GUIDE;
					g.number = numero;
					g.supplierId = 51;
					g.lines = d.lines;
					AppContext.DataAccess.saveDocument(AppContext.Session, g, paso, new Vector());
				}
				movido += (i == 0 ? "|" : " ") + SCon.getAparte(AppContext.Session, "SELECT COALESCE(LISTAGG(m.IdBodega||':'||CAST(m.Cantidad AS INT), ','), '-') "
						+ "FROM MovimientoStock m JOIN Documento d ON d.Id=m.IdDocumento WHERE d.Numero=" + numero).get(0, 0);
			}
		}
		assertEquals("|2:2 2:2 2:-2 2:-2 2:2 2:-2 2:2|- - - - - - -", movido);
	}

	// Guía de Despacho recibida 9201 guardada con su paso de stock (2 de P1 a BODEGA NORTE) y 9200 con su opción sin marcar (nada), vueltas a guardar
	// desde Consulta de Guía de Despacho recibida (Modificar, Guardar: saveGuia, sin paso de stock): su stock queda como lo dejó su guardado (las dos
	// entraban otra vez 2 en la bodega por omisión).
	@Test
	void consultaDeGuiaRecibidaDejaSuStock() throws Exception {
		String movido = "";
		for (int conPaso = 1; conPaso >= 0; conPaso--) {
			DispatchGuide g = new DispatchGuide();
			g.documentType = DocumentTypes.GUIDE;
			g.number = 9200 + conPaso;
			g.supplierId = 51;
			g.lines = documento(g.number, 6).lines;
			AppContext.DataAccess.saveDocument(AppContext.Session, g, conPaso == 1 ? norte() : new Vector(), new Vector());
			DispatchGuide c = AppContext.DataAccess.findGuia(AppContext.Session, g.number, DocumentTypes.GUIDE, 51).guiaDespacho;
			c.comment = "revisada";
			AppContext.DataAccess.saveGuia(AppContext.Session, c);
			movido += " " + SCon.getAparte(AppContext.Session, "SELECT COALESCE(LISTAGG(m.IdBodega||':'||CAST(m.Cantidad AS INT), ','), '-') "
					+ "FROM MovimientoStock m JOIN Documento d ON d.Id=m.IdDocumento WHERE d.Numero=" + g.number).get(0, 0);
		}
		assertEquals(" 2:2 -", movido);
	}

	// Ese documento de 2 x P1, como lo arma cada ventana (i en el orden de la prueba): su tipo, su proveedor o su cliente y su modalidad.
	static Invoice documento(int numero, int i) {
		Invoice d = new Invoice();
		d.documentType = new int[] {DocumentTypes.ELECTRONIC_INVOICE, DocumentTypes.PURCHASE_INVOICE, DocumentTypes.PURCHASE_INVOICE, DocumentTypes.CREDIT_NOTE,
				DocumentTypes.DEBIT_NOTE, DocumentTypes.DEBIT_NOTE, DocumentTypes.GUIDE}[i];
		d.number = numero;
		if (i == 2 || i == 5) d.clientId = 2;
		else d.supplierId = 51;
		d.mode = Invoice.MODE_RETURN;
		d.modality = Invoice.QUANTITY_CORRECTION;
		d.date = new reutil.Fecha();
		d.lines.add(linea("2", "5000"));
		return d;
	}

	// Lo que manda el paso de stock tras "Usar otra bodega…" > BODEGA NORTE (StockAllocator.copyUpdates).
	static Vector norte() {
		facturacion.ent.MissingItem m = new facturacion.ent.MissingItem();
		m.productId = 5;
		m.warehouseId = 2;
		m.quantity = new BigDecimal(2);
		return new Vector(java.util.List.of(m));
	}

	// Con "Registrar NOTA CRÉDITO recibida", "Registrar NOTA DÉBITO recibida" y "Registrar GUÍA DE DESPACHO recibida" marcadas ("Emitir NOTA CRÉDITO"
	// no), sus ventanas llevan su paso de stock (1), y la guía sus dos bodegas, con las que muestra "Usar otra bodega" (la de notas de crédito leía
	// "Emitir NOTA CRÉDITO"; las otras dos, nada: 0, sin paso ni bodegas).
	@Test
	void registrosRecibidosSiguenSuOpcion() throws Exception {
		registrar(1);
		try {
			EventQueue.invokeLater(() -> new CreditNoteDialog3((javax.swing.JFrame) null, false));
			Window nc = dialogo("Registro de Nota de Crédito");
			EventQueue.invokeLater(() -> new DebitNoteDialog3((javax.swing.JFrame) null, false));
			Window nd = dialogo("Registro de Nota de Débito");
			EventQueue.invokeLater(() -> new DispatchNoteDialog((javax.swing.JFrame) null, false));
			Window gd = dialogo("Guía de Despacho recibida");
			assertEquals("1 1 1 2", campo(nc, "stockMode") + " " + campo(nd, "stockFlag") + " " + campo(gd, "stockMode") + " " + ((Vector) campo(gd, "pendingGuides")).size());
			enEDT(() -> { nc.dispose(); nd.dispose(); gd.dispose(); return null; });
		} finally {
			registrar(0);
		}
	}

	// Factura de Compra (emitida por cliente) del cliente 2, sin lista propia, con "Registrar FACTURA-DE-COMPRA recibida": N° 501, 2 x P1 a 10.000 de la
	// lista por omisión, IVA retenido 3.800, pasa por Transporte a su paso de stock y se guarda, y saca los 2 de la bodega por omisión (el cliente no
	// abría: su lista era null; Siguiente daba NullPointerException en el transporte; el paso no se mostraba y la línea no llevaba su producto).
	@Test
	void facturaDeCompraDeClienteSinListaSeGuardaConSuPaso() throws Exception {
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO MovimientoStock(Fecha, IdBodega, IdProducto, Cantidad) VALUES(20200101, " + DocumentTypes.defaultWarehouse.id + ", 5, 10)");
		registrar(1);
		EventQueue.invokeLater(() -> new PurchaseInvoiceDialog4((javax.swing.JFrame) null, false));
		Window w = dialogo("Factura de Compra (emitida por cliente)");
		try {
			cliente(w, "BUSCAR");
			enEDT(() -> { ((JTextField) campo(w, "documentNumberField")).setText("501"); return null; });
			paso(w, "Siguiente >");
			clic(producto(w, "2", "P1"), "Aceptar");
			esperar(() -> ((Invoice) campo(w, "invoice")).lines.size() == 1);
			enEDT(() -> { ((JTextField) campo(w, "withheldVatField")).setText("3800"); ((JTextField) campo(w, "unwithheldVatField")).setText("0"); return null; });
			paso(w, "Siguiente >");
			responder("¿Son correctos los totales", null, "Yes");
			esperar(() -> boton(w, "Siguiente >").isShowing() && ventana(javax.swing.JDialog.class, "Confirmación") == null);
			paso(w, "Siguiente >"); // Más Datos; Transporte se salta
			assertNotNull(esperar(() -> ((javax.swing.JTable) campo(w, "stockTable")).isShowing() && ((javax.swing.JTable) campo(w, "stockTable")).getRowCount() == 1), "el paso de stock");
			paso(w, "Siguiente >");
			paso(w, "GUARDAR");
			responder("La factura ha sido guardada", null, "No");
			assertEquals("501|2|20000|3800|23800|" + DocumentTypes.defaultWarehouse.id + ":-2", esperar(() -> {
				reutil.Informe d = SCon.getAparte(AppContext.Session, "SELECT d.Numero||'|'||d.IdCliente||'|'||d.Neto||'|'||d.IVA||'|'||d.Total||'|'||(SELECT LISTAGG(m.IdBodega||':'"
						+ "||CAST(m.Cantidad AS INT), ',') FROM MovimientoStock m WHERE m.IdDocumento=d.Id) FROM Documento d WHERE d.Tipo=45 AND d.IdCliente=2 AND d.Numero=501");
				return d.size() > 0 ? "" + d.get(0, 0) : null;
			}));
		} finally {
			registrar(0);
			enEDT(() -> { w.dispose(); return null; });
		}
	}

	// "Registrar NOTA CRÉDITO / NOTA DÉBITO / GUÍA DE DESPACHO / FACTURA-DE-COMPRA recibida" (Opciones de Stock) marcadas (1) o no (0).
	static void registrar(int valor) throws Exception {
		facturacion.ent.ConfiguracionStock c = AppContext.CatalogService.obtenerOpcionesStock(AppContext.Session);
		c.registrarNotaCredito = c.registrarNotaDebito = c.registrarGuia = c.registrarFacturaCompra = valor;
		AppContext.CatalogService.guardarOpcionesStock(AppContext.Session, c);
	}
}
