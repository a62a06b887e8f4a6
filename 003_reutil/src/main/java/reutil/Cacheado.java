/*
 * Catalogue of the tables whose columns get cached. Each entry pairs a numeric table id with an
 * upper-cased table name and upper-cased column names. The static list is filled once by init:
 * five tables when Util.internet is false, thirty-nine otherwise. CacheEmpresa.initClase builds
 * its query from nombreTabla and nombresCampos, and getIdPorNombreCampo turns each column name
 * into the small field code stored in cached records. getIdTabla maps a name back to its id.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public class Cacheado implements Serializable {
	/**
	 * Static list shared by every CacheEmpresa in the process.
	 */
	public static Vector<Cacheado> cacheados = new Vector<Cacheado>();
	/**
	 * Copied into each cached record; a table keeps the same id in both lists, e.g. Producto is
	 * 24.
	 */
	public int idTabla;
	public String nombreTabla;
	public Vector<String> nombresCampos;
	
	public Cacheado() {
		reset();
	}
	
	/**
	 * Names are upper-cased, so ("Comuna", "nombre") yields COMUNA with one column, NOMBRE.
	 */
	public Cacheado(int idTabla, String nombreTabla, String nombreCampo) {
		reset();
		this.idTabla = idTabla;
		this.nombreTabla = nombreTabla.toUpperCase();
		nombresCampos.add(nombreCampo.toUpperCase());
	}
	
	public Cacheado(int idTabla, String nombreTabla, String[] nombresCampos) {
		reset();
		this.idTabla = idTabla;
		this.nombreTabla = nombreTabla.toUpperCase();
		for (String nc: nombresCampos) {
			this.nombresCampos.add(nc.toUpperCase());
		}
	}
	
	public void reset() {
		idTabla = 0;
		nombreTabla = "";
		// A fresh vector is needed because the constructors add columns right after calling reset.
		nombresCampos = new Vector<String>();
	}
	
	/**
	 * Case-insensitive match; "producto" gives 24 and an unknown name gives -1.
	 */
	public static int getIdTabla(String nombreTabla) {
		for (Cacheado c : cacheados) {
			if (c.nombreTabla.equalsIgnoreCase(nombreTabla))
				return c.idTabla;
		}
		return -1;
	}
	
	public static void init() {
		// Returning early when the list is already filled makes repeated calls from
		// CacheEmpresa.init load it only once; Util.internet is read only on the first call.
		if (cacheados.size() != 0)
			return;
		if (!Util.internet) {
			cacheados.add(new Cacheado(2, "Bodega", new String[]{"codigo", "nombre"}));
			cacheados.add(new Cacheado(9, "Cliente", "nombre"));
			cacheados.add(new Cacheado(10, "Comuna", "nombre"));
			cacheados.add(new Cacheado(24, "Producto", new String[]{"codigo", "descripcion"}));
			cacheados.add(new Cacheado(25, "Proveedor", "nombre"));
		} else {
cacheados.add(new Cacheado(1, "Banco", new String[] {"codigo", "nombre"}));
cacheados.add(new Cacheado(2, "Bodega", new String[] {"codigo", "nombre"}));
cacheados.add(new Cacheado(3, "CanalVenta", "nombre"));
cacheados.add(new Cacheado(4, "Cargo", "nombre"));
cacheados.add(new Cacheado(5, "Categoria", "nombre"));
cacheados.add(new Cacheado(6, "CentroCosto", new String[] {"codigo", "nombre"}));
cacheados.add(new Cacheado(7, "Ciudad", "nombre"));
cacheados.add(new Cacheado(8, "Clasificacion", "nombre"));
cacheados.add(new Cacheado(9, "Cliente", "nombre"));
cacheados.add(new Cacheado(10, "Comuna", "nombre"));
cacheados.add(new Cacheado(11, "ConceptoContable", "nombre"));
cacheados.add(new Cacheado(12, "ContactoCliente", "nombre"));
cacheados.add(new Cacheado(13, "CondicionPago", "descripcion"));
cacheados.add(new Cacheado(14, "CuentaContable", "nombre"));
cacheados.add(new Cacheado(15, "Empleado", "nombre"));
cacheados.add(new Cacheado(16, "Impresora", "nombre"));
cacheados.add(new Cacheado(17, "ListaComisionesSP", "nombre"));
cacheados.add(new Cacheado(18, "ListaPrecios", "nombre"));
cacheados.add(new Cacheado(19, "LugarEntregaCliente", "nombre"));
cacheados.add(new Cacheado(20, "Marca", "nombre"));
cacheados.add(new Cacheado(21, "Modelo", "nombre"));
cacheados.add(new Cacheado(22, "MotivoCompra", "nombre"));
cacheados.add(new Cacheado(23, "PondPXC", "nombre"));
cacheados.add(new Cacheado(24, "Producto", new String[] {"codigo", "descripcion"}));
cacheados.add(new Cacheado(25, "Proveedor", "nombre"));
cacheados.add(new Cacheado(26, "Region", "nombre"));
cacheados.add(new Cacheado(27, "RutaDespacho", "nombre"));
cacheados.add(new Cacheado(28, "SubCategoria", "nombre"));
cacheados.add(new Cacheado(29, "Sucursal", new String[] {"codigo", "nombre"}));
cacheados.add(new Cacheado(30, "TipoAbonoCuenta", "nombre"));
cacheados.add(new Cacheado(31, "TipoCargoCuenta", "nombre"));
cacheados.add(new Cacheado(32, "TipoCliente", "nombre"));
cacheados.add(new Cacheado(33, "TipoGasto", "nombre"));
cacheados.add(new Cacheado(34, "TipoLugarEntregaCliente", "nombre"));
cacheados.add(new Cacheado(35, "EstadoListaPagosV", "nombre"));
cacheados.add(new Cacheado(36, "ModoContactoCliente", "nombreCorto"));
cacheados.add(new Cacheado(37, "MotivoListaPagosV", "nombre"));
cacheados.add(new Cacheado(38, "Pais", "nombre"));
cacheados.add(new Cacheado(39, "Puerto", "nombre"));
		}
	}


	/**
	 * Matching ignores case, so the upper-cased names stored by the constructors still map to 1 to
	 * 4; any other column gives -1.
	 */
	public static byte getIdPorNombreCampo(String nombreCampo) {
		if (nombreCampo.equalsIgnoreCase("codigo")) {
			return 1;
		} else if (nombreCampo.equalsIgnoreCase("nombre")) {
			return 2;
		} else if (nombreCampo.equalsIgnoreCase("descripcion")) {
			return 3;
		} else if (nombreCampo.equalsIgnoreCase("nombreCorto")) {
			return 4;
		} else {
			return -1;
		}
	}
}
