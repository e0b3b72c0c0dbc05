/*
 * Runs checks before Setor records are inserted or edited through CrudService. Insert requires a
 * distrito, then refuses a distrito/setor pair that the repository already holds, naming both with
 * labels from ConfiguracaoInscricaoCadastral. Edit applies only the distrito null check before
 * calling the parent hook.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Setor;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;
import br.com.ralronex.tributos.repository.SetorRepository;

import java.util.Objects;

import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class SetorService extends CrudService<Setor, Long> {

    private final SetorRepository setorRepository;
    private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;

    public SetorService(SetorRepository setorRepository,
                        ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService) {
        this.setorRepository = setorRepository;
        this.configuracaoInscricaoCadastralService = configuracaoInscricaoCadastralService;
    }

    @Override
    protected void beforeInsert(Setor setor) {

        ConfiguracaoInscricaoCadastral configuracaoInscricaoCadastral = configuracaoInscricaoCadastralService.getConfiguracao();

        // Must run before existsDistritoSetor, which calls getDistrito() on the setor.
        validaSetor(setor);

        if (existsDistritoSetor(setor)) {
            throw new EloValidationException(String.format("%s: %s, %s: %s já existe.",
                    configuracaoInscricaoCadastral.getDistrito().getDescricao(), setor.getDistrito().getDistrito(), configuracaoInscricaoCadastral.getSetor().getDescricao(), setor.getSetor()));
        }
        super.beforeInsert(setor);
    }

    @Override
    protected void beforeEdit(Setor setor) {

        // The parent hook is reached only when the distrito is present.
        validaSetor(setor);
        super.beforeEdit(setor);
    }

    /**
     * Lookup shared with existsDistritoSetor; returns whatever the repository finds for the pair.
     */
    public Setor findByDistritoDistritoAndSetor(String distrito, String setor) {
        return setorRepository.findByDistritoDistritoAndSetor(distrito, setor);
    }

    private boolean existsDistritoSetor(Setor setor) {
        // A non-null repository result means the pair is taken; null means it is free.
        return Objects.nonNull(findByDistritoDistritoAndSetor(setor.getDistrito().getDistrito(), setor.getSetor()));
    }

    private void validaSetor(Setor setor) {

        ConfiguracaoInscricaoCadastral configuracaoInscricaoCadastral = configuracaoInscricaoCadastralService.getConfiguracao();

        // Spring's Assert.notNull throws IllegalArgumentException with this message, built from
        // the configured distrito label.
        Assert.notNull(setor.getDistrito(), String.format("%s não pode ser nulo.", configuracaoInscricaoCadastral.getDistrito().getDescricao()));
    }
}
