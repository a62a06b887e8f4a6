/*
 * Serializable settings for a sheet of barcode labels: grid size, first-label offset, label size
 * and gaps in millimetres, plus per-line font sizes, bold flags and extra texts. convertir
 * rescales the measurements in place by 720/254, turning millimetres into 1/72-inch units, after
 * which getX and getY give the offset of a column or row. Each call to convertir scales again, so
 * calling it twice doubles the conversion.
 */
package reutil;

import java.io.Serializable;
import java.math.BigDecimal;

public class ConfigImpCB implements Serializable, Cloneable
{
   public int id;
   public String nombre;
   public int porteX, porteY; // en enteros! los bigdecimal primeroX son en mm de la hoja
   public BigDecimal primeraX, primeraY, porteEtiqX, porteEtiqY, espacioX, espacioY; // estas son en mm de la hoja, estas son las que manda a editar el usuario
   public int nFilas, nCols, porDefecto, imprimirBarras;
   public String textoAdic1="", textoAdic2="", textoAdic3="";
   public int porteLetraCodigo;
   public int porteLetraDescripcion;
   public int porteLetraAdic1;
   public int porteLetraAdic2;
   public int porteLetraAdic3;
   public int enNegritaCodigo;
   public int enNegritaDescripcion;
   public int enNegritaAdic1;
   public int enNegritaAdic2;
   public int enNegritaAdic3;
   public int nLineasDescripcion;
   public int density, marginLeft, marginRight; // densidad (puntos por pulgada) y márgenes (mm) de la impresora de etiquetas
   
   public ConfigImpCB()
   {
      reset();
   }
   
   /**
    * density, marginLeft and marginRight are not touched and keep their field default of 0.
    */
   private void reset()
   {
      id = 0;
      nombre = "";
      porteY = 0;
      porteX = 0;
      primeraX = primeraY = porteEtiqX = porteEtiqY = espacioX = espacioY = BigDecimal.ZERO;
      nCols=nFilas=porDefecto=imprimirBarras = 0 ;
      textoAdic1 = textoAdic2 = textoAdic3 = "";
      porteLetraCodigo = porteLetraDescripcion = porteLetraAdic1 = porteLetraAdic2 = porteLetraAdic3 = 0;
      enNegritaCodigo = enNegritaDescripcion = enNegritaAdic1 =   enNegritaAdic2 = enNegritaAdic3 = 0;
      nLineasDescripcion = 0;
   }
   
   public void convertir()
   {
      porteX = get(porteX);
      porteY = get(porteY);
      primeraX = get(primeraX);
      primeraY = get(primeraY);
      porteEtiqX = get(porteEtiqX);
      porteEtiqY = get(porteEtiqY);
      espacioX=get(espacioX);
      espacioY=get(espacioY);
   }
   
   public int getNEtiquetas() { return nFilas*nCols; }
   /**
    * The offset is primeraX + columna*(porteEtiqX+espacioX), truncated to int. With 5, 40 and 3,
    * column 2 gives 5+80+6 = 91.
    */
   public int getX(int columna)
   {
      BigDecimal temp = primeraX.add(porteEtiqX.multiply(new BigDecimal(columna)));
      return temp.add(espacioX.multiply(new BigDecimal(columna))).intValue();
   } // con columna partiendo desde 0
   public int getY(int fila)
   {
      BigDecimal temp = primeraY.add(porteEtiqY.multiply(new BigDecimal(fila)));
      return temp.add(espacioY.multiply(new BigDecimal(fila))).intValue();
   } // con fila partiendo desde 0
   
   /**
    * Integer division truncates: get(10) = 7200/254 = 28, while the BigDecimal version gives
    * 28.35.
    */
   public int get(int mm)
   {
      return mm*720/254;
   }
   
   public BigDecimal get(BigDecimal mm)
   {
      return mm.multiply(new BigDecimal(720)).divide(new BigDecimal(254),2,BigDecimal.ROUND_HALF_UP);
   }
   
   /**
    * Returns the shallow copy made by Object.clone, or null if cloning fails.
    */
   public ConfigImpCB clon() 
   {
      try {
         return (ConfigImpCB) this.clone();
      } catch (Exception e) {
         return null;
      }
   }

   public Object clone() throws CloneNotSupportedException 
   {
      return super.clone();
   }
   
   public String toString() { 
      return nombre;
   }
}
