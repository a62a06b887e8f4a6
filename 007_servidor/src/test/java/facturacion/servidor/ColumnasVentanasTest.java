package facturacion.servidor;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.Properties;
import java.util.Vector;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import facturacion.ent.CreditNote;
import reutil.Informe;
import reutil.SCon;
import reutil.Usuario;

// Cada tabla da, donde la ventana lo lee (posición o extra), el valor con que ésta busca el documento; como ReportServiceTest.
class ColumnasVentanasTest {

	static final String RUT = "33.333.333-3";
	@TempDir static Path carpeta;
	static ReportService_ informes = new ReportService_();
	static DataAccess_ datos = new DataAccess_();
	static Usuario admin;

	static int puertoLibre() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}

	@BeforeAll
	static void prender() throws Exception {
		Properties config = Servidor.leerConfig(carpeta.resolve("no_existe.txt").toString());
		config.setProperty("puertoRMI", "" + puertoLibre());
		config.setProperty("puertoDatos", "" + puertoLibre());
		config.setProperty("carpetaDatos", carpeta.toString());
		config.setProperty("rutEmpresa", RUT);
		config.setProperty("claveAdmin", "admin99");
		Servidor.iniciar(config);
		admin = new Usuario();
		admin.nick = "ADMIN";
		admin.setPassword("admin99");
		admin.idEmpresa = RUT;
		for (String c : new String[] { "INSERT INTO Proveedor(Id, Nombre, Rut) VALUES(1, 'Mayorista', '76.543.210-3')",
				"INSERT INTO Documento(Id, Compra, Tipo, Numero, Fecha, IdProveedor, Neto, IVA, Total) VALUES(5, 1, 33, 7, 20260301, 1, 3000, 570, 3570)",
				"INSERT INTO Libro(Id, Tipo, Desde, Hasta) VALUES(1, 2, 20260301, 20260331)" })
			SCon.ejecutarAparte(admin, c);
	}

	// PurchaseInvoiceListDialog, PurchaseDocSearchDialog y PurchaseBookDialog.
	@Test
	void documentosDeCompra() throws Exception {
		Informe lista = informes.listPurchaseInvoices(admin, 0, -1, null, -1, -1);
		assertEquals(11, lista.getNCols());
		assertEquals(7, datos.getPurchaseDocument(admin, (Integer) lista.get(0, 2), (Integer) lista.getExtra(0, "Tipo")).number);

		Informe busqueda = informes.searchPurchaseBooks(admin, 0, -1, null, 7);
		assertEquals("Libro", busqueda.getPC(6).titulo);
		assertEquals(7L, datos.findCreditNote(admin, (int) busqueda.getExtraInt(0, "idDoc")).number);

		Informe libro = informes.purchaseBookDocuments(admin, 0, -1, null, 1, -1, false);
		assertNotNull(libro.getFecha(0, 1));
		CreditNote ds = new CreditNote(libro.getLong(0, 2), libro.getExtraInt(0, "tipo"));
		ds.id = -1; // sin el proveedor: por el RUT de la columna 4
		ds.rut = "" + libro.getInt(0, 4);
		Vector<CreditNote> docs = new Vector<CreditNote>();
		docs.add(ds);
		assertEquals(5, ((facturacion.ent.Invoice) datos.getDocuments(admin, docs).get(0)).id);
		assertEquals(1, (int) libro.getExtraInt(0, "idProveedor"));
		assertEquals(5, (int) libro.getExtraInt(0, "idDoc"));
	}
}
