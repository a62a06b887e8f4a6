package facturacion.ent;

import java.io.Serializable;

public class LabelEntry implements Serializable {
	public int bold;
	public int contentX;
	public String customName = "";
	public int kind;
	public int labelId;
	public int labelX;
	public int row;
	public String text = "";
	public int valueX;
	public int x;
}
