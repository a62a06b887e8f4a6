package facturacion.ent;

import java.io.Serializable;

public class ConfigHolder implements Serializable {
	public WorkOrderConfig workOrderConfig;
}
