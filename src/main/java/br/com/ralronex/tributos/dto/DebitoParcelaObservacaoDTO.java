/*
 * Holds an installment note with its composite key, its text, the inclusion date and the user.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.DebitoParcelaObservacaoId;

import java.time.LocalDate;

import lombok.Data;

@Data
public class DebitoParcelaObservacaoDTO {

    private DebitoParcelaObservacaoId id;

    private String observacao;

    private LocalDate dataInclusao;

    private String usuario;
}
