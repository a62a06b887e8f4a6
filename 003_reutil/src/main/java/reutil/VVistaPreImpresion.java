/*
 * Previews the images of a ProveedorImagenesI one page at a time, with arrows that wrap around and
 * a label giving the current position. numero holds the 1-based index of the page on screen, or -1
 * when there is none, and only mostrar changes it. The navigation handlers call
 * actualizarHabilitaciones afterwards so the arrows follow the provider's count. Clicking the
 * image, which the PanelLogo reports through observar, closes the dialog.
 */
package reutil;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

@SuppressWarnings("serial")
public class VVistaPreImpresion extends JDialog implements WindowListener,ActionListener,ObservadorLibreI {

    /**
     * 1-based index of the page on screen, or -1 when none is shown.
     */
    private int numero=-1;
    private ProveedorImagenesI provim;
    private PanelLogo panelImagen;

    public VVistaPreImpresion(JDialog padre,boolean modal,ProveedorImagenesI provim) {
        super(padre,modal);
        initComponents();
        panelImagen=new PanelLogo(panelPadreImagen,null);
        panelPadreImagen.add(panelImagen,BorderLayout.CENTER);
        panelImagen.setObservador(this);
        panelImagen.setAchicarImagenGrande(true);
        this.provim=provim;
        // An empty provider leaves the panel blank and numero at -1, and the dialog is still
        // shown.
        if(provim.getCantidadImagenes()>0)
            mostrar(1);//La numeracion de imagenes empieza en 1
        else
            mostrar(-1);

        this.actualizarHabilitaciones();

        // No screen-size adjustment happens here, so the dialog keeps the size packed from the
        // 780x505 panel in initComponents.
        UtilI.showWindow(this);
    }

    private void actualizarHabilitaciones(){
        // The arrows are enabled only when there are at least two pages to move between.
        this.btnDer.setEnabled(provim.getCantidadImagenes()>1);
        this.btnIzq.setEnabled(provim.getCantidadImagenes()>1);
    }

    private void mostrar(int numero){
        // -1 is the sentinel for no page: the panel and the position label are cleared.
        if(numero==-1){
            panelImagen.setImagen(null);
            this.numero=numero;
            this.txtNImagen.setText("");
            return;
        }

        try{
            panelImagen.setImagen(provim.getImagenFull(numero));
        }catch(Exception e){
            // When the provider cannot deliver the page, the error is shown and numero and the
            // label keep describing the previous page.
            UtilI.showError(this,e);
            return;
        }
        this.numero=numero;
        this.txtNImagen.setText("Imagen "+numero+" de "+provim.getCantidadImagenes());
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        panelPadreImagen = new javax.swing.JPanel();
        jPanel4 = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        txtNImagen = new javax.swing.JLabel();
        btnMaxIzq = new javax.swing.JButton();
        btnIzq = new javax.swing.JButton();
        btnDer = new javax.swing.JButton();
        btnMaxDer = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        btnImprimir = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Vista Previa");
        addWindowListener(this);

        // Preferred size of the whole panel, which pack uses to size the dialog.
        jPanel1.setPreferredSize(new java.awt.Dimension(780, 505));
        jPanel1.setLayout(new java.awt.BorderLayout());

        panelPadreImagen.setLayout(new java.awt.BorderLayout());

        jPanel1.add(panelPadreImagen, java.awt.BorderLayout.CENTER);

        jPanel4.setLayout(new java.awt.BorderLayout());

        txtNImagen.setText("Página x de y");
        jPanel5.add(txtNImagen);

        btnMaxIzq.setText("<<");
        jPanel5.add(btnMaxIzq);

        btnIzq.setText("<");
        btnIzq.addActionListener(this);
        jPanel5.add(btnIzq);

        btnDer.setText(">");
        btnDer.addActionListener(this);
        jPanel5.add(btnDer);

        btnMaxDer.setText(">>");
        jPanel5.add(btnMaxDer);

        // A label made of blanks works as a spacer between the arrows and the print button in
        // jPanel5's default flow layout.
        jLabel1.setText("                  ");
        jPanel5.add(jLabel1);

        btnImprimir.setText("Imprimir");
        btnImprimir.addActionListener(this);
        jPanel5.add(btnImprimir);

        jPanel4.add(jPanel5, java.awt.BorderLayout.EAST);

        jPanel1.add(jPanel4, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * The event source picks the handler.
     */
    public void actionPerformed(ActionEvent evt) {
        if(evt.getSource()==this.btnIzq)
            btnIzqActionPerformed(evt);
        else if(evt.getSource()==this.btnDer)
            btnDerActionPerformed(evt);
        else if(evt.getSource()==this.btnImprimir)
            btnImprimirActionPerformed(evt);
    }

    public void windowActivated(WindowEvent evt) {}

    public void windowClosed(WindowEvent evt) {}

    public void windowClosing(WindowEvent evt) {
        // Closing from the title bar hides and disposes the dialog. The source check ignores
        // events from any other window.
        if(evt.getSource()==this)
            closeDialog(evt);
    }

    public void windowDeactivated(WindowEvent evt) {}

    public void windowDeiconified(WindowEvent evt) {}

    public void windowIconified(WindowEvent evt) {}

    public void windowOpened(WindowEvent evt) {}

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        this.setVisible(false);
        this.dispose();
    }//GEN-LAST:event_closeDialog

    private void btnImprimirActionPerformed(ActionEvent evt) {
        boolean agregado;
        try{
            agregado=provim.agregarImagen(this);
        }catch(Exception e){
            UtilI.showError(this, e);
            return;
        }
        if(!agregado)
            return;
        this.mostrar(provim.getCantidadImagenes());//Muestra la imagen nueva, se supone que al exito la agrego a la lista
        this.actualizarHabilitaciones();
    }

    private void btnIzqActionPerformed(ActionEvent evt) {
        // Left wraps around: from page 1 it goes to the last page, so with 5 pages 1 becomes 5.
        if(numero>1)//La numeracion de imagenes comienza en 1
            mostrar(numero-1);
        else
            mostrar(provim.getCantidadImagenes());
        this.actualizarHabilitaciones();
    }

    private void btnDerActionPerformed(ActionEvent evt) {
        // Right wraps around: past the last page it returns to 1, so with 5 pages 5 becomes 1.
        if(numero<provim.getCantidadImagenes())
            mostrar(numero+1);
        else
            mostrar(1);//La numeracion de imagenes comienza en 1
        this.actualizarHabilitaciones();
    }

    public Object observar(Object observado, int codigo, Object params) {
        // A click on the image, reported with PanelLogo.CLICK, closes the dialog. Null is returned
        // for every code.
        if(codigo==PanelLogo.CLICK){
            this.setVisible(false);
            this.dispose();
        }

        return null;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnDer;
    private javax.swing.JButton btnImprimir;
    private javax.swing.JButton btnIzq;
    private javax.swing.JButton btnMaxDer;
    private javax.swing.JButton btnMaxIzq;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel panelPadreImagen;
    private javax.swing.JLabel txtNImagen;
    // End of variables declaration//GEN-END:variables

}
