/*
 * Holds a negative-registration response that Jackson maps from and to JSON, with Lombok
 * generating accessors, a builder and constructors; null fields are left out when serialized.
 */
package br.com.ralronex.tributos.dto.integracaonegativacao.equifax;

import br.com.ralronex.tributos.dto.integracaonegativacao.UpperCaseStrategy;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@JsonNaming(UpperCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class RetornoNegativacaoEquifaxDTO {
    Long erro;

    String mensagem;

    /**
     * An explicit JSON name overrides UpperCaseStrategy, giving the hyphenated key.
     */
    @JsonProperty("NOME-ASSOCIADO")
    String nomeAssociado;

    @JsonProperty("NUMERO-RESPOSTA")
    String numeroResposta;

    /**
     * Nested debtor data is omitted from output while null.
     */
    DevedoresEquifaxDTO devedores;
}
