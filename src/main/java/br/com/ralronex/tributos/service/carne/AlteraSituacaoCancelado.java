/*
 * Marks the wrapped carnê as cancelled, stamping today's date as its situation date, and returns
 * the same instance it changed; nothing here persists it.
 */
package br.com.ralronex.tributos.service.carne;

import br.com.ralronex.tributos.domain.Carne;
import br.com.ralronex.tributos.enums.SituacaoCarne;

import java.time.LocalDate;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AlteraSituacaoCancelado implements AlteraSituacaoCarne {

    private final Carne carne;

    @Override
    public Carne altera() {
        carne.setSituacaoCarne(SituacaoCarne.CANCELADO);
        carne.setDataSituacao(LocalDate.now());
        return carne;
    }

}
