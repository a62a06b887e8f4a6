/*
 * Accumulates BigDecimal totals per currency type in two parallel vectors, where montos at index i
 * holds the total for tiposMoneda at index i.
 */
package reutil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Vector;

public class MontosXMoneda  implements Serializable
{
	private Vector<Integer> tiposMoneda=new Vector<Integer>();
	private Vector<BigDecimal> montos=new Vector<BigDecimal>();

	public MontosXMoneda()
	{
		reset();
	}

	public void reset()
	{
		this.tiposMoneda=new Vector<Integer>();
		this.montos=new Vector<BigDecimal>();

	}

	/**
	 * An unseen currency type is appended with its amount. For a known type, the amount is added
	 * to that type's running total.
	 */
	public void sumar(int tipoMoneda, BigDecimal monto)
	{
		int donde=Util.getIndexOf(tipoMoneda, tiposMoneda);
		if (donde==-1)
		{
			tiposMoneda.add(tipoMoneda);
			montos.add(monto);
			return;
		}

		BigDecimal nuevoMonto=montos.get(donde).add(monto);
		montos.set(donde, nuevoMonto);
	}
}
