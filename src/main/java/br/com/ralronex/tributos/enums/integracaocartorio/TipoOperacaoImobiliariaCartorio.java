/*
 * Lists real-estate operation types, each keyed by a string code with a description for display.
 * JSON carries only the code: getCodigo writes it and fromValue maps it back. ENUM_VALUES is built
 * once from this class by EnumUtils, while fromValue scans values() on each call and does not
 * consult it.
 */
package br.com.ralronex.tributos.enums.integracaocartorio;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Arrays;

public enum TipoOperacaoImobiliariaCartorio implements EnumConverter<TipoOperacaoImobiliariaCartorio, String> {

    /**
     * Codes are sparse and unrelated to declaration order, so ordinal() cannot stand in for them:
     * COMPRA_VENDA has ordinal 0 but code "11", and USUCAPIAO has ordinal 32 but code "74".
     */
    COMPRA_VENDA("11", "Compra e Venda"),
    PERMUTA("13", "Permuta"),
    ADJUDICACAO("15", "Adjudicação"),
    DACAO_PAGAMENTO("19", "Dação em Pagamento"),
    DISTRATO_NEGOCIO("21", "Distrato de Negócio"),
    PROCURACAO_CAUSA_PROPRIA("31", "Procuração em Causa Própria"),
    PROMESSA_COMPRA_VENDA("33", "Promessa de Compra e Venda"),
    PROMESSA_CESSAO_DIREITOS("35", "Promessa de Cessão de Direitos"),
    CESSAO_DIREITOS("37", "Cessão de Direitos"),
    OUTRAS_OPERACOES("39", "Outras operações imobiliárias"),
    ALIENACAO_LEILAO("41", "Alienação por iniciativa particular ou leilão judicial"),
    INCORPORACAO_LOTEAMENTO("45", "Incorporação e loteamento"),
    INTEGRALIZACAO_CAPITAL("47", "Integralização/Subscrição de capital"),
    DOACAO_ADIANTAMENTO_LEGITIMA("55", "Doação em adiantamento da legítima"),
    AFORAMENTO("56", "Aforamento"),
    CASAMENTO_COMUNHAO_UNIVERSAL("57", "Casamento em comunhão universal de bens"),
    CISAO("58", "Cisão total ou parcial"),
    COMPRA_VENDA_ENFITEUSE("59", "Compra e venda de imóvel gravado por enfiteuse"),
    CDRU("60", "Concessão de Direito Real de Uso (CDRU)"),
    CUEM("61", "Concessão de Uso Especial para Fins de Moradia (CUEM)"),
    CONSOLIDACAO_PROPRIEDADE("62", "Consolidação da Propriedade em Nome do Fiduciário"),
    DESAPROPRIACAO_REFORMA_AGRARIA("63", "Desapropriação para fins de Reforma Agrária"),
    DESAPROPRIACAO("64", "Desapropriação, exceto para Reforma Agrária"),
    DIREITO_LAJE("65", "Direito de laje"),
    DIREITO_SUPERFICIE("66", "Direito de superfície"),
    DOACAO("67", "Doação, exceto em Adiantamento de Legítima"),
    INCORPORACAO("68", "Incorporação"),
    INVENTARIO("69", "Inventário"),
    SEPARACAO_DIVORCIO("70", "Part. Separação/Divórcio/União Estável"),
    RETORNO_CAPITAL_EXTINCAO("71", "Retorno de Capital Próprio na Extinção de Pessoa Jurídica"),
    RETORNO_CAPITAL("72", "Retorno de Capital Próprio, exceto na Extinção de Pessoa Jurídica"),
    TITULO_DOMINIO("73", "Título de Domínio - TD"),
    USUCAPIAO("74", "Usucapião");


    /**
     * Enum static fields are initialized after every constant, so all 33 constants already exist
     * when getEnumValuesMap is called during class initialization.
     */
    public static final EnumValues<TipoOperacaoImobiliariaCartorio, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(TipoOperacaoImobiliariaCartorio.class);

    private final String codigo;
    private final String descricao;

    TipoOperacaoImobiliariaCartorio(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    /**
     * Uses an exact, case-sensitive String.equals match, so "011", " 11" and null all return null.
     * The first match wins, so codes must stay unique or later constants become unreachable.
     */
    @JsonCreator
    public static TipoOperacaoImobiliariaCartorio fromValue(String codigo) {
        return Arrays.stream(values()).filter(e -> e.codigo.equals(codigo)).findFirst().orElse(null);
    }

    @JsonValue
    public String getCodigo() {
        return codigo;
    }

    /**
     * Returns the same field as getCodigo; this method satisfies the EnumConverter override, while
     * getCodigo carries the Jackson annotation.
     */
    @Override
    public String getValue() {
        return codigo;
    }

    @Override
    public String getDescricao() {
        return descricao;
    }
}
