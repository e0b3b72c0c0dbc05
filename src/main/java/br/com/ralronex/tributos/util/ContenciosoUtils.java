/*
 * Decides whether a contentious-proceeding history ends in a granted state.
 */
package br.com.ralronex.tributos.util;

import static lombok.AccessLevel.PRIVATE;

import br.com.ralronex.tributos.domain.ContenciosoHistorico;
import br.com.ralronex.tributos.domain.SituacaoContenciosoDebito;

import java.util.Comparator;
import java.util.List;

import lombok.NoArgsConstructor;

@NoArgsConstructor(access = PRIVATE)
public final class ContenciosoUtils {

    private static final List<SituacaoContenciosoDebito> SITUACOES_DEFERIDAS =
            List.of(SituacaoContenciosoDebito.DEFERIDO, SituacaoContenciosoDebito.DEFPARCIAL,
                    SituacaoContenciosoDebito.DEFAGUARDANDO);

    /**
     * Only the entry with the highest sequence number counts. The result is true when its parecer
     * is DEFERIDO, DEFPARCIAL or DEFAGUARDANDO, and false for any other parecer or for an empty
     * list. A null list throws NullPointerException.
     */
    public static Boolean isDeferido(List<ContenciosoHistorico> historicos) {
        return historicos.stream()
                .max(Comparator.comparing(contenciosoHistorico -> contenciosoHistorico.getId().getSequencia()))
                .map(contenciosoHistorico -> SITUACOES_DEFERIDAS.contains(contenciosoHistorico.getParecer()))
                .orElse(Boolean.FALSE);
    }
}
