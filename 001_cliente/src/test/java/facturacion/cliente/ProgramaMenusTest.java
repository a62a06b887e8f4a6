package facturacion.cliente;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

// Cada entrada de los menús, agregar(submenú, título, clave), tiene su caso en abrir(clave): sin él la entrada no abre nada.
class ProgramaMenusTest {

	@Test
	void cadaEntradaTieneSuCasoEnAbrir() throws Exception {
		// Las pruebas corren en target/ (surefire workingDirectory).
		String fuente = new String(Files.readAllBytes(Paths.get("../src/main/java/facturacion/cliente/Programa.java")), StandardCharsets.UTF_8);
		Set<String> casos = new HashSet<>();
		for (Matcher m = Pattern.compile("case \"([^\"]+)\":").matcher(fuente); m.find(); )
			casos.add(m.group(1));
		List<String> entradas = new ArrayList<>(), sinCaso = new ArrayList<>();
		for (Matcher m = Pattern.compile("agregar\\(\\w+, \"[^\"]*\", \"([^\"]+)\"\\);").matcher(fuente); m.find(); ) {
			entradas.add(m.group(1));
			if (!casos.contains(m.group(1)))
				sinCaso.add(m.group(1));
		}
		assertTrue(entradas.size() > 500, "entradas leídas: " + entradas.size());
		assertEquals(List.of(), sinCaso);
	}
}
