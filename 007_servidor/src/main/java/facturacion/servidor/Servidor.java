package facturacion.servidor;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.rmi.Naming;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Properties;
import java.util.Vector;

import reutil.ConectorBD;
import reutil.Informe;
import reutil.ParamJDBC;
import reutil.SCon;
import reutil.Usuario;
import reutil.WebComI;
import reutil.ZIP;

/**
 * Servidor de facturación: lee su archivo de configuración, abre la base de datos H2 de cada empresa
 * (carpetaDatos/emp_RUT/bd) con reutil.ConectorBD y SCon, crea la primera empresa y su usuario ADMIN
 * si aún no existe, prende el RMIREGISTRY y publica "Usuario" (reutil.UsuarioI), "DataAccess", "CatalogService" y
 * "ReportService" (las interfaces remotas del cliente, facturacion.app).
 */
public class Servidor {

	public static String carpetaDatos;
	public static Vector<String> ruts=new Vector<String>(); // empresas servidas
	public static Properties config; // la configuración con que se prendió

	public static void main(String[] args) throws Exception {
		Properties config=leerConfig(args.length>0 ? args[0] : "config_servidor.txt");
		iniciar(config);
		// Al terminar (kill), las conexiones de cada empresa se cierran: H2 cierra su base en seguida, sin esperarlas.
		Runtime.getRuntime().addShutdownHook(new Thread(SCon::eliminarCBDs));
		System.out.println("Servidor listo: rmi://"+config.getProperty("host")+":"+config.getProperty("puertoRMI")+"/Usuario ("+ruts.size()+" empresas)");
		// Cada 10 segundos el log SQL de cada empresa pasa a sus archivos, que el servidor de replicación copia.
		new java.util.Timer(true).schedule(new java.util.TimerTask() { public void run() { SCon.actLogs(); } },10000,10000);
		atenderWebCom(config);
	}

	// El puente de web-services (006, "webCom") pregunta por los productos: cada 2 segundos se le consulta (quiereAlgo) y, si los
	// pide ("p"), se le entregan comprimidos los de la primera empresa. Si no está prendido, se reintenta sin avisar.
	static Thread atenderWebCom(Properties config) {
		String url="rmi://"+config.getProperty("hostWebCom")+":"+config.getProperty("puertoWebCom")+"/webCom";
		Usuario ID=new Usuario();
		ID.idEmpresa=config.getProperty("rutEmpresa");
		Thread t=new Thread(() -> {
			while(true) {
				try {
					WebComI webCom=(WebComI)Naming.lookup(url);
					while(true) {
						if("p".equals(webCom.quiereAlgo())) webCom.responderProductos(ZIP.getComprimido(getProductosXML(ID).getBytes("UTF-8")));
						Thread.sleep(2000);
					}
				} catch(InterruptedException e) { return; }
				catch(Exception e) { try { Thread.sleep(2000); } catch(InterruptedException e2) { return; } }
			}
		},"webCom");
		t.setDaemon(true);
		t.start();
		return t;
	}

	// Los productos vigentes: <productos><producto codigo="...">descripción</producto>...</productos>.
	static String getProductosXML(Usuario ID) throws Exception {
		Informe inf;
		try {
			SCon.tomarConLect(ID);
			inf=Usuario_.get(ID,"SELECT Codigo, Descripcion FROM Producto WHERE Inactivo=? ORDER BY Codigo",0);
			SCon.liberarCon(ID);
		} catch(Exception e) { throw SCon.cancelarOp(ID,e); }
		StringBuilder sb=new StringBuilder("<productos>");
		for(int i=0; i<inf.size(); i++) sb.append("<producto codigo=\"").append(xml(inf.get(i,0))).append("\">").append(xml(inf.get(i,1))).append("</producto>");
		return sb.append("</productos>").toString();
	}

	static String xml(Object o) {
		return (""+o).replace("&","&amp;").replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;");
	}

	// Valores por omisión (este equipo), reemplazados por los del archivo si existe.
	public static Properties leerConfig(String nombreArchivo) throws Exception {
		Properties config=new Properties();
		config.setProperty("host","localhost");
		config.setProperty("puertoRMI","1099");
		config.setProperty("puertoDatos","1100");
		config.setProperty("carpetaDatos","datos");
		config.setProperty("rutEmpresa","11.111.111-1");
		config.setProperty("nombreEmpresa","Empresa");
		config.setProperty("primeraClave","");
		config.setProperty("claveAdmin","123456");
		config.setProperty("hostWebCom","localhost"); // el puente de web-services (006_reutil3, config_com_web.txt)
		config.setProperty("puertoWebCom","9994");
		config.setProperty("hostSIICom","localhost"); // el puente del SII (005_reutil2, config_com.txt: puertoRMI)
		config.setProperty("puertoSIICom","9994");
		config.setProperty("hostSII","localhost"); // donde se suben los envíos al SII (/cgi_dte/UPL/DTEUpload; sii.ServidorSII en stubs/)
		config.setProperty("puertoSII","8083");
		config.setProperty("protocoloSII","http"); // https con el SII mismo (el de este equipo, sii.ServidorSII, sólo sirve http)
		config.setProperty("claveCertificado",""); // del certificado digital de cada empresa, carpetaDatos/emp_RUT/certificado.p12
		File f=new File(nombreArchivo);
		if(f.exists()) {
			Reader r=new InputStreamReader(new FileInputStream(f),"UTF-8");
			try { config.load(r); } finally { r.close(); }
		} else System.out.println("No existe "+f.getAbsolutePath()+", se usan los valores por omisión.");
		return config;
	}

	public static Registry iniciar(Properties config) throws Exception {
		Servidor.config=config;
		carpetaDatos=new File(config.getProperty("carpetaDatos")).getAbsolutePath();
		String rut=config.getProperty("rutEmpresa");
		if(!new File(carpetaDatos,"emp_"+rut+File.separator+"bd.mv.db").exists())
			crearEmpresa(rut,config.getProperty("nombreEmpresa"),config.getProperty("primeraClave"),config.getProperty("claveAdmin"));
		File[] dirs=new File(carpetaDatos).listFiles();
		for(File dir: dirs) {
			if(dir.getName().startsWith("emp_") && new File(dir,"bd.mv.db").exists()) abrirEmpresa(dir.getName().substring(4));
		}
		System.setProperty("java.rmi.server.hostname",config.getProperty("host"));
		Registry registro=LocateRegistry.createRegistry(Integer.parseInt(config.getProperty("puertoRMI")));
		int puertoDatos=Integer.parseInt(config.getProperty("puertoDatos"));
		Usuario_ usuario=new Usuario_(puertoDatos);
		Servicio.publicados.add(usuario);
		registro.rebind("Usuario",usuario);
		Servicio.publicar(registro,"DataAccess",new DataAccess_(),puertoDatos);
		Servicio.publicar(registro,"CatalogService",new CatalogService_(),puertoDatos);
		Servicio.publicar(registro,"ReportService",new ReportService_(),puertoDatos);
		return registro;
	}

	static ParamJDBC getParamJDBC(String rut) {
		return new ParamJDBC("org.h2.Driver","jdbc:h2:file:"+carpetaDatos+File.separator+"emp_"+rut+File.separator+"bd","sa","");
	}

	// Crea la base de datos desde el esquema, con la empresa y su ADMIN (permiso 300).
	static void crearEmpresa(String rut, String nombre, String primeraClave, String claveAdmin) throws Exception {
		System.out.println("Creando empresa "+rut+" ("+nombre+")");
		Connection con=ConectorBD.conectar(getParamJDBC(rut));
		try {
			con.createStatement().execute("RUNSCRIPT FROM 'classpath:/esquema.sql' CHARSET 'UTF-8'");
			PreparedStatement stm=con.prepareStatement("INSERT INTO Empresa(Rut, Nombre, PrimeraClave, ExigirPrimeraClave) VALUES(?, ?, ?, ?)");
			stm.setString(1,rut);
			stm.setString(2,nombre);
			stm.setString(3,primeraClave);
			stm.setInt(4,primeraClave.length()>0 ? 1 : 0);
			stm.executeUpdate();
			stm=con.prepareStatement("INSERT INTO Usuario(Nick, Password, Nombre) VALUES('ADMIN', ?, 'Administrador')");
			stm.setString(1,Usuario.getPasswordEncriptado(claveAdmin));
			stm.executeUpdate();
			con.createStatement().executeUpdate("INSERT INTO AsignacionPermiso(IdUsuario, IdPermiso) VALUES('ADMIN', 300)");
			// Lo que una empresa nueva ya tiene: su casa matriz (con el nombre de la empresa en su cabecera) y su bodega principal,
			// que es la bodega por defecto; una lista de precios base; la clasificación 1, con la que parten los informes por categoría,
			// la condición de pago por defecto (contado, también de boletas y de proveedores nuevos), y sus cuentas de caja y caja chica (CuentaBancaria Tipo 1 y 2). El id 1 de empleados y
			// vendedores es la oficina (sin vendedor, sin chofer), el de clientes el cliente genérico y el de categorías "* sin clasificar *"
			// (sin subcategorías), como los usan las ventanas.
			stm=con.prepareStatement("INSERT INTO Sucursal(Id, Codigo, Nombre, EsCM, IdBodega, TextoCabecera) VALUES(1, '', 'CASA MATRIZ', 1, 1, ?)");
			stm.setString(1,nombre);
			stm.executeUpdate();
			con.createStatement().executeUpdate("INSERT INTO Bodega(Id, Codigo, Nombre, IdSucursal) VALUES(1, '', 'BODEGA PRINCIPAL', 1)");
			con.createStatement().executeUpdate("MERGE INTO Opcion(Nombre, Valor) KEY(Nombre) VALUES('bodegaPorDefecto', 1)");
			con.createStatement().executeUpdate("INSERT INTO ListaPrecios(Id, Nombre) VALUES(1, 'LISTA BASE')");
			con.createStatement().executeUpdate("INSERT INTO Clasificacion(Id, Nombre) VALUES(1, 'GENERAL')");
			con.createStatement().executeUpdate("INSERT INTO CondicionPago(Id, Descripcion, Dias, PorDefecto, PorDefectoBoletas, PorDefectoProveedores, Tipo) VALUES(1, 'CONTADO', 0, 1, 1, 1, 1)");
			con.createStatement().executeUpdate("INSERT INTO CuentaBancaria(Id, Nombre, Tipo) VALUES(1, 'CAJA', 1), (2, 'CAJA CHICA', 2)");
			con.createStatement().executeUpdate("INSERT INTO Empleado(Id, Nombre, Rut) VALUES(1, '(oficina)', '(oficina)')");
			con.createStatement().executeUpdate("INSERT INTO Vendedor(IdEmpleado) VALUES(1)");
			con.createStatement().executeUpdate("INSERT INTO Cliente(Id, Nombre) VALUES(1, '(cliente genérico)')");
			con.createStatement().executeUpdate("INSERT INTO Categoria(Id, Nombre) VALUES(1, '* sin clasificar *')");
		} finally { con.close(); }
	}

	static void abrirEmpresa(String rut) throws Exception {
		ConectorBD con=new ConectorBD(rut);
		con.iniciar(getParamJDBC(rut));
		SCon.agregarCBD(con,true);
		Usuario ID=new Usuario();
		ID.idEmpresa=rut;
		SCon.agregarCache(ID);
		SCon.agregarLog(ID);
		ruts.add(rut);
		System.out.println("Empresa "+rut+" en servicio");
	}
}
