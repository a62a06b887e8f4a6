/*
 * Shows one image at a time from a ProveedorImagenesI and lets the user page through the images,
 * add new ones and delete the one on screen. The field numero holds the 1-based index of the
 * displayed image, or -1 when none is shown, and only mostrar changes it. Each button handler
 * calls actualizarHabilitaciones afterwards so the buttons match the provider's current count. The
 * image sits in a PanelLogo that reports clicks back through observar, which closes the dialog.
 */
package reutil;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

@SuppressWarnings("serial")
public class VVistaImagenes extends JDialog implements WindowListener,ActionListener, ObservadorLibreI {

    /**
     * 1-based index of the image on screen, or -1 when none is shown; it stays -1 until the
     * constructor calls mostrar.
     */
    private int numero=-1;
    private ProveedorImagenesI provim;
    private PanelLogo panelImagen;

    public VVistaImagenes(JDialog padre, boolean modal, ProveedorImagenesI provim) {
        super(padre,modal);
        initComponents();
        panelImagen=new PanelLogo(panelPadreImagen,null);
        panelPadreImagen.add(panelImagen,BorderLayout.CENTER);
        panelImagen.setObservador(this);
        panelImagen.setAchicarImagenGrande(true);
        this.provim=provim;
        // An empty provider makes mostrar(-1) clear the panel and the label, which then leads into
        // the direct add path below.
        if(provim.getCantidadImagenes()>0)
            mostrar(1);//La numeracion de imagenes empieza en 1
        else
            mostrar(-1);


        this.actualizarHabilitaciones();

        //Para lograr que se muestre el formulario agregar imagen directamente
        if(this.numero==-1 && btnAgregar.isEnabled()){
            // With nothing shown and adding allowed, the add form opens at once. If the provider
            // then holds at most one image, the dialog is disposed before it is ever shown:
            // starting from an empty provider, a cancelled add leaves 0 and one successful add
            // leaves 1. Sizing and showing go ahead only when more than one image exists.
            btnAgregarActionPerformed(null);
            if(provim.getCantidadImagenes()<=1){
                dispose();
                return;
            }
        }



        Dimension portePantalla=Toolkit.getDefaultToolkit().getScreenSize();
        // On screens at least 700 pixels tall the content pane grows from the 780x505 set in
        // initComponents to 780x605 and the dialog is packed again.
        if(portePantalla.height>=700){//pongo tamaño grande de imagen.
            this.getContentPane().setPreferredSize(new Dimension(780, 605));
            this.pack();
        }

        UtilI.showWindow(this);
    }

    /**
     * Works out button states from numero and the provider's count. The arrows need at least two
     * images to move between, and delete needs a shown image (numero >= 1). When the provider
     * forbids changes, add and delete are disabled whatever else holds.
     */
    private void actualizarHabilitaciones(){
        this.btnEliminar.setEnabled(this.numero!=-1);//si no es -1 hay imagen que se pueda eliminar

        this.btnDer.setEnabled(provim.getCantidadImagenes()>1);
        this.btnIzq.setEnabled(provim.getCantidadImagenes()>1);
        btnEliminar.setEnabled(numero>=1);
        if(!provim.puedeModificar()){
            btnAgregar.setEnabled(false);
            btnEliminar.setEnabled(false);
        }
    }

    private void mostrar(int numero){
        // -1 is the sentinel for no image: the panel is cleared and the position label emptied.
        if(numero==-1){
            panelImagen.setImagen(null);
            this.numero=numero;
            this.txtNImagen.setText("");
            return;
        }

        try{
            panelImagen.setImagen(provim.getImagenFull(numero));
        }catch(Exception e){
            // If the provider cannot supply the image, the error is shown and numero, the panel
            // and the label keep describing the previous image.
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
        btnIzq = new javax.swing.JButton();
        btnDer = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        btnAgregar = new javax.swing.JButton();
        btnEliminar = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Imágenes");
        addWindowListener(this);

        jPanel1.setPreferredSize(new java.awt.Dimension(780, 505));
        jPanel1.setLayout(new java.awt.BorderLayout());

        panelPadreImagen.setLayout(new java.awt.BorderLayout());

        jPanel1.add(panelPadreImagen, java.awt.BorderLayout.CENTER);

        jPanel4.setLayout(new java.awt.BorderLayout());

        txtNImagen.setText("Imagen x de y");
        jPanel5.add(txtNImagen);

        btnIzq.setText("<");
        btnIzq.addActionListener(this);
        jPanel5.add(btnIzq);

        btnDer.setText(">");
        btnDer.addActionListener(this);
        jPanel5.add(btnDer);

        jPanel4.add(jPanel5, java.awt.BorderLayout.EAST);

        btnAgregar.setText("Agregar");
        btnAgregar.addActionListener(this);
        jPanel3.add(btnAgregar);

        btnEliminar.setText("Eliminar");
        btnEliminar.addActionListener(this);
        jPanel3.add(btnEliminar);

        jPanel4.add(jPanel3, java.awt.BorderLayout.WEST);

        jPanel1.add(jPanel4, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * One listener serves all four buttons, and the event source picks the handler.
     */
    public void actionPerformed(ActionEvent evt) {
        if(evt.getSource()==this.btnAgregar)
            btnAgregarActionPerformed(evt);
        else if(evt.getSource()==this.btnEliminar)
            btnEliminarActionPerformed(evt);
        else if(evt.getSource()==this.btnIzq)
            btnIzqActionPerformed(evt);
        else if(evt.getSource()==this.btnDer)
            btnDerActionPerformed(evt);
    }

    public void windowActivated(WindowEvent evt) {}

    public void windowClosed(WindowEvent evt) {}

    public void windowClosing(WindowEvent evt) {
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

    private void btnAgregarActionPerformed(ActionEvent evt) {
        boolean agregado;
        try{
            // The provider runs the add flow, receives this dialog and reports whether an image
            // was added. False or an exception leaves the view as it was.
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

    private void btnEliminarActionPerformed(ActionEvent evt) {
        if(!UtilI.confirm(this, "Está seguro?"))
            return;

        try{
            provim.eliminarImagen(numero);
        }catch(Exception e){
            UtilI.showError(this, e);
            return;
        }

        // The image to show next is chosen from the count after deletion. For example, with 3
        // images, deleting 2 shows index 2 again and deleting 3 shows 2. Deleting the only image
        // shows nothing (-1).
        if(numero<=provim.getCantidadImagenes())
            mostrar(numero);
        else if(numero==1)
            mostrar(-1);
        else
            mostrar(numero-1);
        this.actualizarHabilitaciones();
    }

    private void btnIzqActionPerformed(ActionEvent evt) {
        // Left wraps around: from image 1 it jumps to the last, so with 4 images 1 goes to 4.
        if(numero>1)//La numeracion de imagenes comienza en 1
            mostrar(numero-1);
        else
            mostrar(provim.getCantidadImagenes());
        this.actualizarHabilitaciones();
    }

    private void btnDerActionPerformed(ActionEvent evt) {
        // Right wraps around: from the last image it returns to 1, so with 4 images 4 goes to 1.
        if(numero<provim.getCantidadImagenes())
            mostrar(numero+1);
        else
            mostrar(1);//La numeracion de imagenes comienza en 1
        this.actualizarHabilitaciones();
    }

    public Object observar(Object observado, int codigo, Object params) {
        // PanelLogo reports a click on the image with code CLICK, which hides and disposes the
        // dialog. Other codes are ignored, and null is returned in every case.
        if(codigo==PanelLogo.CLICK){
            this.setVisible(false);
            this.dispose();
        }

        return null;
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnAgregar;
    private javax.swing.JButton btnDer;
    private javax.swing.JButton btnEliminar;
    private javax.swing.JButton btnIzq;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel panelPadreImagen;
    private javax.swing.JLabel txtNImagen;
    // End of variables declaration//GEN-END:variables

}
