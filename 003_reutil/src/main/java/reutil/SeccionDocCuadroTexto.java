/*
 * Draws a block of text wrapped to the section width, inside a rectangle, with an optional bold
 * and underlined first line. The rectangle's height comes from the number of wrapped lines or from
 * altoMin, and both getAlto overloads report that height plus 9, which leaves a gap below the box.
 * setFuente must be called before setBold, drawing or measuring.
 */
package reutil;

import java.awt.Font;
import java.util.Vector;

public class SeccionDocCuadroTexto extends SeccionDocImp
{
public String texto="";
public int altoMin=0;
private Font fuente;
private boolean conTitulo=false,ahorrarLineas=false;

public SeccionDocCuadroTexto(int iniX,int finX,String texto)
  {
  this.iniX=iniX;
  this.finX=finX;
  this.texto=texto;
  }
//---------------------------------------------------------------------------
public void setFuente(Font fuente) { this.fuente=fuente; }
//---------------------------------------------------------------------------
public void setConTitulo(boolean conTitulo) { this.conTitulo=conTitulo; }
//---------------------------------------------------------------------------
public void setAltoMin(int altoMin) { this.altoMin=altoMin; }
//---------------------------------------------------------------------------
/** Sin borde no se dibuja el recuadro (como con ahorrarLineas) */
public void setBorder(boolean borde) { ahorrarLineas=!borde; }
//---------------------------------------------------------------------------
/** Texto en negrita; va después de setFuente */
public void setBold(boolean negrita) { if(negrita) fuente=fuente.deriveFont(Font.BOLD); }
//---------------------------------------------------------------------------
public void dibujar(GraficoTexto g,int iniY,int ini,int fin)
  {
  int posY=iniY;
  g.setFont(fuente);
  int spacing=UtilI.getSpacing(g,fuente);
  // Lines are wrapped to the width minus 5 px of padding on each side, matching the iniX+5 start.
  Vector<String> lineas=UtilI.getLineas(texto,g,fuente,finX-iniX-10,null);
  for(int i=0;i<lineas.size();i++)
    {
    String s=lineas.get(i);
    // Each line advances Y before it is drawn, so posY is that line's baseline.
    posY+=spacing;
    if(i==0 && conTitulo)
      {
      g.setFont(new Font(fuente.getFamily(),Font.BOLD,fuente.getSize()));
      g.drawString(s,iniX+5,posY);
      int ancho=UtilI.textWidth(s,g);
      // The underline sits 2 px below the baseline and is as wide as the bold title.
      g.drawLine(iniX+5,posY+2,iniX+5+ancho,posY+2);
      g.setFont(fuente);
      }
    else g.drawString(s,iniX+5,posY);
    }
  // The box height is the larger of altoMin-9 and text height+3. For example, 3 lines at spacing
  // 14 give 45, or 71 when altoMin is 80.
  if(ahorrarLineas==false)
    if(altoMin-9>posY+3-iniY)
      g.drawRect(iniX,iniY,finX-iniX,altoMin-9);
    else g.drawRect(iniX,iniY,finX-iniX,posY+3-iniY);

  }
//---------------------------------------------------------------------------
public int getAlto(GraficoTexto g,int iniY,int ini,int fin)
  {
  int posY=0;
  int spacing=UtilI.getSpacing(g,fuente);
  Vector<String> lineas=UtilI.getLineas(texto,g,fuente,finX-iniX-10,null);
  for(int i=0;i<lineas.size();i++)
    posY+=spacing;
  // This is the same sum as in dibujar plus the 9 px gap, so 3 lines at spacing 14 give 54.
  int alto=posY+3+9;
  if(alto>=altoMin) return alto;
  else return altoMin;
  }
//---------------------------------------------------------------------------
public int getAlto(int iniY,int ini,int fin)
  {
  int posY=0;
  // This overload measures from the font alone, with no graphics context.
  int spacing=UtilI.getSpacing(fuente);
  Vector<String> lineas=UtilI.getLineas(texto,fuente,finX-iniX-10);
  for(int i=0;i<lineas.size();i++)
    posY+=spacing;
  int alto=posY+3+9;
  if(alto>=altoMin) return alto;
  else return altoMin;
  }
//---------------------------------------------------------------------------
/** Intenta no dibujar líneas en los recuadros */
public void ahorrarLineas()
  {
  ahorrarLineas=true;
  }
   
}
