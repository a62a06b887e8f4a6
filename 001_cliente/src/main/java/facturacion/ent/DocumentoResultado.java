package facturacion.ent;

import java.io.Serializable;

public class DocumentoResultado implements Serializable {

}
