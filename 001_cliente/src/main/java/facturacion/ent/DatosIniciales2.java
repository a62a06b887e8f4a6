/*
 * Serializable bundle of initial sales choices: a category and subcategory, two classification
 * fields, a price list, a sale mode and a price type.
 */
package facturacion.ent;

import java.io.Serializable;

public class DatosIniciales2 implements Serializable {
	public Category categoria;
	public Classification clasificacion;
	public Classification classification;
	public PriceList listaPrecios;
	public int modoVenta;
	public Subcategory subcategoria;
	public int tipoPrecio;
}
