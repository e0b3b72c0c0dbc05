/*
 * Outcome of an administrative appeal, stored as a Long code with a label. fromValue decodes a
 * stored code, and from translates a SituacaoContenciosoDebito ruling into an outcome, folding its
 * waiting states into AGUARDANDO.
 */
package br.com.ralronex.tributos.enums.autoinfracao;

import br.com.ralronex.core.enumerable.EnumConverter;
import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;

import java.util.Arrays;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum SituacaoRecursoAdministrativo implements EnumConverter<SituacaoRecursoAdministrativo, Long> {

    AGUARDANDO(0L, "Aguardando"),
    DEFERIDO(1L, "Deferido"),
    INDEFERIDO(2L, "Indeferido"),
    DEFERIDO_PARCIAL(3L, "Deferido Parcial"),
    DEFERIDO_PARCELAMENTO(4L, "Deferido Parcelamento");

    private final Long value;
    private final String descricao;

    /**
     * Returns null for an unknown code such as 5L, and for a null code.
     */
    public static SituacaoRecursoAdministrativo fromValue(Long codigo) {
        return Arrays.stream(SituacaoRecursoAdministrativo.values())
                .filter(origem -> origem.getValue().equals(codigo)).findFirst().orElse(null);
    }

    /**
     * Three waiting rulings all map to AGUARDANDO; DEFERIDO_PARCELAMENTO is never produced here,
     * and a ruling not listed returns null. A null parecer makes the switch throw
     * NullPointerException before any case is checked.
     */
    public static SituacaoRecursoAdministrativo from(SituacaoContenciosoDebito parecer){
        switch (parecer) {
            case DEFERIDO:
                return SituacaoRecursoAdministrativo.DEFERIDO;
            case DEFAGUARDANDO:
            case INDEFAGUARDANDO:
            case AGUARDANDOPARECER:
                return SituacaoRecursoAdministrativo.AGUARDANDO;
            case DEFPARCIAL:
                return SituacaoRecursoAdministrativo.DEFERIDO_PARCIAL;
            case INDEFERIDO:
                return SituacaoRecursoAdministrativo.INDEFERIDO;
            default:
                return null;
        }
    }

}
