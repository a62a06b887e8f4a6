/*
 * Lists the departments that the data access layer returns for one owner id and lets the user pick
 * one with Accept or a double-click, or create a new one through DepartmentDialog. Whichever route
 * completes stores the department in selectedValue and closes the dialog. Callers read the result
 * through getSelection after the dialog has closed; it stays null after Cancel or the window close
 * box. One object, the dialog itself, listens to every button, the list and the window, and routes
 * each event by its source.
 */
package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import facturacion.app.AppContext;
import facturacion.ent.Department;
import reutil.Permiso;
import reutil.UtilI;

public class  SelectDepartmentDialog extends JDialog
    implements ActionListener, MouseListener, WindowListener, ListSelectionListener
{
    /**
     * Used both for the department query and when creating a new department, so both work for the
     * same owner.
     */
    int ownerId;

    public SelectDepartmentDialog(JDialog parent, boolean modal, int empId) 
    {
        super(parent, modal);
        initComponents();
        
        // Set after the components exist but before loadDepartments, because that query reads it.
        ownerId = empId;        
        loadDepartments();
        // Nothing is selected yet; updateAcceptButton re-enables the button once a row is chosen.
        acceptButton.setEnabled(false);
        // Without permission 802 the add button stays disabled for the life of the dialog.
        if(!Permiso.ok(802))
            addButton.setEnabled(false);
        UtilI.showWindow(this);
    }

    private void loadDepartments()
    {
        try
        {
            // On failure the error is shown and the list stays empty, so Accept can never become
            // enabled.
            departmentList.setListData(AppContext.DataAccess.getDepartments(AppContext.Session, ownerId));
        }catch(Exception exc)
        {
            UtilI.showError(this, exc);
        }
    }

    private void initComponents() {
        contentPanel = new javax.swing.JPanel();
        cancelButton = new javax.swing.JButton();
        scrollPane = new javax.swing.JScrollPane();
        departmentList = new javax.swing.JList();
        acceptButton = new javax.swing.JButton();
        addButton = new javax.swing.JButton();

        // Absolute layout: every component is placed at fixed pixel coordinates below.
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // Closing from the title bar disposes the dialog, and windowClosing also hides and
        // disposes it, leaving selectedValue null.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Seleccione Departamento");
        addWindowListener(this);

        contentPanel.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        contentPanel.add(cancelButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(230, 280, -1, -1));

        departmentList.addListSelectionListener(this);
        departmentList.addMouseListener(this);
        scrollPane.setViewportView(departmentList);

        contentPanel.add(scrollPane, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 20, 290, 250));

        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        contentPanel.add(acceptButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 280, -1, -1));

        addButton.setText("Agregar Nuevo");
        addButton.addActionListener(this);
        contentPanel.add(addButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(18, 279, -1, -1));

        getContentPane().add(contentPanel, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 330, 320));

        pack();
    }

    /**
     * Each button has this dialog as its listener, so the event source decides which action runs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == cancelButton)
            cancel(e);
        else if(e.getSource() == acceptButton)
            confirmSelection(e);
        else if(e.getSource() == addButton)
            openNewDepartment(e);
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        if(e.getSource() == departmentList)
            acceptOnDoubleClick(e);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
    }

    @Override
    public void mouseExited(MouseEvent e) {
    }

    @Override
    public void mousePressed(MouseEvent e) {
    }

    @Override
    public void mouseReleased(MouseEvent e) {
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        if(e.getSource() == this)
            closeDialog(e);
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    /**
     * Only selection events from the department list are handled.
     */
    @Override
    public void valueChanged(ListSelectionEvent e) 
    {
        if(e.getSource() == departmentList)
            updateAcceptButton(e);
    }

    private void openNewDepartment(ActionEvent event)
    {
        DepartmentDialog dlg = new DepartmentDialog(this, true, ownerId, true);
        // A null result means the new-department dialog was cancelled, so this dialog stays open
        // for another choice.
        if(dlg.getResult() == null)
            return;
        // A newly created department counts as the selection and ends this dialog at once.
        selectedValue = dlg.getResult();
        setVisible(false);
        dispose();        
    }
    private void updateAcceptButton(ListSelectionEvent event)
    {
        // Index -1 means no row is selected.
        acceptButton.setEnabled(departmentList.getSelectedIndex() != -1);
    }

    private void confirmSelection(ActionEvent e)
    {
        if(departmentList.getSelectedIndex() == -1)
            return;
        selectedValue = departmentList.getSelectedValue();
        setVisible(false);
        dispose();
    }

    private void acceptOnDoubleClick(MouseEvent event)
    {
        // A click on empty space with no selection does nothing; any click on a row enables
        // Accept, and a double-click accepts at once.
        if(departmentList.getSelectedIndex() == -1)
            return;
        acceptButton.setEnabled(true);
        if(event.getClickCount() == 2)
        {
            selectedValue = departmentList.getSelectedValue();
            setVisible(false);
            dispose();
        }
    }

    private void cancel(ActionEvent e)
    {
        setVisible(false);
        dispose();
    }

    /**
     * Returns null when the dialog closed without a choice.
     */
    public Department getSelection()
    {
        return (Department)selectedValue;
    }

    private void closeDialog(WindowEvent evt)                                 
    {
        setVisible(false);
        dispose();
    }
    
    private Object selectedValue;

    private javax.swing.JButton acceptButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JList departmentList;
    private javax.swing.JScrollPane scrollPane;
}
