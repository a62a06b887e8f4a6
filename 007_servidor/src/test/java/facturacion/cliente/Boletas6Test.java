package facturacion.cliente;

import static facturacion.cliente.ProgramaTest.*;
import static facturacion.cliente.VentasVentanasTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Path;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JTable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.AppContext;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import reutil.SCon;

// Emisión de Boleta contra el servidor prendido aquí en puertos libres, como en VentasVentanasTest, de cuyas ayudas se sirve.
class Boletas6Test {

	@TempDir static Path carpeta;

	@BeforeAll
	static void conectar() throws Exception {
		VentasVentanasTest.conectar(carpeta,
				"INSERT INTO Cliente(Id, Nombre, Rut) VALUES(2, 'Constructora Los Robles Ltda', '76.111.222-8')",
				"INSERT INTO Producto(Id, Codigo, Descripcion, ControlStock) VALUES(5, 'P1', 'Martillo carpintero', 1)",
				"INSERT INTO PrecioLista(IdListaPrecios, IdProducto, Modo, PrecioNeto, PrecioBruto) VALUES(1, 5, 0, 10000, 11900)",
				"INSERT INTO Producto(Id, Codigo, Descripcion, TipoItem) VALUES(6, 'S1', 'Instalación', 4)",
				"INSERT INTO Marca(Id, Nombre) VALUES(1, 'Toyota')", "INSERT INTO Modelo(Id, Nombre) VALUES(1, 'Hilux')",
				"INSERT INTO Vehiculo(Id, Patente, IdMarca, IdModelo, IdCliente, Anio) VALUES(1, 'ABCD-12', 1, 1, 2, 2019)");
	}

	// PASO 4 tras "Corregir…" (boleta 907 de Los Robles, 23.800, sin pagos): Efectivo paga la boleta con su nuevo número y su cliente (leía el
	// número viejo, folio, y el cliente como customerId, 0: "No existe el documento"), y TC la abre con su cliente y ve que ya está pagada
	// (abría nada: NullPointerException por el cliente 0).
	@Test
	void boletaCorregidaSePagaConSuNuevoNumero() throws Exception {
		Window b = boletaEnPago();
		paso(b, "Siguiente >");
		paso(b, "Guardar");
		Invoice d = (Invoice) campo(b, "document");
		esperar(() -> d.id != 0);
		paso(b, "Corregir...");
		responder("Nuevo número", "907", "OK");
		responder("Está seguro", null, "Yes");
		responder("Desea al mismo tiempo ANULAR", null, "No");
		paso(b, "Efectivo");
		paso(dialogo("Ingrese Monto Recibido"), "Aceptar");
		assertEquals("907|2|23800", esperar(() -> { reutil.Informe p = SCon.getAparte(AppContext.Session, "SELECT d.Numero||'|'||p.IdCliente||'|'||p.Monto FROM Pago p "
				+ "JOIN PagoDocumento x ON x.IdPago=p.Id JOIN Documento d ON d.Id=x.IdDocumento WHERE d.Id=" + d.id); return p.size() > 0 ? "" + p.get(0, 0) : null; }));
		paso(b, "TC");
		responder("El documento ya está pagado", null, "OK");
		enEDT(() -> { b.dispose(); return null; });
	}

	// Emisión de Boleta de una nota de venta: Cond. Pago muestra la condición de la boleta (CONTADO, la de la configuración, la que se graba) y
	// Vencimiento su plazo, 0 días: el día de emisión (mostraba el nombre del cliente de la nota, y el vencimiento un día después: el id de la condición).
	@Test
	void boletaDeNotaMuestraSuCondicionDePago() throws Exception {
		Window b = boletaDeNota();
		String emision = textos(b, "txtEmision");
		assertEquals("CONTADO " + emision, textos(b, "txtCondPago", "txtVencimiento"));
		enEDT(() -> { b.dispose(); return null; });
	}

	// Boleta (hacer otra SIMILAR)… de una boleta del cliente genérico: el paso 1 la deja con el cliente 1 (tomaba el id del cliente en blanco, 0,
	// y se grababa sin cliente: ni en el listado de boletas ni en el de pagos).
	@Test
	void boletaSimilarDelClienteGenericoLoConserva() throws Exception {
		boletaDesde("itemBoletaSimilar", 1);
		Window b = dialogo("Emisión de Boleta");
		responder("Debe indicar el Cliente", null, "OK");
		Invoice d = (Invoice) campo(b, "document");
		assertNotNull(esperar(() -> d.totals.total.intValue() == 23800), "la boleta con 23.800");
		paso(b, "Siguiente >");
		esperar(() -> boton(b, "Servicio").isShowing());
		assertEquals(1, d.clientId);
		enEDT(() -> { b.dispose(); return null; });
	}

	// La boleta que sale de una cotización (la nombra en relatedDocuments, como ReceiptDialog.saveDocument) la deja Facturada, como una factura
	// que "Queda facturada" (quedaba Pendiente, y se podía boletear otra vez sin la pregunta de "ya FACTURADA").
	@Test
	void boletaDeCotizacionLaDejaFacturada() throws Exception {
		facturacion.ent.Quote q = new facturacion.ent.Quote();
		q.clientId = 2;
		q.initSections(0, 0, 0, 0);
		q.addLine(linea("1", "10000"), (facturacion.ent.ItemGroup) ((facturacion.ent.QuoteGroup) q.sections.get(1)).tables.get(0));
		int n = AppContext.DataAccess.saveQuote(AppContext.Session, q, false).number;
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.BOLETA;
		f.clientId = 2;
		f.date = new reutil.Fecha();
		f.lines.addAll(martillos().lines);
		f.relatedDocuments.add(AppContext.DataAccess.getQuote(AppContext.Session, n, DocumentTypes.QUOTE).toReference());
		AppContext.DataAccess.saveReceipt(AppContext.Session, f, new Vector(), new Vector());
		assertEquals(facturacion.ent.Quote.INVOICED, AppContext.DataAccess.getQuote(AppContext.Session, n, DocumentTypes.QUOTE).status);
	}

	// Emisión de Boleta, menú del detalle: "mover detalle hacia abajo" baja la primera línea y "hacia arriba" sube la última, con sus cantidades
	// 1, 2, 3 → 2, 1, 3 → 2, 3, 1 (iban al revés: la primera daba ArrayIndexOutOfBoundsException y se perdía).
	@Test
	void boletaMueveSusDetallesComoDicen() throws Exception {
		facturacion.ent.NotaVenta nota = new facturacion.ent.NotaVenta();
		nota.date = new reutil.Fecha();
		for (String c : new String[] {"1", "2", "3"}) {
			DocumentLine l = linea(c, "10000");
			l.catalogId = 5;
			nota.addDetail(l);
		}
		EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JDialog) null, false, 2, nota));
		Window b = dialogo("Emisión de Boleta");
		paso(b, "Siguiente >");
		esperar(() -> boton(b, "Servicio").isShowing());
		Invoice d = (Invoice) campo(b, "document");
		JTable t = (JTable) campo(b, "tablaDetalles");
		mover(b, t, 0, "itemMoverAbajo");
		mover(b, t, 2, "itemMoverArriba");
		assertEquals("2 3 1", enEDT(() -> { String s = ""; for (Object o : d.lines) s += (s.isEmpty() ? "" : " ") + ((DocumentLine) o).quantity.intValue(); return s; }));
		enEDT(() -> { b.dispose(); return null; });
	}

	// PASO 4 tras "Cambiar a Pago CON TARJETA" de una boleta guardada sin pagos: Otro abre el pago del C.P.E. y Corregir… lo renumera (leían el
	// número y el tipo de la boleta: "El documento ya está pagado." y "No existe el documento").
	@Test
	void boletaCambiadaATarjetaSePagaYCorrigeComoComprobante() throws Exception {
		Window b = boletaEnPago();
		paso(b, "Siguiente >");
		paso(b, "Guardar");
		Invoice d = (Invoice) campo(b, "document");
		esperar(() -> d.id != 0);
		paso(b, "Cambiar a Pago CON TARJETA");
		responder("Desea ANULAR el folio", null, "No");
		paso(b, "Otro");
		Window p = dialogo("Registro de Pago sobre Documento");
		enEDT(() -> { p.dispose(); return null; });
		paso(b, "Corregir...");
		responder("Nuevo número", "908", "OK");
		responder("Está seguro", null, "Yes");
		responder("Desea al mismo tiempo ANULAR", null, "No");
		assertNotNull(esperar(() -> "48|908".equals(SCon.getAparte(AppContext.Session, "SELECT Tipo||'|'||Numero FROM Documento WHERE Id=" + d.id).get(0, 0))), "C.P.E. 908");
		enEDT(() -> { b.dispose(); return null; });
	}

	// Emisión de Boleta de una Nota de Venta y de una O.T. de Vehículo (que ya sacó su stock: 1 Martillo; Instalación, un servicio, no), guardadas: cada una queda
	// facturada y fuera de su lista de pendientes, y la boleta de la orden no saca su stock otra vez (quedaban pendientes, y se sacaba dos veces).
	@Test
	void boletaDeNotaYDeOrdenLasDejaFacturadas() throws Exception {
		facturacion.ent.NotaVenta nv = martillos();
		nv.clientId = 2;
		int n = AppContext.DataAccess.saveSalesNote(AppContext.Session, nv, false).number;
		boletaDe(new facturacion.ent.CreditNote(n, DocumentTypes.NOTA_VENTA));
		int ot = AppContext.CatalogService.guardarOrdenTrabajo(AppContext.Session, orden(), false);
		boletaDe(AppContext.CatalogService.getWorkOrder(AppContext.Session, ot, DocumentTypes.WORK_ORDER).getReferencia());
		assertEquals("1|1|-1|0", SCon.getAparte(AppContext.Session, "SELECT n.Facturada||'|'||o.Facturada||'|'||(SELECT CAST(SUM(CASE WHEN IdProducto=5 THEN Cantidad END) AS INT)"
				+ "||'|'||CAST(COALESCE(SUM(CASE WHEN IdProducto=6 THEN Cantidad END), 0) AS INT) FROM MovimientoStock WHERE IdDocumento>=o.Id) FROM Documento n, Documento o "
				+ "WHERE n.Tipo=1001 AND n.Numero=" + n + " AND o.Tipo=1003 AND o.Numero=" + ot).get(0, 0));
		assertEquals(0, AppContext.DataAccess.listNotasVenta(AppContext.Session, 0, -1, null, -1, n, null).size());
		assertEquals(0, AppContext.CatalogService.listWorkOrders(AppContext.Session, 0, -1, -1, null, ot, null, true).size());
	}

	// La boleta de ese documento abierta como la abren sus ventanas (toda la O.T.), llevada por sus pasos y guardada sin pagos.
	static void boletaDe(facturacion.ent.CreditNote clave) throws Exception {
		EventQueue.invokeLater(() -> new ReceiptDialog((javax.swing.JDialog) null, false, clave));
		if (clave.type == DocumentTypes.WORK_ORDER) {
			dialogo("Confirmación");
			responder("La Orden de Trabajo N°" + clave.number + " NO ESTÁ", null, "Yes");
			paso(dialogo("Seleccione Detalles de la Orden de Trabajo N°" + clave.number), "TODO");
		}
		Window b = dialogo("Emisión de Boleta");
		paso(b, "Siguiente >");
		paso(b, "Siguiente >");
		if (clave.type == DocumentTypes.WORK_ORDER) paso(dialogo("Hay Precios MUY BAJOS"), "Usar estos precios nomás"); // los de la orden, bajo la lista
		paso(dialogo("Saldo de CRÉDITO INSUFICIENTE"), "Proseguir con la Venta nomás");
		paso(dialogo("Crédito sobrepasado"), "Cerrar");
		paso(b, "Siguiente >");
		paso(b, "Siguiente >");
		paso(b, "Guardar");
		Invoice d = (Invoice) campo(b, "document");
		esperar(() -> d.id != 0);
		enEDT(() -> { b.dispose(); return null; });
	}

	// Consulta de Boleta muestra en Cond. Pago la condición con que se grabó (CONTADO; quedaba vacía).
	@Test
	void consultaDeBoletaMuestraSuCondicionDePago() throws Exception {
		Window c = consultaDeBoleta(boleta(((Number) SCon.getAparte(AppContext.Session, "SELECT MIN(Id) FROM CondicionPago WHERE Descripcion='CONTADO'").get(0, 0)).intValue()));
		assertEquals("CONTADO", textos(c, "paymentTermsField"));
		enEDT(() -> { c.dispose(); return null; });
	}

	// Consulta de Boleta, Modificar, Comentario "Entrega parcial" y Atención "Sra. Vera", Guardar: reabierta los muestra (volvían vacíos: saveInvoice no los grababa).
	@Test
	void consultaDeBoletaGuardaComentarioYAtencion() throws Exception {
		int n = boleta(0);
		Window c = consultaDeBoleta(n);
		enEDT(() -> { ((javax.swing.JButton) campo(c, "btnModify")).doClick(); ((javax.swing.JTextField) campo(c, "commentField")).setText("Entrega parcial");
			((javax.swing.JTextField) campo(c, "attentionField")).setText("Sra. Vera"); ((javax.swing.JButton) campo(c, "btnSave")).doClick(); c.dispose(); return null; });
		Window d = consultaDeBoleta(n);
		String leidos = textos(d, "commentField", "attentionField");
		enEDT(() -> { d.dispose(); return null; });
		assertEquals("Entrega parcial Sra. Vera", leidos);
	}

	// El número de una boleta de Los Robles por un Martillo, con esa condición de pago, guardada como la guarda Emisión de Boleta.
	static int boleta(int condicion) throws Exception {
		Invoice f = new Invoice();
		f.documentType = DocumentTypes.BOLETA;
		f.clientId = 2;
		f.date = new reutil.Fecha();
		f.paymentConditionId = condicion;
		f.lines.addAll(martillos().lines);
		return AppContext.DataAccess.saveReceipt(AppContext.Session, f, new Vector(), new Vector()).number;
	}

	static Window consultaDeBoleta(int n) throws Exception {
		EventQueue.invokeLater(() -> new ReceiptViewDialog((javax.swing.JDialog) null, false, n, DocumentTypes.BOLETA));
		return dialogo("Consulta de Boleta");
	}

	// Con "Emitir BOLETA" (Opciones de Stock) y 10 Martillos en la bodega por omisión, Siguiente en el paso de stock de la boleta de 2 pasa a los
	// pagos (abría "Falta Stock", vacío, en toda boleta: validarProductos contaba cada salida repartida, no las que quedan sin bodega).
	@Test
	void boletaConStockPasaSuPasoDeStock() throws Exception {
		emitirBoleta(1);
		SCon.ejecutarAparte(AppContext.Session, "INSERT INTO MovimientoStock(Fecha, IdBodega, IdProducto, Cantidad) VALUES(20200101, "
				+ DocumentTypes.defaultWarehouse.id + ", 5, 10)");
		Window b = boletaHasta(martillos(), "Cambiar Modo"); // los 2 salen de la bodega por omisión
		try {
			paso(b, "Siguiente >");
			assertEquals("pagos", esperar(() -> boton(b, "TRANSFERENCIA").isShowing() ? "pagos" : ventana(javax.swing.JDialog.class, "Falta Stock") != null ? "Falta Stock" : null));
		} finally {
			emitirBoleta(0);
			enEDT(() -> { b.dispose(); return null; });
		}
	}

	// Con "Emitir BOLETA", una boleta de 14 Discos (NORTE 11, SUR 5, nada en la bodega por omisión) y "Usar otra bodega en primera instancia" > SUR:
	// salen 5 de SUR y los 9 que faltan de NORTE (quedaba SUR sola: 9 sin bodega, "!!", y "Falta Stock" abría vacío).
	@Test
	void boletaUsaOtraBodegaPrimeroYLasDemasDespues() throws Exception {
		emitirBoleta(1);
		Window b = boletaHasta(discos(), "Cambiar Modo");
		try {
			accion(b, "addExtraCharge");
			elegir(dialogo("Seleccione Bodega"), "BODEGA SUR");
			JTable t = (JTable) campo(b, "tablaSalidas");
			assertEquals("BODEGA SUR 5 BODEGA NORTE 9", esperar(() -> filas(t, 2, 3).startsWith("BODEGA SUR") ? filas(t, 2, 3) : null));
		} finally {
			emitirBoleta(0);
			enEDT(() -> { b.dispose(); return null; });
		}
	}

	// Con "Emitir BOLETA" y la boleta de 14 Discos (NORTE 11, SUR 5), doble click en su salida: la ventana de redistribución muestra lo repartido,
	// una fila por bodega (mostraba 0 en cada una y sólo las bodegas con movimientos, y Aceptar daba IndexOutOfBoundsException), y toma NORTE 9 y
	// SUR 5: el paso de stock, del que se graban las salidas, los muestra.
	@Test
	void boletaRedistribuyeSusSalidasConDobleClick() throws Exception {
		emitirBoleta(1);
		Window b = boletaHasta(discos(), "Cambiar Modo");
		try {
			JTable t = (JTable) campo(b, "tablaSalidas");
			dobleClick(t, 0);
			Window r = dialogo("Modificación de generación de actualización de stock");
			JTable s = (JTable) campo(r, "table");
			assertEquals("BODEGA NORTE 11 BODEGA PRINCIPAL 0 BODEGA SUR 3", enEDT(() -> filas(s, 0, 2)));
			for (int[] f : new int[][] {{0, 9}, {2, 5}}) {
				dobleClick(s, f[0]);
				cantidad("" + f[1]);
				esperar(() -> ("" + s.getValueAt(f[0], 2)).equals("" + f[1]));
			}
			paso(r, "Aceptar");
			assertEquals("BODEGA NORTE 9 BODEGA SUR 5", esperar(() -> filas(t, 2, 3).startsWith("BODEGA NORTE 9") ? filas(t, 2, 3) : null));
		} finally {
			emitirBoleta(0);
			enEDT(() -> { b.dispose(); return null; });
		}
	}

	// "Emitir BOLETA" (Opciones de Stock) marcada (1) o no (0).
	static void emitirBoleta(int valor) throws Exception {
		facturacion.ent.ConfiguracionStock c = AppContext.CatalogService.obtenerOpcionesStock(AppContext.Session);
		c.emitirBoleta = valor;
		AppContext.CatalogService.guardarOpcionesStock(AppContext.Session, c);
	}

	// La boleta de 14 Discos corte metal, con NORTE 11 y SUR 5 (nada en la bodega por omisión).
	static facturacion.ent.NotaVenta discos() throws Exception {
		for (String s : new String[] {"MERGE INTO Bodega(Id, Codigo, Nombre) KEY(Id) VALUES(2, 'BN', 'BODEGA NORTE')", "MERGE INTO Bodega(Id, Codigo, Nombre) KEY(Id) VALUES(3, 'BS', 'BODEGA SUR')",
				"MERGE INTO Producto(Id, Codigo, Descripcion, ControlStock) KEY(Id) VALUES(7, 'P2', 'Disco corte metal', 1)", "DELETE FROM MovimientoStock WHERE IdProducto=7",
				"INSERT INTO MovimientoStock(Fecha, IdBodega, IdProducto, Cantidad) VALUES(20200101, 2, 7, 11)",
				"INSERT INTO MovimientoStock(Fecha, IdBodega, IdProducto, Cantidad) VALUES(20200101, 3, 7, 5)"})
			SCon.ejecutarAparte(AppContext.Session, s);
		facturacion.ent.NotaVenta nota = new facturacion.ent.NotaVenta();
		nota.date = new reutil.Fecha();
		DocumentLine l = new DocumentLine();
		l.catalogId = 7;
		l.quantity = new java.math.BigDecimal(14);
		l.unitPrice = new java.math.BigDecimal(2500);
		nota.addDetail(l);
		return nota;
	}

	// Las celdas de esas dos columnas de cada fila de la tabla, separadas por espacios.
	static String filas(JTable t, int a, int b) {
		String s = "";
		for (int r = 0; r < t.getRowCount(); r++) s += (s.isEmpty() ? "" : " ") + t.getValueAt(r, a).toString().trim() + " " + t.getValueAt(r, b);
		return s;
	}

	// Esa fila elegida y un doble click en la tabla (la ventana que abre queda a la vista).
	static void dobleClick(JTable t, int fila) throws Exception {
		enEDT(() -> { t.setRowSelectionInterval(fila, fila); return null; });
		EventQueue.invokeLater(() -> t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false)));
	}

	// Esa fila elegida y ese ítem del menú del detalle.
	static void mover(Window b, JTable t, int fila, String item) throws Exception {
		JMenuItem m = (JMenuItem) campo(b, item);
		enEDT(() -> { t.setRowSelectionInterval(fila, fila); m.doClick(); return null; });
	}

	static void escribir(Window w, String campo, String texto) throws Exception {
		enEDT(() -> { ((javax.swing.JTextField) campo(w, campo)).setText(texto); return null; });
	}

	// Boleta con Comentario "Boleta obra norte" (paso 1) y Atención "Ana Diaz", Cotización "2", Despacho a "Bodega Sur, Machali"
	// y Orden de Compra "OC-888" (Más Datos), guardada: Consulta de Boleta los muestra (volvían vacíos: el paso 2 ponía la O.C. en observations y la
	// cotización en channelDetail, no tomaba Atención ni Despacho a, y saveReceipt no guardaba ninguno).
	@Test
	void consultaDeBoletaMuestraSuComentarioYMasDatos() throws Exception {
		Window b = boletaDeNota();
		escribir(b, "txtComentario", "Boleta obra norte");
		hastaMasDatos(b);
		escribir(b, "txtAtencion", "Ana Diaz");
		escribir(b, "txtCotizacion", "2");
		escribir(b, "txtDespachoA", "Bodega Sur, Machali");
		escribir(b, "txtOrdenCompra", "OC-888");
		paso(b, "Siguiente >");
		paso(b, "EFECTIVO JUSTO");
		paso(b, "Guardar");
		Invoice d = (Invoice) campo(b, "document");
		esperar(() -> d.id != 0);
		enEDT(() -> { b.dispose(); return null; });
		Window c = consultaDeBoleta(d.number);
		String leidos = textos(c, "commentField", "attentionField", "quoteField", "dispatchField", "orderField");
		enEDT(() -> { c.dispose(); return null; });
		assertEquals("Boleta obra norte Ana Diaz 2 Bodega Sur, Machali OC-888", leidos);
	}

	// De las líneas de la boleta, pasada la falta de crédito, a su paso de Más Datos.
	static void hastaMasDatos(Window b) throws Exception {
		paso(b, "Siguiente >");
		paso(dialogo("Saldo de CRÉDITO INSUFICIENTE"), "Proseguir con la Venta nomás");
		paso(dialogo("Crédito sobrepasado"), "Cerrar");
		assertNotNull(esperar(() -> ((javax.swing.JTextField) campo(b, "txtDespachoA")).isShowing() ? true : null), "Más Datos");
	}

	// Boleta C/IVA electrónica de 2 Martillos (23.800) con Comentario, Atención, Cotización, Despacho a y O.C., pagada con TC 10.000 y efectivo 13.800:
	// Guardar la deja en 13.800 y la segunda Emisión de Boleta guarda el C.P.E. de 10.000 con esos Más Datos, a 19 %, y muestra cada dato en su campo (el canal iba a Atención, el comentario a Despacho a)
	// (no se partía: el IVA se leía de taxAmount, que nada llenaba; partida, la segunda ventana no cargaba el cliente, "Debe indicar el Cliente", su
	// paso 2 borraba los Más Datos antes de llenarlos, Cond. Pago mostraba el cliente y Vencimiento el número, y cada descuento, con IVA, se restaba
	// del neto).
	@Test
	void boletaConTarjetaYEfectivoSeParteEnBoletaYComprobante() throws Exception {
		EventQueue.invokeLater(() -> new ReceiptDialog(new javax.swing.JDialog(), false, 2, martillos()));
		Window b = dialogo("Emisión de Boleta");
		enEDT(() -> { ((javax.swing.JRadioButton) campo(b, "rbBoletaConIvaElectronica")).setSelected(true); return null; });
		paso(b, "Siguiente >");
		esperar(() -> boton(b, "Servicio").isShowing());
		escribir(b, "txtComentario", "Boleta mixta");
		hastaMasDatos(b);
		escribir(b, "txtAtencion", "Luis Paz");
		escribir(b, "txtCotizacion", "5");
		escribir(b, "txtDespachoA", "Obra Norte");
		escribir(b, "txtOrdenCompra", "OC-901");
		paso(b, "Siguiente >");
		esperar(() -> boton(b, "TRANSFERENCIA").isShowing());
		enEDT(() -> {
			for (String[] p : new String[][] {{"TC", "10000"}, {"", "13800"}}) {
				facturacion.ent.Payment pago = new facturacion.ent.Payment();
				pago.type = p[0];
				pago.setAmount(new java.math.BigDecimal(p[1]));
				((Vector) campo(b, "payments")).add(pago);
			}
			return null;
		});
		paso(b, "Siguiente >");
		paso(b, "Guardar");
		responder("Como hay pagos con y sin tarjeta", null, "OK");
		Invoice d = (Invoice) campo(b, "document");
		assertNotNull(esperar(() -> { avisos(); return d.id != 0; }), "la boleta guardada");
		String guardados = "" + SCon.getAparte(AppContext.Session, "SELECT d.Neto||'|'||d.IVA||'|'||d.Total||' '||c.Neto||'|'||c.IVA||'|'||c.Total||'|'||c.Atencion||'|'||c.DireccionCliente"
				+ "||'|'||c.OrdenCompra FROM Documento d, Documento c WHERE d.Id=" + d.id + " AND c.Id=(SELECT MAX(Id) FROM Documento WHERE Tipo=48 AND Id<d.Id)").get(0, 0);
		Window c = esperar(() -> { for (Window w : Window.getWindows()) if (w != b && w.isShowing() && w instanceof java.awt.Dialog && "Emisión de Boleta".equals(((java.awt.Dialog) w).getTitle())) return w; return null; });
		String hoy = textos(b, "txtEmision"), campos = textos(c, "txtCondPago", "txtVencimiento", "txtComentario", "txtAtencion", "txtCotizacion", "txtDespachoA", "txtOrdenCompra");
		for (Window w : Window.getWindows()) enEDT(() -> { w.dispose(); return null; });
		assertEquals("11597|2203|13800 8403|1597|10000|Luis Paz|Obra Norte|OC-901", guardados);
		assertEquals("CONTADO " + hoy + " Boleta mixta Luis Paz 5 Obra Norte OC-901", campos);
	}
}
