/*
 * Swing dialog that keeps weekly periods in the catalog service through the shared AppContext
 * session, showing one period at a time. The integer mode drives it: each action changes mode and
 * then calls updateButtons, which enables only the controls valid for that mode. loadPeriod fills
 * the form from the service or resets it to a fresh period, and save writes status and note back
 * before adding or updating. In one-shot use the dialog opens straight into adding and disposes
 * itself once mode leaves 3, so the caller reads the saved period from getResult.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import facturacion.app.AppContext;
import facturacion.ent.WeeklyPeriod;
import reutil.UtilFechas;
import reutil.Periodo;
import reutil.Fecha;
import reutil.UtilI;

public class PeriodDialog extends javax.swing.JDialog implements ActionListener,WindowListener
{
    /**
     * Modo del formulario: 1 listo para agregar, 2 listo para modificar,
     * 3 agregando, 4 modificando.
     */
    private int mode;
    
    /**
     * Period shown in the form; while adding it is not stored yet, and its id is assigned from the
     * add call in save.
     */
    private WeeklyPeriod period;
    
    /**
     * When true, init starts in mode 3 and updateButtons disposes the dialog on any other mode,
     * that is after a save or a cancel.
     */
    private boolean oneShot;
    
    /**
     * Last period saved successfully; it stays null if the dialog closes without a save, which
     * lets a caller tell a cancel from a save.
     */
    private Object result; 
    
    public PeriodDialog(javax.swing.JFrame frame,boolean modal)
    {
        super(frame,modal);
        init(-1,false); 
    }
    
    /**
     * A periodId of -1 starts empty, and any other id is fetched first. With oneShot true, the
     * fetched period is then replaced by a fresh one, because init calls addPeriod.
     */
    public PeriodDialog(javax.swing.JDialog dialog,boolean modal,int periodId,boolean oneShot)
    {
        super(dialog,modal);
        init(periodId,oneShot);
    }
    
    /**
     * Components must exist before loadPeriod writes to them, and oneShot must be set before
     * updateButtons, which may dispose the dialog. Mode comes from the requested id, not from
     * whether the load succeeded.
     */
    private void init(int periodId,boolean oneShot)
    {
        initComponents();
        this.oneShot=oneShot;
        loadPeriod(periodId);
        
        if (periodId!=-1) mode=2;
        else mode=1;
        
        if (oneShot)
            addPeriod(null);
        
        updateButtons();  
        UtilI.showWindow(this);
    }
    
    /**
     * The early return skips the enable logic because the dialog is already gone. The week arrows
     * are enabled only in mode 3, so dates change only for a new period; editing an existing one
     * touches status and note only.
     */
    private void updateButtons()
    {
        if (oneShot && mode!=3)
        {
            this.setVisible(false);
            this.dispose();
            return;
        }
        
        searchButton.setEnabled(mode==2 || mode==1); 
        addButton.setEnabled(mode==2 || mode==1); 
        
        cancelButton.setEnabled(mode==3 || mode==4);
        
        modifyButton.setEnabled(mode==2);
        saveButton.setEnabled(mode==3 || mode==4);
        deleteButton.setEnabled(mode==2); 
        
        previousButton.setEnabled(mode==3); 
        nextButton.setEnabled(mode==3); 
        
        openRadio.setEnabled(mode==3 || mode==4);
        closedRadio.setEnabled(mode==3 || mode==4);
            
        noteField.setEditable(mode==3 || mode==4);
    }
     
    /**
     * With -1, a new empty period replaces the current one and the fields are cleared. On a
     * service error the message is shown, and both period and form keep their previous contents.
     * Mode is left to the caller.
     */
    private void loadPeriod(int id)
    {
        if (id==-1)
        {
            period=new WeeklyPeriod(); 
            UtilI.clearFields(this,true); 
            return;
        }
        
        try
        {
            period=AppContext.CatalogService.getWeeklyPeriod(AppContext.Session,id);
        }
        catch(Exception e)
        {
            UtilI.showError(this,e);
            return;
        }
        
        periodField.setText(""+period); 
        if (period.status==WeeklyPeriod.OPEN) openRadio.setSelected(true);
        else closedRadio.setSelected(true);
        
        noteField.setText(period.note);
    }

    /**
     * Lays widgets out on absolute coordinates and registers this dialog as the listener for every
     * button and for window events.
     */
    private void initComponents()
    {
        statusGroup = new javax.swing.ButtonGroup();
        formPanel = new javax.swing.JPanel();
        periodLabel = new javax.swing.JLabel();
        buttonPanel = new javax.swing.JPanel();
        searchButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();
        modifyButton = new javax.swing.JButton();
        saveButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        statusLabel = new javax.swing.JLabel();
        periodField = new javax.swing.JTextField();
        nextButton = new javax.swing.JButton();
        previousButton = new javax.swing.JButton();
        openRadio = new javax.swing.JRadioButton();
        closedRadio = new javax.swing.JRadioButton();
        noteLabel = new javax.swing.JLabel();
        noteField = new javax.swing.JTextField();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Mantención de Períodos Semanales");
        addWindowListener(this);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        formPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        periodLabel.setText("Período");
        formPanel.add(periodLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 27, -1, -1));

        searchButton.setText("Buscar");
        searchButton.addActionListener(this);
        buttonPanel.add(searchButton);

        deleteButton.setText("Eliminar");
        deleteButton.addActionListener(this);
        buttonPanel.add(deleteButton);

        addButton.setText("Agregar");
        addButton.addActionListener(this);
        buttonPanel.add(addButton);

        modifyButton.setText("Modificar");
        modifyButton.addActionListener(this);
        buttonPanel.add(modifyButton);

        saveButton.setText("Guardar");
        saveButton.addActionListener(this);
        buttonPanel.add(saveButton);

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        formPanel.add(buttonPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 135, 513, 36));

        statusLabel.setText("Estado");
        formPanel.add(statusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 54, -1, -1));

        periodField.setEditable(false);
        formPanel.add(periodField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 27, 171, -1));

        nextButton.setText(">");
        nextButton.addActionListener(this);
        formPanel.add(nextButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(369, 27, -1, -1));

        previousButton.setText("<");
        previousButton.addActionListener(this);
        formPanel.add(previousButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(324, 27, -1, -1));

        statusGroup.add(openRadio);
        openRadio.setText("Abierta");
        formPanel.add(openRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 54, -1, -1));

        statusGroup.add(closedRadio);
        closedRadio.setText("Cerrada");
        formPanel.add(closedRadio, new org.netbeans.lib.awtextra.AbsoluteConstraints(225, 54, -1, -1));

        noteLabel.setText("Observación");
        formPanel.add(noteLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(81, 81, -1, -1));

        formPanel.add(noteField, new org.netbeans.lib.awtextra.AbsoluteConstraints(153, 81, 252, -1));

        getContentPane().add(formPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 513, 171));

        pack();
    }



    /**
     * Dispatches by comparing the event source with each button reference; any other source is
     * ignored.
     */
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource()==searchButton) search(e);
        else if (e.getSource()==deleteButton) deletePeriod(e);
        else if (e.getSource()==addButton) addPeriod(e); 
        else if (e.getSource()==saveButton) onSave(e); 
        else if (e.getSource()==cancelButton) cancel(e); 
        else if (e.getSource()==nextButton) nextPeriod(e); 
        else if (e.getSource()==previousButton) previousPeriod(e);
        else if (e.getSource()==modifyButton) modifyPeriod(e);
    }
    
    public void windowActivated(WindowEvent e)
    {
    }
    
    public void windowClosed(WindowEvent e)
    {
    }
    
    public void windowClosing(WindowEvent e)
    {
        // Hides and disposes explicitly, on top of the DISPOSE_ON_CLOSE set in initComponents;
        // result keeps whatever the last save left.
        if (e.getSource()==this) close(e); 
    }
    
    public void windowDeactivated(WindowEvent e)
    {
    }
    
    public void windowDeiconified(WindowEvent e)
    {
    }
    
    public void windowIconified(WindowEvent e)
    {
    }
    
    public void windowOpened(WindowEvent e)
    {
    }

    private void search(ActionEvent e)
    {
        PeriodSearchDialog searchDlg=new PeriodSearchDialog(this,true);
        // A null result from the search dialog means nothing was chosen, so the form stays as it
        // was.
        if (searchDlg.getResult()==null) return;
        
        int id=((WeeklyPeriod)searchDlg.getResult()).id;
        loadPeriod(id); 
        // A failed load leaves the previous period in place, so the form must not enter mode 2.
        if (period==null || period.id!=id) return;
        mode=2;
        
        updateButtons(); 
    }
    
    private void addPeriod(ActionEvent e)
    {
        loadPeriod(-1); 
        // The new period starts with the weekly range built from the current Fecha; the arrows
        // then shift it one week at a time.
        Periodo range=UtilFechas.getPeriodoSemanal(new Fecha());
        period.startDate=range.fechaIni;
        period.endDate=range.fechaFin;
        periodField.setText(""+range);
        openRadio.setSelected(true); 
        mode=3;
        updateButtons();  
    }
    
    private void deletePeriod(ActionEvent e)
    {
        // Declining leaves everything unchanged. On a service error the period stays loaded in
        // mode 2, so the user can retry.
        if (!UtilI.confirm(this,"Está seguro de eliminarlo?")) return;
        try
        {
            AppContext.CatalogService.deleteWeeklyPeriod(AppContext.Session,period.id);
        }
        catch(Exception ex)
        {
            UtilI.showError(this,ex); 
            return;
        }
        loadPeriod(-1);
        mode=1;
        updateButtons();  
    }
    
    private void cancel(ActionEvent e)
    {
        // Mode 4 reloads the stored period from the service, discarding the edited status and
        // note. Otherwise the unsaved new period is dropped; in one-shot use, that move to mode 1
        // closes the dialog with result still null.
        if (mode==4)
        {
            loadPeriod(period.id);
            mode=2; 
        }
        else
        {
            loadPeriod(-1);
            mode=1; 
        }
        
        updateButtons();
    }
    
    private void onSave(ActionEvent e)
    {
        save();
    }
    
    private void save()
    {
        UtilI.commitEdits(this); 
        // Anything other than the open button being selected is saved as CLOSED.
        if (openRadio.isSelected()) period.status=WeeklyPeriod.OPEN;
        else period.status=WeeklyPeriod.CLOSED;
        
        period.note=noteField.getText();
        
        try
        {
            // Mode 3 adds and keeps the returned id, so later updates or deletes target the new
            // record; mode 4 updates by the existing id. On failure the mode is kept, so the user
            // can correct the form and save again.
            if (mode==3)
                period.id=AppContext.CatalogService.addWeeklyPeriod(AppContext.Session,period); 
            else AppContext.CatalogService.updateWeeklyPeriod(AppContext.Session,period);
        }
        catch(Exception e)
        {
            UtilI.showError(this,e); 
            return;
        }
        
        // Only a successful save reaches this point; the move to mode 2 also closes a one-shot
        // dialog.
        result=period;
        mode=2;
        updateButtons(); 
        return;
    }
    
    public Object getResult()
    {
        return result;
    }
    
    private void close(WindowEvent e)
    {
        this.setVisible(false);
        this.dispose();
    }
    
    private void nextPeriod(ActionEvent e)
    {
        // Adding 7 days to the start lands in the following week, and getPeriodoSemanal widens
        // that date back to its weekly bounds, so start and end move together by one week.
        // previousPeriod does the same with -7.
        Periodo range=UtilFechas.getPeriodoSemanal(UtilFechas.sumarDias(period.startDate,7));
        period.startDate=range.fechaIni;
        period.endDate=range.fechaFin;
        periodField.setText(""+period);
    }
    
    private void previousPeriod(ActionEvent e)
    {
        Periodo range=UtilFechas.getPeriodoSemanal(UtilFechas.sumarDias(period.startDate,-7));
        period.startDate=range.fechaIni;
        period.endDate=range.fechaFin;
        periodField.setText(""+period);
    }
    
    private void modifyPeriod(ActionEvent e)
    {
        // Only the mode changes; the fields already hold the loaded period, so save sends them as
        // an update.
        mode=4;
        updateButtons(); 
    }

    private javax.swing.JButton nextButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton previousButton;
    private javax.swing.JButton searchButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JButton deleteButton;
    private javax.swing.ButtonGroup statusGroup;
    private javax.swing.JButton saveButton;
    private javax.swing.JButton modifyButton;
    private javax.swing.JLabel periodLabel;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JLabel noteLabel;
    private javax.swing.JPanel formPanel;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JRadioButton openRadio;
    private javax.swing.JRadioButton closedRadio;
    private javax.swing.JTextField noteField;
    private javax.swing.JTextField periodField;
}
