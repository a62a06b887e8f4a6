/*
 * Lays out and draws an Informe as a printed table on a GraficoTexto. The layout has an optional
 * title, a header row and the detail rows, with per-cell bold, italic, underline and no-border
 * marks and grid lines chosen by estiloRayas. Column x boundaries in posisX must be set through
 * calcPosis or setPosis before dibujar, getAlto or getAncho is called. The getAlto overloads
 * measure the same layout without drawing and cache each row's height in altos. dibujar records
 * the rectangle of each band it draws in dondes.
 */
package reutil;

import java.awt.Font;
import java.util.Vector;

// para imprimir (dibujar)
public class TablaDoc {
	private Informe inf = new Informe();
	/**
	 * Column boundaries, one more than the column count: column j spans posisX[j] to posisX[j+1].
	 */
	private int[] posisX = null;
	/**
	 * Line height of detail rows; header lines always use a fixed 13.
	 */
	public int incY = 13;

	/**
	 * Each entry is a two-element (row, column) pair, matched exactly by the lookups at the end of
	 * the class.
	 */
	private Vector<Vector<Integer>> celdasEnNegrita = new Vector<Vector<Integer>>();
	private Vector<Vector<Integer>> celdasSubrayadas = new Vector<Vector<Integer>>();
	private Vector<Vector<Integer>> celdasEnCursiva = new Vector<Vector<Integer>>();
	private Vector<Vector<Integer>> celdasSinBorde = new Vector<Vector<Integer>>();

	private Font fuenteDetalles, fuenteCabeceras, fuenteTitulo;

	private String titulo = null;
	private boolean cabeceraMultiLinea = false;
	/**
	 * Rebuilt on every dibujar call: first the header band if there are headers, then one
	 * rectangle per row from the previous row's bottom to its own bottom.
	 */
	public Vector<XY2> dondes;

	/**
	 * Compared against the constants below, and 0 is ESTILORAYAS_TODAS; a value that none of the
	 * tests accepts, such as ESTILORAYAS_NINGUNARAYA, still gets the line under the header row.
	 */
	public int estiloRayas = 0;
	public static int ESTILORAYAS_TODAS = 0;
	public static int ESTILORAYAS_SOLO1RAYA = 1;
	public static int ESTILORAYAS_NINGUNARAYA = 2;
	public static int ESTILORAYAS_SOLO_HORIZONTALES = 3;
	public static int ESTILORAYAS_SOLO_VERTICALES = 4;
	public static int ESTILORAYAS_SOLO_RECUADRO = 5;
	/**
	 * Cached height of each row in pixels, where 0 means not measured yet; it is filled and read
	 * only by getAlto and is never cleared.
	 */
	private int[] altos;

	public TablaDoc(Informe inf) {
		this.inf = inf;
		altos = new int[inf.size()];
		for (int i = 0;i < inf.size();i++)
			altos[i] = 0;
	}

	public TablaDoc(Informe inf, String titulo) {
		this.inf = inf;
		this.titulo = titulo;
		altos = new int[inf.size()];
	}

	public void setPosis(int[] posisX) {
		this.posisX = posisX;
	}

	public int[] getPosis() {
		return posisX;
	}
	/**
	 * Accumulates column widths from the Informe: with iniX 10 and widths 50 and 30 the result is
	 * [10, 60, 90].
	 */
	public void calcPosis(int iniX) {
		posisX = new int[inf.getNCols() + 1];
		posisX[0] = iniX;
		for (int i = 1;i < inf.getNCols() + 1;i++) {
			int anchoAnterior = inf.getPC(i - 1).ancho;
			posisX[i] = posisX[i - 1] + anchoAnterior;
		}
	}

	public void setCabeceraMultilinea(boolean cm) {
		cabeceraMultiLinea = cm;
	}

	public void setEstiloRayas(int estilo) {
		estiloRayas = estilo;
	}

	public void setFuenteCabeceras(Font fuenteCabeceras) {
		this.fuenteCabeceras = fuenteCabeceras;
	}
	public void setFuenteDetalles(Font fuenteDetalles) {
		this.fuenteDetalles = fuenteDetalles;
		if (fuenteTitulo == null) fuenteTitulo = fuenteDetalles; // un título sin fuente propia va en la de los detalles
	}
	public void setFuenteTitulo(Font fuenteTitulo) {
		this.fuenteTitulo = fuenteTitulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}

	public void agregarCeldaSubrayada(int i,int j) {
		Vector<Integer> celda = new Vector<Integer>();
		celda.add(i);
		celda.add(j);
		celdasSubrayadas.add(celda);
	}
	public void agregarCeldaEnNegrita(int i,int j) {
		Vector<Integer> celda = new Vector<Integer>();
		celda.add(i);
		celda.add(j);
		celdasEnNegrita.add(celda);
	}
	public void agregarCeldaEnCursiva(int i,int j) {
		Vector<Integer> celda = new Vector<Integer>();
		celda.add(i);
		celda.add(j);
		celdasEnCursiva.add(celda);
	}
	/**
	 * La celda (i,j) va sin sus rayas verticales; la raya entre dos celdas se omite solo si ambas
	 * van sin borde.
	 */
	public void clearCellBorder(int i,int j) {
		Vector<Integer> celda = new Vector<Integer>();
		celda.add(i);
		celda.add(j);
		celdasSinBorde.add(celda);
	}
	/**
	 * A negative row index is ignored; it marks as many columns as that row holds values.
	 */
	public void agregarFilaEnNegrita(int i) {
		if (i < 0) return;
		for (int j = 0;j < inf.getFila(i).size();j++) {
			agregarCeldaEnNegrita(i,j);
		}
	}
	public Informe getInf() {
		return inf;
	}
	public int getNItems() {
		return inf.size();
	}
	public boolean esMultilinea(int nCol) {
		return inf.getPC(nCol).multiLinea;
	}
	public boolean getAbreviarMultilinea(int nCol) {
		return inf.getPC(nCol).abreviarMultiLinea;
	}

	public void setAbreviarMultilinea(int nCol) {
		inf.getPC(nCol).abreviarMultiLinea = true;
	}

	/**
	 * Needs posisX to be set; the width is the gap between neighbouring boundaries.
	 */
	public int getAncho(int nCol) {
		return posisX[nCol + 1] - posisX[nCol];
	}
	/**
	 * Draws rows nItemIni to nItemFin inclusive from iniY. A finY of -1 sizes the table to its
	 * content; any other value stretches the rules to finY - 9. It returns the height used.
	 */
	public int dibujar(GraficoTexto g,int iniY,int finY,int nItemIni,int nItemFin) {
		int posY = iniY;
		dondes = new Vector<XY2>();
		if (titulo != null) {
			// The title baseline sits one font spacing below iniY, and 4 px separate it from the
			// header.
			posY += UtilI.getSpacing(g,fuenteTitulo);
			g.setFont(fuenteTitulo);
			g.drawString(titulo,posisX[0],posY);
			posY += 4;
		}
		if (inf.tieneTitulos()) {
			g.setFont(fuenteCabeceras);
			int nLineasMax = 1;
			// Each header title is centred in its column. With cabeceraMultiLinea it is split into
			// lines, and the tallest title sets the band height; line j has its baseline at posY +
			// (j+1)*13 - 2.
			for (int i = 0;i < posisX.length - 1;i++) {
				int iniX = posisX[i];
				int finX = posisX[i + 1];
				Vector<String> lineas = Util.vector(inf.getTitulo(i));
				if (cabeceraMultiLinea) lineas = UtilI.getLineas(inf.getTitulo(i));
				if (lineas.size() > nLineasMax) nLineasMax = lineas.size();
				for (int j = 0;j < lineas.size();j++) {
					String linea = lineas.get(j);
					int xTitulo = iniX
							+ (finX - iniX - UtilI.textWidth(linea,g)) / 2;
					g.drawString(linea,xTitulo,posY + (j + 1) * 13 - 2);
				}
			}
			for (int i = 0;i < posisX.length - 1;i++) {
				int iniX = posisX[i];
				int finX = posisX[i + 1];
				// Box styles draw a double rectangle around each header cell; two header lines
				// give an outer height of 27.
				if (estiloRayas == 0 ||
						estiloRayas == ESTILORAYAS_SOLO_RECUADRO) {
					g.drawRect(iniX,posY,finX - iniX,nLineasMax * 13 + 1);
					g.drawRect(iniX + 1,posY + 1,finX - iniX - 2,nLineasMax * 13 - 1);
				} else {
					g.drawLine(iniX,posY + nLineasMax * 13,finX,posY
							+ nLineasMax * 13);
				}
			}
			dondes.add(new XY2(posisX[0],posY,posisX[posisX.length - 1],posY
					+ nLineasMax * 13));
			posY += nLineasMax * 13 + 2;
		} else {
			// With no header row, a top rule closes the table instead.
			if (estiloRayas == 0 || estiloRayas == ESTILORAYAS_SOLO_HORIZONTALES
					|| estiloRayas == ESTILORAYAS_SOLO_RECUADRO) {
				g.drawLine(posisX[0],posY,posisX[posisX.length - 1],posY);
			}
		}
		// Top of the row being drawn; the vertical rules run from here down to the new posY.
		int posfinYUltimo = posY;
		for (int i = nItemIni;i <= nItemFin;i++) {
			Vector<Object> fila = inf
					.getFilaParaImpresion(inf.getFila(i));
			int nLineasMax = 0;
			int altoSeccionMax = 0;

			for (int j = 0;j < fila.size();j++) {
				int iniX = posisX[j];
				int finX = posisX[j + 1];
				// A nested section is drawn whole at this row's top, and its height competes with
				// the text lines for the row height.
				if (fila.get(j) instanceof SeccionDocImp) {
					SeccionDocImp sec = (SeccionDocImp) fila.get(j);
					int alto = sec.getAlto(g);
					if (alto > altoSeccionMax)
						altoSeccionMax = alto;
					sec.dibujar(g,posY,0,sec.getNItems() - 1);
				} else {
					// The underline sits one pixel above the bottom of the cell's first line.
					if (subrayada(i,j)) g.drawLine(iniX + 1,posY + incY - 1,finX - 1,posY
							+ incY - 1);
					String cont = "" + fila.get(j);
					if (inf.getPC(j).enMayusculas) cont = cont.toUpperCase();
					// The font is set for every cell because a bold or italic cell would otherwise
					// leak its style into the next one.
					if (estilo(i,j) != Font.PLAIN) {
						g.setFont(new Font(fuenteDetalles.getFamily(),estilo(i,j),fuenteDetalles
								.getSize()));
					} else {
						g.setFont(fuenteDetalles);
					}
					if (tieneTitulo()&&titulo.equals("FACTURA")
							&&j==3) {
						System.out.println("cont="+cont);
						System.out.println("esMult="+esMultilinea(j));
						System.out.println("abrevMult="+getAbreviarMultilinea(j));
					}
					Vector<String> lineas;
					// Wrapping leaves 9 px of padding. Abbreviated columns keep one line and have
					// each line shortened to that width below.
					if (esMultilinea(j) && !getAbreviarMultilinea(j))
						lineas = UtilI.getLineas(cont,g,g.getFont(),finX
								- iniX - 9,null);
					else {
						lineas = new Vector<String>();
						lineas.add(cont);
					}
					if (lineas.size() > nLineasMax)
						nLineasMax = lineas.size();
					for (int k = 0;k < lineas.size();k++) {
						String s = "" + lineas.get(k);
						if (getAbreviarMultilinea(j)) {
							s = UtilI.getSAbreviado(s,g,finX - iniX - 9);
						}
						// Left-aligned text has 5 px of padding and right-aligned text has 4 px.
						// Baselines fall at posY + (k+1)*incY - 3, which with incY 13 puts the
						// first line at posY + 10.
						if (inf.getPC(j).align == Util.IZQUIERDA)
							g.drawString(s,iniX + 5,posY + (k + 1)
									* incY - 3);
						else if (inf.getPC(j).align == Util.CENTRO) {
							int ancho = UtilI.textWidth(s,g);
							int x = (iniX + finX - ancho) / 2;
							g.drawString(s,x,posY + (k + 1) * incY - 3);
						} else {
							int ancho = UtilI.textWidth(s,g);
							int x = finX - ancho - 4;
							g.drawString(s,x,posY + (k + 1) * incY - 3);
						}
					}
				}
			}
			// The row takes the larger of its text and its tallest section plus 2: two lines at 13
			// give 26, but a section 30 high gives 32.
			if (incY * nLineasMax >= altoSeccionMax + 2)
				posY += incY * nLineasMax;
			else
				posY += altoSeccionMax + 2;

			dondes.add(new XY2(posisX[0],posfinYUltimo,
					posisX[posisX.length - 1],posY));
			// An outer edge is skipped when the edge cell has no border. An inner line is skipped
			// only when both neighbouring cells have no border.
			if (estiloRayas == 0 || estiloRayas == ESTILORAYAS_SOLO_VERTICALES
					|| estiloRayas == ESTILORAYAS_SOLO_RECUADRO) {
				if (!sinBorde(i,0)) g.drawLine(posisX[0],posfinYUltimo,posisX[0],posY);
				if (!sinBorde(i,posisX.length - 2)) g.drawLine(posisX[posisX.length - 1],posfinYUltimo,posisX[posisX.length - 1],posY);
				for (int j = 0;j < posisX.length - 2;j++) {
					int x = posisX[j + 1];
					if (!sinBorde(i,j) || !sinBorde(i,j + 1)) g.drawLine(x,posfinYUltimo,x,posY);
				}
			}
			posfinYUltimo = posY;

			// Separators go only between rows; the closing bottom line is drawn after the loop.
			if (i < nItemFin
					&& (estiloRayas == 0 ||
							estiloRayas == ESTILORAYAS_SOLO_HORIZONTALES))
				g.drawLine(posisX[0],posY,posisX[posisX.length - 1],posY);
		}
		// After the loop posfinYUltimo equals posY, so these lines matter only when finY stretches
		// the table below its last row.
		if (estiloRayas == 0 || estiloRayas == ESTILORAYAS_SOLO_VERTICALES
				|| estiloRayas == ESTILORAYAS_SOLO_RECUADRO) {
			for (int j = 0;j < posisX.length;j++) {
				int x = posisX[j];
				if (finY == -1) {
					g.drawLine(x,posfinYUltimo,x,posY);
				} else
					g.drawLine(x,posfinYUltimo,x,finY - 9);
			}
		}
		if (finY != -1) {
			if (estiloRayas == 0
					|| estiloRayas == ESTILORAYAS_SOLO_HORIZONTALES
					|| estiloRayas == ESTILORAYAS_SOLO_RECUADRO)
				g.drawLine(posisX[0],finY - 9,posisX[posisX.length - 1],
						finY - 9);
			// With a fixed finY, the full requested height is reported whatever the content needs.
			return finY - iniY;
		} else {
			if (estiloRayas == 0
					|| estiloRayas == ESTILORAYAS_SOLO_HORIZONTALES
					|| estiloRayas == ESTILORAYAS_SOLO_RECUADRO) {
				g.drawLine(posisX[0],posY,posisX[posisX.length - 1],posY);
			}
			// margenAbajo replaces the default bottom margin of 9.
			if (margenAbajo != -1)
				return posY - iniY + margenAbajo;
			else return posY - iniY + 9;
		}
	}
	/**
	 * Mirrors dibujar's layout without drawing so callers can paginate. Header lines are counted
	 * only when cabeceraMultiLinea is set, and rows come from getFila rather than
	 * getFilaParaImpresion.
	 */
	public int getAlto(GraficoTexto g,int nItemIni,int nItemFin) {
		int posY = 0;
		if (titulo != null) {
			posY += UtilI.getSpacing(g,fuenteTitulo);
			posY += 4;
		}
		if (inf.tieneTitulos()) {
			int nLineasMax = 1;

			if (cabeceraMultiLinea) {
				for (int i = 0;i < posisX.length - 1;i++) {
					Vector<String> lineas = UtilI.getLineas(inf.getTitulo(i));
					if (lineas.size() > nLineasMax) nLineasMax = lineas.size();
				}
			}
			posY += nLineasMax * 13 + 2;
		}
		for (int i = nItemIni;i <= nItemFin;i++) {
			// A cached height is reused as is, so a change in content, font or column width after
			// the first measure is not reflected.
			if (altos[i] > 0) {
				posY += altos[i];
			} else {
				Vector<Object> fila = inf.getFila(i);
				int nLineasMax = 0;
				int altoSeccionMax = 0;
				for (int j = 0;j < fila.size();j++) {
					int iniX = posisX[j];
					int finX = posisX[j + 1];
					if (fila.get(j) instanceof SeccionDocImp) {
						SeccionDocImp sec = (SeccionDocImp) fila.get(j);
						int alto = sec.getAlto(g);
						if (alto > altoSeccionMax)
							altoSeccionMax = alto;
					} else {
						String cont = "" + fila.get(j);
						if (inf.getPC(j).enMayusculas) cont = cont.toUpperCase();
						Vector<String> lineas;
						if (esMultilinea(j) && !getAbreviarMultilinea(j)) {
							// Measures with the cell's bold or italic font, so the wrapping
							// matches what dibujar draws.
							Font f = fuenteDetalles;
							if (estilo(i,j) != Font.PLAIN) {
								f = new Font(fuenteDetalles.getFamily(),estilo(i,j),fuenteDetalles
										.getSize());
							}
							lineas = UtilI.getLineas(cont,g,f,finX
									- iniX - 9,null);
						} else {
							lineas = new Vector<String>();
							lineas.add(cont);
						}
						if (lineas.size() > nLineasMax)
							nLineasMax = lineas.size();
					}
				}
				if (incY * nLineasMax >= altoSeccionMax + 2) {
					altos[i] = incY * nLineasMax;
					posY += incY * nLineasMax;
				} else {
					altos[i] = altoSeccionMax + 2;
					posY += altoSeccionMax + 2;
				}
			}
		}
		if (margenAbajo != -1)
			return posY + margenAbajo;
		else return posY + 9;
	}

	/**
	 * Measures without a caller's graphics: a header counts as a fixed 15 (one 13 px line plus 2),
	 * and sections are measured on a fresh GraficoTexto over a new Impresora.
	 */
	public int getAlto(int nItemIni,int nItemFin) {
		int posY = 0;
		if (titulo != null) {
			posY += UtilI.getSpacing(fuenteTitulo);
			posY += 4;
		}
		if (inf.tieneTitulos()) posY += 15;
		for (int i = nItemIni;i <= nItemFin;i++) {
			if (altos[i] > 0) {
				posY += altos[i];
			} else {
				Vector<Object> fila = inf.getFila(i);
				int nLineasMax = 0;
				int altoSeccionMax = 0;
				for (int j = 0;j < fila.size();j++) {
					int iniX = posisX[j];
					int finX = posisX[j + 1];
					if (fila.get(j) instanceof SeccionDocImp) {
						SeccionDocImp sec = (SeccionDocImp) fila.get(j);
						int alto = sec.getAlto(new GraficoTexto(
								new Impresora()));
						if (alto > altoSeccionMax)
							altoSeccionMax = alto;
					} else {
						String cont = "" + fila.get(j);
						if (inf.getPC(j).enMayusculas)
							cont = cont.toUpperCase();

						Vector<String> lineas;
						if (esMultilinea(j) && !getAbreviarMultilinea(j)) {
							Font f = fuenteDetalles;
							if (estilo(i,j) != Font.PLAIN)
								f = new Font(fuenteDetalles.getFamily(),estilo(i,j),fuenteDetalles
										.getSize());
							lineas = UtilI.getLineas(cont,f,finX
									- iniX - 9);
						} else {
							lineas = new Vector<String>();
							lineas.add(cont);
						}
						if (lineas.size() > nLineasMax)
							nLineasMax = lineas.size();
					}
				}
				if (incY * nLineasMax >= altoSeccionMax + 2) {
					altos[i] = incY * nLineasMax;
					posY += incY * nLineasMax;
				} else {
					altos[i] = altoSeccionMax + 2;
					posY += altoSeccionMax + 2;
				}
			}
		}
		if (margenAbajo != -1)
			return posY + margenAbajo;
		else return posY + 9;
	}

	/**
	 * -1 means the default bottom margin of 9 px.
	 */
	public int margenAbajo = -1;

	/**
	 * True for every cell of a column marked with Informe.setNegritaCol; otherwise only an exact
	 * (row, column) pair matches, so duplicate entries have no effect.
	 */
	private boolean enNegrita(int i,int j) {
		if (inf.getPC(j).negrita) return true;
		for (Vector<Integer> celda : celdasEnNegrita) {
			int i_ = celda.get(0);
			int j_ = celda.get(1);
			if (i == i_ && j == j_)
				return true;
		}
		return false;
	}
	/**
	 * Font style of a detail cell: bold and/or italic, or plain.
	 */
	private int estilo(int i,int j) {
		// Styles are bit flags, so a cell that is both bold and italic yields BOLD | ITALIC (3).
		int estilo = enNegrita(i,j) ? Font.BOLD : Font.PLAIN;
		for (Vector<Integer> celda : celdasEnCursiva) {
			if (i == celda.get(0) && j == celda.get(1))
				return estilo | Font.ITALIC;
		}
		return estilo;
	}
	private boolean sinBorde(int i,int j) {
		for (Vector<Integer> celda : celdasSinBorde) {
			if (i == celda.get(0) && j == celda.get(1)) return true;
		}
		return false;
	}
	private boolean subrayada(int i,int j) {
		for (Vector<Integer> celda : celdasSubrayadas) {
			int i_ = celda.get(0);
			int j_ = celda.get(1);
			if (i == i_ && j == j_) return true;
		}
		return false;
	}

	/**
	 * An empty title counts as no title here, although dibujar still draws any non-null title.
	 */
	public boolean tieneTitulo() {
		return titulo != null && titulo.length() != 0;
	}
}
