package facturacion.ent;

import java.io.Serializable;
import java.math.BigDecimal;

public class BranchAllocation implements Serializable {
	public BigDecimal amount = BigDecimal.ZERO;
	public int branchId;
	public int invoiceId;

	public BranchAllocation() {
	}

	public BranchAllocation(int a0, BigDecimal a1) {
	}

	public BranchAllocation copy() {
		BranchAllocation c = new BranchAllocation();
		c.amount = amount;
		c.branchId = branchId;
		c.invoiceId = invoiceId;
		return c;
	}
}
