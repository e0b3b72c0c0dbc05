/*
 * Records and lists HistoricoAtendimento entries, each holding an Atendimento, the current time,
 * an action type, a note and the user from SecurityUtils. The Atendimento comes from the
 * "atendimento" header of the current HTTP request, from a header value passed in, or from a given
 * Atendimento. The create methods catch and log every exception, so callers never see an error
 * from history recording. Listing combines a fixed RSQL filter by cadastro with an optional
 * caller-supplied one.
 */
package br.com.ralronex.tributos.service;

import static br.com.ralronex.tributos.enums.TipoAcaoAtendimento.ABERTURA;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.atendimento.Atendimento;
import br.com.ralronex.tributos.domain.atendimento.HistoricoAtendimento;
import br.com.ralronex.tributos.enums.TipoAcaoAtendimento;
import br.com.ralronex.tributos.repository.atendimento.AtendimentoRepository;
import br.com.ralronex.tributos.repository.atendimento.HistoricoAtendimentoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDateTime;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Slf4j
@Service
@RequiredArgsConstructor
public class HistoricoAtendimentoService extends CrudService<HistoricoAtendimento, Long> {

    private final AtendimentoRepository atendimentoRepository;
    private final HistoricoAtendimentoRepository historicoAtendimentoRepository;

    /**
     * Always restricts results to histories whose atendimento belongs to cadastroGeral id. A blank
     * search adds nothing; otherwise its RSQL spec is ANDed on, so search can narrow the results
     * but never widen them.
     */
    public Page<HistoricoAtendimento> findHistoricoAtendimentosByCadastro(Long id, String search, Pageable pageable) {
        var filtroCadastro = RsqlUtils.<HistoricoAtendimento>createSpecFrom(getEm(), String.format("atendimento.cadastroGeral.id==%d", id));
        var filtro = StringUtils.isBlank(search) ? filtroCadastro : filtroCadastro.and(RsqlUtils.createSpecFrom(getEm(), search));
        return historicoAtendimentoRepository.findAll(filtro, pageable);
    }

    public void createHistoricoAtendimento(String obs, TipoAcaoAtendimento tipoAcaoAtendimento) {
        try {
            var headerAtendimento = getHeaderAtendimento();
            // Without a bound request or without the header, nothing is recorded.
            if (StringUtils.isEmpty(headerAtendimento))
                return;

            // A non-numeric header makes Long.valueOf throw NumberFormatException, and an unknown
            // id throws a validation error; both are caught below and only logged.
            var atendimento = atendimentoRepository.findById(Long.valueOf(headerAtendimento))
                    .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar atendimento com id %s", headerAtendimento)));

            var historicoAtendimento =  createHistoricoAtendimento(atendimento, tipoAcaoAtendimento, obs);
            historicoAtendimentoRepository.save(historicoAtendimento);
        } catch (Exception ex) {
            log.error("Erro ao gerar historico de atendimento %s ", ex);
        }
    }

    /**
     * Same steps as the overload above, but with the header value supplied by the caller, so it
     * does not depend on a request bound to the current thread.
     */
    public void createHistoricoAtendimento(String obs, TipoAcaoAtendimento tipoAcaoAtendimento, String headerAtendimento) {
        try {
            if (StringUtils.isEmpty(headerAtendimento))
                return;

            var atendimento = atendimentoRepository.findById(Long.valueOf(headerAtendimento))
                    .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar atendimento com id %s", headerAtendimento)));

            var historicoAtendimento =  createHistoricoAtendimento(atendimento, tipoAcaoAtendimento, obs);
            historicoAtendimentoRepository.save(historicoAtendimento);
        } catch (Exception ex) {
            log.error("Erro ao gerar historico de atendimento %s ", ex);
        }
    }

    /**
     * Needs no header: records an ABERTURA entry with a fixed note for the given Atendimento, and
     * failures are only logged.
     */
    public void createHistoricoInicioAtendimento(Atendimento atendimento) {
        try {
            var historicoAtendimento =  createHistoricoAtendimento(atendimento, ABERTURA, "Iniciou Atendimento");
            historicoAtendimentoRepository.save(historicoAtendimento);
        } catch (Exception ex) {
            log.error("Erro ao gerar historico de atendimento %s ", ex);
        }
    }

    /**
     * Returns null when no request attributes are bound to the thread or the header is absent;
     * attributes that are not ServletRequestAttributes make the cast throw ClassCastException.
     */
    public String getHeaderAtendimento() {
        return Optional.ofNullable(RequestContextHolder.getRequestAttributes())
                .map(ServletRequestAttributes.class::cast)
                .map(ServletRequestAttributes::getRequest)
                .map(req -> req.getHeader("atendimento"))
                .orElse(null);
    }

    /**
     * Builds the entry without saving it; the timestamp is the server's local time at the moment
     * of the call.
     */
    private HistoricoAtendimento createHistoricoAtendimento(final Atendimento atendimento, final TipoAcaoAtendimento tipoAcaoAtendimento,
            final String observacao) {
        var historicoAtendimento = new HistoricoAtendimento();
        historicoAtendimento.setAtendimento(atendimento);
        historicoAtendimento.setHorario(LocalDateTime.now());
        historicoAtendimento.setAcao(tipoAcaoAtendimento);
        historicoAtendimento.setObservacao(observacao);
        historicoAtendimento.setUsuario(SecurityUtils.getUserAise());

        return historicoAtendimento;
    }

}
