package facturacion.ent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

class PaymentTest {

	@Test
	void selectedDebtPaysItsPartialAmountOrWhatRemains() {
		DebtItem debt = new DebtItem();
		debt.amount = new BigDecimal("1000");
		debt.paid = new BigDecimal("300");
		assertEquals(new BigDecimal("700"), debt.getSelectedAmount());
		debt.partialAmount = new BigDecimal("250");
		assertEquals(new BigDecimal("250"), debt.getSelectedAmount());
	}

	@Test
	void accountTotalCountsAccountEntriesAndNotDocumentAllocations() {
		Payment payment = new Payment();
		payment.amount = new BigDecimal("1000");
		PaymentAllocation toDocument = new PaymentAllocation();
		toDocument.amount = new BigDecimal("600");
		payment.allocations.add(toDocument);
		AccountAllocation toAccount = new AccountAllocation();
		toAccount.amount = new BigDecimal("400");
		payment.allocations.add(toAccount);
		AccountPayment fromAccount = new AccountPayment();
		fromAccount.amount = new BigDecimal("100");
		payment.accountPayments.add(fromAccount);
		assertEquals(new BigDecimal("500"), payment.getAccountsTotal());
		assertFalse(payment.isFullyAssigned());
		toDocument.amount = new BigDecimal("1000");
		assertTrue(payment.isFullyAssigned());
	}

	// A supplier payment by cheque, bank draft, transfer or debit card comes whole from the bank account of its detail;
	// cash and deposits from cash boxes, a credit card from banks, other means from either. A client's transfer,
	// deposit or card arrives whole at its account; cash, cheques and drafts go where the user sends them.
	@Test
	void mediumDecidesTheAccountsOfAPayment() {
		Payment p = new Payment();
		PaymentDetail cheque = new PaymentDetail();
		cheque.amount = new BigDecimal("5000");
		cheque.account = "555666"; // ChequeDialog's account number and place, which PaymentDialog shows as accountNumber and place
		cheque.plaza = "Santiago";
		p.setCheque(cheque);
		assertEquals("555666", p.detail.accountNumber);
		assertEquals("Santiago", p.detail.place);
		assertEquals("CH", p.type);
		assertEquals(new BigDecimal("5000"), p.amount);
		assertTrue(p.needsSingleAccount() && !p.showsOriginAccount() && p.allowsDestinationAccounts() && !p.hasSingleAccount());
		p.setCash(new BigDecimal("100"));
		assertTrue(p.allowsCaja() && !p.allowsBank() && p.showsOriginAccount() && !p.needsSingleAccount() && !p.allowsPartial());
		p.setCard(new BigDecimal("100"));
		assertTrue(p.allowsBank() && !p.allowsCaja() && p.hasSingleAccount());
		p.setOther(new BigDecimal("100"));
		assertTrue(p.allowsBank() && p.allowsCaja() && p.allowsPartial());
		p.setTransfer(cheque);
		assertTrue(p.hasSingleAccount() && p.needsSingleAccount() && !p.allowsDestinationAccounts());
		Payment discount = new Payment();
		discount.amount = new BigDecimal("300");
		discount.creditNoteId = 9;
		p.setDiscount(discount);
		assertFalse(p.allowsBank() || p.allowsCaja() || p.allowsDestinationAccounts() || p.hasSingleAccount());
		assertEquals(9, p.creditNoteId);
		Payment customer = new Payment();
		customer.kind = "DEF";
		assertTrue(customer.allowsCaja() && customer.hasSingleAccount());
	}
}
