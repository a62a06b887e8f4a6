/*
 * One user's connection window on a weekday, with a same-day overlap check over a list of windows,
 * a short text form and deep copying.
 */
package reutil;

import java.io.Serializable;
import java.util.Vector;

public class HoraConexion implements Serializable,Cloneable{
	
	public String idUsuario;
	public int dia;
	public Hora horaIni;
	public Hora horaFin;
	
	public HoraConexion(){
		reset();
	}
	
	public void reset(){
		idUsuario = "";
		dia = 0;
		horaIni = null;
		horaFin = null;
	}
	
	/**
	 * Each pair is compared once; on the same day two windows clash when either start lies in the
	 * other's [start, end) span in minutes, so 540–600 and 570–630 clash but 540–600 and 600–660
	 * do not.
	 */
	public static boolean sonConsistentes(Vector<HoraConexion> horasConexion){
		for(int i=0;i<horasConexion.size();i++){
			HoraConexion hc1 = horasConexion.get(i);
			for(int j=i+1;j<horasConexion.size();j++){
				HoraConexion hc2 = horasConexion.get(j);
				if(hc1.dia==hc2.dia){
					// se traslapan ?
					if(hc1.horaIni.getMinutos()>=hc2.horaIni.getMinutos() && hc1.horaIni.getMinutos()<hc2.horaFin.getMinutos())return false;
					if(hc2.horaIni.getMinutos()>=hc1.horaIni.getMinutos() && hc2.horaIni.getMinutos()<hc1.horaFin.getMinutos())return false;
				}
			}
		}
		return true;
	}
	
	public String toString(){
		String[] dias = new String[]{"LUN","MAR","MIÉ","JUE","VIE","SÁB","DOM"};
		return dias[dia]+", "+(horaIni+"").substring(0,5)+" - "+(horaFin+"").substring(0,5);
	}

	public HoraConexion clon(){
		HoraConexion resp = null;
		try{
			resp = (HoraConexion)clone();
		}catch(Exception ex){}
		return resp;

	}

	/**
	 * Also clones both hours through their clon(); clon() above returns null on any failure here.
	 */
	public Object clone() throws CloneNotSupportedException{
		HoraConexion resp = (HoraConexion)super.clone();
		resp.horaIni = horaIni.clon();
		resp.horaFin = horaFin.clon();
		return resp;
	}
}
