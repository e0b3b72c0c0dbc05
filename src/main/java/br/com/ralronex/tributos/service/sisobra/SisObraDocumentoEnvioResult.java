/*
 * Record carrying the outcome of one SisObra send: the alvará or habite-se and its areas, the
 * sent, signed and returned XML, the resulting situation and any internal error text.
 */
package br.com.ralronex.tributos.service.sisobra;

import br.com.ralronex.tributos.domain.sisobra.SisObraAlvara;
import br.com.ralronex.tributos.domain.sisobra.SisObraAlvaraArea;
import br.com.ralronex.tributos.domain.sisobra.SisObraHabitese;
import br.com.ralronex.tributos.domain.sisobra.SisObraHabiteseArea;
import br.com.ralronex.tributos.enums.sisobra.SituacaoEnvioSisobra;

import java.util.List;

public record SisObraDocumentoEnvioResult(
        Long id,
        SisObraAlvara sisObraAlvara,
        SisObraHabitese sisObraHabitese,
        List<SisObraAlvaraArea> areasAlvara,
        List<SisObraHabiteseArea> areasHabitese,
        String xmlEnviado,
        String xmlEnviadoAssinado,
        String xmlRetorno,
        SituacaoEnvioSisobra situacao,
        String erroInterno
) {
    /**
     * True only when situation is ENVIADO; any other value, including null, counts as not sent.
     */
    public boolean enviadoComSucesso() {
        return situacao == SituacaoEnvioSisobra.ENVIADO;
    }
}
