/*
 * Builds one debt record for an Equifax payload from a Negativacao. Jackson names its fields
 * through UpperCaseStrategy and leaves out null fields. `from` sets only tipo, contrato,
 * vencimento, venda and valor, so the bank, cheque and other fields stay null and do not appear in
 * the JSON.
 */
package br.com.ralronex.tributos.dto.integracaonegativacao.equifax;

import br.com.ralronex.core.enumerable.common.TipoPessoa;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.dto.integracaonegativacao.UpperCaseStrategy;
import br.com.ralronex.tributos.enums.integracaonegativacao.equifax.TipoContratoEquifax;
import br.com.ralronex.tributos.util.negativacao.NegativacaoUtils;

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
public class DividaEquifaxDTO {

    String tipo;
    String contrato;
    Long vencimento;
    Long venda;
    String valor;
    String observacao;
    Long banco;
    Long agencia;
    Long conta;
    /**
     * Explicit names override the naming strategy so that these keys carry hyphens.
     */
    @JsonProperty("CONTA-DIGITO")
    Long digitoConta;

    @JsonProperty("CHEQUE-INICIAL")
    Long chequeInicial;
    @JsonProperty("CHEQUE-INICIAL-DIGITO")
    Long chequeInicialDigito;
    @JsonProperty("CHEQUE-FINAL")
    Long chequeFinal;
    @JsonProperty("CHEQUE-FINAL-DIGITO")
    Long chequeFinalDigito;
    Long quantidade;
    Long data;
    String alinea;
    String motivo;

    public static DividaEquifaxDTO from(Negativacao negativacao) {
        // The negativacao must have a non-null pessoa, because `getTipoPessoa` is called on it.
        Pessoa pessoa = negativacao.getPessoa();
        // vencimento and venda both get the earliest due date converted by `toDateNumber`, and
        // valor is the total formatted as a string with a decimal separator.
        return DividaEquifaxDTO.builder()
                .tipo(getTipoContrato(pessoa.getTipoPessoa()).getCodigo())
                .contrato(negativacao.getNumeroControle())
                .vencimento(NegativacaoUtils.toDateNumber(negativacao.getMenorDataVencimento()))
                .venda(NegativacaoUtils.toDateNumber(negativacao.getMenorDataVencimento()))
                .valor(NegativacaoUtils.formatarValorComSeparadorDecimal(negativacao.getValorTotal()))
                .build();
    }

    /**
     * Only FISICA gives DEVEDOR; any other value, null included, gives DUPLICATA without a
     * NullPointerException, because `equals` is called on the constant.
     */
    private static TipoContratoEquifax getTipoContrato(TipoPessoa tipoPessoa) {
        return TipoPessoa.FISICA.equals(tipoPessoa)
                ? TipoContratoEquifax.DEVEDOR
                : TipoContratoEquifax.DUPLICATA;
    }
}
