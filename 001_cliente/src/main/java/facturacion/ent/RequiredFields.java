package facturacion.ent;

import java.io.Serializable;

/**
 * Which fields a payment document must carry before it is saved: the cheque rules (DocumentTypes.chequeRules,
 * ownChequeRules) and the bank and account drafts (DocumentTypes.bankDraft, accountDraft).
 */
public class RequiredFields implements Serializable {
	public boolean accountRequired;
	public boolean numberRequired;
	public boolean plazaRequired;
}
