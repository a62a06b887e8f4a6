package facturacion.ent;

import java.io.Serializable;

public class PriceResult implements Serializable {

}
