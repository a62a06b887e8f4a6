/*
 * Drives a ReplicadorBase for a list of companies against a host:port address and shows each
 * company's progress in a table. setup asks for the address, creates the replicator, attaches this
 * dialog and shows it. refreshReport reads the replicator's parallel lists (companies, logNumbers,
 * imageNumbers, logDates, logTimes) by index, and editLastLog and incrementLogs write logNumbers
 * directly. refreshLater, appendHistory, appendError and statusLabel are public so outside code
 * can post updates. Button states follow replicator.running and replicator.stopRequested.
 */
package reutil2;

import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import reutil.Empresa;
import reutil.Fecha;
import reutil.Informe;
import reutil.UtilI;

/**
 * Muestra la ventana maestra de replicación
 *
 */
public class VReplicacion extends JDialog implements ActionListener {
  
  /**
   * Text in host:port form, taken from the prompt in setup.
   */
  private String address;	// dirección de la central de replicacion
  private Vector companies;  // las empresas que se quieren replicar
  private Informe report;  // informe a mostrar
  /**
   * Public and replaceable: clearLogs builds a new one through startReplicator.
   */
  public ReplicadorBase replicator;	// replicador real.
  
  
  private JButton closeButton;
  private JButton modifyButton;
  private JButton startButton;
  private JButton pauseButton;
  private JButton incrementButton;
  private JButton clearLogsButton;
  private JLabel historyLabel;
  private JLabel companiesLabel;
  private JLabel errorsLabel;
  private JPanel buttonPanel;
  private JPanel mainPanel;
  private JScrollPane historyScroll;
  private JScrollPane companiesScroll;
  private JScrollPane errorsScroll;
  public JLabel statusLabel;
  private JTable companiesTable;
  private JTextArea errorsArea;
  private JTextArea historyArea;
  
  
  /**
   * Passes null address and null logs, so setup always prompts for an address and the replicator
   * starts without prior log numbers.
   */
  public VReplicacion (JFrame parent, boolean modal, Vector companies) {
    super(parent, modal);
    setup(parent, companies, null, null);
  }
  
  
/**
 * Starts the interface
 */  
  private void setup(JFrame parent, Vector companies, String address, Vector lastLogs) {
    initComponents();
    
    // Button states depend on the selected row, so they are recomputed once each selection change
    // settles; intermediate adjusting events are skipped.
    companiesTable.getSelectionModel().addListSelectionListener(
      new ListSelectionListener() {
        public void valueChanged(ListSelectionEvent e) {
          if (e.getValueIsAdjusting()) return;
          updateButtons();
        }
      }
    );
    
    // la etiqueta muestra estado 
    statusLabel.setVisible(false);
    
    // se pide la dirección si no se indicó
    this.address= address;
    // Without an address, the user is asked for one. The default is this machine with this
    // server's port, to be changed to the other server's host:port. Cancelling or giving an empty answer closes
    // the dialog.
    if (this.address==null) {
      // Both branches offer "localhost:" plus this server's rmiPort as the default, for example
      // localhost:1099 when rmiPort is 1099.
      if (Servidor.hostName.equalsIgnoreCase("www.replica-central.example"))
        this.address= UtilI.askText(this, "Direcci\ufffdn?", "localhost:"+Servidor.rmiPort);
      else // default
        this.address= UtilI.askText(this, "Direcci\ufffdn?", "localhost:"+Servidor.rmiPort);
      
      // On cancel or an empty answer the dialog is disposed before any replicator exists.
      if (this.address==null || this.address.length()==0) {
        dispose();
        return;
      }
    }
    this.companies= companies;
    
    // Start the replication engine.
    startReplicator(lastLogs);
    // A failed start disposes the dialog and leaves replicator null; returning here keeps
    // updateButtons from dereferencing it.
    if (replicator==null) return;
    
    updateButtons();
    
    // position relative to parent
    setLocation(parent.getX()+15, parent.getY()+35);
    UtilI.showWindow(this);
  }
  
  
  /**
   * If the constructor throws, the field keeps its previous value, an error is shown and the
   * dialog is disposed. On success, this dialog and the same log list are passed to attach.
   */
  private void startReplicator(Vector lastLogs) {
    try {
      replicator= new ReplicadorBase(companies, address, lastLogs);
    } catch (Exception e) {
      UtilI.showError(this, e);
      dispose();
      return;
    }
    
    replicator.attach(this, lastLogs);
  }
  
  
  /**
   * Queues refreshReport on the Swing event thread, so code on other threads can request a table
   * refresh.
   */
  public void refreshLater()
  {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        refreshReport();
      }
    });
  }
  
  
  /**
   * Builds a fresh Informe with one row per entry in replicator.companies, reading the other lists
   * at the same index, so each list must be at least as long as companies. Column 4 stays null
   * unless that company has a log date.
   */
  public void refreshReport()
  {
    Empresa E;
    
    report= new Informe();
    
    for (int i=0; i<replicator.companies.size(); i++)
    {
      E= (Empresa) replicator.companies.get(i);
      report.agregarComoFila(new Object[] {
        E.rut, E.nombre, replicator.logNumbers.get(i), replicator.imageNumbers.get(i), null
      });
      
      // When a date exists, column 4 reads date, a space, then the time, as their toString values.
      Fecha f= (Fecha) replicator.logDates.get(i);
      if (f!=null)
        report.set(i, 4, f+" "+ replicator.logTimes.get(i));
    }
    
    String[] headers= { "RUT","Nombre","Ult.Log ok","Ult.Imagen ok",
      "Fecha/Hora Log" };
    report.setTitulosColumnas(headers);
    
    // Five widths, one per header above, passed to fillTable with the report.
    int[] colSizes= { 15, 31, 15, 17, 22 };
    
    // report repaints
    UtilI.fillTable(companiesTable, colSizes, report);
  }
  
  
  /**
   * Updates the buttons enabled state
   *
   */
  public void updateButtons() {
    // While stopRequested is set, all three buttons are disabled. Otherwise Partir and Modificar
    // need an idle replicator (Modificar also needs a selected row), and Pausar needs a running
    // one.
    int numero;
    
    numero= companiesTable.getSelectedRow();
    modifyButton.setEnabled(!replicator.running &&
      !replicator.stopRequested && numero!=-1);
    
    startButton.setEnabled(!replicator.running &&
      !replicator.stopRequested);
    
    pauseButton.setEnabled(replicator.running &&
      !replicator.stopRequested);
  }
  
  
  private void initComponents() {
    
    mainPanel= new JPanel();
    companiesLabel= new JLabel();
    historyLabel= new JLabel();
    historyScroll= new JScrollPane();
    historyArea= new JTextArea();
    companiesScroll= new JScrollPane();
    companiesTable= new JTable();
    modifyButton= new JButton();
    buttonPanel= new JPanel();
    startButton= new JButton();
    pauseButton= new JButton();
    closeButton= new JButton();
    errorsLabel= new JLabel();
    errorsScroll= new JScrollPane();
    errorsArea= new JTextArea();
    statusLabel= new JLabel();
    incrementButton= new JButton();
    clearLogsButton= new JButton();
    
    // The title-bar close does nothing, so the only way out is Cerrar, which refuses while the
    // replicator runs.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setTitle("Replicación");
    getContentPane().setLayout(new AbsoluteLayout());
    
    mainPanel.setLayout(new AbsoluteLayout());
    
    companiesLabel.setText("Empresas");
    mainPanel.add(companiesLabel, new AbsoluteConstraints(20, 20, -1, -1));
    
    historyLabel.setText("Historial");
    mainPanel.add(historyLabel, new AbsoluteConstraints(18, 171, -1, -1));
    
    historyArea.setEditable(false);
    historyArea
      .setFont(new Font("Courier New", 0, 12));
    historyScroll.setViewportView(historyArea);
    
    mainPanel.add(historyScroll, new AbsoluteConstraints(20, 189, 522, 108));
    
    // A placeholder model with four empty rows and no column names, replaced by fillTable on the
    // first refreshReport.
    companiesTable.setModel(new DefaultTableModel(new Object[][] {
      { null, null, null, null }, { null, null, null, null },

      { null, null, null, null }, { null, null, null, null }
    },
    new String[] {

    }));
    companiesScroll.setViewportView(companiesTable);
    
    mainPanel.add(companiesScroll,
      new AbsoluteConstraints(18, 36, 522,
      126));
    
    modifyButton.setText("Modificar");
    modifyButton.addActionListener(this);
    mainPanel.add(modifyButton, new AbsoluteConstraints(405, 162, -1, -1));
    
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 3));
    
    startButton.setText("Partir");
    startButton.addActionListener(this);
    buttonPanel.add(startButton);
    
    pauseButton.setText("Pausar");
    pauseButton.addActionListener(this);
    buttonPanel.add(pauseButton);
    
    closeButton.setText("Cerrar");
    closeButton.addActionListener(this);
    buttonPanel.add(closeButton);
    
    mainPanel
      .add(buttonPanel,
      new AbsoluteConstraints(180, 414, 369,
      27));
    
    errorsLabel.setText("Errores");
    mainPanel.add(errorsLabel, new AbsoluteConstraints(18, 306, -1, -1));
    
    errorsArea.setColumns(20);
    errorsArea.setEditable(false);
    errorsArea
      .setFont(new Font("Courier New", 0, 12));
    errorsArea.setRows(4);
    errorsScroll.setViewportView(errorsArea);
    
    mainPanel.add(errorsScroll, new AbsoluteConstraints(18, 324, 522, 81));
    
    statusLabel.setText("Pidiendo actualizaciones...");
    mainPanel.add(statusLabel, new AbsoluteConstraints(18, 423, -1, -1));
    
    incrementButton.setText("+1");
    incrementButton.addActionListener(this);
    mainPanel.add(incrementButton, new AbsoluteConstraints(495, 162, -1, -1));
    
    clearLogsButton.setText("borr.cpa.logs");
    clearLogsButton.addActionListener(this);
    mainPanel
      .add(
      clearLogsButton,
      new AbsoluteConstraints(270, 162,
      -1, -1));
    
    getContentPane().add(mainPanel,
      new AbsoluteConstraints(0, 0, 558, 450));
    
    pack();
  }
  
  
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == modifyButton) {
      editLastLog(e);
    } else if (e.getSource() == startButton) {
      startReplication(e);
    } else if (e.getSource() == pauseButton) {
      pauseReplication(e);
    } else if (e.getSource() == closeButton) {
      closeWindow(e);
    }
    else if (e.getSource()==incrementButton) incrementLogs(e);
    else if (e.getSource()==clearLogsButton) clearLogs(e);
  }
  
  
  /**
   * Re-attaches with null logs, so the replicator continues from the log numbers it already holds.
   */
  private void startReplication(ActionEvent e) {
    replicator.attach(this, null);
  }
  
  
  /**
   * Asks for a new value, defaulting to the selected row's column 2. A return of -1 is treated as
   * cancel. Modificar is enabled only with a row selected, so fila is valid. The row index is used
   * as the logNumbers index because refreshReport adds rows in replicator.companies order.
   */
  private void editLastLog(ActionEvent e) {
    int fila, nuevoNumero;
    
    // por ahora se cambia a man el num del último log procesado
    fila= companiesTable.getSelectedRow();
    nuevoNumero= UtilI.askInt(this,
      "N° Último log procesado?\n(indique cero para partir con el 1)",
      report.getInt(fila, 2), 0);
    if (nuevoNumero==-1) return;
    
    // esto es como resetear replicator (parcialmente)
    replicator.logNumbers.set(fila, nuevoNumero);
    refreshReport();
  }
    
  
  /**
   * Only sets the flag; with it set, updateButtons disables Partir, Pausar and Modificar.
   */
  private void pauseReplication(ActionEvent e) {
    replicator.stopRequested= true;
    updateButtons();
  }
  
  
  /**
   * Refuses while running; the user must pause first.
   */
  private void closeWindow(ActionEvent e) {
    if (replicator.running) {
      UtilI.showError(this, "Pause primero.");
      return;
    }
    
    setVisible(false);
    dispose();
  }

/**
 * Se incrementan todos los log procesados
 */  
  private void incrementLogs(ActionEvent e)
  {
    // Adds one to each row's column 2 from the last built report and stores it in logNumbers, for
    // example 41 becomes 42. The loop covers report.size() rows, the count from the last refresh.
    for (int i=0; i<report.size(); i++) {
      int cosa= report.getInt(i,2);
      replicator.logNumbers.set(i, ++cosa);
    }
    refreshReport();
    updateButtons();
  }
  
/**
 * Limpia el replicador y lo reinicia con todos los logs en cero
 */  
  private void clearLogs(ActionEvent e)
  {
    // Builds a list of zeros, one per company (three companies give [0, 0, 0]), and starts a new
    // replicator from it after clearBackups.
    replicator.clearBackups();
    Vector v= new Vector();
    for (int i=0; i<companies.size(); i++) {
      v.add(0);
    }
    startReplicator(v);
    updateButtons();
  }
  
  
  /**
   * Once the text reaches 1500 characters, the first 500 are dropped before appending. For
   * example, 1520 characters leave 1020 plus the new line, so the area never grows without bound.
   */
  public void appendHistory(String m) {
    if (historyArea.getText().length()>=1500) {
      historyArea.setText(historyArea.getText().substring(500)+ m+"\n");
    } else
      historyArea.setText(historyArea.getText()+ m+"\n");
  }
  
  
  /**
   * The same trimming as appendHistory: at 1500 characters or more, the oldest 500 are dropped
   * before the new line is added.
   */
  public void appendError(String m) {    
    if (errorsArea.getText().length()>=1500) {
      errorsArea.setText(errorsArea.getText().substring(500)+ m+"\n");
    } else
      errorsArea.setText(errorsArea.getText()+ m+"\n");
  }
  
}
