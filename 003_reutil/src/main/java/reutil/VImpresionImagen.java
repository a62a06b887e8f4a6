/*
 * Lets the user load an image file, set a sheet size, an optional rescale and an offset, preview
 * the result and print it. actualizarPreview is the one place that reads and checks the text
 * fields. It passes the image and settings to the ImprimidorImagen and sets previewValido only
 * when every check succeeds. The file button, Act.Preview and Imprimir all call it, and printing
 * proceeds only after a valid preview. The loaded image and imp are the state these handlers
 * share.
 */
package reutil;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class VImpresionImagen extends JDialog implements ActionListener, WindowListener
{
    /**
     * Renders the preview into panelPreview and carries out the print. It holds whatever the last
     * successful actualizarPreview passed to it.
     */
    private ImprimidorImagen    imp;

    /**
     * The last image read successfully. It is null until the file button loads one, and a rejected
     * file keeps the previous image.
     */
    private BufferedImage       imagen;

    /**
     * True only when the last actualizarPreview call passed its data to imp.
     */
    private boolean             previewValido;
    
    
    public VImpresionImagen(JDialog padre, boolean modal)
    {
        super(padre, modal);

        initComponents();

        pack();

        
        // Created only after initComponents and pack, because it needs panelPreview to exist
        // already.
        imp = new ImprimidorImagen(this, panelPreview);

        
        actualizarHabilitaciones();

        
        UtilI.showWindow(this);
    }

    private void actualizarPreview()
    {
        // Cleared first, so any early return below leaves it false and blocks printing.
        previewValido = false;

        // Both sheet fields are validated before parsing, so Integer.parseInt below only sees
        // checked text. Either field failing shows the same message and stops.
        if (! Validador.esInt(txtPorteX.getText(),1))
        {
            UtilI.showError(this,"Ingrese un correcto porte");
            return;
        }

        if (! Validador.esInt(txtPorteY.getText(),1))
        {
            UtilI.showError(this,"Ingrese un correcto porte");
            return;
        }

        
        // A fresh settings object is built for each preview. For example, the defaults 217 and
        // 279, labelled mm, give porteX 217 and porteY 279.
        PosisImpBasic pif = new PosisImpBasic();

        pif.porteX = Integer.parseInt(txtPorteX.getText());
        pif.porteY = Integer.parseInt(txtPorteY.getText());


        // Without the rescale box the loaded image is used as it is. With the box ticked, a scaled
        // copy replaces it for this preview only and imagen itself is not changed.
        BufferedImage imagenNueva = imagen;

        if (chbPorteImagen.isSelected())
        {
            // These are read only when the box is ticked. Both fields start empty, so they are
            // checked before parsing.
            if (! Validador.esInt(txtAnchoNuevo.getText(),1) || ! Validador.esInt(txtAltoNuevo.getText(),1))
            {
                UtilI.showError(this,"Ingrese un correcto porte");
                return;
            }

            // The typed width and height pass through PosisImpBasic.get before
            // Util.getImagenEscalada receives them.
            int anchoNuevo = PosisImpBasic.get(Integer.parseInt(txtAnchoNuevo.getText()));
            int altoNuevo  = PosisImpBasic.get(Integer.parseInt(txtAltoNuevo.getText()));

            imagenNueva = Util.getImagenEscalada(imagen,anchoNuevo,altoNuevo);
        }

        
        // The offsets are checked before imp is touched. Both default to 0.
        if (! Validador.esInt(txtPosX.getText()) || ! Validador.esInt(txtPosY.getText()))
        {
            UtilI.showError(this,"Ingrese una correcta posici\u00f3n");
            return;
        }

        // imp is updated only after every field has passed its check. A rejected input therefore
        // leaves imp holding the previous preview's data.
        imp.setDatos(imagenNueva,pif);


        int posX = Integer.parseInt(txtPosX.getText());
        int posY = Integer.parseInt(txtPosY.getText());

        imp.setPosImg(posX,posY);

        // Reached only after both setDatos and setPosImg have run.
        previewValido = true;

        // Repaints the whole dialog so panelPreview shows the new data.
        repaint();
    }

    /**
     * cargar and mostrar just run actualizarPreview again. The print handler calls cargar to
     * rebuild the preview after a job.
     */
    private void cargar()
    {

        mostrar();
    }


    private void mostrar()
    {
        actualizarPreview();
    }

    private void actualizarHabilitaciones()
    {

    }
    
    
    private void initComponents()//GEN-BEGIN:initComponents
    {
        jPanel1 = new javax.swing.JPanel();
        panelPreview = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        btnImprimir = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        jLabel1 = new javax.swing.JLabel();
        txtArchivo = new javax.swing.JTextField();
        btnArchivo = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();
        txtPorteX = new javax.swing.JTextField();
        txtPorteY = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        txtPosX = new javax.swing.JTextField();
        txtPosY = new javax.swing.JTextField();
        chbPorteImagen = new javax.swing.JCheckBox();
        txtAnchoNuevo = new javax.swing.JTextField();
        txtAltoNuevo = new javax.swing.JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Impresi\u00f3n de Imagen");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelPreview.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Preview", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Tahoma", Font.PLAIN, 11), new java.awt.Color(0, 0, 255)));
        panelPreview.setLayout(new java.awt.BorderLayout());

        jPanel1.add(panelPreview, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 9, 441, 477));

        jPanel2.setLayout(new java.awt.FlowLayout(FlowLayout.RIGHT, 7, 5));

        jButton1.setText("Act.Preview");
        jButton1.addActionListener(this);

        jPanel2.add(jButton1);

        btnImprimir.setText("Imprimir");
        btnImprimir.addActionListener(this);

        jPanel2.add(btnImprimir);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);

        jPanel2.add(btnCancelar);

        jPanel1.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(459, 288, 324, 36));

        jLabel1.setText("Archivo");
        jPanel1.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 27, -1, -1));

        // Display-only field. The file handler sets it to the file's name without its folder, and
        // only after a successful read.
        txtArchivo.setEditable(false);
        jPanel1.add(txtArchivo, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 45, 261, -1));

        btnArchivo.setText("...");
        btnArchivo.addActionListener(this);

        jPanel1.add(btnArchivo, new org.netbeans.lib.awtextra.AbsoluteConstraints(729, 45, -1, -1));

        jLabel2.setText("Porte hoja");
        jPanel1.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 81, -1, -1));

        txtPorteX.setHorizontalAlignment(SwingConstants.RIGHT);
        // Default sheet size 217 by 279, next to the mm label. The offsets below default to 0 and
        // 0.
        txtPorteX.setText("217");
        jPanel1.add(txtPorteX, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 99, 45, -1));

        txtPorteY.setHorizontalAlignment(SwingConstants.RIGHT);
        txtPorteY.setText("279");
        jPanel1.add(txtPorteY, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 99, 45, -1));

        jLabel3.setText("mm");
        jPanel1.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(576, 108, -1, -1));

        jLabel4.setText("X ini");
        jPanel1.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 135, -1, -1));

        txtPosX.setHorizontalAlignment(SwingConstants.RIGHT);
        txtPosX.setText("0");
        jPanel1.add(txtPosX, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 153, 45, -1));

        txtPosY.setHorizontalAlignment(SwingConstants.RIGHT);
        txtPosY.setText("0");
        jPanel1.add(txtPosY, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 153, 45, -1));

        chbPorteImagen.setText("Nuevas Dimensiones:");
        jPanel1.add(chbPorteImagen, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 189, -1, -1));

        // The new-size fields start empty. Ticking the box without filling them makes
        // actualizarPreview reject the preview.
        txtAnchoNuevo.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanel1.add(txtAnchoNuevo, new org.netbeans.lib.awtextra.AbsoluteConstraints(468, 225, 45, -1));

        txtAltoNuevo.setHorizontalAlignment(SwingConstants.RIGHT);
        jPanel1.add(txtAltoNuevo, new org.netbeans.lib.awtextra.AbsoluteConstraints(522, 225, 45, -1));

        getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 792, 495));

        pack();
    }//GEN-END:initComponents
    
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnArchivo;
    private javax.swing.JButton btnCancelar;
    private javax.swing.JButton btnImprimir;
    private javax.swing.JCheckBox chbPorteImagen;
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel panelPreview;
    private javax.swing.JTextField txtAltoNuevo;
    private javax.swing.JTextField txtAnchoNuevo;
    private javax.swing.JTextField txtArchivo;
    private javax.swing.JTextField txtPorteX;
    private javax.swing.JTextField txtPorteY;
    private javax.swing.JTextField txtPosX;
    private javax.swing.JTextField txtPosY;
    // End of variables declaration//GEN-END:variables

    
    public void actionPerformed(ActionEvent evt)
    {
        // One listener serves all four buttons, matched by the event source. Other sources are
        // ignored.
        if (evt.getSource() == btnImprimir)
            btnImprimirActionPerformed(evt);
        else if (evt.getSource() == btnCancelar)
            btnCancelarActionPerformed(evt);
        else if (evt.getSource() == btnArchivo)
            btnArchivoActionPerformed(evt);
        else if (evt.getSource() == jButton1)
            jButton1ActionPerformed(evt);
    }

    public void windowActivated(WindowEvent evt)
    {
    }

    public void windowClosed(WindowEvent evt)
    {
    }

    public void windowClosing(WindowEvent evt)
    {
        if (evt.getSource() == VImpresionImagen.this)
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

    private void btnImprimirActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnImprimirActionPerformed
    {
        // The fields are read again right before printing, so the job uses what is currently on
        // screen rather than an older preview.
        actualizarPreview();

        if (! previewValido) return;

        
        // Stops when imp.imprime reports false. After a successful print the preview is rebuilt
        // from the current fields.
        if (! imp.imprime()) return;

        cargar();

        actualizarHabilitaciones();
    }//GEN-LAST:event_btnImprimirActionPerformed

    private void btnCancelarActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnCancelarActionPerformed
    {
        setVisible(false);
        dispose();
    }//GEN-LAST:event_btnCancelarActionPerformed

    private void closeDialog(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }

    private void btnArchivoActionPerformed(ActionEvent evt)//GEN-FIRST:event_btnArchivoActionPerformed
    {
        JFileChooser apert = new JFileChooser();

        apert.setDialogTitle("Abrir archivo de texto" +
            " con tabulaci\u00f3n sobre las ESPECIES");
        apert.setDialogType(JFileChooser.OPEN_DIALOG);

        int returnVal = apert.showDialog(this,"Seleccionar");

        // Any result other than approval, such as cancelling the chooser, leaves the image and the
        // file name unchanged.
        if (returnVal != JFileChooser.APPROVE_OPTION) return;


        File archivo = apert.getSelectedFile();

        try
        {
            // ImageIO.read returns null, without throwing, when no installed reader accepts the
            // file. In that case the earlier image stays in place.
            BufferedImage leida = ImageIO.read(archivo);

            if (leida == null)
            {
                UtilI.showError(this,"Formato de imagen no soportado");
                return;
            }

            imagen = leida;
        }
        catch(Exception e)
        {
            UtilI.showError(this,e);

            return;
        }

        // The file name is shown only after a successful read. The preview is then refreshed with
        // the new image.
        txtArchivo.setText(archivo.getName());

        actualizarPreview();
    }//GEN-LAST:event_btnArchivoActionPerformed

    private void jButton1ActionPerformed(ActionEvent evt)//GEN-FIRST:event_jButton1ActionPerformed
    {//GEN-HEADEREND:event_jButton1ActionPerformed
        actualizarPreview();
    }//GEN-LAST:event_jButton1ActionPerformed
    
    
    /**
     * Standalone launcher. It tries the system look and feel and falls back to the default with a
     * console note.
     */
    public static void main(String[] args)
    {
        try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); }
        catch (Exception e) { System.out.println("No se logr\u00f3 usar Look and Feel del Sistema."); }

        // The null owner is cast to JDialog to pick that constructor. The dialog is non-modal, and
        // the constructor itself shows it.
        new VImpresionImagen((JDialog)null,false);
    }
}
