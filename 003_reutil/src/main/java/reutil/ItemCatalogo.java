package reutil;

import java.io.Serializable;

/**
 * Elemento de un catálogo simple (por ejemplo los estados de cotización): nombre, nombre corto,
 * si es el elegido por defecto (1) y su estado (0 activo, 1 inactivo).
 */
public class ItemCatalogo implements Serializable {
	public int id;
	public String nombre = "";
	public String nombreCorto = "";
	public int porDefecto;
	public int estado;
}
