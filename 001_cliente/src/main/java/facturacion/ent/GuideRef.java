package facturacion.ent;

import java.util.Vector;

/** A guide a document bills: the guide windows keep it among the document's guides (Invoice.guideRefs, guideLinks, guides). */
public class GuideRef extends DispatchGuideLine {
	public static Vector toDocRefs(Vector value) {
		Vector r = new Vector();
		for (Object o : value) r.add(new DocRef(((GuideRef) o).number, ((GuideRef) o).type));
		return r;
	}
}
