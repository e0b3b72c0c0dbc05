/*
 * Holds one observation text. toEntity stamps it with the given user and today's date, and of
 * builds an instance from plain text.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DebitoObservacao;

import java.time.LocalDate;

import lombok.Data;

@Data
public class DebitoManualObservacaoDTO {

    private String observacao;

    public DebitoObservacao toEntity(String usuario) {
        DebitoObservacao debitoObservacao = new DebitoObservacao();
        debitoObservacao.setObservacao(this.getObservacao());
        debitoObservacao.setDataInclusao(LocalDate.now());
        debitoObservacao.setUsuario(usuario);
        return debitoObservacao;
    }

    /**
     * Static factory that sets the field directly.
     */
    public static DebitoManualObservacaoDTO of(String observacao) {
        DebitoManualObservacaoDTO debitoManualObservacaoDTO = new DebitoManualObservacaoDTO();
        debitoManualObservacaoDTO.observacao = observacao;
        return debitoManualObservacaoDTO;
    }
}
