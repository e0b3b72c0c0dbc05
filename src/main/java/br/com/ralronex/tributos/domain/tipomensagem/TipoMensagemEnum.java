/*
 * Lists the known message types, each keyed by a Long code. The codes are not contiguous, and 5
 * through 10 are not used, for example. Many descriptions are format templates with %d, %.2f or %s
 * placeholders, and callers must fill them in with matching arguments before showing them. JSON
 * writes the numeric code through getCodigo, and fromValue maps it back through ENUM_VALUES.
 */
package br.com.ralronex.tributos.domain.tipomensagem;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

public enum TipoMensagemEnum implements EnumConverter<TipoMensagemEnum, Long> {

    ERRO_NAO_IDENTIFICADO(1L, "Não foi possível identificar o Erro."),
    /**
     * Needs four integer arguments. Formatting with 5, 10, 1, 2 gives "Boleto 5/10 Pago com
     * sucesso. Pagamento 1/2".
     */
    PAGO_COM_SUCESSO(2L, "Boleto %d/%d Pago com sucesso. Pagamento %d/%d"),
    /**
     * %.2f rounds to two decimals, so 10.5 becomes "10.50". String.format's default locale sets
     * the decimal separator.
     */
    BOLETO_PAGO_DUPLICIDADE(3L, "Boleto Contem Débitos Pagos no valor de %.2f"),
    BOLETO_NAO_IDENTIFICADO(4L, "Boleto não Encontrado"),
    BOLETO_VALIDADO(11L, "Validado com Sucesso"),
    IMPORTADO(13L, "Importado com Sucesso"),
    CREDITO_LANCADO(17L, "Crédito %d lançado ao contribuinte"),
    BOLETO_PAGO_A_MAIOR(18L, "Valor pago maior que o valor calculado. Valor %.2f"),
    BOLETO_PAGO_A_MENOR(19L, "Valor Pago a Menor %.2f"),
    DESCONTO_CONCEDIDO(20L, "Desconto concedido"),
    PAGO_COM_DESCONTO_CONCEDIDO(21L, "Boleto %d/%d Pago com desconto concedido. Pagamento %d/%d"),
    BOLETO_SEM_DEBITOS(23L, "Boleto Inconsistente"),
    BOLETO_ZERADO(24L, "Boleto sem Valores"),
    CREDITO_CONCEDIDO(25L, "Crédito concedido"),
    GUIA_NAO_ENCONTRADA(28L, "Não foi encontrada a guia de recolhimento"),
    RECEITA_PADRAO_NAO_ENCONTRADA(29L, "Não foi encontrada nenhuma receita padrão para a guia de recolhimento"),
    CADASTRO_MOBILIARIO_NAO_ENCONTRADO(36L, "Cadastro mobiliario não encontrado"),
    DIVIDA_SIAFI_NAO_ENCONTRADA(37L, "A dívida do SIAFI não foi definida nos parametros do sistema"),
    OCORRENCIA(39L, "Ocorrências"),
    BOLETO_VALIDADO_PAGO_A_MAIOR(41L, "Validado com Valor Pago a Maior %.2f"),
    AUTORIZADO_PAGO_A_MENOR(42L, "Autorizado Pago a Menor"),
    DESCONTO_CONCEDIDO_AUTOMATICO(43L, "Desconto concedido automaticamente"),
    USUARIO_NAO_ENCONTRADO(44L, "Usuário %s não encontrado"),
    VALORTOTAL_DIFERENTE_VALORPAGO_FINTEL(45L, "Valor total %.2f da guia da fintel diferente do valor pago %.2f"),
    /**
     * Needs two decimals followed by two integers, in that order. A wrong argument type makes
     * String.format throw IllegalFormatConversionException.
     */
    VALORES_TOTAIS_DIFERENTES_FINTEL(46L, "Valor total %.2f da fintel diferente da soma dos valores individuais %.2f para a referência %d/%d"),
    BOLETO_INTEGRACAO_ISS(47L, "Boleto gerado por meio de integração com o sistema de ISS"),
    BOLETO_PAGO_COM_SUCESSO_COM_DEBITOS_EM_DUPLICIDADE(48L, "Boleto Pago com sucesso contendo débitos pagos no valor de %.2f"),
    BOLETO_COM_PARCELA_JA_BAIXADA(49L, "Boleto com parcelas já baixadas");

    private final Long codigo;
    private final String descricao;

    /**
     * Created after the constants above, since enum constants are always initialized first.
     */
    public static final EnumValues<TipoMensagemEnum, Long> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoMensagemEnum.class);

    TipoMensagemEnum(Long codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Looks up a constant by its numeric code. Each code must stay unique so that this lookup
     * stays unambiguous.
     */
    @JsonCreator
    public static TipoMensagemEnum fromValue(Long codigo){
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    public Long getValue() {
        return codigo;
    }

    @JsonValue
    public Long getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
