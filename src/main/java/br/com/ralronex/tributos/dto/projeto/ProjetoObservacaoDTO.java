/*
 * Copies the id, text, date and user of a project observation field for field into a builder-made
 * transfer object, with no conversion; Lombok's @Data supplies the getters, setters, equals,
 * hashCode and toString.
 */
package br.com.ralronex.tributos.dto.projeto;

import br.com.ralronex.tributos.domain.projeto.ProjetoObservacao;

import java.time.LocalDate;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class ProjetoObservacaoDTO {
    private Long id;
    private String observacao;
    private LocalDate data;
    private String usuario;

    public static ProjetoObservacaoDTO from(ProjetoObservacao projetoObservacao) {
        return ProjetoObservacaoDTO.builder()
            .id(projetoObservacao.getId())
            .observacao(projetoObservacao.getObservacao())
            .data(projetoObservacao.getData())
            .usuario(projetoObservacao.getUsuario())
            .build();
    }
}
