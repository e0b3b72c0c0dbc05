/*
 * Entity that stores one value for a reinstated payment's monetary update, keyed by an embedded
 * six-column id. The from factory builds the id and the value from a consultation DTO, but that id
 * has no credit id, so withIdTceAtualizaMoneCredAs is called afterwards to fill it in. Equality
 * and toString use only the id.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.core.domain.support.EloEntity;
import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoConsultaDTO;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Entity
@Table(name = "tceatualizamonepagamentoreab")
@EqualsAndHashCode(of = "id", callSuper = false)
@ToString(of = "id")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AtualizacaoMonetariaPagamentoReabilitado implements EloEntity<AtualizacaoMonetariaPagamentoReabilitadoId>, TipoAtualizacaoCredito {


    @EmbeddedId
    private AtualizacaoMonetariaPagamentoReabilitadoId id;

    @Column(name = "valor")
    private BigDecimal valor;

    /**
     * Puts the DTO's update amount into valor; the id's idTceAtualizaMoneCred is still null here.
     */
    public static AtualizacaoMonetariaPagamentoReabilitado from(AtualizacaoCreditoConsultaDTO consulta){
        return new AtualizacaoMonetariaPagamentoReabilitado(AtualizacaoMonetariaPagamentoReabilitadoId.from(consulta), consulta.getVlAtualizacao());
    }

    /**
     * Changes the current id object in place and returns this so the call can be chained. If id is
     * null, as after the no-args constructor, this throws NullPointerException.
     */
    public AtualizacaoMonetariaPagamentoReabilitado withIdTceAtualizaMoneCredAs(Long id){
        this.id.setIdTceAtualizaMoneCred(id);
        return this;
    }
}
