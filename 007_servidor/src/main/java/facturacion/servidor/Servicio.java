package facturacion.servidor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Vector;

import reutil.CException;

/**
 * Publica un servicio remoto del cliente (DataAccessI, CatalogServiceI, ReportServiceI) como un Proxy de su
 * interfaz: cada llamada va al método público de igual nombre y tipos de parámetros de la clase que lo
 * implementa (DataAccess_, CatalogService_, ReportService_); si aún no está escrito, CException.
 */
public class Servicio implements InvocationHandler {

	private final Object impl;

	public Servicio(Object impl) {
		this.impl=impl;
	}

	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		Method mi;
		try { mi=impl.getClass().getMethod(m.getName(),m.getParameterTypes()); }
		catch(NoSuchMethodException e) { throw new CException("Método no disponible en el servidor: "+m.getName()); }
		try { return mi.invoke(impl,args); } catch(InvocationTargetException e) { throw e.getCause(); }
	}

	// Publica impl como "nombre" (interfaz facturacion.app.nombreI). Mientras la interfaz no esté en el build del cliente, no se publica.
	public static void publicar(Registry registro, String nombre, Object impl, int puerto) throws Exception {
		Class<?> c;
		try { c=Class.forName("facturacion.app."+nombre+"I"); }
		catch(ClassNotFoundException e) { System.out.println("Sin "+nombre+": su interfaz no está en el build del cliente."); return; }
		Remote proxy=(Remote)Proxy.newProxyInstance(c.getClassLoader(),new Class<?>[]{c},new Servicio(impl));
		publicados.add(proxy);
		registro.rebind(nombre,UnicastRemoteObject.exportObject(proxy,puerto));
	}

	// Los objetos publicados: el registro de este mismo proceso no los mantiene vivos, y sin esta referencia el recolector los
	// quita de la tabla de RMI ("no such object in table").
	public static final Vector<Remote> publicados=new Vector<Remote>();
}
