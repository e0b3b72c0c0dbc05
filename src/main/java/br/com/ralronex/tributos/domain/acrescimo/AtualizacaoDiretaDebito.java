/*
 * Link entity in tribatualizacaodiretadebito whose only state is a composite key pairing one
 * AtualizacaoDireta with one Debito.
 */
package br.com.ralronex.tributos.domain.acrescimo;

import br.com.ralronex.core.domain.support.EloEntity;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Data;

@Data
@Entity
@Table(name = "tribatualizacaodiretadebito")
public class AtualizacaoDiretaDebito implements EloEntity<AtualizacaoDiretaDebitoID> {

    @EmbeddedId
    private AtualizacaoDiretaDebitoID id;

}
