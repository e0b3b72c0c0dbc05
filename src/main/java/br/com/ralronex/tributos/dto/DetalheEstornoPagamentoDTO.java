/*
 * Flattens a payment reversal entity into a plain view object with Lombok accessors, filled only
 * by the static factory copying each value across.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.EstornoPagamento;

import java.time.LocalDate;

import lombok.Data;

@Data
public class DetalheEstornoPagamentoDTO {

    /**
     * Builds through the no-args constructor and setters, unpacking the entity's id object into
     * entity, reversal number and reversal year fields.
     */
    public static DetalheEstornoPagamentoDTO of(EstornoPagamento estornoPagamento) {
        DetalheEstornoPagamentoDTO dto = new DetalheEstornoPagamentoDTO();

        // getId() must be non-null, since three fields are read from it in turn.
        dto.setEntidade(estornoPagamento.getId().getEntidade());
        dto.setEstorno(estornoPagamento.getId().getEstorno());
        dto.setExercicioEstorno(estornoPagamento.getId().getExercicio());
        dto.setDataEstorno(estornoPagamento.getDataEstorno());
        dto.setMotivoEstorno(estornoPagamento.getMotivoEstorno());
        dto.setMotivoReabilitacao(estornoPagamento.getMotivoReabilitacao());
        // Several values are renamed here: the user becomes usuarioEstorno, the contributor credit
        // creditoId, and reabilitado situacaoReabilitado.
        dto.setUsuarioEstorno(estornoPagamento.getUsuario());
        dto.setCreditoId(estornoPagamento.getCreditoContribuinte());
        dto.setExercicioCredito(estornoPagamento.getExercicioCreditoContribuinte());
        dto.setSituacaoReabilitado(estornoPagamento.getReabilitado());
        dto.setProcessoSei(estornoPagamento.getProcessoSei());

        return dto;
    }

    private Long entidade;
    private Long estorno;
    private Long exercicioEstorno;
    private LocalDate dataEstorno;
    private String motivoEstorno;
    private String motivoReabilitacao;
    private String usuarioEstorno;
    private Long creditoId;
    private Long exercicioCredito;
    private Boolean situacaoReabilitado;
    private String processoSei;

}
