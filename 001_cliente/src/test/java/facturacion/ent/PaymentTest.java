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
}
