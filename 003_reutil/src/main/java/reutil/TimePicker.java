package reutil;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Obtiene una hora (horas y minutos). getTime() da la Hora ingresada, o null si se cancela o se
 * cierra la ventana.
 */
public class TimePicker extends JDialog implements ActionListener {
	private Hora hora = null;
	private JTextField txtHora = new JTextField(3);
	private JTextField txtMinuto = new JTextField(3);
	private JButton btnAhora = new JButton("AHORA");
	private JButton btnAceptar = new JButton("Aceptar");
	private JButton btnCancelar = new JButton("Cancelar");

	public TimePicker(Component padre, boolean modal) {
		this(padre, modal, "Indique la hora", null);
	}

	public TimePicker(Component padre, boolean modal, Hora hora) {
		this(padre, modal, "Indique la hora", hora);
	}

	public TimePicker(Component padre, boolean modal, String titulo, Hora hora) {
		super(padre instanceof Window ? (Window) padre : SwingUtilities.getWindowAncestor(padre),
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		setTitle(titulo);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 8));
		p.add(new JLabel("HORA"));
		p.add(txtHora);
		p.add(new JLabel(":"));
		p.add(txtMinuto);
		p.add(btnAhora);
		p.add(btnAceptar);
		p.add(btnCancelar);
		txtHora.addActionListener(this);
		txtMinuto.addActionListener(this);
		btnAhora.addActionListener(this);
		btnAceptar.addActionListener(this);
		btnCancelar.addActionListener(this);
		getContentPane().add(p);
		// Una hora dada llena los campos, pero getTime() da null hasta que se acepte.
		if (hora != null) {
			txtHora.setText("" + hora.hora);
			txtMinuto.setText("" + hora.minuto);
		}
		pack();
		UtilI.mostrarCentrado(this);
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == btnCancelar) {
			hora = null;
			dispose();
		} else if (evt.getSource() == btnAhora) {
			Hora h = new Hora();
			hora = new Hora(h.hora, h.minuto, 0);
			dispose();
		} else
			ok();
	}

	/**
	 * Con una hora inválida la ventana queda abierta.
	 */
	private void ok() {
		String h = txtHora.getText().trim(), m = txtMinuto.getText().trim();
		if (m.length() == 0)
			m = "0";
		if (!UtilFechas.esHora(h, m)) {
			UtilI.mostrarError(this, "La hora es inválida.");
			return;
		}
		hora = new Hora(Integer.parseInt(h), Integer.parseInt(m), 0);
		dispose();
	}

	public Hora getTime() {
		return hora;
	}
}
