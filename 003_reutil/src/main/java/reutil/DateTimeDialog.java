package reutil;

import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Obtiene una fecha y una hora. getDate() y getTime() dan lo ingresado, o null si se cancela o
 * se cierra la ventana. Sin fecha dada, el mes y el año son los de hoy y el día queda vacío.
 */
public class DateTimeDialog extends JDialog implements ActionListener {
	private Fecha fecha = null;
	private Hora hora = null;
	private JTextField txtDia = new JTextField(3);
	private JTextField txtMes = new JTextField(3);
	private JTextField txtAño = new JTextField(5);
	private JTextField txtHora = new JTextField(3);
	private JTextField txtMinuto = new JTextField(3);
	private JButton btnAceptar = new JButton("Aceptar");
	private JButton btnCancelar = new JButton("Cancelar");

	public DateTimeDialog(Component padre, boolean modal, String titulo, Fecha fecha, Hora hora) {
		super(padre instanceof Window ? (Window) padre : SwingUtilities.getWindowAncestor(padre),
				modal ? ModalityType.APPLICATION_MODAL : ModalityType.MODELESS);
		setTitle(titulo);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		JPanel pFecha = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 4));
		pFecha.add(new JLabel("DÍA / MES / AÑO"));
		pFecha.add(txtDia);
		pFecha.add(txtMes);
		pFecha.add(txtAño);
		JPanel pHora = new JPanel(new FlowLayout(FlowLayout.LEFT, 6, 4));
		pHora.add(new JLabel("HORA : MINUTO"));
		pHora.add(txtHora);
		pHora.add(txtMinuto);
		JPanel pBotones = new JPanel(new FlowLayout(FlowLayout.CENTER, 16, 5));
		pBotones.add(btnAceptar);
		pBotones.add(btnCancelar);
		getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
		getContentPane().add(pFecha);
		getContentPane().add(pHora);
		getContentPane().add(pBotones);
		btnAceptar.addActionListener(this);
		btnCancelar.addActionListener(this);
		Fecha f = fecha != null ? fecha : new Fecha();
		if (fecha != null)
			txtDia.setText("" + f.dia);
		txtMes.setText("" + f.mes);
		txtAño.setText("" + f.año);
		if (hora != null) {
			txtHora.setText("" + hora.hora);
			txtMinuto.setText("" + hora.minuto);
		}
		pack();
		UtilI.mostrarCentrado(this);
	}

	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource() == btnAceptar)
			ok();
		else
			dispose();
	}

	/**
	 * Con una fecha u hora inválida la ventana queda abierta y no se da nada.
	 */
	private void ok() {
		String dia = txtDia.getText().trim(), mes = txtMes.getText().trim(), año = txtAño.getText().trim();
		String h = txtHora.getText().trim(), m = txtMinuto.getText().trim();
		if (m.length() == 0)
			m = "0";
		if (!UtilFechas.esFecha(dia, mes, año)) {
			UtilI.mostrarError(this, "La fecha es inválida.");
			return;
		}
		if (!UtilFechas.esHora(h, m)) {
			UtilI.mostrarError(this, "La hora es inválida.");
			return;
		}
		fecha = new Fecha(Integer.parseInt(dia), Integer.parseInt(mes), Integer.parseInt(año));
		hora = new Hora(Integer.parseInt(h), Integer.parseInt(m), 0);
		dispose();
	}

	public Fecha getDate() {
		return fecha;
	}

	public Hora getTime() {
		return hora;
	}
}
