/*
 * Date range between two Fecha values, with constructors for a single day, a calendar month or a
 * whole year, and factories relative to today.
 */
package reutil;

import java.io.Serializable;

public class Periodo implements Serializable{
	public Fecha fechaIni,fechaFin;
	
	public Periodo(Fecha fechaIni,Fecha fechaFin){
		this.fechaIni=fechaIni;
		this.fechaFin=fechaFin;
	}
	
	public Periodo(Fecha fecha){
		this.fechaIni=fecha;
		this.fechaFin=fecha.clon();
	}

	/**
	 * The month end is the first day of the next month stepped back one day; mes 12 rolls over to
	 * month 1 of año+1 before that step.
	 */
	public Periodo(int mes,int año){
		fechaIni=new Fecha(1,mes,año);
		if(++mes>12){
			mes=1;
			año++;
		}
		fechaFin=new Fecha(1,mes,año);
		fechaFin=UtilFechas.sumarDias(fechaFin,-1);
	}
	
	public Periodo(int año){
		fechaIni=new Fecha("01-01-"+año);
		fechaFin=new Fecha("31-12-"+año);
	}

	public void setComoMesAnteriorALaFecha(){
		Fecha hoy=new Fecha();
		int mes=hoy.mes;
		int año=hoy.año;
		if(--mes==0){
			mes=12;
			año--;
		}
		fechaIni=new Fecha(1,mes,año);
		fechaFin=UtilFechas.getMismoDiaMesAnterior();
	}
	
	public static Periodo hoy(){
		Fecha hoy=new Fecha();
		return new Periodo(hoy,new Fecha(hoy));
	}
	
	/**
	 * Starts from the first day of the current month, goes back cuantos months, and ends today.
	 */
	public static Periodo ultMeses(int cuantos){
		Fecha fecha=new Fecha();
		fecha.dia=1;
		fecha=UtilFechas.sumarMeses(fecha,-cuantos);
		return new Periodo(fecha,new Fecha());
	}

	public String toString(){
		// Equal endpoints print as one date; otherwise the two are joined by " al ".
		if(fechaIni.compareTo(fechaFin)==0){
			return ""+fechaIni;
		}
		else{
			return fechaIni+" al "+fechaFin;
		}
	}
}
