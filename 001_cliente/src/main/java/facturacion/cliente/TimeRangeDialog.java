package facturacion.cliente;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;
import reutil.UtilFechas;
import reutil.Hora;
import reutil.HoraConexion;
import reutil.UtilI;

/**
 * Un diálogo utilizado para ingresar un lapso de tiempo en un día de la semana.
 */

public class TimeRangeDialog extends JDialog implements ActionListener,WindowListener
{   private HoraConexion range;
    /**
     * Set only by an accepted, validated range. It stays null after Cancelar or a window close,
     * and getRange returns exactly this.
     */
    private Object result;
    
    
    /** 
     * Crea un nuevo diálogo. 
     * @param title Título, null si no es necesario cambiarlo.
     * @param initialRange El lapso de tiempo inicial, o null si no es necesario indicar un lapso.
     */
    
    public TimeRangeDialog(JDialog parent,String title,HoraConexion initialRange)
    {   super(parent,true);
        initComponents();
        if (title!=null)
            setTitle(title);
        // initialRange.day indexes the combo, 0 for Lunes through 6 for Domingo. A value outside
        // that range makes setSelectedIndex throw IllegalArgumentException. getRange never returns
        // initialRange itself; after an accept it returns a new TimeSlot built from the fields.
        if (initialRange!=null)
        {   range=initialRange.clon();
            startHourField.setText("" + initialRange.horaIni.hora);
            startMinuteField.setText("" + initialRange.horaIni.minuto);
            endHourField.setText("" + initialRange.horaFin.hora);
            endMinuteField.setText("" + initialRange.horaFin.minuto);
            dayCombo.setSelectedIndex(initialRange.dia);
        }
        else range=new HoraConexion();
        UtilI.showCentered(this);    
    }
    
    private void initComponents()
    {
        panel = new JPanel();
        startHourField = new JTextField();
        JLabel startLabel = new JLabel();
        startMinuteField = new JTextField();
        acceptButton = new JButton();
        cancelButton = new JButton();
        JLabel endLabel = new JLabel();
        endHourField = new JTextField();
        endMinuteField = new JTextField();
        arrowLabel = new JLabel();
        colon1Label = new JLabel();
        colon2Label = new JLabel();
        dayCombo = new JComboBox();
        dayLabel = new JLabel();
        getContentPane().setLayout(new AbsoluteLayout());
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("Ingrese el Lapso de tiempo");
        addWindowListener(this);
        panel.setLayout(new AbsoluteLayout());
        panel.add(startHourField,new AbsoluteConstraints(20,90,30,-1));
        startLabel.setText("Hora Inicio (H-M)");
        panel.add(startLabel,new AbsoluteConstraints(20,70,-1,-1));
        panel.add(startMinuteField,new AbsoluteConstraints(70,90,30,-1));
        acceptButton.setText("Aceptar");
        acceptButton.addActionListener(this);
        panel.add(acceptButton,new AbsoluteConstraints(50,130,-1,-1));
        cancelButton.setText("Cancelar");
        cancelButton.addActionListener(this);
        panel.add(cancelButton,new AbsoluteConstraints(130,130,-1,-1));
        endLabel.setText("Hora Término (H-M)");
        panel.add(endLabel,new AbsoluteConstraints(160,70,-1,-1));
        panel.add(endHourField,new AbsoluteConstraints(160,90,30,-1));
        // Pressing Enter in the last field accepts, the same as the button.
        endMinuteField.addActionListener(this);
        panel.add(endMinuteField,new AbsoluteConstraints(210,90,30,-1));
        arrowLabel.setText("->");
        panel.add(arrowLabel,new AbsoluteConstraints(130,90,-1,-1));
        colon1Label.setText(":");
        panel.add(colon1Label,new AbsoluteConstraints(60,90,-1,-1));
        colon2Label.setText(":");
        panel.add(colon2Label,new AbsoluteConstraints(200,90,-1,-1));
        dayCombo.setModel(new DefaultComboBoxModel(new String[] { "Lunes","Martes","Miércoles","Jueves","Viernes","Sábado","Domingo" }));
        panel.add(dayCombo,new AbsoluteConstraints(20,40,140,-1));
        dayLabel.setText("Día de la Semana");
        panel.add(dayLabel,new AbsoluteConstraints(20,20,-1,-1));
        getContentPane().add(panel,new AbsoluteConstraints(0,0,270,170));
        pack();
    }
    
    public void actionPerformed(ActionEvent e)
    {   if (e.getSource()==acceptButton)
            onAcceptClicked(e);
        else if (e.getSource()==cancelButton)
            cancel(e);
        else if (e.getSource()==endMinuteField)
            onEndMinuteEntered(e);
    }
    
    public void windowActivated(WindowEvent e)
    {   
    }
    
    public void windowClosed(WindowEvent e)
    {   
    }
    
    /**
     * Closing from the title bar leaves result null, the same as Cancelar.
     */
    public void windowClosing(WindowEvent e)
    {   if (e.getSource()==this)
            closeDialog(e);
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
    
    private void onEndMinuteEntered(ActionEvent e)
    {   validateAndClose();
    }
    
    private void cancel(ActionEvent e)
    {   setVisible(false);
        dispose();
    }
    
    /**
     * The fields are parsed only after both hour and minute pairs pass isValidTime. Seconds are
     * always 0. The end must be strictly later than the start when compared by toMinutes, so 9:00
     * to 9:00 is rejected. A rejected attempt keeps the dialog open.
     */
    private void validateAndClose()
    {   if (!UtilFechas.esHora(startHourField.getText(),startMinuteField.getText())||!UtilFechas.esHora(endHourField.getText(),endMinuteField.getText()))
        {   UtilI.showMessage(this,"Ingrese horas válidas.");
            return;
        }
        // range is replaced before the order check, so a rejected attempt still overwrites it.
        // Only result decides what getRange returns.
        range=new HoraConexion();
        range.dia=dayCombo.getSelectedIndex();
        range.horaIni=new Hora(Integer.parseInt(startHourField.getText()),Integer.parseInt(startMinuteField.getText()),0);
        range.horaFin=new Hora(Integer.parseInt(endHourField.getText()),Integer.parseInt(endMinuteField.getText()),0);
        if (range.horaFin.getMinutos()<=range.horaIni.getMinutos())
        {   UtilI.showMessage(this,"Indique un correcto LAPSO DE TIEMPO");
            return;
        }
        result=range;
        setVisible(false);
        dispose();
    } 
    
    private void onAcceptClicked(ActionEvent e)
    {   validateAndClose();
    }
    
    /** Retorna el lapso de tiempo indicado, o null si no se indicó uno (por ejemplo si fue cancelado). */
    public HoraConexion getRange()
    {   return (HoraConexion)result;
    }
    
    private void closeDialog(WindowEvent e)
    {   setVisible(false);
        dispose();
    }

    private JButton acceptButton;
    private JButton cancelButton;
    private JComboBox dayCombo;
    private JLabel arrowLabel;
    private JLabel colon1Label;
    private JLabel colon2Label;
    private JLabel dayLabel;
    private JPanel panel;
    private JTextField endHourField;
    private JTextField startHourField;
    private JTextField endMinuteField;
    private JTextField startMinuteField;
}
