/*
 * Serializable record linking a photo id to a file id and an image id.
 */
package facturacion.ent;

import java.io.Serializable;

public class EmployeePhoto implements Serializable {
	public int fileId;
	public int id;
	public int imageId;
}
