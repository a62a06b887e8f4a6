package facturacion.ent;

import java.io.Serializable;

public class GuiaList implements Serializable {

}
