/*
 * Holds four ids or id lists that bean validation requires to be non-null, plus an optional
 * cadastros string; Lombok generates accessors.
 */
package br.com.ralronex.tributos.dto.bonificacao;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class CriacaoBonificacaoCotaUnicaDTO {

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @NotNull
    private List<Long> guiasRecolhimento;

    @NotNull
    private Long tipoCadastro;

    private String cadastros;
}
