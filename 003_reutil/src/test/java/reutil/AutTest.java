/*
 * Checks that a password stored with Usuario.getPasswordEncriptado is accepted by Aut.verificar
 * once the user sets the same plain password. It also checks that a permission not granted, or a
 * different password, each raise CException with its own message. An H2 database in a temporary
 * folder holds only the tables and rows this check needs.
 */
package reutil;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AutTest {

	@Test
	void claveEncriptadaComoUsuarioYVerificadaPorAut(@TempDir Path dir) throws Exception {
		ConectorBD con = new ConectorBD("76543210-3");
		con.iniciar(new ParamJDBC("org.h2.Driver", "jdbc:h2:" + dir.resolve("empresa").toAbsolutePath(), "sa", ""));
		// The connector is registered under the same company id given to the user below, so Aut
		// can find this database through SCon.
		SCon.agregarCBD(con, false);
		try {
			Connection c = con.conexiones.get(0);
			Statement st = c.createStatement();
			st.execute("CREATE TABLE Usuario(Nick VARCHAR(30), Password VARCHAR(30))");
			st.execute("CREATE TABLE Valores(verificarEstacion INT, verificarHorario INT)");
			st.execute("CREATE TABLE PC(Id INT, IP VARCHAR(40))");
			st.execute("CREATE TABLE PCConexion(IdPC INT, IdUsuario VARCHAR(30))");
			st.execute("CREATE TABLE HoraConexion(idUsuario VARCHAR(30), Dia INT, HoraIni INT, HoraFin INT)");
			st.execute("CREATE TABLE AsignacionPermiso(IdUsuario VARCHAR(30), IdPermiso INT)");
			st.execute("INSERT INTO Valores VALUES(1, 0)");
			// The PC row's IP is the same as the user's ip, and PCConexion links that PC to ANA.
			st.execute("INSERT INTO PC VALUES(1, '127.0.0.1')");
			st.execute("INSERT INTO PCConexion VALUES(1, 'ANA')");
			st.execute("INSERT INTO AsignacionPermiso VALUES('ANA', 5)");
			PreparedStatement ps = c.prepareStatement("INSERT INTO Usuario VALUES(?, ?)");
			ps.setString(1, "ANA");
			// The stored value goes through the same encryption that setPassword applies, so the
			// two match only when the plain passwords are equal.
			ps.setString(2, Usuario.getPasswordEncriptado("secreta"));
			ps.execute();

			Usuario ID = new Usuario();
			ID.nick = "ANA";
			ID.ip = "127.0.0.1";
			ID.idEmpresa = "76543210-3";
			ID.setPassword("secreta");
			assertNotEquals("secreta", ID.password);
			Aut.verificar(ID, 5);

			// Only permission 5 is granted to ANA, so asking for 6 must fail even though the
			// password is right.
			CException sinPermiso = assertThrows(CException.class, () -> Aut.verificar(ID, 6));
			assertEquals("El usuario no tiene permiso para ejecutar la acción.", sinPermiso.getMessage());

			ID.setPassword("secreto");
			CException malaClave = assertThrows(CException.class, () -> Aut.verificar(ID, 5));
			assertEquals("La contraseña es incorrecta.", malaClave.getMessage());
		} finally {
			// The connector is removed in finally so later tests never reach this database through
			// SCon, even after a failed assertion.
			SCon.eliminarCBD("76543210-3");
		}
	}
}
