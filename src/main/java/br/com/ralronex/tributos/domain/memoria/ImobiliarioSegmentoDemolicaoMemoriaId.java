/*
 * Embedded two-part key for the demolition memory entity; Lombok's @Data gives value equality over
 * both fields.
 */
package br.com.ralronex.tributos.domain.memoria;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Embeddable
@Data
@NoArgsConstructor
public class ImobiliarioSegmentoDemolicaoMemoriaId implements Serializable {

    private Long idMemoriaCadastro;
    private Long idImobSegmentoDemolicao;
}
