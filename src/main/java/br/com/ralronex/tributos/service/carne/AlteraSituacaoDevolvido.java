/*
 * Marks the wrapped carnê as returned, recording the situation and return dates, the return reason
 * and the current user from SecurityUtils, and returns the same changed instance.
 */
package br.com.ralronex.tributos.service.carne;

import br.com.ralronex.tributos.domain.Carne;
import br.com.ralronex.tributos.enums.MotivoDevolucao;
import br.com.ralronex.tributos.enums.SituacaoCarne;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDate;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AlteraSituacaoDevolvido implements AlteraSituacaoCarne {

    private final Carne carne;
    private final MotivoDevolucao motivoDevolucao;
    private final String observacao;

    @Override
    public Carne altera() {
        // One captured date keeps the situation and return dates equal even if the call crosses
        // midnight.
        final LocalDate now = LocalDate.now();
        carne.setSituacaoCarne(SituacaoCarne.DEVOLVIDO);
        carne.setDataSituacao(now);
        carne.setDataDevolucao(now);
        carne.setMotivoDevolucao(motivoDevolucao);
        carne.setUsuarioDevolucao(SecurityUtils.getUserAise());
        // The note is stored only for reason OUTROS, and any existing note is otherwise left
        // untouched; a null reason throws NullPointerException here, after the reason has already
        // been set.
        if (motivoDevolucao.equals(MotivoDevolucao.OUTROS))
            carne.setObservacaoDevolucao(observacao);

        return carne;
    }

}
