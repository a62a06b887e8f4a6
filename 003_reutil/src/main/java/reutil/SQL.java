package reutil;

import java.sql.SQLException;
import java.sql.Time;

/** Clase con metodos auxiliares para el manejo de texto que contiene comandos SQL */
public class SQL
{
/** Devuelve un <code>INSERT</code> con los valores de la fila dada del informe */
public static String getSQLInsert(Informe inf,int nFila,String nombreTabla)
  {
  // Column names come from the report titles and, like the table name, are inserted as given,
  // without quoting.
  String resp="INSERT INTO "+nombreTabla+" (";
  for(int i=0;i<inf.getNCols();i++)
    {
    if(i>0) resp+=",";
    resp+=inf.getTitulo(i);
    }
  resp+=") VALUES (";
  for(int i=0;i<inf.getNCols();i++)
    {
    if(i>0) resp+=",";
    // A null cell becomes the SQL literal NULL, not a quoted string.
    if(inf.get(nFila,i)==null) resp+="NULL";
    else
      {
      // Other values are written as quoted text with every single quote doubled, so O'Neil becomes
      // 'O''Neil'.
      String valor=""+inf.get(nFila,i);
      // A value that looks like a date goes through Fecha; if that constructor throws, the
      // value is written as quoted text like any other.
      if(UtilFechas.esFecha(valor))
        {
        try { resp+=get(new Fecha(valor)); }
        catch(Exception e)
          { resp+="'"+valor.replace("'","''")+"'"; }
        } 
      else resp+="'"+valor.replace("'","''")+"'";
      }
    }
  return resp+")";
  }

/** devuelve un nulo/entero que representa el integer
    dado, adaptado al formato SQL (0 y -1 se toman como nulo)
  */
public static String get(long n)
  {
  // Both 0 and -1 map to NULL, so neither can be stored as a number through this method.
  if(n==0 || n==-1) return "NULL";
  else return ""+n;
  }
/** devuelve un nulo/cadena que represente el String
    dado, adaptado al formato SQL
  */
public static String get(String s)
  {
  if(s==null) return "NULL";
  else return "'"+s.replace("'","''")+"'";
  }
/** devuelve un nulo/hora que representa la hora
    dada, adaptada al formato SQL
  */
public static String get(Time h)
  {
  if(h==null) return "NULL";
  else return "'"+UtilFechas.getS(h)+"'";
  }
/** devuelve una constante fecha que representa la
    fecha dada, adaptada al formato SQL
  */
public static String get(Fecha f) throws SQLException
  {
  if(f==null) return "NULL";
  else return ""+f.getSQL2();
  }
public static String get(FechaHora f) throws SQLException
  {
  if(f==null) return "NULL";
  else return ""+f.getSQL();
  }
/** devuelve una constante fecha que representa la
    fecha dada, adaptada al formato SQL
  */
public static String get2(Fecha f) throws SQLException
  {
  // Produces the same text as get(Fecha).
  if(f==null) return "NULL";
  else return ""+f.getSQL2();
  }
/** devuelve una constante hora que representa la
    hora dada, adaptad a al formato SQL
  */
public static String get(Hora h) throws SQLException
  {
  if(h==null) return "NULL";
  else return ""+h.getSQL();
  }

}
