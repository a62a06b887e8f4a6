/*
 * Serializable dispatch guide returned with a report of related documents.
 */
package facturacion.ent;

import java.io.Serializable;

public class GuideResult implements Serializable {
	public DispatchGuide guide;
	public reutil.Informe relatedDocs;
}
