/*
 * Composite key embedded in the green-area memory entity. Lombok's @Data derives equals and
 * hashCode from all four fields.
 */
package br.com.ralronex.tributos.domain.memoria;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Embeddable
@Data
@NoArgsConstructor
public class ImobiliarioAreaVerdeMemoriaId implements Serializable {

    private Long idMemoriaCadastro;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long sequencia;
}
