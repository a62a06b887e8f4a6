/*
 * Shows a progress dialog for a ProgresoAccesible task and closes itself when the task ends. The
 * constructor starts the task on its own thread and sets up the labels, progress bar and cancel
 * button from the task. It then starts a second thread running run(), which polls the task at the
 * interval the task supplies. On each poll that finds the task still running, run() queues an
 * ActualizadorProgreso on the Swing event thread to copy the task's counters and texts into the
 * components. The cancel button and the window's close both ask a cancellable task to cancel, and
 * the polling loop ends once the task reports it.
 */
package reutil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Ventana para mostrar el progreso de una tarea que se ejecuta como un thread.
 * 
 * Tiene un validador interno que va sondeando a la tarea y se va
 * cerrando a si misma cuando la primera termina.
 */
public class VProgreso extends JDialog implements ActionListener,WindowListener,Runnable {
    /**
     * Shared by the constructor, the polling thread, ActualizadorProgreso and the cancel handlers.
     */
    private ProgresoAccesible tarea;

    public VProgreso(JFrame padre, boolean modal, ProgresoAccesible tarea) {
        super(padre, modal);
        construir(tarea);
    }
    
    public VProgreso(JDialog padre, boolean modal, ProgresoAccesible tarea) {
        super(padre, modal);
        construir(tarea);
    }
    
    private void construir(ProgresoAccesible tarea) {
        // The components must exist before the polling thread starts, because ActualizadorProgreso
        // writes into them.
        initComponents();

        // Assigned before either thread starts, so run() sees the task that was passed in.
        this.tarea = tarea;
        new Thread(tarea).start(); // disparar la tarea.


        lblNombreTarea.setText(tarea.getNombreTarea());
        // A positive maximum gives a determinate bar ranging up to it. Zero or less makes the bar
        // indeterminate with no text, and ActualizadorProgreso then skips setting its value.
        if (tarea.getMax() > 0) {
            barraProgreso.setMaximum(tarea.getMax());
        }
        else {
            barraProgreso.setIndeterminate(true);
            barraProgreso.setStringPainted(false);
        }

        btnCancelar.setVisible(tarea.getSePuedeCancelar());
        
        // Runs run() on a separate thread so polling continues while the window is shown.
        new Thread(this).start(); // el thread para ver el progreso

        UtilI.showWindow(this);
    }

    public void run() {
        while(true) {
            // The pause comes before each check, so the dialog stays up for at least one interval
            // even if the task finishes at once.
            Util.pausa(tarea.getPausaEntreActs());
            // Each exit path falls through to hiding and disposing the dialog; an error is shown
            // only when the task allows it.
            if (tarea.getTermino()) break;
            if (tarea.getSeCancelo()) break;
            if (tarea.huboError()) {
                if (tarea.sePuedeMostrarError())
                    UtilI.showError(this, tarea.getError());
                break;
            }
            
            try {
                // Component updates are queued on the event thread, with a new
                // ActualizadorProgreso built for each poll.
                SwingUtilities.invokeLater(new ActualizadorProgreso().setPadre(this));
            }
            catch (Exception e) {}
        }
        setVisible(false);
        dispose();
    }

    // clase que puede ser invocada desde un thread ajeno al thread EDT para
    // actualizar el progreso. La clase principal sólo se encarga de disparar esta
    // clase.
    class ActualizadorProgreso implements Runnable {
        JDialog padre;
        /**
         * Returns this so that creation and setup fit in one expression.
         */
        public Runnable setPadre(JDialog padre) {
            this.padre = padre;
            return this;
        }

        public void run() {
            // The value is set only for a determinate bar. A null sub-stage name keeps the
            // previous label text, and a null progress text hides the bar's string.
            if (tarea.getMax() > 0)
                    barraProgreso.setValue(tarea.getCuantoVa());
                if (tarea.getNombreSubTarea() != null) {
                    lblSubEtapa.setText(tarea.getNombreSubTarea());
                }

                if (tarea.getTextoProgreso() != null) {
                    barraProgreso.setString(tarea.getTextoProgreso());
                    barraProgreso.setStringPainted(true);
                }
                else {
                    barraProgreso.setStringPainted(false);
                }
        } // run
    }

   @SuppressWarnings("unchecked")
   // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
   private void initComponents() {
      jPanel1 = new javax.swing.JPanel();
      btnCancelar = new javax.swing.JButton();
      lblNombreTarea = new javax.swing.JLabel();
      jPanel2 = new javax.swing.JPanel();
      jPanel3 = new javax.swing.JPanel();
      barraProgreso = new javax.swing.JProgressBar();
      lblSubEtapa = new javax.swing.JLabel();

      setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
      setTitle("Layla-facturación -  Por favor, espere...");
      addWindowListener(this);
      getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      jPanel1.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      btnCancelar.setText("Cancelar");
      btnCancelar.addActionListener(this);
      jPanel1.add(btnCancelar, new org.netbeans.lib.awtextra.AbsoluteConstraints(261, 189, -1, -1));

      lblNombreTarea.setFont(new java.awt.Font("Tahoma", 1, 12));
      lblNombreTarea.setText("nombre - tarea ...");
      jPanel1.add(lblNombreTarea, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 45, -1, -1));

      jPanel2.setLayout(new java.awt.CardLayout());

      jPanel3.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

      barraProgreso.setFont(new java.awt.Font("Tahoma", 1, 11));
      barraProgreso.setStringPainted(true);
      jPanel3.add(barraProgreso, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 18, 288, 21));

      lblSubEtapa.setText("      ");
      jPanel3.add(lblSubEtapa, new org.netbeans.lib.awtextra.AbsoluteConstraints(9, 0, -1, -1));

      jPanel2.add(jPanel3, "card2");

      jPanel1.add(jPanel2, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 99, 306, 54));

      getContentPane().add(jPanel1, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, 360, 225));

      pack();
   }// </editor-fold>//GEN-END:initComponents

  public void actionPerformed(ActionEvent evt) {
    if (evt.getSource() == btnCancelar) {
      btnCancelarActionPerformed(evt);
    }
  }

  public void windowActivated(WindowEvent evt) {
  }

  public void windowClosed(WindowEvent evt) {
  }

  public void windowClosing(WindowEvent evt) {
    if (evt.getSource() == this) {
      closeDialog(evt);
    }
  }

  public void windowDeactivated(WindowEvent evt) {
  }

  public void windowDeiconified(WindowEvent evt) {
  }

  public void windowIconified(WindowEvent evt) {
  }

  public void windowOpened(WindowEvent evt) {
  }
// Variables declaration - do not modify//GEN-BEGIN:variables
   private javax.swing.JProgressBar barraProgreso;
   private javax.swing.JButton btnCancelar;
   private javax.swing.JPanel jPanel1;
   private javax.swing.JPanel jPanel2;
   private javax.swing.JPanel jPanel3;
   private javax.swing.JLabel lblNombreTarea;
   private javax.swing.JLabel lblSubEtapa;
   // End of variables declaration//GEN-END:variables

    private void btnCancelarActionPerformed(ActionEvent evt) {
        // Has no effect on tasks that cannot be cancelled; the button is hidden for those.
        if (tarea.getSePuedeCancelar()) {
            tarea.cancelar();
        }
    }

    private void closeDialog(WindowEvent evt) {
        // A window close request reaches a cancellable task the same way the button does.
        if (tarea.getSePuedeCancelar()) {
            tarea.cancelar();
        }
    }

    public boolean terminoOk() {
        // Reflects only the task's finished flag, so it is false after a cancellation or an error.
        return tarea.getTermino();
    }

    public Exception getError() {
        return tarea.getError();
    }
}
