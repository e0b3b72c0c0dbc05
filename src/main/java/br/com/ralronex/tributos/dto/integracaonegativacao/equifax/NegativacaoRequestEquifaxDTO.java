/*
 * Wraps one NegativacaoEquifaxDTO as the request body's only field, named by UpperCaseStrategy.
 * The from() factory builds it in one step by delegating to NegativacaoEquifaxDTO.from.
 */
package br.com.ralronex.tributos.dto.integracaonegativacao.equifax;

import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.dto.integracaonegativacao.UpperCaseStrategy;
import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;

import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@EqualsAndHashCode
@JsonNaming(UpperCaseStrategy.class)
public class NegativacaoRequestEquifaxDTO {

    NegativacaoEquifaxDTO negativacao;

    /**
     * Any exception thrown while reading the agreement parameters passes straight out of this
     * call.
     */
    public static NegativacaoRequestEquifaxDTO from(TipoIntegracaoNegativacao tipoIntegracao, Negativacao negativacao) {
        return NegativacaoRequestEquifaxDTO.builder().negativacao(NegativacaoEquifaxDTO.from(tipoIntegracao, negativacao)).build();
    }
}
