/*
 * Streams property registrations for the simulation one at a time. It pulls them in pages of 500,
 * sorted by id, from an RSQL-style query built once per step from a fixed base filter plus the
 * optional filtro job parameter. When the service reports that segment situation is used, a
 * registration whose principal segment is deactivated is skipped silently. State lives in this
 * step-scoped instance: the next page index, whether more pages exist, and an iterator over the
 * current page.
 */
package br.com.ralronex.tributos.batch.lotecib.simulacao;

import br.com.ralronex.tributos.domain.CibStatusIntegracao;
import br.com.ralronex.tributos.domain.SituacaoSegmentoImob;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.service.CadastroImobiliarioService;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.configuration.annotation.StepScope;
import org.springframework.batch.item.ItemReader;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Component;

@Component
@StepScope
public class SimulacaoLoteCibBatchReader implements ItemReader<CadastroImobiliario> {

    /**
     * The base filter excludes registrations with an absorbing origin set, logically deleted ones,
     * ones flagged not to be sent, and those whose integration status is already EFETIVADO.
     */
    private static final String FILTRO_BASE =
        "cadastroEnglobadoOrigem==null"
        + " and exclusaoLogica==false"
        + " and cibInfo.naoEnviarCib==false"
        + " and cibInfo.cibStatusIntegracao.id!=" + CibStatusIntegracao.EFETIVADO.getValue();

    private static final int TAMANHOPAGINA = 500;

    private final CadastroImobiliarioService cadastroImobiliarioService;
    private final String filtroCompleto;
    /**
     * Read once at construction. A null answer from the service counts as false, so the segment
     * check is then skipped for the whole step.
     */
    private final boolean utilizaSituacaoSegmento;

    private int paginaAtual = 0;
    private boolean temProximaPagina = true;
    private Iterator<CadastroImobiliario> iteratorPaginaAtual = Collections.emptyIterator();

    public SimulacaoLoteCibBatchReader(@Value("#{jobParameters}") Map<String, Object> jobParameters,
                                       CadastroImobiliarioService cadastroImobiliarioService) {
        this.cadastroImobiliarioService = cadastroImobiliarioService;
        this.utilizaSituacaoSegmento = Boolean.TRUE.equals(cadastroImobiliarioService.utilizaSituacaoSegmento());

        String filtro = (String) jobParameters.get("filtro");
        // The caller's filter is wrapped in parentheses so an "or" inside it cannot escape the AND
        // with the base filter. A blank or missing filtro leaves just the base.
        this.filtroCompleto = StringUtils.isBlank(filtro)
            ? FILTRO_BASE
            : FILTRO_BASE + " and (" + filtro + ")";
    }

    @Override
    public CadastroImobiliario read() {
        // The loop keeps going past skipped registrations, fetching further pages as needed, so
        // one read call may consume many rows before it returns one.
        while (true) {
            if (!iteratorPaginaAtual.hasNext() && temProximaPagina) {
                carregarProximaPagina();
            }

            // Returning null tells Spring Batch the input is exhausted. This happens when the
            // current page is used up and the last page was flagged isLast, or when a fetched page
            // comes back empty.
            if (!iteratorPaginaAtual.hasNext()) {
                return null;
            }

            var cadastro = iteratorPaginaAtual.next();

            if (!segmentoPrincipalDesativado(cadastro)) {
                return cadastro;
            }
        }
    }

    /**
     * Only the first segment flagged principal is checked. A registration with no principal
     * segment, or one whose segment has no situation, counts as not deactivated and is kept.
     */
    private boolean segmentoPrincipalDesativado(CadastroImobiliario cadastro) {
        if (utilizaSituacaoSegmento) {
            return cadastro.getSegmentos()
                           .stream()
                           .filter(CadastroImobiliarioSegmento::getPrincipal)
                           .findFirst()
                           .map(CadastroImobiliarioSegmento::getSituacaoSegmento)
                           .map(SituacaoSegmentoImob::getDesativada)
                           .orElse(Boolean.FALSE);
        }
        return false;
    }

    private void carregarProximaPagina() {
        // Sorting by id keeps the offset paging in a fixed order. For example, 1,200 matching rows
        // load as pages 0, 1 and 2 holding 500, 500 and 200 rows, and page 2 is the last.
        final var pageable = PageRequest.of(paginaAtual, TAMANHOPAGINA, Sort.by("id"));
        final var page = cadastroImobiliarioService.findByRsql(filtroCompleto, pageable);

        iteratorPaginaAtual = page.iterator();
        temProximaPagina = !page.isLast();
        paginaAtual++;
    }
}
