/*
 * Composite key of CadastroGeralMemoria; Lombok @Data supplies the equals and hashCode that key
 * comparisons rely on.
 */
package br.com.ralronex.tributos.domain.memoria;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

@Embeddable
@Data
public class CadastroGeralMemoriaId implements Serializable {

  private Long idMemoriaCadastro;
  private Long tipoCadastro;
  private Long cadastroGeral;

}
