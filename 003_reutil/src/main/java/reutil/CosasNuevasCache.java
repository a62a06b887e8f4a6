/*
 * Holds a run number, a counter and a list of DetalleCache. It can flatten them to text, deflate
 * that text into datosZip and later rebuild them. The text is "nCorrida'nAct'count'" followed by
 * each detail's own string, so parsing relies on DetalleCache reading its part and returning where
 * it ended. comprimir empties detalles, so the details are usable again only after descomprimir.
 */
package reutil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class CosasNuevasCache implements Serializable 
{
   public int nCorrida=0;
   public long nAct=0;
   public Vector<DetalleCache> detalles=new Vector<DetalleCache>();

   public CosasNuevasCache()
   {
      reset();
   }
   
   public void reset()
   {
      nCorrida=0;
      nAct=0;
      detalles=new Vector<DetalleCache>();
   }

   public String getRepString()
   {
//    nCorrida nAct detalles              
      try
      {
         ByteArrayOutputStream bos = new ByteArrayOutputStream(0);
         String s=nCorrida+"'"+nAct+"'"+detalles.size()+"'";
         bos.write(s.getBytes("UTF-8"));
         for(int i=0; i<detalles.size(); i++)
         {
            DetalleCache d=detalles.get(i);
            s=d.getRepString();
            bos.write(s.getBytes("UTF-8"));
         }
         return bos.toString("UTF-8");
      }
      catch (Exception ex)
      {
         return null;
      }
   }

   /**
    * Appends to detalles without clearing it. It returns the index from the last detail, or the
    * count's closing apostrophe when there are none: "3'17'0'" sets nCorrida 3 and nAct 17 and
    * returns 6.
    */
   public int cargarPorRepString(String s,int pos)
   {
      int hasta=s.indexOf("'",pos);
                   nCorrida=Integer.parseInt(s.substring(pos,hasta)); pos=hasta+1;
      hasta=s.indexOf("'",pos); nAct=  Long.parseLong  (s.substring(pos,hasta)); pos=hasta+1;
      hasta=s.indexOf("'",pos);
      int nDets=Integer.parseInt(s.substring(pos,hasta));
      for(int i=0; i<nDets; i++)
      {
         DetalleCache det=new DetalleCache();
         // Each detail starts just past the position returned by the one before it.
         pos=hasta+1;
          hasta=det.cargarPorRepString(s,pos);
         detalles.add(det);
      }
      return hasta;
   }

   
   public byte[] datosZip=null;
   
   public void comprimir() throws IOException
   {
    // Lists with fewer than 24 details stay uncompressed.
    if ( detalles.size()<4*6 ) return;
      
      long tiempoIni=System.currentTimeMillis();
      
      String s=getRepString();
      long largoIni=s.length();
      Deflater comp=new Deflater();
      comp.setLevel(Deflater.BEST_COMPRESSION);
      comp.setInput(s.getBytes("UTF-8"));
      comp.finish();
      ByteArrayOutputStream bos2=new ByteArrayOutputStream(0);
      byte [] buf=new byte[4096];
      while(!comp.finished())
      {
         int nb=comp.deflate( buf );
         bos2.write(buf,0,nb);
      }
      comp.end();
      bos2.close();
      s=null;
      datosZip=bos2.toByteArray();
      detalles.clear();
      bos2=null;
      
      // The ratio divides output bytes by the text's character count, so 10000 characters deflated
      // to 1500 bytes prints 15%.
      System.out.println("compresi\u00f3n cach\u00e9 "+datosZip.length*100/largoIni+"% en "+(System.currentTimeMillis()-tiempoIni)+" ms");
   }
   
   public void descomprimir() throws IOException
   {
      // Inflate errors are only printed and whatever was inflated is still parsed; reset runs
      // first so the parsed details replace the old ones and are not appended to them.
      if ( datosZip==null ) return;
      Inflater decomp=new Inflater();
      decomp.setInput(datosZip);
      ByteArrayOutputStream bos=new ByteArrayOutputStream(0);
      byte []buf=new byte[4096];
      try
      {
         while(!decomp.finished())
         {
            int count=decomp.inflate(buf);
            bos.write(buf,0,count);
         }
      }
      catch (Exception e)
      {
         e.printStackTrace();
      }
      decomp.end();
      datosZip=null;
      String todo=bos.toString("UTF-8");
      bos=null;
      reset();
      cargarPorRepString(todo,0);
   }

}
