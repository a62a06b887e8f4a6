/*
 * Compares the list of received DTEs that the SII offers for download as a semicolon-separated
 * file against the DTEs recorded in this system. chooseFile reads the chosen file, trims it, shows
 * it in dteTable and keeps it in loadedTable; only after a file is chosen is the Revisar button
 * enabled. compareDtes turns each row of loadedTable into a ReceivedDte, sends the whole list to
 * checkReceivedDtes and shows what comes back in a separate report window. The constructor also
 * shows the exchange email from the stored configuration and closes the dialog if that cannot be
 * read.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.math.BigDecimal;
import java.util.Vector;

import javax.swing.JDialog;

import facturacion.ent.ReceivedDte;
import reutil.LectorArchTab;
import reutil.Informe;
import reutil.Util;
import reutil.UtilI;

public class ReceivedDteCheckDialog extends JDialog implements ActionListener, MouseListener, WindowListener {
    /**
     * Trimmed file contents set by chooseFile and read by compareDtes; the column indexes used
     * there assume the layout chooseFile leaves.
     */
    private reutil.Informe loadedTable = null;
    /**
     * Set as soon as a file is chosen; its presence alone decides whether Revisar is enabled.
     */
    private File selectedFile = null;
    
        /**
         * Creates new form ReceivedDteCheckDialog
         */
        public ReceivedDteCheckDialog(javax.swing.JFrame parent, boolean modal) {
            super(parent, modal);
            initComponents();
            // load exchange email
            try {
                // A null configuration leaves the email field blank rather than failing.
                facturacion.ent.Config confi = facturacion.app.AppContext.DataAccess.getConfig(facturacion.app.AppContext.Session);
                if (confi != null)
                    emailField.setText(confi.exchangeEmail);
                else
                    emailField.setText("");
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                // On a configuration error the dialog is disposed and the return skips showing it.
                dispose();
                return;
            }
            
            // state
            updateButtonState();
            
            // final touches
            UtilI.showWindow(this);
        }
        
        /**
         * Called from the constructor, when Revisar starts disabled, and again after a file is
         * loaded.
         */
        private void updateButtonState() {
            reviewButton.setEnabled(selectedFile != null);
        }
        
        
        /**
         * Este metodo es llamado por el constructor para inicializar el formulario.
         */
        @SuppressWarnings("unchecked")
        // <editor-fold defaultstate="collapsed" desc="Codigo Generado por el Editor de Formularios">//GEN-BEGIN:initComponents
        private void initComponents() {

                mainPanel = new javax.swing.JPanel();
                instructionLabel = new javax.swing.JLabel();
                step2Label = new javax.swing.JLabel();
                step1Label = new javax.swing.JLabel();
                fileNameField = new javax.swing.JTextField();
                browseButton = new javax.swing.JButton();
                reviewButton = new javax.swing.JButton();
                noXmlLabel = new javax.swing.JLabel();
                usageLabel = new javax.swing.JLabel();
                linkLabel = new javax.swing.JLabel();
                siiLinkLabel = new javax.swing.JLabel();
                optionLabel = new javax.swing.JLabel();
                forwardLabel = new javax.swing.JLabel();
                sampleLabel = new javax.swing.JLabel();
                tablePanel = new javax.swing.JPanel();
                tableScroll = new javax.swing.JScrollPane();
                dteTable = new javax.swing.JTable();
                sourceLabel = new javax.swing.JLabel();
                emailLabel = new javax.swing.JLabel();
                emailField = new javax.swing.JTextField();
                noteLabel = new javax.swing.JLabel();
                includeUnrecordedCheck = new javax.swing.JCheckBox();

                setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
                setTitle("Cotejo de DTEs recibidos en sistema v/s DTEs recibidos en SII");
                // The dialog listens to its own window events so windowClosing can hide and
                // dispose it.
                addWindowListener(this);
                getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

                mainPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

                instructionLabel.setText("El SII permite descargar un archivo con una lista de DTEs emitidos a su empresa recientemente (desde día 1 mes anterior)");
                mainPanel.add(instructionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

                step2Label.setForeground(new java.awt.Color(0, 0, 255));
                step2Label.setText("2.- PRESIONE REVISAR:");
                mainPanel.add(step2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 306, -1, -1));

                step1Label.setForeground(new java.awt.Color(0, 0, 255));
                step1Label.setText("1.- BAJE EL ARCHIVO Y SELECCIÓNELO:");
                mainPanel.add(step1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 144, -1, -1));

                fileNameField.setEditable(false);
                mainPanel.add(fileNameField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 162, 351, -1));

                browseButton.setText("...");
                browseButton.addActionListener(this);
                mainPanel.add(browseButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 162, -1, -1));

                reviewButton.setText("Revisar");
                reviewButton.addActionListener(this);
                mainPanel.add(reviewButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(315, 333, -1, -1));

                noXmlLabel.setText("Se le mostrarán todos los DTEs de la lista, de los cuales no se ha recibido XML.");
                mainPanel.add(noXmlLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 387, -1, -1));

                usageLabel.setText("Usted podría registrar estos documentos manualmente, si cuenta con el impreso(o el pdf),");
                mainPanel.add(usageLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 405, -1, -1));

                linkLabel.setText("Link:");
                mainPanel.add(linkLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));

                siiLinkLabel.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
                siiLinkLabel.setForeground(new java.awt.Color(0, 0, 255));
                siiLinkLabel.setText("<html><a href=\"www.sii.cl/factura_electronica/factura_mercado/factura_mercado.htm\">www.sii.cl/factura_electronica/factura_mercado/factura_mercado.htm</a></html>");
                // The dialog is the label's mouse listener; only clicks are acted on.
                siiLinkLabel.addMouseListener(this);
                mainPanel.add(siiLinkLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 72, -1, -1));

                optionLabel.setText("(opción \"Mis DTE recibidos en el SII\")");
                mainPanel.add(optionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 99, -1, -1));

                forwardLabel.setText("o puede solicitar a sus proveedores el reenvío de los XML a su email de intercambio.");
                mainPanel.add(forwardLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 423, -1, -1));

                sampleLabel.setText("=> pequeña muestra del archivo: (si títulos no concuerdan con contenido, favor contacte soporte primero)");
                mainPanel.add(sampleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 189, -1, -1));

                tablePanel.setLayout(new java.awt.BorderLayout());

                // Starts empty; chooseFile fills it through UtilI.fillTable.
                dteTable.setModel(new javax.swing.table.DefaultTableModel(
                        new Object [][] {

                        },
                        new String [] {

                        }
                ));
                tableScroll.setViewportView(dteTable);

                tablePanel.add(tableScroll, java.awt.BorderLayout.CENTER);

                mainPanel.add(tablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 207, 684, 81));

                sourceLabel.setText("por parte de otros contribuyentes, de la siguiente página:");
                mainPanel.add(sourceLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 36, -1, -1));

                emailLabel.setText("Recuerde, su e-mail de intercambio es:");
                mainPanel.add(emailLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 459, -1, -1));

                emailField.setEditable(false);
                emailField.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
                mainPanel.add(emailField, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 477, 378, -1));

                noteLabel.setText("Note que después puede marcar un rango checando el primero y el último día. Finalmente botón \"Bajar Archivo\".");
                mainPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(54, 117, -1, -1));

                includeUnrecordedCheck.setText("incluir los registrados pero sin XML");
                // The box is read when Revisar is pressed, so changing it afterwards takes another
                // press to show.
                mainPanel.add(includeUnrecordedCheck, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 333, -1, -1));

                getContentPane().add(mainPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 720, 504));

                pack();
            }// </editor-fold>//GEN-END:initComponents
	
	
	/**
	 * Eventos
	 */
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the event source; both buttons registered this dialog as their listener.
		if (e.getSource() == browseButton) {
			this.chooseFile(e);
		}

		else if (e.getSource() == reviewButton) {
			this.compareDtes(e);
		}
	}

	public void mouseClicked(MouseEvent e) {
		// A click on the link label opens the download page in the browser.
		if (e.getSource() == siiLinkLabel) {
			this.openSiiLink(e);
		}
	}

	/**
	 * MouseListener needs all five methods; only mouseClicked does anything.
	 */
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	
	/**
	 * Only the dialog's own closing event closes it.
	 */
	public void windowClosing(WindowEvent e) {
		if (e.getSource() == this) {
			this.closeDialog(e);
		}
	}
	
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}

	
	/**
	 * Hides before disposing the window.
	 */
	private void closeDialog(WindowEvent e) {
		setVisible(false);
		dispose();
	}

	private void chooseFile(ActionEvent event) {
            // A null result means nothing was chosen and the current file and table stay as they
            // were.
            File archivo = UtilI.chooseFile(this, "Listado DTEs recibidos en SII?", ".csv");
            if (archivo == null) return;
            fileNameField.setText(archivo.getName());
            selectedFile = archivo;

            // load the table
            LectorArchTab archivoTab = new LectorArchTab(archivo, 9);
            Informe tabla;
            // The file is read with ';' as the separator; a read failure shows the error and
            // leaves dteTable and loadedTable unchanged.
            try {
                tabla = archivoTab.leer(';');
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }

            // little format
            tabla.eliminarFila(0);
            tabla.eliminarColumna(8);
            tabla.eliminarColumna(0);
            tabla.setTitulosColumnas(new String[]{"RUT","Razón Social","Tipo Doc","Folio Doc","F.Emisión","Monto","Fecha-Hora Recepción en SII"});
            // Indexes 3 and 5 are the Folio Doc and Monto columns named by the titles above.
            tabla.formatearCifras(new int[] {3, 5});
            int[] anchos = {11, 26, 16, 10, 10, 10, 17};
            UtilI.fillTable(dteTable, anchos, tabla);

            updateButtonState();
            // loadedTable is set only after the sample is shown, so compareDtes sees the same
            // trimmed table.
            loadedTable = tabla;
	}

	/**
	 * Reads columns by the positions chooseFile leaves: 0 RUT, 1 business name, 2 document type
	 * text, 3 folio, 4 issue date read by getDesdeFechaSII, 5 amount. The results are shown in a
	 * non-modal VInfoTabla with one width per report column.
	 */
	private void compareDtes(ActionEvent event) {
            // make the DTE array from the file
            Vector<ReceivedDte> misdtes = new Vector<ReceivedDte>();
            for (int i = 0; i < loadedTable.size(); i ++) {
                    ReceivedDte esteDte = new ReceivedDte();
                    String tipoDoc = "" + loadedTable.get(i, 2);
                    // Type text is matched ignoring case against fixed names; the first name not
                    // matched aborts the whole check with a warning before anything is sent.
                    if (tipoDoc.equalsIgnoreCase("Factura Electronica"))
                        esteDte.docType = facturacion.ent.DocumentTypes.FACTURA_ELECTRONICA;
                    else if (tipoDoc.equalsIgnoreCase("Factura No Afecta o Exenta Electrónica"))
                        esteDte.docType = facturacion.ent.DocumentTypes.FACTURA_EXENTA_ELECTRONICA;
                    else if (tipoDoc.equalsIgnoreCase("Nota de Credito Electronica"))
                        esteDte.docType = facturacion.ent.DocumentTypes.NOTA_CREDITO_ELECTRONICA;
                    else if (tipoDoc.equalsIgnoreCase("Nota de Debito Electronica"))
                        esteDte.docType = facturacion.ent.DocumentTypes.NOTA_DEBITO_ELECTRONICA;
                    else if (tipoDoc.equalsIgnoreCase("Factura de Compra Electronica"))
                        esteDte.docType = facturacion.ent.DocumentTypes.NOTA_DEBITO_ELECTRONICA;
                    else {
                        UtilI.showWarning(this, "Tipo de Documento no reconocido: " + tipoDoc);
                        return;
                    }
                    
                    // Folio and amount must parse as long; the amount goes into a BigDecimal
                    // through that long, so "125000" becomes 125000 with no fraction.
                    esteDte.folio = Long.parseLong("" + loadedTable.get(i, 3));
                    esteDte.issueDate = reutil.Fecha.getDesdeFechaSII("" + loadedTable.get(i, 4));
                    esteDte.amount = new BigDecimal(Long.parseLong("" + loadedTable.get(i, 5)));
                    // The RUT is passed through Util.formatRut before sending.
                    esteDte.rut = Util.formatRut("" + loadedTable.get(i, 0));
                    esteDte.businessName = "" + loadedTable.get(i, 1);
                    misdtes.add(esteDte);
            }
            // send the query and get results
            Vector<ReceivedDte> actDtes;
            try {
                // Each entry sent back carries a registered flag that decides which section of the
                // report it lands in.
                actDtes = facturacion.app.AppContext.DataAccess.checkReceivedDtes(facturacion.app.AppContext.Session, misdtes);
            } catch (Exception ex) {
                UtilI.showError(this, ex);
                return;
            }

            // table model
            Informe tabla = new Informe("DTE recibidos en SII pero que el proveedor no ha enviado");
            tabla.setTitulosColumnas(new String[]{"Doc","Número","Fecha Emis","Monto","RUT","Emisor","Obs"});
            tabla.formatearCifras(new int[] {1, 3});
            // Without the box the subtitle notes that manually registered DTEs are left out.
            if (!this.includeUnrecordedCheck.isSelected()) // recorded ones are NOT included, add note
                tabla.setSubTitulo("DTE recibidos en SII pero que el proveedor no ha enviado, y que tampoco se han registrado manualmente");
            
            // first those NOT recorded
            for (int i = 0; i < actDtes.size(); i ++) {
                    // First pass adds the entries whose registered flag is false, with an empty
                    // Obs, so they always come before any registered ones.
                    ReceivedDte esteDte = actDtes.get(i);
                    if (! esteDte.registered) // not recorded
                        tabla.agregarComoFila(new Object[]{facturacion.ent.DocumentTypes.getShortName(esteDte.docType),
                                esteDte.folio, esteDte.issueDate,
                                esteDte.amount.longValue(), esteDte.rut, esteDte.businessName, ""});
            }
            
            // then, if included, also those that are recorded but without XML
            if (this.includeUnrecordedCheck.isSelected())
            for (int i = 0; i < actDtes.size(); i ++) {
                    // Second pass runs only when the box is selected and adds registered entries
                    // with a note in Obs.
                    ReceivedDte esteDte = actDtes.get(i);
                    if (esteDte.registered) // recorded
                        tabla.agregarComoFila(new Object[]{facturacion.ent.DocumentTypes.getShortName(esteDte.docType),
                                esteDte.folio, esteDte.issueDate,
                                esteDte.amount.longValue(), esteDte.rut, esteDte.businessName, "registrada manual pero sin XML"});
            }

            // present the table
            reutil.VInfoTabla laTabla = new reutil.VInfoTabla(
                    this, false, "DTEs no recibidos directamente",
                    tabla.getTitulo(), null,
                    tabla,
                    new int[]{7,10,11,11,12,24,25});
	}


	/**
	 * The page opened is a fixed address; the label text is not used to build it.
	 */
	private void openSiiLink(MouseEvent e) {
		siiLinkLabel.getText();
		UtilI.openUrl("http://www.sii.cl/factura_electronica/factura_mercado/factura_mercado.htm");
	}

	
	
        // Variables declaration - do not modify//GEN-BEGIN:variables
        private javax.swing.JButton browseButton;
        private javax.swing.JTable dteTable;
        private javax.swing.JLabel emailLabel;
        private javax.swing.JTextField emailField;
        private javax.swing.JTextField fileNameField;
        private javax.swing.JLabel forwardLabel;
        /**
         * Read in compareDtes to decide whether registered entries are reported too.
         */
        private javax.swing.JCheckBox includeUnrecordedCheck;
        private javax.swing.JLabel instructionLabel;
        private javax.swing.JLabel linkLabel;
        private javax.swing.JPanel mainPanel;
        private javax.swing.JLabel noXmlLabel;
        private javax.swing.JLabel noteLabel;
        private javax.swing.JLabel optionLabel;
        private javax.swing.JButton reviewButton;
        private javax.swing.JLabel sampleLabel;
        private javax.swing.JLabel siiLinkLabel;
        private javax.swing.JLabel sourceLabel;
        private javax.swing.JLabel step1Label;
        private javax.swing.JLabel step2Label;
        private javax.swing.JPanel tablePanel;
        private javax.swing.JScrollPane tableScroll;
        private javax.swing.JLabel usageLabel;
        // End of variables declaration//GEN-END:variables
    
}
