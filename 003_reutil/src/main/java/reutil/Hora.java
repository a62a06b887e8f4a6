/*
 * Holds a time of day as hour, minute and second, built from the current clock, from separate
 * parts, from an "HH:MM" or "HH:MM:SS" string, from an int packed as hhmmss, from a millisecond
 * instant or from a java.sql.Time. The packed int is also the SQL form through getSQL and get, and
 * comparison uses total seconds.
 */
package reutil;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Hora implements Serializable,Cloneable{
	public int hora=0,minuto=0,segundo=0; //0 a 23:59:59

	public Hora() {
		GregorianCalendar cal = new GregorianCalendar();
		hora = cal.get(Calendar.HOUR_OF_DAY);
		minuto = cal.get(Calendar.MINUTE);
		segundo = cal.get(Calendar.SECOND);
	}
	public Hora(int hora,int minuto,int segundo) {
		this.hora = hora;
		this.minuto = minuto;
		this.segundo = segundo;
	}	
	//h es formato HH:MM o HH:MM:SS
	public Hora(String h) {
		cargarDeString(h);
	}
	public Hora(int hms) {
	//acá hms es como un int "hhmmss"
		hora = hms/10000;
		hms %= 10000;
		minuto = hms/100;
		segundo = hms%100;
	}
	public Hora(long tiempo) {
		// java.sql.Time formats the instant as HH:MM:SS in the default time zone.
		String h = ""+new java.sql.Time(tiempo); //formato HH:MM:SS
		cargarDeString(h);
	}
	public Hora(Time horaT) {
        String h = ""+horaT; //formato HH:MM:SS
		cargarDeString(h);
    }

	/**
	 * For example 135 gives "02 hrs, 15 min"; hours past 99 print in full.
	 */
	public static String getCantHM(long minutos) {
		long deltaH = minutos/60;
		long deltaM = minutos%60;
		String deltaH_ = ""+deltaH; if(deltaH<10) deltaH_ = "0"+deltaH_;
		String deltaM_ = ""+deltaM; if(deltaM<10) deltaM_ = "0"+deltaM_;
		return deltaH_+" hrs, "+deltaM_+" min";
	}

	/**
	 * The hour is whatever lies before the first colon. Over five characters means seconds are
	 * present, read as the two digits after the second colon, so "13:45" and "9:30" take the
	 * minutes branch.
	 */
	private void cargarDeString(String h) {
		segundo = 0; //tal vez haya uno anterior cargado
		int dondeHM = h.indexOf(':');
		hora = Integer.parseInt(h.substring(0,dondeHM));
		if(h.length()>5) {
		//HH:MM:SS
			int dondeMS = h.indexOf(":",dondeHM+1);
			minuto = Integer.parseInt(h.substring(dondeHM+1,dondeMS));
			segundo = Integer.parseInt(h.substring(dondeMS+1,dondeMS+3));
		} else {
		//HH:MM
			minuto = Integer.parseInt(h.substring(dondeHM+1));		
		}
	}	
	//el campo se lee como entero HHMMSS
	public static Hora get(ResultSet rs,String campo) throws SQLException {
		Object horaT = rs.getObject(campo);
		if(horaT==null) { //es pq es SQL NULL
			return null;
		}
		// The column must come back as an Integer; 134531 becomes 13:45:31.
		return new Hora(((Integer)horaT).intValue());
	}	
	/**
	 * Midnight packs to 0 and so comes back as null here.
	 */
	public static Hora get(int h) {
		//devuelve null si h==0
		if(h==0) return null; else return new Hora(h/10000,(h-h/10000*10000)/100,h%100);
	}
	/**
	 * Negative when this time is earlier, zero when equal, positive when later, measured in
	 * seconds.
	 */
	public int compareTo(Hora h) {
		return getSegundos()-h.getSegundos();
	}
	public String getHMS() { //13:45:31
		return UtilFechas.calcString(hora,minuto,segundo,":");
	}	
	public String getHM() {
		return UtilFechas.calcString(hora,minuto,segundo,":").substring(0,5);
	}	
	/**
	 * 13:45:31 gives 134531, the same packing that Hora(int) reads back.
	 */
	public int getSQL() {
		return hora*100*100+minuto*100+segundo;
	}
	public static String getSQLNull(Hora h) {
		if(h==null) return "NULL";
		return ""+h.getSQL();
	}	
	@Override
	public String toString() {
		return getHMS().substring(0,5);
	}
	public int getSegundos() {
		return hora*60*60+minuto*60+segundo;
	}	
	public int getMinutos() {
		return hora*60+minuto;
	}
	
	public Hora clon() {
		Hora resp=null;
		try{resp = (Hora)clone();} catch(Exception e){};
		return resp; 
	}	
	@Override
	public Object clone() throws CloneNotSupportedException {
		return (Hora)super.clone();
	}	
}
