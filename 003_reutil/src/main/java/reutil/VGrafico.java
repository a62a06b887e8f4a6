/*
 * Shows a chart in a dialog and prints it on request. For the screen, the constructor wraps the
 * Grafico in a PanelGraficoTiempo. For paper, imprime hands this dialog to Imprimidor as the
 * Printable, and the print callback draws the same Grafico directly into the printer graphics.
 * Messages from a blocked or failed print are shown against the parent dialog, not this one.
 */
package reutil;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JDialog;

public class VGrafico extends JDialog implements WindowListener, ActionListener, Printable
{
    private     Grafico     grafico;
    
    /**
     * Owner dialog, kept so that imprime can show messages against it.
     */
    private JDialog padre;
    
    public VGrafico(JDialog padre, boolean modal, Grafico grafico)
    {
        super(padre, modal);
        
        this.padre = padre;
        
        initComponents();
        
        this.grafico = grafico;
        // The panel is added after initComponents, because jPanel1 is created there. It takes the
        // center, while the print button's panel occupies the south side.
        PanelGraficoTiempo panel = new PanelGraficoTiempo(grafico);
        
        jPanel1.add(panel, BorderLayout.CENTER);
        
        actualizarHabilitaciones();
        
        
        UtilI.showWindow(this);
    }
    
    private void actualizarHabilitaciones()
    {
    }
    
    /**
     * Only page index 0 exists, so every job has one page. For example, nPag 0 draws and returns
     * PAGE_EXISTS, and nPag 1 returns NO_SUCH_PAGE, which ends the job.
     */
    public int print(Graphics g2, PageFormat pf, int nPag)throws PrinterException
    {
        if (nPag >= 1)
            return Printable.NO_SUCH_PAGE;
        
        Graphics2D g = (Graphics2D)g2;
        
        // Page size matching the 615 by 771 passed to Imprimidor.imprime. The imageable area set
        // below covers the whole sheet with no margin.
        int ancho = 615;
        int largo = 771;
        
        Paper p = new Paper();
        p.setSize(ancho*1.0, largo*1.0);
        p.setImageableArea(0, 0, ancho*1.0, largo*1.0);
        
        pf.setPaper(p);
        
        // Drawing is clipped to the page rectangle, so anything the chart paints beyond 615 by 771
        // is cut off.
        g.setClip(0,0,ancho,largo);
        
        imprime(g, nPag);
        
        return Printable.PAGE_EXISTS;
    }
    
    /**
     * Returns false when the evaluation flag blocks printing or when printing throws. The
     * exception is shown to the user, not rethrown.
     */
    public boolean imprime()
    {
        if (UtilI.versionEvaluacion)
        {
            UtilI.showMessage(padre, "La versi\u00f3n de evaluaci\u00f3n no imprime gr\u00e1ficos.");
            return false;
        }
        
        try
        {
            Imprimidor.imprime(padre, "Gr\u00e1fico",
                    this, 615, 771, false, null);
        }
        catch(Exception e)
        {
            UtilI.showError(padre, e);
            return false;
        }
        
        return true;
    }
    
    private void imprime(Graphics2D g, int nPagina)
    {
        // Draws the chart in the top 615 by 350 band of the 615 by 771 page and leaves the rest
        // blank.
        grafico.dibujar(g, 0,0, 615, 350);
    }
    
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        btnImprimir = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Gr\u00e1fico");
        addWindowListener(this);

        // The 720 by 400 preferred size is what pack uses to size the dialog.
        jPanel1.setPreferredSize(new java.awt.Dimension(720, 400));
        jPanel1.setLayout(new java.awt.BorderLayout());

        btnImprimir.setText("Imprimir");
        btnImprimir.addActionListener(this);

        jPanel2.add(btnImprimir);

        jPanel1.add(jPanel2, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnImprimir;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    // End of variables declaration//GEN-END:variables
    
    public void actionPerformed(ActionEvent evt)
    {
        if (evt.getSource() == btnImprimir)
            btnImprimirActionPerformed(evt);
    }
    
    public void windowActivated(WindowEvent evt)
    {
    }
    
    public void windowClosed(WindowEvent evt)
    {
    }
    
    public void windowClosing(WindowEvent evt)
    {
        if (evt.getSource() == VGrafico.this)
            closeDialog(evt);
    }
    
    public void windowDeactivated(WindowEvent evt)
    {
    }
    
    public void windowDeiconified(WindowEvent evt)
    {
    }
    
    public void windowIconified(WindowEvent evt)
    {
    }
    
    public void windowOpened(WindowEvent evt)
    {
    }
    
    private void closeDialog(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }
    
    private void btnImprimirActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnImprimirActionPerformed
    {//GEN-HEADEREND:event_btnImprimirActionPerformed
        imprime();
    }//GEN-LAST:event_btnImprimirActionPerformed
}
