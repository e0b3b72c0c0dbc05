/*
 * Embeddable composite key of three ids; only the first field has an explicit column name.
 */
package br.com.ralronex.tributos.domain.simam;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Embeddable
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class AtualizacaoMonetariaReajusteDAId implements Serializable {

    @Column(name = "idTceAtualizaMoneCredDA")
    private Long idAtualizacaoMonetariaDA;
    private Long idReajuste;
    private Long idDebitoParcelaReceita;
}
