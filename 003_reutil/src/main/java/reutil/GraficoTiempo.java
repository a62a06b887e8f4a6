/*
 * Draws a line chart of one or more data series over a numeric x axis into a rectangle of a
 * Graphics context. Series, x labels and y labels are gathered through the agregar methods.
 * dibujar then fills in whatever is still unset (colours, xMax, yMax, y labels) and paints the
 * white background, the title and filter rows, the legend, the axis outline with tick labels, and
 * finally each series as square markers joined by lines. xMax and yMax scale every position, and
 * dibujar only derives them while they are zero, so values set beforehand or computed by an
 * earlier draw are kept.
 */
package reutil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.math.BigDecimal;
import java.util.Vector;

public class GraficoTiempo extends Grafico {
	/**
	 * Labels placed along the x axis at their pos value; ygs plays the same role for y and is
	 * filled by calcularYGs when it is empty at draw time.
	 */
	public Vector<XGrafico> xgs;
	public Vector<YGrafico> ygs;
	public Vector<GrupoDatosGrafico> gds;
	/**
	 * Scale maxima for the axes; zero means not yet computed, which dibujar takes as the cue to
	 * derive them from the data.
	 */
	public BigDecimal xMax = BigDecimal.ZERO;
	public BigDecimal yMax = BigDecimal.ZERO;
	public GraficoTiempo(String titulo) {
		reset();
		this.titulo = titulo;
	}
	public GraficoTiempo(String titulo,Vector<EtiqCont> filtros) {
		reset();
		this.titulo = titulo;
		this.filtros = filtros;
	}	
	public GraficoTiempo(String titulo,BigDecimal xMax) {
		reset();
		this.titulo = titulo;
		this.xMax = xMax;
	}
	@Override
	public void reset() {
		titulo = "";
		xMax = BigDecimal.ZERO;
		xgs = new Vector<XGrafico>();
		ygs = new Vector<YGrafico>();
		gds = new Vector<GrupoDatosGrafico>();
		colores = new Vector<Color>();
	}
	public void agregarGrupoDatos(GrupoDatosGrafico gd) {
		gds.add(gd);
	}	
	/**
	 * nGrupo may be at most the current group count, because only one group is added when it is
	 * missing: with one group, nGrupo 1 creates a second, while nGrupo 3 fails on get.
	 */
	public void agregarDato(int nGrupo,DatoGrafico dato) {
		if(gds.size()<=nGrupo) {
			gds.add(new GrupoDatosGrafico());
		}
		gds.get(nGrupo).agregarDato(dato);		
	}
	public void agregarDato(DatoGrafico dato) {
		if(gds.size()==0) {
			gds.add(new GrupoDatosGrafico());
		}
		gds.get(0).agregarDato(dato);		
	}
	public void agregarX(XGrafico xg) {
		xgs.add(xg);
	}
	public void agregarY(YGrafico yg) {
		ygs.add(yg);
	}		
	/**
	 * Largest label position or data x plus 10% headroom, e.g. max 50 gives 55.0; with no positive
	 * position the result stays zero.
	 */
	public void calcularXMax() {
		BigDecimal maxPos = BigDecimal.ZERO;
		for(int i=0;i<xgs.size();i++) {
			XGrafico xg = xgs.get(i);
			if(xg.pos.compareTo(maxPos)>0) {
				maxPos = xg.pos;
			}
		}
		for(GrupoDatosGrafico gd : gds) {
			for(DatoGrafico d : gd.datos) {
				if(d.x.compareTo(maxPos)>0) {
					maxPos = d.x;
				}
			}
		}
		xMax = maxPos.multiply(new BigDecimal("1.1"));
	}
	/**
	 * Same 10% headroom as calcularXMax, but taken over data y values only; negative values never
	 * lift it above zero.
	 */
	public void calcularYMax() {
		BigDecimal maxValor = BigDecimal.ZERO;
		GrupoDatosGrafico gd;
		DatoGrafico d;
		for(int i=0;i<gds.size();i++) {
			gd = gds.get(i);
			for(int j=0;j<gd.datos.size();j++) {
				d = gd.datos.get(j);
				if(d.y.compareTo(maxValor)>0) {
					maxValor = d.y;
				}				
			}
		}
		yMax = maxValor.multiply(new BigDecimal("1.1"));
	}
	/**
	 * Recomputes yMax, then takes the step from the first row whose threshold yMax reaches (each
	 * threshold is eight steps) and appends a label at every step below yMax. For yMax 1100 the
	 * row 800/100 matches, giving labels 100 through 1000; below 0.004 no row matches and nothing
	 * is added. Existing labels in ygs are not cleared.
	 */
	public void calcularYGs() {
		calcularYMax();
		BigDecimal inc = BigDecimal.ZERO;
		BigDecimal[][] aux = new BigDecimal[][]{
			{new BigDecimal(8000000000l),new BigDecimal(1000000000)},
			{new BigDecimal(4000000000l),new BigDecimal(500000000)},
			{new BigDecimal(2000000000),new BigDecimal(250000000)},
			{new BigDecimal(800000000),new BigDecimal(100000000)},
			{new BigDecimal(400000000),new BigDecimal(50000000)},
			{new BigDecimal(200000000),new BigDecimal(25000000)},
			{new BigDecimal(80000000),new BigDecimal(10000000)},
			{new BigDecimal(40000000),new BigDecimal(5000000)},
			{new BigDecimal(20000000),new BigDecimal(2500000)},			
			{new BigDecimal(8000000),new BigDecimal(1000000)},
			{new BigDecimal(4000000),new BigDecimal(500000)},
			{new BigDecimal(2000000),new BigDecimal(250000)},
			{new BigDecimal(800000),new BigDecimal(100000)},
			{new BigDecimal(400000),new BigDecimal(50000)},
			{new BigDecimal(200000),new BigDecimal(25000)},
			{new BigDecimal(80000),new BigDecimal(10000)},
			{new BigDecimal(40000),new BigDecimal(5000)},	
			{new BigDecimal(20000),new BigDecimal(2500)},
			{new BigDecimal(8000),new BigDecimal(1000)},
			{new BigDecimal(4000),new BigDecimal(500)},
			{new BigDecimal(2000),new BigDecimal(250)},
			{new BigDecimal(800),new BigDecimal(100)},
			{new BigDecimal(400),new BigDecimal(50)},
			{new BigDecimal(200),new BigDecimal(25)},
			{new BigDecimal(80),new BigDecimal(10)},
			{new BigDecimal(40),new BigDecimal(5)},
			{new BigDecimal(20),new BigDecimal(2.5)},
			{new BigDecimal(8),new BigDecimal(1)},
			{new BigDecimal(4),new BigDecimal(0.5)},
			{new BigDecimal(2),new BigDecimal(0.25)},
			{new BigDecimal(0.8),new BigDecimal(0.1)},
			{new BigDecimal(0.4),new BigDecimal(0.05)},
			{new BigDecimal(0.2),new BigDecimal(0.025)},
			{new BigDecimal(0.08),new BigDecimal(0.01)},
			{new BigDecimal(0.04),new BigDecimal(0.005)},
			{new BigDecimal(0.02),new BigDecimal(0.0025)},
			{new BigDecimal(0.008),new BigDecimal(0.001)},
			{new BigDecimal(0.004),new BigDecimal(0.0005)},		
		};
		for(int i=0;i<aux.length;i++) {
			if(yMax.compareTo(aux[i][0])>=0) {
				inc = aux[i][1];
				break;
			}
		}
		// inc stays zero when no row matched; returning here keeps the loop below from adding zero
		// forever.
		if(inc.compareTo(BigDecimal.ZERO)==0) {
			return;
		}
		BigDecimal donde = BigDecimal.ZERO;
		do {
			donde = donde.add(inc);
			// Stopping at or above yMax keeps any label from sitting on the top edge.
			if(donde.compareTo(yMax)>=0) break;
			String nombre = Util.getCifraConPuntos(donde);

			// When the formatted figure ends in .000.000 and the next tick is also a whole
			// million, the last eight characters become " mill"; thousands get " k" the same way.
			// With step 500000 the tick 1000000 keeps its full form, since 1500000 is not a whole
			// million.
			if(nombre.endsWith(".000.000") && (donde.add(inc)).longValue()%1000000==0) {
				nombre = nombre.substring(0,nombre.length()-8)+" mill";
			} else if(nombre.endsWith(".000") && (donde.add(inc)).longValue()%1000==0) {
				nombre = nombre.substring(0,nombre.length()-4)+" k";
			}
			YGrafico yg = new YGrafico(nombre,donde);
			ygs.add(yg);
		} while(true);
	}
	@Override
	public void dibujar(Graphics graphics, int x0, int y0, int porteX, int porteY) {
		// Colours are assigned once per chart, cycling through colDis by group index; a non-empty
		// list is reused as it is.
		if(colores.size()==0) {
			for(int i=0;i<gds.size();i++) {
				colores.add(colDis[i%colDis.length]);
			}
		}
		if(xMax.compareTo(BigDecimal.ZERO)==0) {
			calcularXMax();
		}
		if(yMax.compareTo(BigDecimal.ZERO)==0) {
			calcularYMax();
		}
		if(ygs.size()==0) {
			calcularYGs();
		}
		Graphics2D g = (Graphics2D)graphics;
		g.setColor(new Color(255,255,255));
		g.fillRect(x0, y0, porteX, porteY);

		int margenIzq = 53;
		int margenDer = 40;
		int margenYArriba = 40;
		g.setFont(new Font("Tahoma",Font.PLAIN,9));
		g.setColor(new Color(85,85,85));
		int anchoTitulo = UtilI.textWidth(titulo, g);
		// The title is centred on x0+porteX/2, with its baseline 9 px below the top margin.
		g.drawString(titulo,(x0+x0+porteX)/2-anchoTitulo/2 , y0+margenYArriba+9);
		// Filter rows sit 11 px apart under the title, each label right-aligned ending 7 px left
		// of the centre line and its content starting 3 px left of it.
		for(int i=0;i<filtros.size();i++) {
			EtiqCont eti = filtros.get(i);
			int ancho = UtilI.textWidth(eti.etiqueta+" :", g);
			g.drawString(eti.etiqueta+" :",(x0+x0+porteX)/2-ancho-7,y0+margenYArriba+9+12+11*i);
			g.drawString(eti.contenido,(x0+x0+porteX)/2-3,y0+margenYArriba+9+12+11*i);
		}
		// The top margin grows by 11 px per filter row plus one, so the plot area starts beneath
		// them.
		if(filtros.size()>0) {
			margenYArriba+=1+filtros.size()*11;
		}		
		int anchoMaxLeyenda = 0;
		for(int i=0;i<gds.size();i++) {
			String s = gds.get(i).nombre;
			int ancho = UtilI.textWidth(s,g);
			if(ancho>anchoMaxLeyenda) anchoMaxLeyenda = ancho;
		}
		// Legend entries per row are 5 by default, fewer when the widest group name exceeds the
		// column width. With porteX 500 the usable width is 416, so the limits are 72 px for five
		// columns and 93 px for four; a widest name of 80 px gives 4 per row.
		int leyendasXFila = 5;
		if(anchoMaxLeyenda>(porteX-2*margenDer-4)/4-11) {
			leyendasXFila = 3;
		} else if(anchoMaxLeyenda>(porteX-2*margenDer-4)/5-11) {
			leyendasXFila = 4;
		}
		// Rows needed, rounded up: 6 groups at 4 per row give 2 rows and a bottom margin of 55.
		// With no groups one row is still reserved, since -1/5 is 0 in integer division.
		int nLineasLeyenda = 1+(gds.size()-1)/leyendasXFila;
		int margenYAbajo = 33+11*nLineasLeyenda;
		for(int i=0;i<gds.size();i++) {
			g.setColor(colores.get(i));
			GrupoDatosGrafico gd = gds.get(i);
			int x = x0+margenDer-2+(i%leyendasXFila)*(porteX-2*margenDer-4)/leyendasXFila;
			int y = y0+porteY-margenYAbajo+27+(i/leyendasXFila)*11;
			g.fillRect(x , y, 6, 6);
			int ancho = UtilI.textWidth(gd.nombre, g);
			// Names wider than their column, less 11 px for the colour square and gap, are
			// shortened by UtilI.getSAbreviado to that width.
			if(ancho>(porteX-2*margenDer-4)/leyendasXFila-11) {
				g.drawString(UtilI.getSAbreviado(gd.nombre, g, (porteX-2*margenDer-4)/leyendasXFila-11) ,x+9,y+6);
			} else {
				g.drawString(gd.nombre ,x+9,y+6);
			}
		}
		// The 13 points trace both axes as one outline, with an arrowhead at the top of the
		// vertical axis and another at the right end of the horizontal axis.
		int[] xs = new int[]{
			x0+margenIzq, x0+margenIzq, x0+margenIzq-3, x0+margenIzq+2, x0+margenIzq+7, 
			x0+margenIzq+4, x0+margenIzq+4, x0+porteX-margenDer-8, x0+porteX-margenDer-8,
			x0+porteX-margenDer, x0+porteX-margenDer-8, x0+porteX-margenDer-8, x0+margenIzq
		};
		int[] ys = new int[]{
			y0+porteY-margenYAbajo, y0+margenYArriba+8, y0+margenYArriba+8, y0+margenYArriba, y0+margenYArriba+8,
			y0+margenYArriba+8, y0+porteY-margenYAbajo-4, y0+porteY-margenYAbajo-4,
			y0+porteY-margenYAbajo-7, y0+porteY-margenYAbajo-2, y0+porteY-margenYAbajo+3,
			y0+porteY-margenYAbajo, y0+porteY-margenYAbajo
		};
		g.setColor(new Color(215,215,215));
		g.fillPolygon(xs, ys, xs.length);
		g.setColor(new Color(175,175,175));
		g.drawPolygon(xs, ys, xs.length);

		int posXIni = x0+margenIzq+2;
		int posXFin = x0+porteX-margenDer-10;
		g.setFont(new Font("Tahoma",Font.PLAIN,9));
		g.setColor(new Color(85,85,85));
		for(int i=0;i<xgs.size();i++) {
			XGrafico xg = xgs.get(i);
			// Maps 0..xMax linearly onto the pixel span, dividing to 2 decimals with half-up
			// rounding (mode 4) before intValue truncates: span 400, pos 50 and xMax 55 give 363.
			int posReal = posXIni+new BigDecimal(posXFin-posXIni).multiply(xg.pos).divide(xMax, 2, 4).intValue();
			Vector<String> texto = UtilI.getLineas(xg.nombre);
			int yLinea1 = y0+porteY-margenYAbajo+3+10;
			for(int j=0;j<texto.size();j++) {
				String s = texto.get(j);
				int ancho = UtilI.textWidth(s, g);
				g.drawString(s, posReal-ancho/2, yLinea1+j*11);
			}
			g.drawLine(posReal, y0+porteY-margenYAbajo+2, posReal, y0+porteY-margenYAbajo-6);
		}
		int posYIni = y0+margenYArriba+10;
		int posYFin = y0+porteY-margenYAbajo-2;
		for(int i=0;i<ygs.size();i++) {
			YGrafico yg = ygs.get(i);
			// Y grows upwards on the chart, so the scaled offset is subtracted from the bottom of
			// the span.
			int posReal = posYFin-new BigDecimal(posYFin-posYIni).multiply(yg.pos).divide(yMax, 2, 4).intValue();
			Vector<String> texto = UtilI.getLineas(yg.nombre);
			int yLinea1 = posReal+4;
			for(int j=0;j<texto.size();j++) {
				String s = texto.get(j);
				int ancho = UtilI.textWidth(s, g);
				g.drawString(s, x0+margenIzq-4-ancho , yLinea1+j*11);
			}
			g.drawLine(x0+margenIzq-2, posReal, x0+margenIzq+6, posReal);
		}
				
		for(int i=0;i<gds.size();i++) {
			g.setColor(colores.get(i));
			GrupoDatosGrafico gd = gds.get(i);
			DatoGrafico dato;
			int posXReal,posYReal,posXRealAnt=0,posYRealAnt=0;
			for(int j=0;j<gd.datos.size();j++) {
				dato = gd.datos.get(j);
				posXReal = posXIni+new BigDecimal(posXFin-posXIni).multiply(dato.x).divide(xMax, 2, 4).intValue();
				// With yMax zero every point sits on the baseline instead of dividing by zero; the
				// x mapping has no such branch.
				posYReal = yMax.compareTo(BigDecimal.ZERO)==0 ? posYFin : posYFin-new BigDecimal(posYFin-posYIni).multiply(dato.y).divide(yMax, 2, 4).intValue();
				g.fillRect(posXReal-2, posYReal-2, 6, 6);
				if(dato.nombre.length()!=0) {
					g.drawString(dato.nombre , posXReal+3, posYReal-3);
				}
				// Lines join points in the order they were added, not sorted by x.
				if(j>0) {
					g.drawLine(posXRealAnt, posYRealAnt, posXReal, posYReal);
				}
				posXRealAnt = posXReal;
				posYRealAnt = posYReal;
			}
		}
	}
}
