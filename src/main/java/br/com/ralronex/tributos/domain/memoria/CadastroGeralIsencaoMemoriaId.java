/*
 * Composite key of four numbers; Lombok equals and hashCode compare all four, which the owning
 * entity's equality and merge check rely on.
 */
package br.com.ralronex.tributos.domain.memoria;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;

@Data
@Embeddable
public class CadastroGeralIsencaoMemoriaId implements Serializable {

    private Long idMemoriaCadastro;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long isencao;


}
