package reutil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.zip.Deflater;

/**
 *  Estas clases (ComprimidorInforme y DescomprimidorInforme) se  deben usar en conjunto, 
 *  para comprimir y comunicar un informe de una manera compacta y rápida.
 */
public class ComprimidorInforme implements Serializable {
	private Deflater comp = new Deflater();
	private ByteArrayOutputStream bosParteOrig;
	private ByteArrayOutputStream pendCompresion;
	private ByteArrayOutputStream bosComp;
	
	private static final int TIPO_LONG = 0;
	private static final int TIPO_INTEGER = 1;
	private static final int TIPO_BIGDECIMAL = 2;
	private static final int TIPO_STRING = 3;
	private static final int TIPO_FECHA = 4;
	private static final int TIPO_HORA = 5;
	private static final int TIPO_BOOLEAN = 6;
	private static final int TIPO_PERIODO = 7;
	private static final int TIPO_CHAR = 8;
	private static final int TIPO_MES = 9;
	/**
	 * A letter tag, since the digits 0 to 9 are already taken by the other types.
	 */
	private static final String TIPO_FECHAHORA = "E";

	/** Especifique un porte inicial aproximado (por ejemplo, lo correspondiente a 20 filas de informe).
	 *  El objeto lo redimensionará automáticamente, según sea necesario. */
	public ComprimidorInforme(int porte) {
		// porte only sizes the compressed output buffer initially.
		comp.setLevel(Deflater.BEST_COMPRESSION);
		bosParteOrig = new ByteArrayOutputStream(0);
		pendCompresion = null;
		bosComp = new ByteArrayOutputStream(porte);
	}

	/** Agrega un objeto a la cola pendiente de procesamiento (comprimir) 
	 *  @throws UnsupportedEncodingException  */
	public void agregarACola(Object o) throws Exception {
		// Cada valor empieza con el separador '; los nulos y vacíos quedan sólo con él
		bosParteOrig.write("'".getBytes("UTF-8"));

		// Null and values whose text is empty both leave just the separator, so they produce
		// identical output.
		if (o == null)
			return;
		int largoOb = ("" + o).length();
		if (largoOb == 0)
			return;

		// One-character type tag written before the value. Any type not listed, Long included,
		// gets "0" and is written with its toString.
		String idt = "0";
		if (o instanceof Integer)
			idt = "1";
		else if (o instanceof BigDecimal)
			idt = "2";
		else if (o instanceof String)
			idt = "3";
		else if (o instanceof Fecha)
			idt = "4";
		else if (o instanceof Hora)
			idt = "5";
		else if (o instanceof Boolean)
			idt = "6";
		else if (o instanceof Periodo)
			idt = "7";
		else if (o instanceof Character)
			idt = "8";
		else if (o instanceof Mes)
			idt = "9";
		else if (o instanceof FechaHora)
			idt = TIPO_FECHAHORA;

		// Las fechas se guardan como diferencia respecto a una base, para acortarlas
		if (o instanceof Fecha)
			bosParteOrig.write((idt + (((Fecha)o).toInt() - 20000000)).getBytes("UTF-8"));
		else if (o instanceof FechaHora)
			bosParteOrig.write((idt + (((FechaHora)o).toLong() - 20000000000000L)).getBytes("UTF-8"));
		else 
			bosParteOrig.write((idt + Informe.escapar(o)).getBytes("UTF-8"));
	}

	/**
	 * Procesa todos los elementos de la cola de pendientes
	 * 
	 * @param terminar
	 *          Especifique 'true' si es el caso de que no se agregará nada más.
	 *          Esto terminará el algoritmo de compresión. Especifique 'false', por lo
	 *          contrario.
	 *          
	 */
	public void procesarCola(boolean terminar) throws IOException {
		byte[] bos4; 

		if (pendCompresion != null && pendCompresion.size() != 0) {

			// Agrego el contenido de la cola de pendientes
			ByteArrayOutputStream aux = new ByteArrayOutputStream(0);
			aux.write(pendCompresion.toByteArray());
			aux.write(bosParteOrig.toByteArray());
			bos4 = aux.toByteArray();
			pendCompresion = null;
		} else
			bos4 = bosParteOrig.toByteArray();
		
		// setInput replaces earlier input, which is why leftovers from the previous call are
		// joined in front of bos4 first.
		comp.setInput(bos4);
		if (terminar)
			comp.finish();
		
		byte[] buf = new byte[4096];
		int nb;
		
		// Leer comp y hasta que comp diga que está "finished"
		int leidosAntes = (int)comp.getBytesRead();
		// Exits when the compressor asks for more input, or, after finish(), once all output has
		// been drained.
		while (!comp.finished()) {
			nb = comp.deflate(buf);
			if (nb == 0 && comp.needsInput() ) {
				// Se guarda lo que no alcanzó a consumir el compresor
				pendCompresion = new ByteArrayOutputStream(0);
				int cuantosQuedaron = bos4.length - ((int)comp.getBytesRead() - leidosAntes);
				pendCompresion.write(bos4, 0, cuantosQuedaron);
				break;
			}
			bosComp.write(buf, 0, nb);
		}
		
		// Y borro la parte que se agregó al informe comprimido
		bosParteOrig.reset();
	}

	/** Devuelve los datos comprimidos (para enviarlos por la red o algo por el estilo) */
	public byte[] getResultado() throws IOException {
		// Ends use of the object, since both source buffers become null and agregarACola would
		// then fail. procesarCola(true) must run first, or the compressed stream lacks its end.
		bosComp.close();
		bosParteOrig = null;
		pendCompresion = null;
		return bosComp.toByteArray();
	}
}
