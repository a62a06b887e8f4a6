package facturacion.ent;

import java.io.Serializable;

public class Feriado implements Serializable {
	public reutil.Fecha date;
	public int id;
	public Observation observation;
}
