/*
 * Paints its Grafico over the panel's whole current size on each repaint, after
 * super.paintComponent clears it to the white background.
 */
package reutil;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Panel que dibuja un Grafico ocupando todo el panel.
 */
public class PanelGraficoTiempo extends JPanel
{
    private Grafico grafico;

    public PanelGraficoTiempo(Grafico grafico)
    {
        this.grafico = grafico;
        setBackground(Color.WHITE);
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        grafico.dibujar(g, 0, 0, getWidth(), getHeight());
    }
}
