/*
 * Carries six Long values, each marked @NotNull so Bean Validation rejects input missing any of
 * them; Lombok @Data generates accessors, equals, hashCode and toString.
 */
package br.com.ralronex.tributos.dto.documento.cda;

import br.com.ralronex.core.metamodel.annotation.Caption;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class DeleteCDASimulacaoItemDetalheDTO {
    @NotNull
    @Caption("Id do Item")
    private Long idItem;

    @NotNull
    private Long entidade;

    @NotNull
    private Long exercicio;

    @NotNull
    private Long divida;

    @NotNull
    private Long subDivida;

    @NotNull
    private Long parcela;

}
