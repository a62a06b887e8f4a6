package facturacion.servidor;

import java.net.ServerSocket;
import java.nio.file.Path;
import java.rmi.Naming;
import java.util.Properties;

import facturacion.app.CatalogServiceI;
import facturacion.app.DataAccessI;
import facturacion.app.ReportServiceI;
import reutil.Usuario;

// El servidor de las pruebas, prendido en puertos libres con H2 en su carpeta temporal para la empresa del RUT (y las propiedades extra,
// de a pares nombre, valor): sus servicios como los usa el cliente (Naming.lookup en localhost) y la sesión del ADMIN.
class Prueba {

	final String url;
	final DataAccessI da;
	final CatalogServiceI cs;
	final ReportServiceI rs;
	final Usuario admin = new Usuario();

	static int puertoLibre() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
	}

	// El campo (aunque sea privado) de una ventana, como lo leen las pruebas de ventanas.
	static Object campo(Object o, String nombre) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(nombre);
		f.setAccessible(true);
		return f.get(o);
	}

	Prueba(Path carpeta, String rut, String... extras) throws Exception {
		Properties config = Servidor.leerConfig(carpeta.resolve("no_existe.txt").toString());
		int puerto = puertoLibre();
		config.setProperty("puertoRMI", "" + puerto);
		config.setProperty("puertoDatos", "" + puertoLibre());
		config.setProperty("carpetaDatos", carpeta.toString());
		config.setProperty("rutEmpresa", rut);
		config.setProperty("claveAdmin", "admin99");
		for (int i = 0; i < extras.length; i += 2) config.setProperty(extras[i], extras[i + 1]);
		Servidor.iniciar(config);
		url = "rmi://localhost:" + puerto + "/";
		da = (DataAccessI) Naming.lookup(url + "DataAccess");
		cs = (CatalogServiceI) Naming.lookup(url + "CatalogService");
		rs = (ReportServiceI) Naming.lookup(url + "ReportService");
		admin.nick = "ADMIN";
		admin.setPassword("admin99");
		admin.idEmpresa = rut;
	}

	// Opciones de Stock, "Activar actualización de stock al: Emitir FACTURA / Emitir BOLETA", como las guarda su ventana (1: marcada).
	void opcionesDeStock(int factura, int boleta) throws Exception {
		facturacion.ent.ConfiguracionStock c = new facturacion.ent.ConfiguracionStock();
		c.emitirFactura = factura;
		c.emitirBoleta = boleta;
		cs.guardarOpcionesStock(admin, c);
	}
}
