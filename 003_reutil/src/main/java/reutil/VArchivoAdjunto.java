/*
 * Shows a dialog with instructions for attaching a file to an email message, and helps by putting
 * the file's path on the clipboard. Each constructor builds the fixed-position components, hides
 * the "Guardar en..." button, shows the path in a text field, copies it to the clipboard once and
 * then displays the window through UtilI.showWindow. Every button reports to actionPerformed,
 * which routes each event by its source to one handler. The handlers share only the path stored at
 * construction. One copy button puts the path on the clipboard exactly as given, the other puts it
 * there without its first and last characters, and "Ver archivo" opens that shortened path.
 */
package reutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class VArchivoAdjunto extends javax.swing.JDialog implements ActionListener{

    /**
     * Path as received, stored unchanged; the label beside the first copy button calls this the
     * form with quotes. The copy-without-quotes and open-file handlers drop its first and last
     * characters, so it must hold at least two characters.
     */
    private String ruta;

    /**
     * Builds the dialog for a dialog parent; the JFrame constructor below does the same steps.
     * initComponents must run first, because the button and text field used next are created
     * there. A clipboard failure is swallowed so the dialog still opens, and the user can retry
     * with the copy buttons.
     */
    public VArchivoAdjunto(JDialog padre, boolean modal, String ruta) {
        super(padre, modal);
        initComponents();
        btnGuardarEn.setVisible(false);
        this.ruta=ruta;
        txtRuta.setText(ruta);
        try{
            UtilI.copyToClipboard(ruta);
        }catch(Exception e){/*si no pudo copiar al clipboard seguimos adelante*/}
        // Called after the path is stored and shown, so the dialog appears with its text field
        // already filled.
        UtilI.showWindow(this);
    }

    /**
     * Same sequence as the JDialog constructor, for a frame parent.
     */
    public VArchivoAdjunto(JFrame padre, boolean modal, String ruta) {
        super(padre, modal);
        initComponents();
        btnGuardarEn.setVisible(false);
        this.ruta=ruta;
        txtRuta.setText(ruta);
        try{
            UtilI.copyToClipboard(ruta);
        }catch(Exception e){/*si no pudo copiar al clipboard seguimos adelante*/}
        UtilI.showWindow(this);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {                          
        jPanel2 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        btnCerrar = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        btnCopiar = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();
        jPanel3 = new javax.swing.JPanel();
        jButton1 = new javax.swing.JButton();
        jLabel8 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        txtArea = new javax.swing.JTextArea();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        txtRuta = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jPanel4 = new javax.swing.JPanel();
        btnEjecutarArchivo = new javax.swing.JButton();
        btnGuardarEn = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Instrucciones para Archivo Adjunto");
        // Components are placed with AbsoluteLayout at fixed pixel positions inside a 522 by 468
        // panel, and pack sizes the dialog to that panel, so moving or resizing a component means
        // editing its AbsoluteConstraints numbers. A width or height of -1 lets the component use
        // its preferred size.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel2.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jLabel1.setText("Para adjuntar este archivo en el correo, puede :");
        jPanel2.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        btnCerrar.setText("Cerrar");
        // Every button registers this dialog as its listener, and actionPerformed tells them apart
        // by the source object.
        btnCerrar.addActionListener(this);
        jPanel2.add(btnCerrar, new org.netbeans.lib.awtextra.AbsoluteConstraints(450, 432, -1, -1));

        jPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        btnCopiar.setText("Copiar Ruta al Portapapeles");
        btnCopiar.addActionListener(this);
        jPanel1.add(btnCopiar);

        jLabel6.setText("(con comillas)");
        jPanel1.add(jLabel6);

        jPanel2.add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(90, 333, 333, 27));

        jPanel3.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 1));

        jButton1.setText("Copiar Ruta al Portapapeles");
        jButton1.addActionListener(this);
        jPanel3.add(jButton1);

        jLabel8.setText("(sin comillas)");
        jPanel3.add(jLabel8);

        jPanel2.add(jPanel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 369, 342, 27));

        txtArea.setColumns(20);
        txtArea.setEditable(false);
        txtArea.setFont(new java.awt.Font("Monospaced", 0, 12));
        txtArea.setLineWrap(true);
        txtArea.setRows(5);
        txtArea.setText("1.- Prender su correo si es que no se ha prendido y ponerse a escribir un mensaje.\n2.- Antes de enviar, apretar el botón o link para adjuntar archivo (en Microsoft Outlook, suele ser un dibujo de un clip).\n3.- Presionar uno de los dos botones que aparecen abajo en esta pantalla. Este paso en general no es necesario, puede depender del correo que utilice o del computador. Cual de los dos botones apretar también depende.\n4.- En la ventana que aparece, presionar Control+V, o sea, mientras mantiene presionada la tecla Control(Ctrl), presionar una vez la tecla V, soltar y luego apretar ENTER (o botón Abrir o Aceptar o Insertar o Adjuntar.)");
        jScrollPane1.setViewportView(txtArea);

        jPanel2.add(jScrollPane1, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, 486, 225));

        jLabel2.setText("Botones para paso 3:");
        jPanel2.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 306, -1, -1));

        jLabel3.setText("Otras opciones:");
        jPanel2.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 405, -1, -1));

        jPanel2.add(txtRuta, new org.netbeans.lib.awtextra.AbsoluteConstraints(144, 279, 360, -1));

        jLabel4.setText("Ubic. de Archivo:");
        jPanel2.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 279, -1, -1));

        jPanel4.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 5, 0));

        btnEjecutarArchivo.setText("Ver archivo");
        btnEjecutarArchivo.addActionListener(this);
        jPanel4.add(btnEjecutarArchivo);

        btnGuardarEn.setText("Guardar en...");
        btnGuardarEn.addActionListener(this);
        jPanel4.add(btnGuardarEn);

        jPanel2.add(jPanel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 432, 288, 36));

        getContentPane().add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 522, 468));

        pack();
    }                        

/**
 * Compares the source by identity against each button field, so a new button needs both
 * addActionListener(this) in initComponents and a branch here; events from any other source are
 * ignored.
 */
public void actionPerformed(ActionEvent evt) {
    if (evt.getSource()==btnCerrar)
        btnCerrarActionPerformed(evt);
    else
    if (evt.getSource()==btnCopiar)
        btnCopiarActionPerformed(evt);
    else
    if (evt.getSource()==jButton1)
        jButton1ActionPerformed(evt);
    else
    if (evt.getSource()==btnEjecutarArchivo)
        btnEjecutarArchivoActionPerformed(evt);
    else
    if (evt.getSource()==btnGuardarEn)
        btnGuardarEnActionPerformed(evt);
}

    /**
     * Copies the stored path unchanged. On failure it points the user to the other button instead
     * of stopping.
     */
    private void btnCopiarActionPerformed(ActionEvent evt) {
        try{
            UtilI.copyToClipboard(ruta);
        }catch(Exception e){
            UtilI.showError(this,"No se pudo copiar al portapapeles, considere la otra opción.");
        }
    }

    /**
     * Hides and then disposes the dialog, releasing its window resources; closing from the title
     * bar also disposes it through DISPOSE_ON_CLOSE.
     */
    private void btnCerrarActionPerformed(ActionEvent evt) {
        setVisible(false);
        dispose();
    }


    /**
     * Copies the path without its outer characters. A stored path "C:\doc.pdf" with its quotes is
     * 12 characters, and substring(1, 11) yields C:\doc.pdf. A path shorter than two characters
     * makes substring throw StringIndexOutOfBoundsException before the try, so no error message is
     * shown.
     */
    private void jButton1ActionPerformed(ActionEvent evt) {
        String ruta2=ruta.substring(1,ruta.length()-1);
        try{
            UtilI.copyToClipboard(ruta2);
        }catch(Exception e){
            UtilI.showError(this,"No se pudo copiar al portapapeles, considere la otra opción.");
        }

    }

    private void btnGuardarEnActionPerformed(ActionEvent evt) {
    }

    /**
     * Strips the same outer characters as the copy-without-quotes button and passes the result to
     * UtilI.openFile; nothing here catches an exception from substring.
     */
    private void btnEjecutarArchivoActionPerformed(ActionEvent evt) {
        String ruta2=ruta.substring(1,ruta.length()-1);
        UtilI.openFile(ruta2);
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnCerrar;
    private javax.swing.JButton btnCopiar;
    private javax.swing.JButton btnEjecutarArchivo;
    private javax.swing.JButton btnGuardarEn;
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea txtArea;
    private javax.swing.JTextField txtRuta;
    // End of variables declaration

}
