package facturacion.servidor;

import static facturacion.servidor.VentasGuiasTest.linea;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import facturacion.ent.DispatchGuide;
import facturacion.ent.DocumentLine;
import facturacion.ent.DocumentTypes;
import facturacion.ent.Invoice;
import facturacion.ent.InvoiceData;
import facturacion.ent.NoteLineRef;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Como las ventanas piden al servidor prendido en puertos libres. Cliente Obras Sur (2501);
// VENDE2, otro usuario.
class Registro25Test {

	@TempDir static Path carpeta;
	static DataAccessI da;
	static ReportServiceI rs;
	static facturacion.app.CatalogServiceI cs;
	static Usuario admin, vende2 = new Usuario();

	@BeforeAll
	static void prender() throws Exception {
		Prueba p = new Prueba(carpeta, "25.252.525-2");
		da = p.da; rs = p.rs; cs = p.cs; admin = p.admin;
		vende2.nick = "VENDE2";
		vende2.setPassword("clave22");
		vende2.idEmpresa = admin.idEmpresa;
		SCon.ejecutarAparte(admin, "INSERT INTO Cliente(Id, Nombre) VALUES(2501, 'Obras Sur')", "INSERT INTO Usuario(Nick, Password, Nombre) VALUES('VENDE2', '"
			+ vende2.password + "', 'Vendedor Dos')", "INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 130)");
	}

	// 178.5, 181.6 y 184.3. Documentos Tributarios Anulados y Eliminados: la FAC registrada por VENDE2 y anulada por ADMIN, la eliminada por él, la importada
	// por VENDE2 y anulada, y las que VENDE2 registró nulas (la FAC 51 sin RUT ni montos en Ingreso Masivo, la FAC 52 en Registro de Factura Nula "Nueva")
	// dicen en su detalle quién la registró, el día y la hora, y quién la anuló o eliminó y el día (salían vacíos).
	@Test
	void registroDeAnuladaYEliminada() throws Exception {
		int[] n = new int[2];
		for (int i = 0; i < 2; i++) {
			Invoice f = new Invoice();
			f.documentType = DocumentTypes.INVOICE;
			f.clientId = 2501;
			f.lines.add(linea("1", "1000"));
			n[i] = da.saveInvoice(vende2, f).number;
		}
		InvoiceData importada = new InvoiceData(); // 181.6: la FAC 50 de Ingreso Masivo Facturas de VENTA, también anulada
		importada.number = 50;
		importada.type = DocumentTypes.INVOICE;
		importada.rut = "12.345.678-5";
		InvoiceData nula = new InvoiceData();
		nula.number = 51;
		nula.type = DocumentTypes.INVOICE;
		nula.client = "FACTURA NULA";
		da.importInvoices(vende2, new Vector(java.util.List.of(importada, nula)), false);
		da.registerNullInvoice(vende2, 52, DocumentTypes.INVOICE, new reutil.Fecha(), 1, -1);
		da.voidDocument(admin, 50, DocumentTypes.INVOICE, 0);
		da.voidDocument(admin, n[0], DocumentTypes.INVOICE, 0);
		da.deleteDocument(admin, n[1], DocumentTypes.INVOICE);
		Informe inf = rs.listDeletedDocuments(admin, 0, -1, -1, null, null, -1, null, null, true, false);
		assertEquals(5, inf.size());
		for (int i = 0; i < 5; i++) {
			facturacion.ent.SalesDocument d = da.getVoidedDocument(admin, inf.getExtraInt(i, "id"));
			assertEquals("VENDE2 " + new reutil.Fecha() + " " + (d.number > 50 ? "VENDE2 " : "ADMIN ") + new reutil.Fecha(),
				d.createdBy + " " + d.createdDate + " " + d.deletedBy + " " + d.deletedDate);
			assertTrue(d.createdTime.matches("\\d\\d:\\d\\d:\\d\\d"), d.createdTime);
		}
	}

	// 184.1. Consulta de Guía de Despacho emitida, Agregar "Nota Venta": la nota elegida en Seleccione Nota de Venta queda relacionada con la guía (se
	// relacionaba el Id 0, que la guía no lista).
	@Test
	void notaVentaAgregadaALaGuia() throws Exception {
		facturacion.ent.NotaVenta n = new facturacion.ent.NotaVenta();
		n.clientId = 2501;
		n.lines.add(linea("1", "1000"));
		long nv = da.saveSalesNote(admin, n, false).number;
		DispatchGuide g = new DispatchGuide();
		g.documentType = DocumentTypes.DISPATCH_GUIDE;
		g.clientId = 2501;
		g.modalidad = DispatchGuide.MODALIDAD_VENTA;
		g.lines.add(linea("1", "1000"));
		facturacion.ent.SaveResult guia = da.guardarGuia(admin, g, new Vector());
		reutil.Permiso consultar = new reutil.Permiso(); // consultar y modificar guías de despacho de cualquier fecha
		consultar.idPermiso = 602;
		consultar.siono = 1;
		reutil.Permiso.permisos.add(consultar);
		facturacion.app.AppContext.Session = admin;
		facturacion.app.AppContext.DataAccess = da;
		facturacion.app.AppContext.CatalogService = cs;
		try {
			java.awt.EventQueue.invokeLater(() -> new facturacion.cliente.DetailSelectionPanel((javax.swing.JDialog) null, false, guia.number, DocumentTypes.DISPATCH_GUIDE));
			java.awt.Window w = PagosTest.ventana(facturacion.cliente.DetailSelectionPanel.class);
			java.awt.EventQueue.invokeLater(((javax.swing.AbstractButton) Prueba.campo(w, "btnAddSalesNote"))::doClick);
			java.awt.Window notas = PagosTest.ventana(facturacion.cliente.SalesNoteSelectDialog.class);
			javax.swing.JTable t = (javax.swing.JTable) Prueba.campo(notas, "tablaNotas");
			java.awt.EventQueue.invokeAndWait(() -> { for (int i = 0; i < t.getRowCount(); i++) if (("" + nv).equals("" + t.getValueAt(i, 1))) t.setRowSelectionInterval(i, i); });
			java.awt.EventQueue.invokeLater(((javax.swing.AbstractButton) Prueba.campo(notas, "btnAceptar"))::doClick);
			for (int i = 0; i < 100 && notas.isShowing(); i++) Thread.sleep(100);
			java.awt.EventQueue.invokeAndWait(() -> {}); // la relación se guarda
			Informe rel = da.findRelatedDocuments(admin, guia.id);
			assertEquals("Nota de Venta " + nv, rel.size() == 0 ? "" : rel.get(0, 1) + " " + rel.get(0, 2));
		} finally {
			reutil.Permiso.permisos.remove(consultar);
			java.awt.EventQueue.invokeAndWait(() -> { for (java.awt.Window v : java.awt.Window.getWindows()) v.dispose(); });
		}
	}

	// 181.5. Registro de Solicitud de N.C. Nula lee la solicitud (getInvoice) y compara quién la registró con el usuario (906): la de VENDE2 dice VENDE2 (salía "").
	@Test
	void solicitudDiceQuienLaRegistro() throws Exception {
		int n = cs.saveRequest(vende2, NotasFacturasTest.documento(DocumentTypes.CREDIT_NOTE_REQUEST));
		assertEquals("VENDE2", da.getInvoice(vende2, n, DocumentTypes.creditNoteRequestType).createdBy);
	}

	// 178.6. Consulta de Guía de Despacho emitida: la guía de Despacho a Cliente con la línea 1 de la NV 1, la 2 de la NV 2 y una escrita da a cada línea
	// su Det.NV (salían vacíos: loadGuide no daba sus noteLines), como los arma DetailSelectionPanel; la escrita, ninguno.
	@Test
	void detalleDeNotasDeLaGuia() throws Exception {
		long[] nv = new long[2];
		for (int i = 0; i < 2; i++) {
			facturacion.ent.NotaVenta n = new facturacion.ent.NotaVenta();
			n.clientId = 2501;
			n.lines.add(linea("3", "1000"));
			n.lines.add(linea("4", "1000"));
			nv[i] = da.saveSalesNote(admin, n, false).number;
		}
		DispatchGuide g = new DispatchGuide();
		g.documentType = DocumentTypes.DISPATCH_GUIDE;
		g.clientId = 2501;
		for (int i = 0; i < 3; i++) {
			DocumentLine l = linea("2", "1000");
			g.lines.add(l);
			if (i == 2) break;
			facturacion.ent.ItemRef r = new facturacion.ent.ItemRef(); // como la da Incluir Detalles de Despacho a Cliente
			r.documentType = DocumentTypes.NOTA_VENTA;
			r.documentNumber = nv[i];
			r.lineNumber = i + 1;
			r.quantity = l.quantity;
			l.itemRefs.add(r);
		}
		long numero = da.guardarGuia(admin, g, new Vector()).number;
		String detNV = "";
		for (Object o : da.loadGuide(admin, numero, DocumentTypes.DISPATCH_GUIDE).guide.lines) {
			detNV += "|";
			for (Object r : ((DocumentLine) o).noteLines)
				detNV += DocumentTypes.getPrefix(((NoteLineRef) r).docType) + ((NoteLineRef) r).number + "-" + ((NoteLineRef) r).lineNumber;
		}
		assertEquals("|NV" + nv[0] + "-1|NV" + nv[1] + "-2|", detNV);
	}
}
