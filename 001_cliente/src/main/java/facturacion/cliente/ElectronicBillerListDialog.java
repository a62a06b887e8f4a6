/*
 * Loads a downloaded, semicolon-separated list of electronic billers and sends its RUT and e-mail
 * pairs to the server. The constructor shows when the automatic run last happened, read from the
 * date parameter fechaUltActEmails. chooseFile stores the chosen file in selectedFile, fills a
 * preview table and enables the update button. importList then rereads the whole file, filters and
 * converts the rows, checks that enough remain, and passes them to
 * AppContext.DataAccess.updateElectronicBillers. Clicking the link label passes the download page
 * address to UtilI.openUrl.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import reutil.Fecha;
import reutil.LectorArchTab;
import reutil.Validador;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

/**
 * One listener handles the two buttons, clicks on the link label and the window closing.
 */
public class ElectronicBillerListDialog extends JDialog implements ActionListener, MouseListener, WindowListener {
    /**
     * Set by chooseFile and read by importList without a null check, which is why
     * updateButtonState ties the update button to it.
     */
    private File selectedFile = null;

    private void updateButtonState() {
        // Update is possible only after a file has been chosen.
        updateButton.setEnabled(selectedFile != null);
    }

    /** Creates new form ElectronicBillerListDialog */
    public ElectronicBillerListDialog(JFrame padre, boolean modal) {
        super(padre, modal);
        initComponents();

        // If the last-run date cannot be read, the error is shown and the dialog is disposed
        // before it is ever displayed; the return skips showWindow.
        try {
            Fecha f = AppContext.CatalogService.getDateParameter(AppContext.Session, "fechaUltActEmails");
            lastRunLabel.setText("ESTA TAREA SE REALIZA AUTOMÁTICAMENTE (última vez fue el " + f + ")");
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            dispose();
            return;
        }

        updateButtonState();

        UtilI.showWindow(this);
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // Lays out instructions, the file field, the preview table and the update button at
        // absolute positions. The preview table starts with no rows or columns and is filled by
        // chooseFile.
        mainPanel = new JPanel();
        introLabel = new JLabel();
        step2Label = new JLabel();
        step1Label = new JLabel();
        fileNameField = new JTextField();
        downloadDescLabel = new JLabel();
        browseButton = new JButton();
        updateButton = new JButton();
        clientsInfoLabel = new JLabel();
        emailInfoLabel = new JLabel();
        linkLabel = new JLabel();
        urlLabel = new JLabel();
        optionHintLabel = new JLabel();
        timeLabel = new JLabel();
        previewLabel = new JLabel();
        tablePanel = new JPanel();
        previewScrollPane = new JScrollPane();
        previewTable = new JTable();
        lastRunLabel = new JLabel();
        normalLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Carga de Archivo de Listado de Facturadores Electrónicos");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        introLabel.setText("El SII publica la lista de quienes son facturadores electrónicos,");
        mainPanel.add(introLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 63, -1, -1));

        step2Label.setForeground(new Color(0, 0, 255));
        step2Label.setText("2.- PRESIONE ACTUALIZAR:");
        mainPanel.add(step2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 351, -1, -1));

        step1Label.setForeground(new Color(0, 0, 255));
        step1Label.setText("1.- BAJE EL ARCHIVO Y SELECCIÓNELO:");
        mainPanel.add(step1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 189, -1, -1));

        // Display only; files are chosen through browseButton.
        fileNameField.setEditable(false);
        mainPanel.add(fileNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 207, 351, -1));

        downloadDescLabel.setText("y permite descargar la información de su página:");
        mainPanel.add(downloadDescLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 81, -1, -1));

        browseButton.setText("...");
        browseButton.addActionListener(this);
        mainPanel.add(browseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 207, -1, -1));

        updateButton.setText("Actualizar");
        updateButton.addActionListener(this);
        mainPanel.add(updateButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(234, 378, -1, -1));

        clientsInfoLabel.setText("Los clientes y proveedores listados se indicarán como facturadores electrónicos en su ficha.");
        mainPanel.add(clientsInfoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 432, -1, -1));

        emailInfoLabel.setText("También se actualizarán los e-mails de intercambio.");
        mainPanel.add(emailInfoLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 450, -1, -1));

        linkLabel.setText("Link:");
        mainPanel.add(linkLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 117, -1, -1));

        urlLabel.setFont(new Font("Tahoma", 1, 11));
        urlLabel.setForeground(new Color(0, 0, 255));
        urlLabel.setText("<html><a href=\"www.sii.cl/factura_electronica/factura_mercado/factura_mercado.htm\">www.sii.cl/factura_electronica/factura_mercado/factura_mercado.htm</a></html>");
        // This listener makes the label clickable; mouseClicked opens the page.
        urlLabel.addMouseListener(this);
        mainPanel.add(urlLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 117, -1, -1));

        optionHintLabel.setText("(opción \"Consultar entre empresas autorizadas\", luego \"Descargar Listado...\")");
        mainPanel.add(optionHintLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 144, -1, -1));

        timeLabel.setText("El proceso puede demorar más de un minuto, favor tenga paciencia. No bloquea otros usuarios.");
        mainPanel.add(timeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));

        previewLabel.setText("=> pequeña muestra del archivo: (si se ve incorrecto, favor contacte soporte primero)");
        mainPanel.add(previewLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 234, -1, -1));

        tablePanel.setLayout(new BorderLayout());

        previewTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        previewScrollPane.setViewportView(previewTable);

        tablePanel.add(previewScrollPane, BorderLayout.CENTER);

        mainPanel.add(tablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 252, 531, 81));

        lastRunLabel.setForeground(new Color(255, 0, 0));
        lastRunLabel.setText("ESTA TAREA SE REALIZA AUTOMÁTICAMENTE (última vez fue el ..)");
        mainPanel.add(lastRunLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 9, -1, -1));

        normalLabel.setForeground(new Color(255, 0, 0));
        normalLabel.setText("Normalmente no necesita usted efectuar esta operación.");
        mainPanel.add(normalLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 27, -1, -1));

        getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 567, 495));

        pack();
    }//GEN-END:initComponents

    /**
     * Both buttons share this listener, so the handler is chosen by event source.
     */
    public void actionPerformed(ActionEvent evt) {//GEN-FIRST:event_actionPerformed
        if(evt.getSource() == browseButton) {
            chooseFile(evt);
        } else if(evt.getSource() == updateButton) {
            importList(evt);
        }
    }//GEN-LAST:event_actionPerformed

    /**
     * Only clicks on the link label are handled; the other mouse callbacks are empty.
     */
    public void mouseClicked(MouseEvent evt) {//GEN-FIRST:event_mouseClicked
        if(evt.getSource() == urlLabel) {
            openLink(evt);
        }
    }//GEN-LAST:event_mouseClicked

    public void mouseEntered(MouseEvent evt) {//GEN-FIRST:event_mouseEntered
    }//GEN-LAST:event_mouseEntered

    public void mouseExited(MouseEvent evt) {//GEN-FIRST:event_mouseExited
    }//GEN-LAST:event_mouseExited

    public void mousePressed(MouseEvent evt) {//GEN-FIRST:event_mousePressed
    }//GEN-LAST:event_mousePressed

    public void mouseReleased(MouseEvent evt) {//GEN-FIRST:event_mouseReleased
    }//GEN-LAST:event_mouseReleased

    public void windowActivated(WindowEvent evt) {//GEN-FIRST:event_windowActivated
    }//GEN-LAST:event_windowActivated

    public void windowClosed(WindowEvent evt) {//GEN-FIRST:event_windowClosed
    }//GEN-LAST:event_windowClosed

    /**
     * Only this dialog's own closing event is handled, by hiding and disposing it.
     */
    public void windowClosing(WindowEvent evt) {//GEN-FIRST:event_windowClosing
        if(evt.getSource() == this) {
            closeWindow(evt);
        }
    }//GEN-LAST:event_windowClosing

    public void windowDeactivated(WindowEvent evt) {//GEN-FIRST:event_windowDeactivated
    }//GEN-LAST:event_windowDeactivated

    public void windowDeiconified(WindowEvent evt) {//GEN-FIRST:event_windowDeiconified
    }//GEN-LAST:event_windowDeiconified

    public void windowIconified(WindowEvent evt) {//GEN-FIRST:event_windowIconified
    }//GEN-LAST:event_windowIconified

    public void windowOpened(WindowEvent evt) {//GEN-FIRST:event_windowOpened
    }//GEN-LAST:event_windowOpened
    
    private void closeWindow(WindowEvent evt) {
        setVisible(false);
        dispose();
    }
    
    /**
     * A null file (chooser cancelled) keeps any earlier selection. selectedFile is set before the
     * preview is read, so a file whose preview fails to read still stays selected.
     */
    private void chooseFile(ActionEvent evt) {
        File inFile = UtilI.chooseFile(ElectronicBillerListDialog.this, "Listado facturadores electrónicos?", ".csv");

         if(inFile == null)
             return;
        
        fileNameField.setText(inFile.getName());

        selectedFile = inFile;

        // file preview only
        LectorArchTab lec = new LectorArchTab(inFile, 5);
        Informe inData = null;
        try {
            // The second argument to leer is used only for this preview; importList reads the full
            // file with leer(';').
            inData = lec.leer(';', 4);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // Columns are removed from the highest index down so lower indexes stay valid. With five
        // or more columns, everything from index 5 up is removed, then 3 and then 2. This leaves
        // original columns 0, 1 and 4 in positions 0, 1 and 2, matching the three titles set
        // below.
        for(int i = inData.getNCols()-1; i>=5; --i)
            inData.eliminarColumna(i, true);

        inData.eliminarColumna(3, true);
        inData.eliminarColumna(2, true);
        // The first row is dropped, as importList also does, so the preview shows the same rows
        // the import works on.
        inData.eliminarFila(0);

        inData.setTitulosColumnas(new String[] {"RUT", "Nombre", "E-mail intercambio"});

        // Widths passed to UtilI.fillTable for the RUT, name and e-mail columns, in that order.
        int[] columnWidths = new int[] {16, 60, 24};
           
        UtilI.fillTable(previewTable, columnWidths, inData);

        // Enables the update button now that selectedFile is set.
        updateButtonState();
    }
    
    /**
     * Reads the whole file and drops its first row. It then keeps only rows whose column 0 passes
     * Validador.esRut after Util.formatear and whose column 4 contains an @. Each kept row becomes
     * a two-column row of an int RUT and an e-mail.
     */
    private void importList(ActionEvent evt) {
        LectorArchTab lec = new LectorArchTab(selectedFile, 5);
        Informe r = null;
        try {
            r = lec.leer(';');
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        r.eliminarFila(0);

        Informe datosEmail = new Informe();

        // Row-count check before any conversion: a file with 160000 or fewer remaining rows is
        // refused with a warning, and nothing is sent.
        if(r.size() <= 160000) {
            UtilI.showWarning(this, "El archivo que ha seleccionado no parece estar correcto,\n"
                    + "pues sólo tiene "+r.size()+" filas, siendo que los facturadores electrónicos son mayor cantidad.\n\n"
                    + "Puede que se haya descargado mal o que ud no haya seleccionado el archivo correcto."
                    );
            
            return;
        }

        for(int i=0; i<r.size(); ++i) {
            String rutS = Util.formatear(""+r.get(i, 0));

            if(!Validador.esRut(rutS))
                continue;

            // A missing cell becomes the text null through concatenation, which has no @ and so is
            // skipped below.
            String email = ""+r.get(i, 4);

            if(email.indexOf("@") == -1) {
                continue;
            }

            // Dots are removed and the part before the hyphen is parsed as an int. For example, a
            // formatted value 12.345.678-5 becomes 12345678-5 and then the number 12345678; the
            // part after the hyphen is dropped.
            rutS = rutS.replace(".", "");
            int rut = Integer.parseInt(rutS.substring(0, rutS.indexOf("-")));

            // This one address is replaced by the string s before storing; every other e-mail is
            // kept as read.
            if(email.equals("FacturacionMIPYME@sii.cl"))
                email = "s";

            datosEmail.agregarComoFila(new Object[] {rut, email});
        }

        // The same threshold is applied again to the rows that passed filtering. A file with
        // enough lines but too few valid RUT and e-mail pairs is therefore still refused.
        if(datosEmail.size() <= 160000) {
            UtilI.showWarning(this, "El archivo que ha seleccionado no parece estar correcto,\n"
                    + "pues sólo tiene "+datosEmail.size()+" filas, siendo que los facturadores electrónicos son mayor cantidad.\n\n"
                    + "Puede que se haya descargado mal, o que ud no haya seleccionado el archivo correcto.\n\n"
                    + "Si cree haber hecho todo correcto favor contacte soporte."
                    );
            
            return;
        }

        try {
            // Rows are ordered on column 0, the numeric RUT, before being handed to
            // updateElectronicBillers.
            datosEmail.orderBy(0, true);
            AppContext.DataAccess.updateElectronicBillers(AppContext.Session, datosEmail);
        } catch(Exception ex) {
            UtilI.showError(this, ex);
            return;
        }

        // The dialog is closed as soon as the call returns without an exception; the message tells
        // the user the work goes on in the background.
        UtilI.showMessage(this, "Muy bien. La tarea se seguirá realizando en segundo plano, puede que tarde unos pocos minutos.");
        setVisible(false);
        dispose();
    }

    /**
     * Opens a fixed page address through UtilI.openUrl; the address used does not depend on the
     * label's text.
     */
    private void openLink(MouseEvent evt) {
        String mientra = urlLabel.getText();
        String str = "http://www.sii.cl/factura_electronica/factura_mercado/factura_mercado.htm";
        UtilI.openUrl(str);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton updateButton;
    private JButton browseButton;
    private JLabel introLabel;
    private JLabel normalLabel;
    private JLabel step1Label;
    private JLabel downloadDescLabel;
    private JLabel linkLabel;
    private JLabel optionHintLabel;
    private JLabel timeLabel;
    private JLabel clientsInfoLabel;
    private JLabel step2Label;
    private JLabel previewLabel;
    private JLabel emailInfoLabel;
    private JPanel mainPanel;
    private JPanel tablePanel;
    private JScrollPane previewScrollPane;
    private JLabel lastRunLabel;
    private JTable previewTable;
    private JTextField fileNameField;
    private JLabel urlLabel;
    // End of variables declaration//GEN-END:variables

}
