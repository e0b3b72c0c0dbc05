/*
 * Marks the wrapped carnê as delivered: it flags the carnê as picked up, sets the ENTREGUE
 * situation with today's date, records the current user as the one who collected it, and returns
 * the same instance.
 */
package br.com.ralronex.tributos.service.carne;

import br.com.ralronex.tributos.domain.Carne;
import br.com.ralronex.tributos.enums.SituacaoCarne;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDate;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class AlteraSituacaoEntregue implements AlteraSituacaoCarne {

    private final Carne carne;

    @Override
    public Carne altera() {
        carne.setRetirado(Boolean.TRUE);
        carne.setSituacaoCarne(SituacaoCarne.ENTREGUE);
        carne.setDataSituacao(LocalDate.now());
        carne.setUsuarioRetirada(SecurityUtils.getUserAise());
        return carne;
    }

}
