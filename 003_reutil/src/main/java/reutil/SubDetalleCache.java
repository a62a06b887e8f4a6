/*
 * Keeps a field id together with a string held as Deflate-compressed UTF-8 bytes: setValor
 * compresses the text and getValor decompresses it back.
 */
package reutil;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public final class SubDetalleCache implements Serializable
{
  //globales
  public int idCampo;
  private byte[] valor;

  //contructor
  public SubDetalleCache()
  {
    reset();
  }

  public void reset()
  {
    idCampo=0;
    valor=null;
  }

  //propiedades
  public void setValor(String s)
  {
    Deflater comp=new Deflater();
    comp.setLevel(Deflater.BEST_COMPRESSION);

    try
    {
      ByteArrayOutputStream bos=new ByteArrayOutputStream(0);
      // Concatenating with "" turns a null argument into the text "null".
      bos.write((""+s).getBytes("UTF-8"));
      comp.setInput(bos.toByteArray());
      comp.finish();

      ByteArrayOutputStream bos2 = new ByteArrayOutputStream(0);
      byte[] buf=new byte[2048];
      // Output is drained in 2048-byte chunks until the deflater reports that all input has been
      // compressed.
      while(!comp.finished())
      {
        int nb=comp.deflate(buf);
        bos2.write(buf, 0, nb);
      }
      bos2.close();
      bos=null;
      valor=bos2.toByteArray();
      comp.reset();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    comp.end();
  }

  public String getValor()
  {
    Inflater decomp=new Inflater();
    try
    {
      // After reset, valor is null, so this call throws; the exception is printed and getValor
      // returns null.
      decomp.setInput(valor);

      ByteArrayOutputStream bos=new ByteArrayOutputStream(0);
      byte[] buf=new byte[1024];
      while(!decomp.finished())
      {
        int count=decomp.inflate(buf);
        bos.write(buf, 0, count);
      }
      String todo=bos.toString("UTF-8");
      bos=null;
      decomp.end();

      return todo;
		}
    catch(Exception e)
    {
      e.printStackTrace();
			return null;
    }
    finally
    {
      decomp.end();
    }
  }
}
