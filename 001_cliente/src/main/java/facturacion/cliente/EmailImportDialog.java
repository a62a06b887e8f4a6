/*
 * Lets the user pick a mail account and a date period, optionally list up to 20 received items for
 * them, and ask the server to re-read that period's mail. The constructor builds the widgets,
 * defaults the period to today's, fetches the account configuration and only then shows the
 * dialog. If that fetch fails, the dialog is disposed without being shown. Buttons are routed by
 * source in actionPerformed, and period and mailConfig are the shared state that both listing and
 * re-reading read.
 */
package facturacion.cliente;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.table.DefaultTableModel;

import facturacion.app.AppContext;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.CuentaEmail;
import reutil.VObtPeriodo;
import reutil.Informe;
import reutil.UtilI;

public class EmailImportDialog extends javax.swing.JDialog implements ActionListener, WindowListener
{

    /**
     * Last list returned by readReceipts and shown in the table; it stays null until the first
     * listing.
     */
    private Informe results;
    /**
     * Account whose id drives listing and re-reading. The constructor sets it, and it is replaced
     * only when the account picker returns a result.
     */
    private CuentaEmail mailConfig=null;
    /**
     * Range used for both listing and re-reading; it is replaced only when the period picker
     * returns a non-null value.
     */
    private Periodo period=null;

    public EmailImportDialog(javax.swing.JFrame parent, boolean modal)
    {
        super(parent,modal);
        // The widgets must exist before the period and account fields below are filled.
        buildUi();
        period=Periodo.hoy();
        periodField.setText(""+period);
        try{
            // On failure the dialog is disposed and the constructor returns before showWindow, so
            // the remaining lines never touch a null mailConfig.
            mailConfig=AppContext.DataAccess.getMailConfig(AppContext.Session);
        }catch(Exception e){
            UtilI.showError(this,e);
            dispose();
            return;
        }
        // Completes exchangeLabel's open parenthesis with the lowercase exchange address. This
        // label is set only here, so picking another reading account later leaves it unchanged.
        placeholderLabel.setText(mailConfig.email.toLowerCase()+")");
        readEmailField.setText(mailConfig.email);
        refreshSelection();
        UtilI.showWindow(this);
    }
    private void refreshSelection()
    {
        table.getSelectedRow();
    }

    /**
     * Fetches at most 20 entries, matching limitLabel, for the current account id and period, and
     * fills the table. On error it shows the error, returns false and leaves the previous rows in
     * place.
     */
    private boolean loadReceipts()
    {
      try{
        results=AppContext.DataAccess.readReceipts(AppContext.Session,mailConfig.id,20,period);
      }catch(Exception e){
        UtilI.showError(this,e);
        return false;
      }
      // Four relative column widths that sum to 100.
      int[] widths={6,55,27,12};
      UtilI.fillTable(table,widths,results);
      // Scrolls back to the first row so a fresh list is seen from the top.
      UtilI.scrollToTop(scrollPane);
      return true;
    }
    /**
     * Absolute-layout form whose coordinates stack three numbered step sections from top to
     * bottom, with the result table between steps 2 and 3.
     */
    private void buildUi(){
        formPanel = new javax.swing.JPanel();
        limitLabel = new javax.swing.JLabel();
        tablePanel = new javax.swing.JPanel();
        scrollPane = new javax.swing.JScrollPane();
        table = new javax.swing.JTable();
        autoReadLabel = new javax.swing.JLabel();
        autoOptionLabel = new javax.swing.JLabel();
        periodField = new javax.swing.JTextField();
        periodButton = new javax.swing.JButton();
        emailLabel = new javax.swing.JLabel();
        readEmailField = new javax.swing.JTextField();
        emailButton = new javax.swing.JButton();
        helpButton = new javax.swing.JButton();
        periodLabel = new javax.swing.JLabel();
        step1Label = new javax.swing.JLabel();
        placeholderLabel = new javax.swing.JLabel();
        step2Label = new javax.swing.JLabel();
        listButton = new javax.swing.JButton();
        relearnButton = new javax.swing.JButton();
        step3Label = new javax.swing.JLabel();
        exchangeLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Importaci\u00f3n de DTEs y respuestas a Env\u00edos, desde E-mail");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        limitLabel.setText("(s\u00f3lo se muestran hasta 20)");
        formPanel.add(limitLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 126, -1, -1));

        tablePanel.setLayout(new BorderLayout());

        // Empty model with no columns, so the table stays blank until loadReceipts fills it.
        table.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        scrollPane.setViewportView(table);

        tablePanel.add(scrollPane, BorderLayout.CENTER);

        formPanel.add(tablePanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 171, 684, 198));

        autoReadLabel.setText("La lectura de correos e importaci\u00f3n de los XML, se puede realizar autom\u00e1ticamente");
        formPanel.add(autoReadLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 468, -1, -1));

        autoOptionLabel.setText("(si la opci\u00f3n est\u00e1 activada en men\u00fa SII->opciones)");
        formPanel.add(autoOptionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 486, -1, -1));

        // Period and account are read-only text; they change only through the "..." pickers.
        periodField.setEditable(false);
        formPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 72, 216, -1));

        periodButton.setText("...");
        periodButton.addActionListener(this);
        formPanel.add(periodButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 72, -1, -1));

        emailLabel.setText("E-mail de lectura:");
        formPanel.add(emailLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 45, -1, -1));

        readEmailField.setEditable(false);
        formPanel.add(readEmailField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 45, 216, -1));

        emailButton.setText("...");
        emailButton.addActionListener(this);
        formPanel.add(emailButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 45, -1, -1));

        helpButton.setText("?");
        helpButton.addActionListener(this);
        formPanel.add(helpButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(423, 45, -1, -1));

        periodLabel.setText("Per\u00edodo Recibo E-mail:");
        formPanel.add(periodLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 72, -1, -1));

        step1Label.setForeground(new Color(0, 0, 255));
        step1Label.setText("1.- INDIQUE E-MAIL Y PER\u00cdODO DE RECIBO DE CORREOS A RELEER(hasta 1 mes)");
        formPanel.add(step1Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 18, -1, -1));

        placeholderLabel.setText("jLabel4");
        formPanel.add(placeholderLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(486, 63, -1, -1));

        step2Label.setForeground(new Color(0, 0, 255));
        step2Label.setText("2.- OPCIONALMENTE PUEDE VER LISTA DE CORREOS CORRESPONDIENTES");
        formPanel.add(step2Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 108, -1, -1));

        listButton.setText("Ver Lista");
        listButton.addActionListener(this);
        formPanel.add(listButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(288, 144, -1, -1));

        relearnButton.setText("(re)LEER CORREOS");
        relearnButton.addActionListener(this);
        formPanel.add(relearnButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 405, -1, -1));

        step3Label.setForeground(new Color(0, 0, 255));
        step3Label.setText("3.- SOLICITAR RELEER CORREOS");
        formPanel.add(step3Label, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 387, -1, -1));

        exchangeLabel.setText("(su e-mail de intercambio es");
        formPanel.add(exchangeLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(477, 45, -1, -1));

        getContentPane().add(formPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 720, 504));

        pack();
    }
    public void actionPerformed(ActionEvent e)
    {
        // Each button registered this dialog as its listener in buildUi, so the source's identity
        // picks the handler.
        if(e.getSource()==periodButton)
            choosePeriod(e);
        else if (e.getSource()==emailButton)
            chooseEmail(e);
        else if (e.getSource()==helpButton)
            showHelp(e);
        else if (e.getSource()==listButton)
            viewList(e);
        else if (e.getSource()==relearnButton)
            relearnMail(e);
    }
    public void windowActivated(WindowEvent e)
    {

    }
    public void windowDeactivated(WindowEvent e)
    {

    }
    public void windowOpened(WindowEvent e)
    {

    }
    public void windowClosing(WindowEvent e)
    {
        // Hides and then disposes the dialog; DISPOSE_ON_CLOSE is also set in buildUi.
        if (e.getSource() == this)
            closeDialog(e);
    }
    public void windowIconified(WindowEvent e)
    {

    }
    public void windowDeiconified(WindowEvent e)
    {

    }
    public void windowClosed(WindowEvent e)
    {

    }
    private void closeDialog(WindowEvent e)
    {
        setVisible(false);
        dispose();
    }
    /**
     * Requires the period to span at most 31 days by UtilFechas.getDiasDif. A difference of 31
     * passes, while 32 is refused with a message and no server call. After a successful request it
     * confirms and reloads the list so the table reflects the re-read. A failed request shows the
     * error and leaves the table as it was.
     */
    private void relearnMail(ActionEvent e)
    {
      if(UtilFechas.getDiasDif(period.fechaFin,period.fechaIni)>31){
        UtilI.showMessage(this,"Favor no indique un per\u00edodo mayor a un mes");
        return;
      }
      try{
        AppContext.DataAccess.requestReread(AppContext.Session,mailConfig.id,period);
      }catch(Exception error){
          UtilI.showError(this,error);
          return;
      }
      UtilI.showMessage(this,"Listo.");
      loadReceipts();
      refreshSelection();
    }
    private void viewList(ActionEvent e)
    {
        // Same query as after a re-read, using the current account and period.
        loadReceipts();
    }
    private void choosePeriod(ActionEvent e)
    {
        // The picker starts from the current period; a null result means it was closed without a
        // choice.
        VObtPeriodo pdiag=new reutil.VObtPeriodo(this,true,period);
        if (pdiag.get()==null)
            return;
        period=pdiag.get();
        // The table is not reloaded here; the new period takes effect on the next listing or
        // re-read.
        periodField.setText(""+period);
        refreshSelection();
    }
    private void showHelp(ActionEvent e)
    {
        UtilI.showMessage(this,"El poder indicar un email de lectura de archivos recibidos distinto al e-mail de intercambio,\n"+
            "es b\u00e1sicamente por si usted ha cambiado recientemente el e-mail de intercambio,\n"+
            "pues lamentablemente pueden seguir llegando algunos correos al e-mail antiguo durante un tiempo.\n\n"+
            "Los acuses de recibo de archivo que se env\u00eden de parte de su empresa,\n"+
            "se enviar\u00e1n desde el e-mail de intercambio de todas formas.");
    }
    private void chooseEmail(ActionEvent e)
    {
        // A null result means no account was chosen, so the current one stays; the list is not
        // reloaded.
        EmailSelectDialog diag=new EmailSelectDialog(this,true);
        if (diag.getResult()==null)
            return;
        mailConfig=diag.getResult();
        // Only the reading field changes; the exchange address label keeps the constructor's
        // value.
        readEmailField.setText(mailConfig.email);
    }
    private javax.swing.JLabel autoReadLabel;
    private javax.swing.JLabel autoOptionLabel;
    private javax.swing.JButton emailButton;
    private javax.swing.JLabel emailLabel;
    private javax.swing.JLabel exchangeLabel;
    private javax.swing.JPanel formPanel;
    private javax.swing.JButton helpButton;
    private javax.swing.JLabel limitLabel;
    private javax.swing.JButton listButton;
    private javax.swing.JButton periodButton;
    private javax.swing.JLabel periodLabel;
    private javax.swing.JTextField periodField;
    private javax.swing.JLabel placeholderLabel;
    private javax.swing.JTextField readEmailField;
    private javax.swing.JButton relearnButton;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JLabel step1Label;
    private javax.swing.JLabel step2Label;
    private javax.swing.JLabel step3Label;
    private javax.swing.JTable table;
    private javax.swing.JPanel tablePanel;
}
