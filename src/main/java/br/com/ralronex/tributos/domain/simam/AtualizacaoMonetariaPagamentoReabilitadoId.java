/*
 * Composite key of six numeric columns for the reinstated-payment update entity. It can be built
 * with the Lombok builder or copied from a consultation DTO, and Lombok derives equals and
 * hashCode from all six fields.
 */
package br.com.ralronex.tributos.domain.simam;

import br.com.ralronex.tributos.dto.simam.AtualizacaoCreditoConsultaDTO;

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
public class AtualizacaoMonetariaPagamentoReabilitadoId implements Serializable {

    /**
     * This is the only field that from leaves unset. The owning entity's
     * withIdTceAtualizaMoneCredAs sets it.
     */
    @Column(name = "idtceatualizamonecred")
    private Long idTceAtualizaMoneCred;

    @Column(name = "idpagamentobloqueto")
    private Long idPagamentoBloqueto;

    @Column(name = "iddebitoparcelareceita")
    private Long idDebitoParcelaReceita;

    @Column(name = "entidade")
    private Long entidade;

    @Column(name = "exercicio")
    private Long exercicio;

    @Column(name = "estorno")
    private Long estorno;

    /**
     * Copies five fields from the DTO by name. The estorno field takes getEstornoPagamento, and
     * idTceAtualizaMoneCred stays null.
     */
    public static AtualizacaoMonetariaPagamentoReabilitadoId from(AtualizacaoCreditoConsultaDTO consulta){
        return AtualizacaoMonetariaPagamentoReabilitadoId.builder()
                .idPagamentoBloqueto(consulta.getIdPagamentoBloqueto())
                .idDebitoParcelaReceita(consulta.getIdDebitoParcelaReceita())
                .exercicio(consulta.getExercicio())
                .entidade(consulta.getEntidade())
                .estorno(consulta.getEstornoPagamento())
                .build();
    }

}
