/*
 * Serializable result of a save: ids, number and folio, approval and DTE status, stamp, signature
 * and SII tracking text, PDF and XML mail data, and a Vector of references. Every string and the
 * Vector are non-null at creation; only saveDate and savedDate start null.
 */
package facturacion.ent;

import java.io.Serializable;
import java.util.Vector;

public class SaveResult implements Serializable {
	public int approvalStatus;
	public int aprobadaPor;
	public String clientCode = "";
	public int correlativo;
	public String dteStamp = "";
	public String dteStatus = "";
	public int electronicReceiver;
	public int envioId;
	public String estado = "";
	public String fechaRegistro = "";
	public String firma = "";
	public int folio;
	public int id;
	public String internalCode = "";
	public int internalId;
	public int number;
	public String pdfEmail = "";
	public String pdfKey = "";
	public String receiverEmail = "";
	public Vector references = new Vector();
	public int revision;
	public String saveCode = "";
	public reutil.Fecha saveDate;
	public reutil.Fecha savedDate;
	public String savedTime = "";
	public int sendId;
	public String sendKey = "";
	public String signKey = "";
	public String signature = "";
	public String siiToken = "";
	public String siiTrack = "";
	public String stamp = "";
	public String timbre = "";
	public String time = "";
	public int version;
	public String xmlData = "";
	public int xmlId;
	public int xmlRecipients;
}
