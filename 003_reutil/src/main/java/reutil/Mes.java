/*
 * Month-and-year value that can step to the previous or next month, compare order with another
 * Mes, and convert to a Periodo, a year-month string or a display label.
 */
package reutil;

import java.io.Serializable;

public class Mes implements Serializable {
 	public int numero; // 1= enero . 12= diciembre
	public int ano;

	public Mes()
	{
		reset();
	}

	public Mes(int mes, int ano)
	{
 		this.numero=mes;
 		this.ano=ano;
 	}

	public Mes(Fecha fecha)
	{
 		this.numero=fecha.mes;
 		this.ano=fecha.año;
 	}

 	public void reset() {
		numero=0;
 		ano=0;
	 }

 	/**
 	 * Builds a new Mes and leaves this one unchanged. Stepping back from month 1 wraps to month 12
 	 * of the year before, so 1 of year y gives 12 of y-1.
 	 */
 	public Mes anterior()
	{
		Mes mes = new Mes(numero, ano);

		mes.numero--;
		if (mes.numero<=0)
		{
			mes.numero=12;
			mes.ano--;
		}

		return mes;
	}

	public Mes siguiente()
	{
		Mes mes = new Mes(numero, ano);

		mes.numero++;
		if (mes.numero>12)
		{
			mes.numero=1;
			mes.ano++;
		}

		return mes;
	}

	/**
	 * Compares the year first and then the month number, so an equal month is neither earlier nor
	 * later.
	 */
	public boolean esAnteriorA(Mes m)
	{
		if (ano<m.ano) return true;
		if (ano==m.ano && numero<m.numero) return true;
		return false;
	}

	public boolean esPosteriorA(Mes m)
	{
		if (ano>m.ano) return true;
		if (ano==m.ano && numero>m.numero) return true;
		return false;
	}

	public Periodo getPeriodo()
	{
		return new Periodo(numero,ano);
	}

	/**
	 * Gives the year, a dash, and the month padded to two digits by Util.getConCeros, so month 3
	 * gives the year followed by -03.
	 */
	public String getSII()
	{
		return ano+"-"+Util.getConCeros(numero, 2);
	}

	public String toString()
	{
		// Indexes UtilFechas.meses directly by numero, so a reset month reads index 0.
		return UtilFechas.meses[numero]+", "+ano;
	}
}
