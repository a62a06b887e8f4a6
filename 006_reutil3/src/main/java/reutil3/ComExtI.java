/*
 * Declares the one SOAP operation, RPC style, that returns the product list as text.
 */
package reutil3;

import javax.jws.WebMethod;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

/**
 * comunicaciones con aplicación externa.
 */
@WebService
@SOAPBinding(style=SOAPBinding.Style.RPC)
public interface ComExtI {
    @WebMethod
	String getProductos();
}
