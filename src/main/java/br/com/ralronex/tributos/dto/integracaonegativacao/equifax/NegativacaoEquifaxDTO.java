/*
 * Holds one negativação record for the external integration, written as JSON by Jackson with names
 * from UpperCaseStrategy and with null fields left out. The from() factory fills it for a request.
 * It takes version, entity, code and password from the agreement's string parameters, the
 * operation code from the integration type, the database code from the debtor's person type, and
 * the debtor block from DevedorEquifaxDTO. The factory never sets numeroResposta or retorno, so
 * they stay null and are omitted from outgoing requests.
 */
package br.com.ralronex.tributos.dto.integracaonegativacao.equifax;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.negativacao.ConvenioNegativacao;
import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.dto.integracaonegativacao.UpperCaseStrategy;
import br.com.ralronex.tributos.enums.integracaonegativacao.TipoIntegracaoNegativacao;
import br.com.ralronex.tributos.enums.integracaonegativacao.equifax.TipoBaseDeDadosEquifax;
import br.com.ralronex.tributos.enums.integracaonegativacao.equifax.TipoOperacaoIntegracaoEquifax;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@ToString
@Builder
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@JsonNaming(UpperCaseStrategy.class)
@JsonInclude(JsonInclude.Include.NON_NULL)
public class NegativacaoEquifaxDTO {

    Long versao;
    Long entidade;
    Long codigo;
    String senha;
    Long operacao;
    Long base;

    /**
     * This explicit name replaces the one UpperCaseStrategy would give this field.
     */
    @JsonProperty("NUMERO-RESPOSTA")
    Long numeroResposta;

    DevedorEquifaxDTO devedor;

    RetornoNegativacaoEquifaxDTO retorno;

    /**
     * Each Long.valueOf throws NumberFormatException if its parameter is null or not numeric, so
     * the agreement must hold numeric VERSAO, ENTIDADE and CODIGO values; SENHA is copied as text.
     */
    public static NegativacaoEquifaxDTO from(TipoIntegracaoNegativacao tipoIntegracao, Negativacao negativacao) {
        ConvenioNegativacao convenioNegativacao = negativacao.getConvenioNegativacao();

        return NegativacaoEquifaxDTO.builder()
                .versao(Long.valueOf(convenioNegativacao.getParametro("VERSAO")))
                .entidade(Long.valueOf(convenioNegativacao.getParametro("ENTIDADE")))
                .codigo(Long.valueOf(convenioNegativacao.getParametro("CODIGO")))
                .senha(negativacao.getConvenioNegativacao().getParametro("SENHA"))
                .operacao(TipoOperacaoIntegracaoEquifax.from(tipoIntegracao).getCodigo())
                .base(getOperacaoEquifax(negativacao.getPessoa().getTipoPessoa()))
                .devedor(DevedorEquifaxDTO.from(negativacao))
                .build();
    }

    /**
     * Only FISICA selects the natural-person base; null or any other value gives PESSOA_JURIDICA's
     * code.
     */
    private static Long getOperacaoEquifax(TipoPessoa tipoPessoa) {
        return TipoPessoa.FISICA.equals(tipoPessoa) ? TipoBaseDeDadosEquifax.PESSOA_FISICA.getCodigo() : TipoBaseDeDadosEquifax.PESSOA_JURIDICA.getCodigo();
    }
}
