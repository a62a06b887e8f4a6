package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class Payment implements Serializable {
	public static final int FACTORED = 1;
	public static final int HAS_PAYMENTS = 1;
	public static final int MODE_ALL = 3;
	public static final int MODE_EXPENSES = 4;
	public static final int MODE_STANDARD = 5;
	public static final int MULTIPLE_DOCUMENTS = 2;
	public static final int MULTI_DOCUMENT_PAYMENT = 2;
	public static final int NOT_FACTORED = 0;
	public static final int OWN_PAYMENT = 1;
	public static final int SHARED_PAYMENT = 2;
	public static final int SINGLE_DOCUMENT = 1;
	public static final int SINGLE_DOCUMENT_PAYMENT = 1;
	public static final int TIPO_AMBOS = 3;
	public static final int TIPO_ESTANDAR = 5;
	public static final int TIPO_GASTOS = 4;
	public PaymentDetail account;
	public Vector accountAllocations = new Vector();
	public Vector accountPayments = new Vector();
	public Vector accounts = new Vector();
	public Vector allocations = new Vector();
	public int altCreditNoteFilter;
	public BigDecimal amount = BigDecimal.ZERO;
	public BigDecimal amountToAssign = BigDecimal.ZERO;
	public PaymentDetail bankDetail;
	public PaymentDetail check;
	public PaymentDetail cheque;
	public int chequeFactoringId;
	public int clientId;
	public String comment = "";
	public String createdBy = "";
	public int creditNoteFilter;
	public int creditNoteId;
	public int currency;
	public reutil.Fecha date;
	public reutil.Fecha destinationDate;
	public int destinationId;
	public Vector destinations = new Vector();
	public PaymentDetail detail;
	public String detailText = "";
	public Detalle detalle;
	public int documentId;
	public PaymentDetail documento;
	public int expenseId;
	public int factoringId;
	public int id;
	public PaymentDetail instrument;
	public PaymentDetail instrumento;
	public int invoiceFactoringId;
	public String kind = "";
	public String notes = "";
	public String observation = "";
	public Integer paymentId;
	public String paymentType = "";
	public reutil.Fecha receiptDate;
	public reutil.Fecha regDate;
	public String regTime = "";
	public reutil.Fecha registerDate;
	public String registerTime = "";
	public String registerUser = "";
	public int subdocumentId;
	public int supplierId;
	public String type = "";
	public String typeCode = "";
	/** The payment media (MedioPago) as the payment filters offer them; a payment's code (Pago.TipoPago) is its medium's position from 1. */
	public static final String[] typeNames = new String[MedioPago.getAll().size()];
	public static final int[] typeCodes = new int[typeNames.length];
	static {
		for (int i = 0; i < typeNames.length; i++) {
			typeNames[i] = ((MedioPago) MedioPago.getAll().get(i)).description;
			typeCodes[i] = i + 1;
		}
	}

	/** The medium code (MedioPago), under whichever name the window set it. */
	private boolean medioEn(String... codigos) {
		String m = type.length() > 0 ? type : typeCode.length() > 0 ? typeCode : paymentType.length() > 0 ? paymentType : kind;
		return java.util.Arrays.asList(codigos).contains(m);
	}

	/** The account a detail window set (ChequeAccountDialog's accountId, TransferDialog2's and AccountDraftDialog's originAccountId) under each of its names
	 * (a reopened detail holds its account under every name, so an originAccountId that differs from the others is the one the window changed);
	 * the cheque's account number and place that ChequeDialog sets (account, plaza) also under the names the payment windows show (accountNumber, place);
	 * the number (CardPaymentDialog's operation; the others' number, which the payment is saved with) and the cheque's date also as the receipt's grid shows them;
	 * the cheque's date that ChequeDialog and ChequeAccountDialog set (date) also as Pago de Cliente's row shows it and the payment is saved with (chequeDate);
	 * TransferDialog2's destination bank (destinationBankId) also as Pago a Proveedor shows it (destBankId). */
	private static PaymentDetail cuentaUnica(PaymentDetail d) {
		int cuenta = d.originAccountId != 0 && d.originAccountId != d.bankAccountId ? d.originAccountId : d.accountId != 0 ? d.accountId : d.bankAccountId;
		d.accountId = d.originAccountId = d.bankAccountId = cuenta;
		if (d.accountNumber.length() == 0) d.accountNumber = d.account;
		if (d.place.length() == 0) d.place = d.plaza;
		if (d.number.length() == 0) d.number = d.operation;
		d.documentNumber = d.number;
		if (d.documentDate == null) d.documentDate = d.chequeDate != null ? d.chequeDate : d.date;
		if (d.date != null) d.chequeDate = d.date;
		d.destBankId = d.destinationBankId;
		return d;
	}

	private void medio(String codigo, BigDecimal monto) {
		type = typeCode = paymentType = kind = codigo;
		amount = monto;
	}

	/** Paid to a supplier by credit card or other means, the amount may come from bank accounts. */
	public boolean allowsBank() {
		return medioEn("TC", "OT");
	}

	/** Paid in cash, by a cash deposit or other means, the amount may come from cash boxes. */
	public boolean allowsCaja() {
		return medioEn("EF", "DEF", "OT");
	}

	/** Cash, cheques, bank drafts and other means received from a client go to the accounts the user chooses. */
	public boolean allowsDestinationAccounts() {
		return medioEn("EF", "CH", "VV", "OT");
	}

	/** Paid by other means, part of the amount may come from outside the accounts without asking. */
	public boolean allowsPartial() {
		return medioEn("OT");
	}

	public BigDecimal amountFor(int value) {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object o : allocations)
			if (((PaymentAllocation) o).documentId == value) sum = sum.add(((PaymentAllocation) o).amount);
		return sum;
	}

	public void clearAccountPayments() {
		accountPayments.clear();
	}

	public void clearAllocations() {
		allocations.clear();
	}

	public Payment copy() {
		try {
			java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
			java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bytes);
			out.writeObject(this);
			out.close();
			return (Payment) new java.io.ObjectInputStream(new java.io.ByteArrayInputStream(bytes.toByteArray())).readObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Before PaymentRecordDialog hands the saved payment back: nothing left to do, the save gave it its id. */
	public void finishSave() {
	}

	/** What is sent to (or taken from) accounts: the account entries of whichever list the window fills. */
	public BigDecimal getAccountsTotal() {
		BigDecimal sum = BigDecimal.ZERO;
		for (Vector v : new Vector[] {accounts, accountPayments, accountAllocations, allocations, destinations})
			for (Object o : v)
				if (o instanceof AccountPayment) sum = sum.add(((AccountPayment) o).amount);
				else if (o instanceof AccountAllocation) sum = sum.add(((AccountAllocation) o).amount);
		return sum;
	}

	public static boolean hasCardPayment(Vector value) {
		for (Object o : value)
			if (((Payment) o).isCard()) return true;
		return false;
	}

	public static boolean hasNoCardPayment(Vector value) {
		for (Object o : value)
			if (((Payment) o).isCard()) return false;
		return true;
	}

	/** Transfers, deposits and card payments of a client arrive whole at the account of their detail. */
	public boolean hasSingleAccount() {
		return medioEn("TR", "DEF", "TC", "TD");
	}

	/** Paid by credit card ("TC") or debit card ("TD"). */
	public boolean isCard() {
		return "TC".equals(type) || "TD".equals(type);
	}

	/** The allocations to documents cover the whole amount. */
	public boolean isFullyAssigned() {
		BigDecimal sum = BigDecimal.ZERO;
		for (Object o : allocations)
			if (o instanceof PaymentAllocation) sum = sum.add(((PaymentAllocation) o).amount);
		return sum.compareTo(amount) >= 0;
	}

	/** Our cheques, bank drafts, transfers and debit cards pay a supplier whole from the bank account of their detail. */
	public boolean needsSingleAccount() {
		return medioEn("CH", "VV", "TR", "TD");
	}

	/** Before PaymentDialog hands the saved payment back: nothing left to do, the save gave it its id. */
	public void prepareResult() {
	}

	/** Other ("OT") and discount ("DE") payments need a comment that says what they are. */
	public boolean requiresComment() {
		return "OT".equals(type) || "DE".equals(type);
	}

	public void resetAccounts() {
		accountAllocations.clear();
	}

	public void resetDestinations() {
		destinations.clear();
	}

	public void setAmount(BigDecimal value) {
		amount = value;
	}

	public void setBankDraft(PaymentDetail value) {
		medio("VV", value.amount);
		detail = instrument = instrumento = documento = bankDetail = account = cuentaUnica(value);
	}

	public void setCard(BigDecimal value) {
		medio("TC", value);
	}

	public void setCard(PaymentDetail value) {
		medio("TD", value.amount);
		detail = instrument = instrumento = documento = account = cuentaUnica(value);
	}

	public void setCash(BigDecimal value) {
		medio("EF", value);
	}

	public void setCashDeposit(PaymentDetail value) {
		medio("DEF", value.amount);
		detail = instrument = instrumento = documento = account = cuentaUnica(value);
	}

	public void setCheque(PaymentDetail value) {
		medio("CH", value.amount);
		detail = instrument = instrumento = documento = cheque = check = account = cuentaUnica(value);
	}

	public void setChequeDetail(PaymentDetail value) {
		medio("CH", value.amount);
		detail = instrument = instrumento = documento = cheque = check = account = cuentaUnica(value);
	}

	public void setChequeDetail(BigDecimal value) {
		medio("OT", value);
	}

	public void setCreditCard(PaymentDetail value) {
		medio("TC", value.amount);
		detail = instrument = instrumento = documento = account = cuentaUnica(value);
	}

	public void setDebitCard(PaymentDetail value) {
		medio("TD", value.amount);
		detail = instrument = instrumento = documento = account = cuentaUnica(value);
	}

	public void setDeposit(BigDecimal value) {
		medio("DEF", value);
	}

	public void setDeposit(PaymentDetail value) {
		medio("DEF", value.amount);
		detail = instrument = instrumento = documento = bankDetail = account = cuentaUnica(value);
	}

	/** Only the receipt's TRANSFERENCIA (TransferDialog) sets a detail alone. */
	public void setDetail(PaymentDetail value) {
		setTransfer(value);
	}

	/** A discount (or credit note) as the payment: its amount and credit note, from the discount window. */
	public void setDiscount(Payment value) {
		medio("DE", value.amount);
		creditNoteId = value.creditNoteId;
	}

	public void setOther(BigDecimal value) {
		medio("OT", value);
	}

	public void setTransfer(PaymentDetail value) {
		medio("TR", value.amount);
		detail = instrument = instrumento = documento = bankDetail = account = cuentaUnica(value);
	}

	public void setValeVista(PaymentDetail value) {
		medio("VV", value.amount);
		detail = instrument = instrumento = documento = account = cuentaUnica(value);
	}

	public void setVoucher(PaymentDetail value) {
		medio("VV", value.amount);
		detail = instrument = instrumento = documento = account = cuentaUnica(value);
	}

	/** The accounts a supplier payment comes from are chosen by hand when its medium allows any. */
	public boolean showsOriginAccount() {
		return allowsBank() || allowsCaja();
	}

	public static String typeName(String value) {
		MedioPago m = MedioPago.findByCode(value);
		return m == null ? "" : m.description;
	}

}
