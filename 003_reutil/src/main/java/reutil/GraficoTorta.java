/*
 * Draws a pie chart of DatoGrafico values into a rectangle: the title and filter rows at the top,
 * a legend of names at the bottom and a circle between them. Slices start at 330 degrees and
 * follow each value's share of a total, which is montoUniverso when it is non-zero and otherwise
 * the sum of the values. A universe larger than that sum leaves part of the circle unfilled.
 */
package reutil;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Vector;

public class GraficoTorta extends Grafico {
	private Vector<DatoGrafico> datos;
	private BigDecimal montoUniverso = BigDecimal.ZERO;
	@Override
	public void reset() {
		titulo = "";
		datos = new Vector<DatoGrafico>();
	}
	public GraficoTorta(String titulo) {
		reset();
		this.titulo = titulo;
	}
	public GraficoTorta(String titulo,Vector<EtiqCont> filtros,BigDecimal montoUniverso) {
		reset();
		this.titulo = titulo;
		this.filtros = filtros;
		this.montoUniverso = montoUniverso;
	}
	public void agregarDato(DatoGrafico d) {
		datos.add(d);
	}
	@Override
	public void dibujar(Graphics graphics, int x0, int y0, int porteX, int porteY) {
		// Colours are taken by index from colDis without wrapping, unlike the line chart, so the
		// number of values must not exceed the length of colDis.
		if(colores.size()==0) {
			for(int i=0;i<datos.size();i++) {
				colores.add(colDis[i]);
			}
		}
		Graphics2D g = (Graphics2D)graphics;
		g.setColor(new Color(255,255,255));
		g.fillRect(x0, y0, porteX, porteY);		

		int margenIzq = 40;
		int margenDer = 40;
		int margenYArriba = 40;
		g.setFont(new Font("Tahoma",Font.PLAIN,9));
		g.setColor(new Color(70,70,70));
		int anchoTitulo = UtilI.textWidth(titulo, g);
		g.drawString(titulo,(x0+x0+porteX)/2-anchoTitulo/2 , y0+margenYArriba+9);
		for(int i=0;i<filtros.size();i++) {
			EtiqCont eti = filtros.get(i);
			int ancho = UtilI.textWidth(eti.etiqueta+" :", g);
			g.drawString(eti.etiqueta+" :",(x0+x0+porteX)/2-ancho-7,y0+margenYArriba+9+12+11*i);
			g.drawString(eti.contenido,(x0+x0+porteX)/2-3,y0+margenYArriba+9+12+11*i);
		}
		if(filtros.size()>0) {
			margenYArriba+=1+filtros.size()*11;
		}
		BigDecimal montoDatos = BigDecimal.ZERO;
		for(int i=0;i<datos.size();i++) {
			DatoGrafico d = datos.get(i);
			montoDatos = montoDatos.add(d.y);
		}		
		int anchoMaxLeyenda = 0;
		for(int i=0;i<datos.size();i++) {
			DatoGrafico d = datos.get(i);
			String s = d.nombre;
			int ancho = UtilI.textWidth(s,g);
			if(ancho>anchoMaxLeyenda) anchoMaxLeyenda = ancho;
		}
		int leyendasXFila = 5;
		if(anchoMaxLeyenda>(porteX-2*margenDer-4)/4-11) {
			leyendasXFila = 3;
		} else if(anchoMaxLeyenda>(porteX-2*margenDer-4)/5-11) {
			leyendasXFila = 4;
		}
		int nLineasLeyenda = 1+(datos.size()-1)/leyendasXFila;
		int margenYAbajo = 33+11*nLineasLeyenda;
		for(int i=0;i<datos.size();i++) {
			DatoGrafico d = datos.get(i);
			g.setColor(colores.get(i));
			int x = x0+margenDer-2+(i%leyendasXFila)*(porteX-2*margenDer-4)/leyendasXFila;
			int y = y0+porteY-margenYAbajo+27+(i/leyendasXFila)*11;
			g.fillRect(x , y, 6, 6);
			int ancho = UtilI.textWidth(d.nombre, g);
			if(ancho>(porteX-2*margenDer-4)/leyendasXFila-11) {
				g.drawString(UtilI.getSAbreviado(d.nombre, g, (porteX-2*margenDer-4)/leyendasXFila-11) ,x+9,y+6);
			} else {
				g.drawString(d.nombre ,x+9,y+6);
			}
		}		
		// The diameter is the height left between the top and bottom margins less 40 px; the
		// circle is centred horizontally and set 7 px below the vertical centre.
		int porteG = porteY-margenYArriba-margenYAbajo-40;
		int posX = (x0+x0+porteX)/2-porteG/2;
		int posY = (y0+y0+porteY)/2-porteG/2+7;
		int gradoIni = 330;
		// Without a universe amount the data total stands for the full circle.
		BigDecimal universo = montoUniverso.signum()==0 ? montoDatos : montoUniverso;
		int gradosVan = 0,grados;
		BigDecimal sumaParcial = BigDecimal.ZERO;
		for(int i=0;i<datos.size();i++) {
			DatoGrafico d = datos.get(i);
			g.setColor(colores.get(i));
			// Each slice gets its value's share of the degrees still unused over the amount still
			// unassigned, floored, so rounding loss does not pile up from slice to slice. Values
			// 1, 1, 1 out of 3 give 360/3=120, 240/2=120 and 120/1=120.
			grados = d.y.multiply(new BigDecimal(360-gradosVan)).divide(
				universo.subtract(sumaParcial),0,RoundingMode.FLOOR
			).intValue();
			// When the values make up the whole universe, the last slice absorbs any floored
			// remainder so the circle closes; with a larger universe the gap stays blank.
			if(i==datos.size()-1 && gradosVan+grados<360 && montoDatos.compareTo(universo)==0) {
				grados = 360-gradosVan;
			}
			g.fillArc(posX, posY, porteG, porteG, gradosVan+gradoIni, grados);
			gradosVan+=grados;
			sumaParcial = sumaParcial.add(d.y);
		}
	}
}
