package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import facturacion.app.AppContext;
import reutil.Util;
import reutil.UtilI;

/**
 * Interfaz gráfica para enviar la orden de compra por e-mail.
 */
public class EnvioOrdenCorreo extends JDialog implements ActionListener, WindowListener
{
    // Datos del envío.
    private facturacion.ent.CreditNote orden;
    private File archivo;

    private JButton btnCancelar;
    private JButton btnEnviar;
    private JButton btnVerArchivo;

    private JLabel lblAyuda;
    private JLabel lblTextoAdicional;
    private JLabel lblDestinatario;

    private JPanel panelBotones;
    private JPanel panelObservaciones;
    private JScrollPane scrollObservaciones;
    private JPanel panelPrincipal;

    // Texto
    private JTextField txtDestinatario;
    private JTextArea txtObservaciones;
    private JTextField txtTituloAdicional;


    /** Creates new form EnvioOrdenCorreo */
    public EnvioOrdenCorreo( javax.swing.JDialog padre, boolean modal,
                             facturacion.ent.CreditNote orden, File archivo,
                             String mailDestino )
    {
        super(padre, modal);
        // The components are built before orden and archivo are assigned, so construirInterfaz
        // must not use either of them.
        construirInterfaz();

        this.orden = orden;
        this.archivo = archivo;

        txtDestinatario.setText(mailDestino);
        inicializar();
        UtilI.centrar(this); // centrar
    }

    private void inicializar() {

    }

    /** Construye la interfaz Swing.
     */
    private void construirInterfaz()
    {
        panelPrincipal = new JPanel();
        lblTextoAdicional = new JLabel();
        panelBotones = new JPanel();
        btnEnviar = new JButton();
        btnCancelar = new JButton();
        lblDestinatario = new JLabel();
        txtDestinatario = new JTextField();
        panelObservaciones = new JPanel();
        scrollObservaciones = new JScrollPane();
        txtObservaciones = new JTextArea();
        txtTituloAdicional = new JTextField();
        lblAyuda = new JLabel();
        btnVerArchivo = new JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Envío Orden de Compra por E-mail");
        addWindowListener(this);

        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        panelPrincipal.setPreferredSize(new Dimension(180, 200));
        panelPrincipal.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        lblTextoAdicional.setText("Texto adicional en título del mensaje:");
        lblTextoAdicional.setVerticalAlignment(1);
        lblTextoAdicional.setVerticalTextPosition(1);
        panelPrincipal.add(lblTextoAdicional, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        // Buttons are right-aligned with 5-pixel horizontal and 1-pixel vertical gaps.
        panelBotones.setLayout(new FlowLayout(2, 5, 1));

        btnEnviar.setText("Enviar");
        btnEnviar.addActionListener(this);
        panelBotones.add(btnEnviar);

        btnCancelar.setText("Cancelar");
        btnCancelar.addActionListener(this);
        panelBotones.add(btnCancelar);

        panelPrincipal.add(panelBotones, new org.netbeans.lib.awtextra.AbsoluteConstraints(198, 342, 225, 27));

        lblDestinatario.setText("E-mail destinatario: (si es más de uno, separe con comas)");
        panelPrincipal.add(lblDestinatario, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));
        panelPrincipal.add(txtDestinatario, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, 396, -1));

        panelObservaciones.setBorder(BorderFactory.createTitledBorder(null, "Observaciones adicionales dentro del e-mail", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Tahoma", 0, 11), new Color(0, 0, 255)));
        panelObservaciones.setLayout(new BorderLayout());

        txtObservaciones.setColumns(20);
        txtObservaciones.setRows(5);
        scrollObservaciones.setViewportView(txtObservaciones);

        panelObservaciones.add(scrollObservaciones, BorderLayout.CENTER);
        panelPrincipal.add(panelObservaciones, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 135, 414, 171));
        panelPrincipal.add(txtTituloAdicional, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, 261, -1));

        lblAyuda.setText("(después de \"Orden de Compra N°..\")");
        panelPrincipal.add(lblAyuda, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 101, -1, -1));

        btnVerArchivo.setText("ver archivo");
        btnVerArchivo.addActionListener(this);
        panelPrincipal.add(btnVerArchivo, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 342, -1, -1));

        getContentPane().add(panelPrincipal, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 432, 378));

        pack();
    }


    /** Reacciona a los eventos en GUI */
    @Override
    public void actionPerformed(ActionEvent ev)
    {
        if ( ev.getSource() == btnEnviar )
            enviar(ev);
        else if ( ev.getSource() == btnCancelar )
            cerrar(ev);
        else if ( ev.getSource() == btnVerArchivo )
            verArchivo(ev);
    }


    @Override
    public void windowActivated(WindowEvent ev) {
    }

    @Override
    public void windowClosed(WindowEvent ev) {
    }

    @Override
    public void windowClosing(WindowEvent ev) {
        // Closing from the title bar runs the same cleanup as the Cancel button.
        if ( ev.getSource() == this )
            cerrar(ev);
    }

    @Override
    public void windowDeactivated(WindowEvent ev) {
    }

    @Override
    public void windowDeiconified(WindowEvent ev) {
    }

    @Override
    public void windowIconified(WindowEvent ev) {
    }

    @Override
    public void windowOpened(WindowEvent ev) {
    }

    /** Cerrar el formulario.
     */
    private void cerrar(ActionEvent ev) {
        setVisible(false);
        dispose();
    }

    /** Cerrar el formulario.
     */
    private void cerrar(WindowEvent ev) {
        setVisible(false);
        dispose();
    }

    /** Ver el archivo adjunto.
     */
    private void verArchivo( ActionEvent ev ) {
        // Opens the same file that will be attached, so it can be checked before sending.
        UtilI.abrirArchivo(archivo);
    }

    /** Enviar el mensaje por e-mail.
     */
    private void enviar( ActionEvent ev ) {
        UtilI.terminarEdicion(this);
        
        // Validamos los mail destino
        if( !reutil.Validador.esEmail(txtDestinatario.getText()) ) {
            Vector mails = Util.separar(txtDestinatario.getText(), ",");
            for( int i = 0; i < mails.size(); ++i ) {
                String m = ((String)mails.get(i)).trim();
                if( !reutil.Validador.esEmail( m ) ) {
                    UtilI.mostrarMensaje(this, "Indique un e-mail correcto (" + m + ")");
                    txtDestinatario.requestFocus();
                    return;
                }
            }
        }

        // The recipient text is passed on exactly as typed, commas and spaces included, not as the
        // trimmed list checked above.
        String mailDestino = txtDestinatario.getText();
        String titulo = txtTituloAdicional.getText();
        String cuerpo = Util.formatearTexto( txtObservaciones.getText() );

        // Cargamos el archivo que se enviará como adjunto.
        reutil.Archivo folioXml = new reutil.Archivo();
        try {
            // The attachment is loaded from the file before sending. A failure in loading or
            // sending shows the error and leaves the dialog open for another try.
            folioXml.cargar(archivo);
            AppContext.CatalogService.enviarOrdenPorEmail(AppContext.Session, orden, folioXml,
                                     mailDestino, "", titulo, cuerpo );
        } catch ( Exception ex ) {
            UtilI.mostrarError(this, ex);
            return;
        }
    
        // The dialog closes only after a successful send.
        UtilI.mostrarMensaje(this, "Mensaje enviado a "+mailDestino);
        // The cast selects the ActionEvent overload of cerrar; a bare null would match both
        // overloads and not compile.
        cerrar((ActionEvent)null);
    }
}
