package facturacion.ent;

import java.io.Serializable;

public class CategoryInfo implements Serializable {

}
