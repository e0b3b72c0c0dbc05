/*
 * Lists the states of a negativação lot across four stages: simulation, generating negativações,
 * registering them and removing their registration, plus deletion. Each stage has an in-progress
 * state marked "warning", a done state marked "positive" and an error state marked "negative".
 * Registering and removing also have a partial outcome, marked "warning". Values are constant
 * names, and labels come from getDescricao.
 */
package br.com.ralronex.tributos.enums.lotenegativacao;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import lombok.Getter;

public enum SituacaoLoteNegativacao implements EnumConverter<SituacaoLoteNegativacao, String> {

    /**
     * The two deletion states differ only in name and label; both use the "negative" colour.
     */
    LOTE_EXCLUIDO("Lote Excluído", "negative"),
    LOTE_EXCLUIDO_SEM_MOVIMENTACOES("Lote Excluído e sem movimentações", "negative"),
    GERANDO_SIMULACAO("Gerando Simulação", "warning"),
    SIMULACAO_GERADA("Simulação Gerada", "positive"),
    ERRO_SIMULACAO("Erro ao Gerar Simulação", "negative"),
    GERANDO_NEGATIVACOES("Gerando Negativações", "warning"),
    NEGATIVACOES_GERADAS("Negativações Geradas", "positive"),
    ERRO_GERANDO_NEGATIVACOES("Erro ao Gerar Negativações", "negative"),
    REGISTRANDO_NEGATIVACOES("Registrando Negativações", "warning"),
    NEGATIVACOES_REGISTRADAS("Negativações Registradas", "positive"),
    NEGATIVACOES_REGISTRADAS_PARCIALMENTE("Registradas Parcialmente", "warning"),
    ERRO_REGISTRANDO_NEGATIVACOES("Erro ao Registrar", "negative"),
    EXCLUINDO_REGISTRO_NEGATIVACAO("Excluindo Registro das Negativações", "warning"),
    NEGATIVACOES_EXCLUIDAS("Excluido Registro das Negativações", "positive"),
    NEGATIVACOES_EXCLUIDAS_PARCIALMENTE("Registro Excluído Parcialmente", "warning"),
    ERRO_EXCLUINDO_REGISTRO_NEGATIVACAO("Erro ao Excluir Registro", "negative");

    public static final EnumValues<SituacaoLoteNegativacao, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoLoteNegativacao.class);

    private final String descricao;

    @Getter
    private final String cor;

    SituacaoLoteNegativacao(final String descricao, final String cor) {
        this.descricao = descricao;
        this.cor = cor;
    }

    /**
     * The value is the constant name, so NEGATIVACOES_REGISTRADAS_PARCIALMENTE yields that full
     * string, not its shorter label "Registradas Parcialmente".
     */
    @Override
    public String getValue() {
        return this.name();
    }

    @Override
    public String getDescricao() {
        return this.descricao;
    }
}
