/*
 * Tracks the lifecycle states of a negativation, each with a label, an explanatory note and a
 * colour tag of "positive" or "negative". isNegativacaoAtiva groups the states by whether the
 * negativation still counts as in force, using a fixed set.
 */
package br.com.ralronex.tributos.enums.negativacao;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.core.enumerable.EnumValues;
import br.com.ralronex.core.utils.EnumUtils;

import java.util.EnumSet;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum SituacaoNegativacao implements EnumConverter<SituacaoNegativacao, String> {

    GERADA("Gerada", "Negativação criada no Sistema", "positive"),
    REGISTRADA("Registrada", "Negativação enviada para Empresa de Negativação", "positive"),
    EXCLUIDO_REGISTRO("Excluído Registro", "Negativação excluída da Empresa de Negativação", "negative"),
    CANCELADA("Cancelada", "Negativação cancelada no sistema e não registrada", "negative"),
    ERRO_REGISTRO("Erro no Registro", "Falha ao registrar a negativação na Empresa de Negativação", "negative"),
    ERRO_EXCLUSAO("Erro na Exclusão", "Falha ao excluir o registro da negativação na Empresa de Negativação", "negative");

    private final String descricao;
    private final String observacao;
    private final String cor;

    public static final EnumValues<SituacaoNegativacao, String> ENUM_VALUES = EnumUtils.getEnumValuesMap(SituacaoNegativacao.class);
    /**
     * Includes both error states, so only CANCELADA and EXCLUIDO_REGISTRO are inactive; the colour
     * tag does not follow this grouping, since ERRO_REGISTRO is tagged "negative" yet counts as
     * active.
     */
    private static final Set<SituacaoNegativacao> ATIVAS = EnumSet.of(REGISTRADA, GERADA, ERRO_REGISTRO, ERRO_EXCLUSAO);

    @Override
    public String getValue() {
        return this.name();
    }

    /**
     * A null argument returns false, because EnumSet.contains does not throw on null.
     */
    public static boolean isNegativacaoAtiva(SituacaoNegativacao situacaoNegativacao) {
        return ATIVAS.contains(situacaoNegativacao);
    }
}
