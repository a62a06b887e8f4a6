/*
 * Lets the user view and edit how the client reaches its server: host, one or two ports, direct or
 * indirect mode and an optional proxy, stored as lines of config_rmi.txt in the working directory.
 * estado drives the controls, with 2 for viewing and 4 for editing, and actualizarHabilitaciones
 * must run after each change to it. cargar parses the file into the fields, and the save handler
 * validates them and rewrites the file in the same line order. Cancelar discards edits by calling
 * cargar again. In repair mode, loading is skipped, defaults are filled in and the dialog opens
 * already editing.
 */
package reutil;

import java.awt.event.ActionListener;
import java.awt.event.WindowListener;

import javax.swing.JDialog;

public class VConfigConexionRMI extends javax.swing.JDialog implements ActionListener, WindowListener {
    

    /**
     * Lines read by cargar, in file order: the server address with its ports and mode suffix, the
     * proxy address, and then two values this dialog never shows. The last two are read only so
     * that saving writes them back unchanged. They stay null in repair mode, and saving then
     * writes empty lines. The save handler builds its own local urlRMI and urlProxy, so these
     * fields keep the values from the last load.
     */
    private String urlRMI, urlProxy, ultNick, ultRutEmpresa;
    /**
     * 2 is viewing and 4 is editing; any other value disables every control in
     * actualizarHabilitaciones.
     */
    private int estado;
    private boolean modoIndirecto=false;
    /**
     * When true, construir skips the file and starts editing with default values.
     */
    private boolean reparar=false;

    public VConfigConexionRMI(JDialog padre, boolean modal) {
        super(padre, modal);
        construir();
    }

    public VConfigConexionRMI(JDialog padre, boolean modal, boolean reparar) {
        super(padre, modal);
        this.reparar=reparar;
        construir();
    }

    /**
     * Order matters here. The components must exist before cargar or the defaults write into them,
     * and estado must be set before actualizarHabilitaciones applies it. The window is shown last.
     */
    private void construir(){
        initComponents();
        if (!reparar){
            cargar();
            estado=2;
        }else {
            // With Util.internet set, only the server name is filled and the port fields stay
            // empty; otherwise localhost with ports 1099 and 2099 is used.
            if (Util.internet)
                txtServidor.setText("www.servidor.example");
            else {
                txtServidor.setText("localhost");
                txtPuerto.setText("1099");
                txtPuerto2.setText("2099");
            };
            estado=4;
        };
        actualizarHabilitaciones();
        UtilI.showWindow(this);
    }

    /**
     * Every editable control follows estado==4 and Modificar follows estado==2, so the two states
     * are exclusive: while viewing only Modificar works, and while editing everything but
     * Modificar works.
     */
    private void actualizarHabilitaciones(){
        btnCancelar.setEnabled(estado==4);
        btnModificar.setEnabled(estado==2);
        btnGuardar.setEnabled(estado==4);
        txtServidor.setEditable(estado==4);
        txtPuerto.setEditable(estado==4);
        txtPuerto2.setEditable(estado==4);
        txtProxy.setEditable(estado==4);
        txtPuertoProxy.setEditable(estado==4);
        rbtnDirecto.setEnabled(estado==4);
        rbtnIndirecto.setEnabled(estado==4);
    }

    /**
     * Returns false when the file cannot be opened or read, which leaves every field as it was. It
     * also returns false when parsing fails, which can leave the fields partly filled. Missing
     * nick and company lines become empty strings, while a missing first or second line makes the
     * parse step throw and return false.
     */
    private boolean cargar(){
        java.io.BufferedReader lector=null;
        try {
            lector=new java.io.BufferedReader(new java.io.FileReader("config_rmi.txt"));
            urlRMI=lector.readLine();
            urlProxy=lector.readLine();
            ultNick=lector.readLine();
            ultRutEmpresa=lector.readLine();
            if (ultNick==null)
                ultNick="";
            if (ultRutEmpresa==null)
                ultRutEmpresa="";
            lector.close();
        } catch(java.io.IOException e){
            // lector is still null if the FileReader constructor failed, so close may throw; the
            // empty catch absorbs that.
            try{lector.close();}catch(Exception e2){};
            return false;
        };
        try{
            modoIndirecto=urlRMI.endsWith("I");
            if (modoIndirecto){
                urlRMI=urlRMI.substring(0, urlRMI.length()-1);
                rbtnIndirecto.setSelected(true);
            }else
                rbtnDirecto.setSelected(true);
            txtServidor.setText(urlRMI.substring(0, urlRMI.indexOf(':')));
            String s=urlRMI.substring(urlRMI.indexOf(':')+1);
            if (s.indexOf(',')!=-1){
                txtPuerto.setText(s.substring(0,s.indexOf(',')));
                txtPuerto2.setText(s.substring(s.indexOf(',')+1));
            }else{
                txtPuerto.setText(s);
                txtPuerto2.setText("");
            };
            // Saving writes "-" when there is no proxy. Any value of 2 characters or fewer is
            // treated as no proxy, and the proxy fields are cleared.
            if (urlProxy.length()>2){
                // Splits at the first ':', so "proxy:8080" gives host proxy and port 8080.
                txtProxy.setText(urlProxy.substring(0, urlProxy.indexOf(':')));
                txtPuertoProxy.setText(urlProxy.substring(urlProxy.indexOf(':')+1));
            }else{
                txtProxy.setText("");
                txtPuertoProxy.setText("");
            };
            return true;
        } catch (Exception e){
            return false;
        }
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        btnGrModoPuerto = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        txtPuerto = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        txtServidor = new javax.swing.JTextField();
        btnAyuda = new javax.swing.JButton();
        txtProxy = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        txtPuertoProxy = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        btnAyudaProxy = new javax.swing.JButton();
        jLabel5 = new javax.swing.JLabel();
        txtPuerto2 = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        btnModificar = new javax.swing.JButton();
        btnGuardar = new javax.swing.JButton();
        btnCancelar = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();
        rbtnDirecto = new javax.swing.JRadioButton();
        rbtnIndirecto = new javax.swing.JRadioButton();
        btnAyudaMCP = new javax.swing.JButton();
        jLabel7 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Conexión a Layla-facturación SERVIDOR");
        // Registers this dialog for window events so that windowClosing can dispose it.
        addWindowListener(this);
        // Fixed-pixel AbsoluteLayout in a 387 by 351 panel. The two server port fields sit side by
        // side with a comma label between them, matching the comma in the saved address.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        jLabel1.setText("Puerto por el que atiende :");
        jPanel1.add(jLabel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 63, -1, -1));

        // Pressing Enter in either port field fires an ActionEvent, which saves while editing.
        txtPuerto.addActionListener(this);
        jPanel1.add(txtPuerto, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 63, 54, -1));

        jLabel3.setText("Nombre o IP del Servidor :");
        jPanel1.add(jLabel3, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 36, -1, -1));

        jPanel1.add(txtServidor, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 36, 117, -1));

        btnAyuda.setText("?");
        btnAyuda.addActionListener(this);
        jPanel1.add(btnAyuda, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 36, -1, -1));

        jPanel1.add(txtProxy, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 117, 117, -1));

        jLabel2.setText("Nombre o IP del Proxy :");
        jPanel1.add(jLabel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 117, -1, -1));

        jPanel1.add(txtPuertoProxy, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 144, 54, -1));

        jLabel4.setText("Puerto por el que atiende :");
        jPanel1.add(jLabel4, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 144, -1, -1));

        btnAyudaProxy.setText("?");
        btnAyudaProxy.addActionListener(this);
        jPanel1.add(btnAyudaProxy, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 117, -1, -1));

        jLabel5.setText(",");
        jPanel1.add(jLabel5, new org.netbeans.lib.awtextra.AbsoluteConstraints(252, 72, -1, -1));

        txtPuerto2.addActionListener(this);
        jPanel1.add(txtPuerto2, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 63, 54, -1));

        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 12, 5));

        btnModificar.setText("Modificar");
        btnModificar.addActionListener(this);
        jPanel2.add(btnModificar);

        btnGuardar.setText("Guardar");
        btnGuardar.addActionListener(this);
        jPanel2.add(btnGuardar);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        jPanel2.add(btnCancelar);

        jPanel1.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 306, 387, 36));

        jLabel6.setText("Modo de Conexión a Puerto :");
        jPanel1.add(jLabel6, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 189, -1, -1));

        // Grouping makes the two mode buttons exclusive. Neither is selected until cargar picks
        // one, so a save in repair mode writes direct mode unless the user picks Indirecto.
        btnGrModoPuerto.add(rbtnDirecto);
        rbtnDirecto.setText("Directo");
        jPanel1.add(rbtnDirecto, new org.netbeans.lib.awtextra.AbsoluteConstraints(117, 216, -1, -1));

        btnGrModoPuerto.add(rbtnIndirecto);
        rbtnIndirecto.setText("Indirecto");
        jPanel1.add(rbtnIndirecto, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 216, -1, -1));

        btnAyudaMCP.setText("?");
        btnAyudaMCP.addActionListener(this);
        jPanel1.add(btnAyudaMCP, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 216, -1, -1));

        jLabel7.setForeground(new java.awt.Color(255, 0, 0));
        jLabel7.setText("Cambio de modo podría requerir volver a prender el programa.");
        jPanel1.add(jLabel7, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 261, -1, -1));

        jLabel8.setText("Modo indirecto sólo funciona en layla versión INTERNET.");
        jPanel1.add(jLabel8, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 243, -1, -1));

        getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 387, 351));

        pack();
    }
    // </editor-fold>

public void actionPerformed(java.awt.event.ActionEvent evt) {
    // Routes by identity of the source. The port text fields are listed because pressing Enter in
    // them also triggers saving.
    if (evt.getSource()==txtPuerto)
        txtPuertoActionPerformed(evt);
    else
    if (evt.getSource()==btnAyuda)
        btnAyudaActionPerformed(evt);
    else
    if (evt.getSource()==btnAyudaProxy)
        btnAyudaProxyActionPerformed(evt);
    else
    if (evt.getSource()==txtPuerto2)
        txtPuerto2ActionPerformed(evt);
    else
    if (evt.getSource()==btnModificar)
        btnModificarActionPerformed(evt);
    else
    if (evt.getSource()==btnGuardar)
        btnGuardarActionPerformed(evt);
    else
    if (evt.getSource()==btnCancelar)
        btnCancelarActionPerformed(evt);
    else
    if (evt.getSource()==btnAyudaMCP)
        btnAyudaMCPActionPerformed(evt);
}


public void windowActivated(java.awt.event.WindowEvent evt) {
}

public void windowClosed(java.awt.event.WindowEvent evt) {
}

/**
 * Only closing needs handling; the other WindowListener methods are empty.
 */
public void windowClosing(java.awt.event.WindowEvent evt) {
    if (evt.getSource()==this)
        closeDialog(evt);
}

public void windowDeactivated(java.awt.event.WindowEvent evt) {
}

public void windowDeiconified(java.awt.event.WindowEvent evt) {
}

public void windowIconified(java.awt.event.WindowEvent evt) {
}

public void windowOpened(java.awt.event.WindowEvent evt) {
}

    /**
     * Enter in the second port field saves only while editing, passing null because the save
     * handler ignores its event.
     */
    private void txtPuerto2ActionPerformed(java.awt.event.ActionEvent evt) {
        if (estado==4)
            btnGuardarActionPerformed(null);
    }

    private void btnAyudaProxyActionPerformed(java.awt.event.ActionEvent evt) {
        UtilI.showMessage(this,
            "La información aquí es similar a la de el servidor, pero relativo al PROXY, si es que usa alguno.\n"+
            "Si no aplica, deje los campos en blanco. Pregunte al administrador de la red.");
    }

    private void btnAyudaActionPerformed(java.awt.event.ActionEvent evt) {
        UtilI.showMessage(this,
            "En el primer campo debe indicar el Nombre de la máquina donde reside Layla-facturación SERVIDOR,\n"+
            "tal cual se muestra en su entorno de red. Si el servidor se encontrase en la misma máquina\n"+
            "que este cliente, se debe usar el nombre: localhost.\n"+
            "En lugar del nombre del servidor puede ir su IP, si fuera fija. La IP para localhost es 127.0.0.1\n"+
            "En el puerto debe ir el puerto por el que el servidor está configurado para atender.\n"+
            "El puerto es un número y en este caso puede ir de 1024 a 65535. Pregunte al administrador del servidor."
        );
    }


    private void txtPuertoActionPerformed(java.awt.event.ActionEvent evt) {
        if (estado==4)
            btnGuardarActionPerformed(null);
    }

    /**
     * Only switches to editing; the values already on screen are kept as the starting point.
     */
    private void btnModificarActionPerformed(java.awt.event.ActionEvent evt) {
        estado=4;
        actualizarHabilitaciones();
    }

    /**
     * Reloads from the file to throw away edits. If the file cannot be read, the typed values
     * remain on screen, now locked, because cargar changes nothing on an I/O error.
     */
    private void btnCancelarActionPerformed(java.awt.event.ActionEvent evt) {
        cargar();
        estado=2;
        actualizarHabilitaciones();
    }

    private void btnGuardarActionPerformed(java.awt.event.ActionEvent evt) {
        UtilI.commitEdits(this);
        if (this.txtServidor.getText().length()==0){
            UtilI.showError(this,"Debe indicar el nombre o dirección IP del servidor");
            txtServidor.requestFocus();
            return;
        };
        // Server ports must fall between 1024 and 65535, while the proxy port below allows 1 to
        // 65535.
        if (!Validador.esInt(txtPuerto.getText(),1024,65535)){
            UtilI.showError(this,"Debe indicar el puerto en el que atiende el servidor.");
            txtPuerto.requestFocus();
            return;
        };
        if (txtPuerto2.getText().length()!=0 && !Validador.esInt(txtPuerto2.getText(),1024,65535)){
            UtilI.showError(this,"El segundo puerto indicado no es válido.\nLos puertos permitidos van de 1024 a 65535.");
            txtPuerto2.requestFocus();
            return;
        };
        String urlRMI=txtServidor.getText()+":"+txtPuerto.getText();
        if (txtPuerto2.getText().length()!=0)
            urlRMI=urlRMI+","+txtPuerto2.getText();
        if (rbtnIndirecto.isSelected())
            urlRMI=urlRMI+"I";
        String urlProxy="-";
        if (txtProxy.getText().length()!=0 || txtPuertoProxy.getText().length()!=0){
            if (txtProxy.getText().length()==0){
                UtilI.showMessage(this,"Debe indicar el nombre o dirección IP del proxy");
                txtProxy.requestFocus();
                return;
            };
            if (!Validador.esInt(txtPuertoProxy.getText(),1,65535)){
                UtilI.showMessage(this,"Debe indicar el puerto en el que atiende el proxy.");
                txtPuertoProxy.requestFocus();
                return;
            };
            urlProxy=txtProxy.getText()+":"+txtPuertoProxy.getText();
        };
        try{
            // Overwrites the whole file, keeping the order that cargar reads. Exceptions are
            // raised when opening the file, and after closing if a write error was recorded.
            // PrintWriter does not throw on later write errors; it records them for checkError.
            java.io.PrintWriter escritor=new java.io.PrintWriter(new java.io.FileWriter("config_rmi.txt"));
            escritor.println(urlRMI);
            escritor.println(urlProxy);
            escritor.println(ultNick==null?"":ultNick);
            escritor.println(ultRutEmpresa==null?"":ultRutEmpresa);
            escritor.close();
            if (escritor.checkError())
                throw new java.io.IOException();
        }catch(Exception e){
            UtilI.showError(this,
                "Hubo un error al guardar los datos en el archivo de configuración.\n"+
                "Puede que su cuenta de usuario no tenga suficientes permisos para la operación."
            );
            return;
        };
        estado=2;
        actualizarHabilitaciones();
        
    }

    /**
     * Hides and disposes the dialog when it is closed from the title bar.
     */
    private void closeDialog(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
    }

    private void btnAyudaMCPActionPerformed(java.awt.event.ActionEvent evt) {
        UtilI.showMessage(this,
            "Modo DIRECTO es el único que funciona si el servidor está en su red local.\n\n"+
            "Modo INDIRECTO sólo funciona en layla-internet, y es el modo preferente en tal caso,\n"+
            "pues sirve para evadir algún tipo de bloqueo a la conexión que ejerza su proveedor de internet.\n\n"+
            "Modo directo es ligeramente más rápido que el indirecto pero la diferencia es negligible."
        );
    }


    private javax.swing.JButton btnAyuda;
    private javax.swing.JButton btnAyudaMCP;
    private javax.swing.JButton btnAyudaProxy;
    private javax.swing.JButton btnCancelar;
    private javax.swing.ButtonGroup btnGrModoPuerto;
    private javax.swing.JButton btnGuardar;
    private javax.swing.JButton btnModificar;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JRadioButton rbtnDirecto;
    private javax.swing.JRadioButton rbtnIndirecto;
    private javax.swing.JTextField txtProxy;
    private javax.swing.JTextField txtPuerto;
    private javax.swing.JTextField txtPuerto2;
    private javax.swing.JTextField txtPuertoProxy;
    private javax.swing.JTextField txtServidor;
    // End of variables declaration

}
