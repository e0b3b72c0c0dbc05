/*
 * Flattens a CancelamentoDebito for the screens: the composite id is split into entidade,
 * exercicio and id, the reason entity is reduced to its id, and each cancellation item becomes a
 * CancelamentoDebitoTributoDTO.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.cancelamento.CancelamentoDebito;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A debt cancellation as the screens show it: its key, dates, user, reason, legal situation and the cancelled
 * tributos.
 */
@Data
@NoArgsConstructor
public class CancelamentoDebitoDTO {

    private Long entidade;

    private Long exercicio;

    private Long id;

    private LocalDate dataCancelamento;

    private LocalDate dataInclusao;

    private String usuario;

    private String motivo;

    private Long motivoCancelamento;

    private Long situacaoLegal;

    private Long idProcesso;

    private Long exercicioProcesso;

    private String processoSei;

    private Boolean porTributo;

    private Boolean cancelamentoAutomatico;

    private List<CancelamentoDebitoTributoDTO> itens = new ArrayList<>();

    public static CancelamentoDebitoDTO from(CancelamentoDebito cancelamento) {
        CancelamentoDebitoDTO dto = new CancelamentoDebitoDTO();
        // Without an id the three key fields stay null; the other fields are still copied.
        Optional.ofNullable(cancelamento.getId()).ifPresent(id -> {
            dto.setEntidade(id.getEntidade());
            dto.setExercicio(id.getExercicio());
            dto.setId(id.getId());
        });
        dto.setDataCancelamento(cancelamento.getDataCancelamento());
        dto.setDataInclusao(cancelamento.getDataInclusao());
        dto.setUsuario(cancelamento.getUsuario());
        dto.setMotivo(cancelamento.getMotivo());
        // Only the reason's id is kept; a null reason leaves motivoCancelamento null.
        Optional.ofNullable(cancelamento.getMotivoCancelamento()).ifPresent(motivo -> dto.setMotivoCancelamento(motivo.getId()));
        dto.setSituacaoLegal(cancelamento.getSituacaoLegal());
        dto.setIdProcesso(cancelamento.getIdProcesso());
        dto.setExercicioProcesso(cancelamento.getExercicioProcesso());
        dto.setProcessoSei(cancelamento.getProcessoSei());
        dto.setPorTributo(cancelamento.getPorTributo());
        dto.setCancelamentoAutomatico(cancelamento.getCancelamentoAutomatico());
        // Replaces the default empty list; getItens must not be null, since stream is called on it
        // directly.
        dto.setItens(cancelamento.getItens().stream().map(CancelamentoDebitoTributoDTO::from).collect(Collectors.toList()));
        return dto;
    }

}
