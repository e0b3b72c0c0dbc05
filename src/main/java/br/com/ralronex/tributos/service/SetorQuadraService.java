/*
 * Guards inserts and edits of SetorQuadra records inside the generic CrudService lifecycle. Both
 * hooks first require a setor and its distrito. They then look up a stored record with the same
 * distrito code, setor code and quadra, and reject the save with an EloValidationException whose
 * labels come from the ConfiguracaoInscricaoCadastral. Only inserts then copy the distrito and
 * setor codes onto the record before handing over to the parent hook.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.SetorQuadra;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;
import br.com.ralronex.tributos.repository.SetorQuadraRepository;

import de.danielbechler.util.Assert;

import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Service;

@Service
public class SetorQuadraService extends CrudService<SetorQuadra, Long> {

    private final SetorQuadraRepository setorQuadraRepository;
    private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;

    public SetorQuadraService(SetorQuadraRepository setorQuadraRepository,
                              ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService) {
        this.setorQuadraRepository = setorQuadraRepository;
        this.configuracaoInscricaoCadastralService = configuracaoInscricaoCadastralService;
    }

    /**
     * Passes the three codes straight to the repository; existsSetorQuadra reads a null result as
     * no match.
     */
    public SetorQuadra findBySetorDistritoDistritoAndSetorSetorAndQuadra(String distrito, String setor, String quadra) {
        return setorQuadraRepository.findBySetorDistritoDistritoAndSetorSetorAndQuadra(distrito, setor, quadra);
    }

    // The record itself does not count, so an edit that keeps its own combination passes.
    private boolean existsSetorQuadra(SetorQuadra setorQuadra) {
        // Dereferences the setor and its distrito, so validaSetorQuadra has to run before this
        // lookup.
        SetorQuadra existente = setorQuadraRepository.findBySetorDistritoDistritoAndSetorSetorAndQuadra(
                setorQuadra.getSetor().getDistrito().getDistrito(),
                setorQuadra.getSetor().getSetor(),
                setorQuadra.getQuadra());
        // Example: a stored row with id 5 holds the same codes; inserting a new record with a null
        // id yields true, while editing record 5 itself yields false.
        return Objects.nonNull(existente) && !Objects.equals(existente.getId(), setorQuadra.getId());
    }

    private void validaSetorQuadra(SetorQuadra setorQuadra) {

        ConfiguracaoInscricaoCadastral configuracao = configuracaoInscricaoCadastralService.getConfiguracao();

        // The setor check comes before the distrito check so that getSetor().getDistrito() is
        // never called on a null setor; each message uses the configured label rather than a fixed
        // word.
        Assert.notNull(setorQuadra.getSetor(), String.format("%s não pode ser nulo.", configuracao.getSetor().getDescricao()));
        Assert.notNull(setorQuadra.getSetor().getDistrito(), String.format("%s não pode ser nulo.", configuracao.getDistrito().getDescricao()));
    }

    @Override
    protected void beforeInsert(SetorQuadra setorQuadra) {

        ConfiguracaoInscricaoCadastral configuracao = configuracaoInscricaoCadastralService.getConfiguracao();

        // Validation precedes the duplicate check, which would otherwise fail on a missing setor
        // or distrito instead of reporting it with a readable message.
        validaSetorQuadra(setorQuadra);
        if (existsSetorQuadra(setorQuadra)) {
            throw new EloValidationException(String.format("%s: %s, %s: %s e %s: %s já existe.",
                    configuracao.getDistrito().getDescricao(), setorQuadra.getSetor().getDistrito().getDistrito(),
                    configuracao.getSetor().getDescricao(), setorQuadra.getSetor().getSetor(),
                    configuracao.getQuadra().getDescricao(), setorQuadra.getQuadra()));
        }

        // The codes are copied only after both checks pass, so a rejected insert leaves the record
        // untouched.
        setorQuadra.setCodigoDistrito(setorQuadra.getSetor().getDistrito().getDistrito());
        setorQuadra.setCodigoSetor(setorQuadra.getSetor().getSetor());

        super.beforeInsert(setorQuadra);
    }

    /**
     * Edit runs the null checks and the duplicate check, but does not copy the codes.
     */
    @Override
    protected void beforeEdit(SetorQuadra setorQuadra) {

        validaSetorQuadra(setorQuadra);
        if (existsSetorQuadra(setorQuadra)) {
            // The configuration is read only when a duplicate has to be reported.
            ConfiguracaoInscricaoCadastral configuracao = configuracaoInscricaoCadastralService.getConfiguracao();
            throw new EloValidationException(String.format("%s: %s, %s: %s e %s: %s já existe.",
                    configuracao.getDistrito().getDescricao(), setorQuadra.getSetor().getDistrito().getDistrito(),
                    configuracao.getSetor().getDescricao(), setorQuadra.getSetor().getSetor(),
                    configuracao.getQuadra().getDescricao(), setorQuadra.getQuadra()));
        }
        super.beforeEdit(setorQuadra);
    }

    /**
     * Returns the repository's list for the given loteamento id unchanged.
     */
    public List<SetorQuadra> findByLoteamentoId(Long loteamento) {
        return setorQuadraRepository.findByLoteamentoId(loteamento);
    }
}
