package reutil;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Propiedades de columnas arbitrarias; ahora se puede elegir la propiedad,
 * con este objeto.
 */
public class PropCol implements Serializable, Cloneable{
  public static int PARENTESIS_NEGATIVOS=1;
  public static int PARENTESIS_TODOS=2;
  
  public String titulo="";
  public int minDec=0;//número mínimo de decimales
  public int maxDec=6;//número máximo de decimales
  public int tipoCol=0; //definido en ValCol
  public int ancho=0;
  public int align=Util.IZQUIERDA; //definido en Util
  public boolean multiLinea=false; //si el campo admite texto con varias líneas
  public boolean abreviarMultiLinea=false;
  public boolean enMayusculas=false;
  public boolean formatearCifra=false;
  public boolean noWrapHTML=false;
  public int usoParentesis=0;
  public boolean ocultarCeros=false;
  public boolean negrita=false; //si la columna se imprime en negrita (TablaDoc)

  public LinkCol link=null; //solo en MiTableModel, al usar Cache
  public int idTablaCache=-1, idTipoColCache=-1; //solo en MiTableModel, de uso interno. Usados directamente en AQuery
  public String nombreColExtraConId=null; //de uso interno solo en MiTableModel. Usados directamente en AQuery

/////////////////////

  public PropCol(String titulo){
    this.titulo=titulo;
  }
  
  /**
   * Configura internamente la columna actual para la cache, usando la columna de una
   * tabla. Ojo. solo funciona si antes de los campos que se pueden mostrar,
   * aparecen en SELECT los ID de esos campos. Se asume que entre todas las columnas
   * hay solo 1 que tiene el mismo nombre. lo retorna.
   * Ojo. a veces no funciona por ejemplo negativo si hay dos columnas homónimas
   * @param tablaYColBD ejemplo: Centro.nombre
   * @param  nombreColExtraConId ejemplo: idCentro
   */
  public boolean codificar(String tablaYColBD, String nombreColExtraConId){
    // tablaYColBD must contain a '.'; the table is the text before the first '.', the column is
    // the rest. For example "Centro.nombre" gives "Centro" and "nombre".
    String nombreTabla= tablaYColBD.substring(0,tablaYColBD.indexOf("."));
    String nombreCol=tablaYColBD.substring( tablaYColBD.indexOf(".")+1);
    idTablaCache=Cacheado.getIdTabla(nombreTabla);
    if (idTablaCache==-1) return false;
    idTipoColCache=Cacheado.getIdPorNombreCampo(nombreCol);
    // On a failed column lookup the table id is also set back to -1, so both cache ids are either
    // valid together or both -1.
    if (idTipoColCache==-1)  {
      idTablaCache=-1;
      return false;
    }
    this.nombreColExtraConId=nombreColExtraConId;
    return true;
  }


  /**
   * Si es BigDecimal -> entrega con punto el centésimo
   * Si es Integer o Long -> entrega con puntos
   * Si formatearCifra está activo y la cadena es un long, también se entrega con puntos.
   */
  public String getSArreglado(Object o){
    if (o==null) return "";
    if (o instanceof BigDecimal){
      // With PARENTESIS_NEGATIVOS a negative value is shown as its absolute value in parentheses,
      // e.g. -1500 is formatted as 1500 and wrapped. Non-negative values fall through to the plain
      // format.
      if (usoParentesis!=0){
        BigDecimal num= (BigDecimal)o;
        if (usoParentesis==PARENTESIS_TODOS)
          return "("+Util.getCifraConPuntos(num)+")";
        else if (usoParentesis==PARENTESIS_NEGATIVOS && num.compareTo(BigDecimal.ZERO)<0){
          BigDecimal val=num.abs();
          
          return "("+Util.getCifraConPuntos(val)+")";
        }
      }
      return Util.getCifraConPuntos((BigDecimal)o);
    } else if (o instanceof Integer){
      if (usoParentesis!=0){
        int num= (Integer)o;
        if (usoParentesis==PARENTESIS_TODOS)
          return "("+Util.getCifraConPuntos((long)num)+")";
        else if (usoParentesis==PARENTESIS_NEGATIVOS && num<0)
          return "("+Util.getCifraConPuntos((long)-num)+")";
      }
      return Util.getCifraConPuntos((long)((Integer)o).intValue() );
    } else if (o instanceof Long){
      if (usoParentesis!=0){
        long num= (Long)o;
        if (usoParentesis==PARENTESIS_TODOS)
          return "("+Util.getCifraConPuntos(num)+")";
        else if (usoParentesis==PARENTESIS_NEGATIVOS && num<0)
          return "("+Util.getCifraConPuntos(-num)+")";
      }
      return Util.getCifraConPuntos(((Long)o).longValue() );
    } else if (formatearCifra && o instanceof String && Validador.esLong(o+"",0) ) {
      if (usoParentesis!=0){
        long num=Long.parseLong(o+"");
        if (usoParentesis==PARENTESIS_TODOS)
          return "("+Util.getCifraConPuntos(num)+")";
        else if (usoParentesis==PARENTESIS_NEGATIVOS && num<0)
          return "("+Util.getCifraConPuntos(-num)+")";
      }
      return Util.getCifraConPuntos( Util.getLong(o+"") );
    }
    // Any other type, and a non-numeric String, is returned as its plain string form.
    return o+"";
  }
  
  /**
   * Shallow copy: the clone shares the same link object. Returns null if cloning fails.
   */
  public PropCol clon(){
    try{
      return (PropCol)this.clone();
    }catch(Exception e){
      return null;
    }
  }

  @Override
  public Object clone() throws CloneNotSupportedException{
    return super.clone();
  }
}
