/*
 * Classifies message types with a one-letter code and a description. JSON uses the code in both
 * directions: getCodigo writes it and fromValue reads it back through the ENUM_VALUES lookup. The
 * instance methods group the constants into those that still allow a settlement (baixa) and those
 * that allow verification, and the static set lists the ones already settled.
 */
package br.com.ralronex.tributos.domain.tipomensagem;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;
import java.util.EnumSet;

public enum ClassificacaoTipoMensagem implements EnumConverter<ClassificacaoTipoMensagem, String> {
    IMPORTADO("I", "Importado"),
    VERIFICADO("V", "Verificado"),
    PAGO("P", "Pago"),
    DESCONTO_CONCEDIDO("D", "Desconto Concedido"),
    CREDITO_CONTRIBUINTE("C", "Lançado Crédito ao Contribuinte"),
    CREDITO_CONCEDIDO("X", "Crédito Concedido"),
    PAGO_DUPLICIDADE("A", "Pago em Duplicidade"),
    ERRO("E", "Erro"),
    OCORRENCIA("O", "Ocorrência");

    /**
     * Enum constants are built before any static field, so this map already sees all nine
     * constants. fromValue depends on this map to look up a constant by its code.
     */
    public static final EnumValues<ClassificacaoTipoMensagem, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(ClassificacaoTipoMensagem.class);

    private final String codigo;
    private final String descricao;

    /**
     * PAGO and CREDITO_CONTRIBUINTE appear in neither permiteBaixa nor permiteVerificacao.
     */
    private static final EnumSet<ClassificacaoTipoMensagem> CLASSIFICACOES_BAIXADAS = EnumSet.of(PAGO, CREDITO_CONTRIBUINTE);

    ClassificacaoTipoMensagem(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    @JsonCreator
    public static ClassificacaoTipoMensagem fromValue(String codigo) {
        return ENUM_VALUES.getEnum(codigo);
    }

    @Override
    public String getValue() {
        return codigo;
    }

    @JsonValue
    public String getCodigo() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }

    /**
     * Builds the list again on each call. For example, VERIFICADO gives true and PAGO gives false.
     */
    public Boolean permiteBaixa() {
        return Arrays.asList(VERIFICADO, DESCONTO_CONCEDIDO, PAGO_DUPLICIDADE, CREDITO_CONCEDIDO).contains(this);
    }

    /**
     * Only IMPORTADO and ERRO give true.
     */
    public Boolean permiteVerificacao() {
        return equals(IMPORTADO) || equals(ERRO);
    }

    /**
     * Returns the same shared static set on every call, not a new set.
     */
    public static EnumSet<ClassificacaoTipoMensagem> classificacoesBaixadas() {
        return CLASSIFICACOES_BAIXADAS;
    }

}
