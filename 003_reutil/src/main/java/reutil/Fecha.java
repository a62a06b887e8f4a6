/*
 * Holds a calendar date as public day, month (1 to 12) and year integers. Constructors build it
 * from the current clock, separate parts, a packed yyyymmdd integer, a millisecond time,
 * dash-separated text or a java.sql.Date. It is written back out as that packed integer for SQL or
 * as text through UtilFechas. compareTo orders by year, then month, then day, and enPeriodo and
 * esHoy both rely on it.
 */
package reutil;

import java.io.Serializable;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class Fecha implements Serializable,Cloneable
{ public int dia=0;
  public int mes=0;
  public int año=0;
  /**
   * Reads the default-zone calendar; Calendar.MONTH is zero-based, hence the +1.
   */
  public Fecha()
  { super();
    GregorianCalendar cal=new GregorianCalendar();
    dia=cal.get(Calendar.DAY_OF_MONTH);
    mes=cal.get(Calendar.MONTH)+1;
    año=cal.get(Calendar.YEAR);
  }
  
  public Fecha(Fecha fecha)
  { dia=fecha.dia;
    mes=fecha.mes;
    año=fecha.año;
  }
  public Fecha(int dia_, int mes_, int aaaa_)
  { super();
    dia=dia_;
    mes=mes_;
    año=aaaa_;
  }
  /**
   * Splits a packed yyyymmdd value with integer arithmetic, e.g. 20240315 gives day 15, month 3,
   * year 2024.
   */
  public Fecha(int aaaammdd)
  { super();
    dia=aaaammdd%100;
    mes=(aaaammdd/100)%100;
    año=aaaammdd/10000;
  }
  public Fecha(long tiempo) // el tiempo viene como el current time del timestamp de SQL
  { super();
    Timestamp ahora=new Timestamp(tiempo);
    dia=UtilFechas.dia(ahora);
    mes=UtilFechas.mes(ahora);
    año=UtilFechas.año(ahora);
  }
  /**
   * Expects day-month-year split by dashes, e.g. "5-3-2024"; the middle part lies between the
   * first and last dash, and bad text throws NumberFormatException.
   */
  public Fecha(String fecha)
  {  dia=Integer.parseInt(fecha.substring(0,fecha.indexOf('-')));
     mes=Integer.parseInt(fecha.substring(fecha.indexOf('-')+1,fecha.lastIndexOf('-')));
     año=Integer.parseInt(fecha.substring(fecha.lastIndexOf('-')+1));
  } 
  /**
   * Parses the Date's string form, which is year-month-day; any parse failure yields 1-1-1000
   * instead of throwing.
   */
  public Fecha(Date fechaD)
  { String fecha=""+fechaD;
    try { año=Integer.parseInt(fecha.substring(0,fecha.indexOf('-')));
          mes=Integer.parseInt(fecha.substring(fecha.indexOf('-')+1,fecha.lastIndexOf('-')));
          dia=Integer.parseInt(fecha.substring(fecha.lastIndexOf('-')+1));
        } catch (Exception e)
        { año=1000; dia=1; mes=1; // fecha invalida
        }
  } 

  public static Fecha get(ResultSet rs, String campo) throws SQLException
  { return get2(rs,campo);
  }
  /**
   * A stored 0 (also what getInt reports for SQL NULL) returns null. The month comes from
   * stripping the year, e.g. (20240315-20240000)/100 = 3.
   */
  public static Fecha get2(ResultSet rs, String campo) throws SQLException
  { int fecha2=rs.getInt(campo);
    if (fecha2==0) return null;
    return new Fecha(fecha2%100, (fecha2-(fecha2/10000)*10000)/100, fecha2/10000);
  }
  
  public static Fecha get(int fechaD)
  { if (fechaD==0) return null;
    return new Fecha(fechaD%100, (fechaD-(fechaD/10000)*10000)/100, fechaD/10000);
  }  
  public static Fecha get2(int fecha2)
  { if (fecha2==0) return null;
    int dia=fecha2%100;
    int mes=(fecha2-(fecha2/10000)*10000)/100;
    int aaaa=fecha2/10000;
    
    return new Fecha(dia, mes, aaaa);
  }  
  
  /**
   * Both period ends are inclusive.
   */
  public boolean enPeriodo(Periodo p)
  { return compareTo(p.fechaIni)>=0 && compareTo(p.fechaFin)<=0;
  }
  public int compareTo(Fecha fecha) 
  { if (año>fecha.año) return 1;
    if (año<fecha.año) return -1;
    if (mes>fecha.mes) return 1;
    if (mes<fecha.mes) return -1;
    if (dia>fecha.dia) return 1;
    if (dia<fecha.dia) return -1;
    return 0;
  }
  public String getDMA()
  { return UtilFechas.getS(""+dia,""+mes,""+año);
  }
  public String getAMD()
  { return UtilFechas.getS(""+año,""+mes,""+dia);
  }
  public String toString()
  { return UtilFechas.getS(""+dia,""+mes,""+año);
  }
  public String getSQL() throws SQLException
  { return ""+getSQL2();
  }
  
  /**
   * Packs the date as yyyymmdd; years of 10000 or more would need more than eight digits, so they
   * are rejected.
   */
  public int getSQL2() throws SQLException
  { if (año>=10000) throw new SQLException("No se acepta FECHA de AÑO MUY GRANDE: "+getDMA());
    return mes*100+dia+año*10000;
  }  
  public int toInt() 
  { return mes*100+dia+año*10000;
  }
  public Date toDate()
  { return UtilFechas.toDate(getDMA());
  }
  /**
   * Gives the literal "NULL" for a missing date so the result can go straight into SQL text.
   */
  public static String getSQLNull(Fecha f) throws SQLException
  { if (f==null) return "NULL";
    return ""+f.getSQL2();
  }  
  /**
   * Day and month with no padding or year, e.g. "5-3".
   */
  public String getSCorta()
  { return dia+"-"+mes;
  }
  public String getSII()
  { return Util.getFSII(this);
  }
  public static Fecha getDesdeFechaSII(String fechaSII)
  { return getDesdeFechaAMD(fechaSII);
  }
  /**
   * Same dash parsing as the String constructor, but in year-month-day order.
   */
  public static Fecha getDesdeFechaAMD(String fecha)
  { int aaaa=Integer.parseInt(fecha.substring(0,fecha.indexOf('-')));
    int mes=Integer.parseInt(fecha.substring(fecha.indexOf('-')+1,fecha.lastIndexOf('-')));
    int dia=Integer.parseInt(fecha.substring(fecha.lastIndexOf('-')+1));
    return new Fecha(dia, mes, aaaa); 
  } 
  public static Fecha getDesdeFechaDMA(String fecha)
  { int dia=Integer.parseInt(fecha.substring(0,fecha.indexOf('-')));
    int mes=Integer.parseInt(fecha.substring(fecha.indexOf('-')+1,fecha.lastIndexOf('-')));
    int aaaa=Integer.parseInt(fecha.substring(fecha.lastIndexOf('-')+1));
    return new Fecha(dia, mes, aaaa); 
  } 
  public boolean esHoy()
  { return compareTo(new Fecha())==0;
  }
  /**
   * All fields are primitives, so the shallow clone is a full copy; returns null if cloning fails.
   */
  public Fecha clon()
  { try { return (Fecha)clone();
    } catch (Exception e)
    { return null;
    }
  }
  public Object clone() throws CloneNotSupportedException 
  { return super.clone();
  }
}
