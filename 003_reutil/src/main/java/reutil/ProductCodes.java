package reutil;

import java.io.Serializable;

/**
 * Códigos de un producto: el interno, el de barras y el que le da el cliente.
 */
public class ProductCodes implements Serializable {
	public int productId;
	public String code = "";
	public String barcode = "";
	public String clientCode = "";
}
