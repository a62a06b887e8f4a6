/*
 * Holds a date and time of day as six public integer fields, with a one-based month. It converts
 * to and from a packed long yyyymmddhhmmss, splitting that value into a Fecha and a Hora and
 * joining them back through getFecha and getHora. It also reads SII-style text. Comparison runs
 * field by field from year down to second.
 */
package reutil;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class FechaHora implements Serializable,Cloneable,Comparable
{ public int dia=0;
  public int mes=0;
  public int año=0;
  public int hora=0;
  public int minuto=0;
  public int segundo=0;
  /**
   * Shifts the current clock by Util.ajusteHora hours when that value is nonzero; Calendar.add
   * carries over into the day, month and year.
   */
  public FechaHora()
  { super();
    GregorianCalendar cal=new GregorianCalendar();
    if (Util.ajusteHora!=0) cal.add(Calendar.HOUR_OF_DAY, Util.ajusteHora);
    dia=cal.get(Calendar.DAY_OF_MONTH);
    mes=cal.get(Calendar.MONTH)+1;
    año=cal.get(Calendar.YEAR);
    hora=cal.get(Calendar.HOUR_OF_DAY);
    minuto=cal.get(Calendar.MINUTE);
    segundo=cal.get(Calendar.SECOND);
  }
  public FechaHora(Fecha fecha, Hora hora_)
  { super();
    dia=fecha.dia;
    mes=fecha.mes;
    año=fecha.año;
    hora=hora_.hora;
    minuto=hora_.minuto;
    segundo=hora_.segundo;
  }
  
  /**
   * Time fields stay at their zero defaults, i.e. midnight.
   */
  public FechaHora(Fecha fecha)
  { dia=fecha.dia;
    mes=fecha.mes;
    año=fecha.año;
  }
  
  public FechaHora(int dia_, int mes_, int aaaa_, int hora_, int minutos_, int segundos_)
  { super();
    dia=dia_;
    mes=mes_;
    año=aaaa_;
    hora=hora_;
    minuto=minutos_;
    segundo=segundos_;
  }

  /**
   * E.g. 20240315100530 splits into 20240315 for Fecha and 100530 for Hora.
   */
  public FechaHora(long aaaammddhhmmss)
  { super();
    Fecha f=new Fecha((int)(aaaammddhhmmss/1000000L));
    Hora h=new Hora((int)(aaaammddhhmmss%1000000L));
    dia=f.dia; mes=f.mes; año=f.año;
    hora=h.hora; minuto=h.minuto; segundo=h.segundo;
  }
  
  /**
   * The year is cast to long because year*10^10 overflows int; the month term fits in int, since
   * 12*10^8 is below the int limit.
   */
  public long toLong()
  { return ((long)año)*10000000000L+mes*100000000+dia*1000000+hora*10000+minuto*100+segundo;
  }
  public Fecha getFecha()
  { return new Fecha(dia, mes, año);
  }
  public Hora getHora()
  { return new Hora(hora, minuto, segundo);  
  }
  /**
   * A stored 0 means no value and returns null.
   */
  public static FechaHora get(ResultSet rs, String campo) throws SQLException
  { long fh=rs.getLong(campo);
    if (fh==0) return null;
    int amd=(int)(fh/1000000L);
    int hms=(int)(fh%1000000L);
    return new FechaHora(new Fecha(amd), new Hora(hms));
  }
  /**
   * The first ten characters are the year-month-day date; the time starts after the separator at
   * index 10.
   */
  public static FechaHora getDesdeSII(String s)
  { Fecha f=Fecha.getDesdeFechaSII(s.substring(0, 10));
    Hora h=new Hora(s.substring(11));
    return new FechaHora(f, h);
  }
  public FechaHora clon()
  { try { return (FechaHora)clone();
    } catch (Exception e)
    { return null;
    }
  }
  /**
   * Same packing as toLong, but years of 10000 or more are rejected.
   */
  public long getSQL() throws SQLException
  { if (año>=10000) throw new SQLException("No se acepta FECHA de AÑO MUY GRANDE: "+año);
    return dia*1000000+mes*100000000L+año*10000000000L+hora*10000+minuto*100+segundo;
  }  
  /**
   * Any object that is not a FechaHora compares as smaller, so this returns 1.
   */
  public int compareTo(Object o)
  { if (!(o instanceof FechaHora)) return 1;
    FechaHora fh=(FechaHora)o;
    if (año>fh.año) return 1;
    if (año<fh.año) return -1;
    if (mes>fh.mes) return 1;
    if (mes<fh.mes) return -1;
    if (dia>fh.dia) return 1;
    if (dia<fh.dia) return -1;
    if (hora>fh.hora) return 1;
    if (hora<fh.hora) return -1;
    if (minuto>fh.minuto) return 1;
    if (minuto<fh.minuto) return -1;
    if (segundo>fh.segundo) return 1;
    if (segundo<fh.segundo) return -1;
    return 0;
  }
  /**
   * Colons in the time text become dashes so that the result is usable in a file name.
   */
  public String getSParaNombreArchivo()
  { return "d"+getFecha()+"-h"+(""+getHora()).replace(":","-");
  }
  public String getSII()
  { return Util.getFHSII(getFecha(), getHora());
  }
  public String toString()
  { return getFecha()+" "+getHora().getHM();
  }
  public Object clone() throws CloneNotSupportedException 
  { return super.clone();
  }
}
