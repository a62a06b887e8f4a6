package reutil;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * para pasarle ids y BigDecimals a los metods
 * que puedan requerirlos.
 */
public class IntBD implements Serializable {

  /**
   * After reset valor is BigDecimal.ZERO, not null. validar does nothing.
   */
  public int id; public BigDecimal valor;
  public IntBD() { reset(); }
  public IntBD(int id, BigDecimal valor) { reset(); this.id = id; this.valor = valor; }
  public void reset() { id = 0; valor = BigDecimal.ZERO; }
  public void validar() {}
}
