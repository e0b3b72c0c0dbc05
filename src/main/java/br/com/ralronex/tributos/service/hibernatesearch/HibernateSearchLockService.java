/*
 * Keeps a lock row for each Hibernate Search indexing run so that runs of the same kind do not
 * overlap. startIndexedFromTipoCadastro comes first: it refuses to start while a matching run is
 * EXECUTANDO and otherwise records the user and type. updateStatusHibernateSearchFromTipoCadastro
 * later closes the newest open run of that type with its outcome and counts. Both use
 * REQUIRES_NEW, so each commits in its own transaction regardless of the caller's.
 */
package br.com.ralronex.tributos.service.hibernatesearch;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.hibernatesearch.HibernateSearchLock;
import br.com.ralronex.tributos.enums.hibernatesearch.StatusHibernateSearchIndexed;
import br.com.ralronex.tributos.enums.hibernatesearch.TipoCadastroIndexacao;
import br.com.ralronex.tributos.hibernatesearch.dto.IndexacaoHibernateSearchDTO;
import br.com.ralronex.tributos.repository.hibernatesearch.HibernateSearchLockRepository;
import br.com.ralronex.tributos.security.SecurityUtils;

import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class HibernateSearchLockService {
    private final HibernateSearchLockRepository hibernateSearchLockRepository;

    public HibernateSearchLockService(HibernateSearchLockRepository hibernateSearchLockRepository) {
        this.hibernateSearchLockRepository = hibernateSearchLockRepository;
    }

    /**
     * Registra inicio do processamento do hibernate search
     *
     * @param tipoCadastro tipo de cadastro a ser indexado
     * @throws EloValidationException indexação para tipoCadastro já em execução
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void startIndexedFromTipoCadastro(TipoCadastroIndexacao tipoCadastro) {
        List<TipoCadastroIndexacao> tiposCadastro = Arrays.asList(
                tipoCadastro,
                TipoCadastroIndexacao.TODOS
        );
        // Boolean.TRUE.equals treats a null result from the repository as false.
        if (Boolean.TRUE.equals(hibernateSearchLockRepository
                .existsByStatusAndTipoIn(StatusHibernateSearchIndexed.EXECUTANDO, tiposCadastro))) {
            throw new EloValidationException(
                    String.format("A indexação para o tipo de cadastro %s, já está em execução!",
                            tipoCadastro.getDescricao()));
        }
        HibernateSearchLock hibernateSearchLock = new HibernateSearchLock();
        hibernateSearchLock.setUsuario(SecurityUtils.getUserName());
        hibernateSearchLock.setIdUsuario(SecurityUtils.getUserId());
        hibernateSearchLock.setTipo(tipoCadastro);
        hibernateSearchLockRepository.save(hibernateSearchLock);
    }

    /**
     * Atualiza status do lock
     *
     * @param indexacaoHibernateSearch dto;
     * @throws EloValidationException caso não exista lock referente a um tipoCadastro
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void updateStatusHibernateSearchFromTipoCadastro(IndexacaoHibernateSearchDTO indexacaoHibernateSearch) {
        TipoCadastroIndexacao tipoCadastro = indexacaoHibernateSearch.getTipoCadastro();
        // Only open runs match, meaning status EXECUTANDO and no dataFim; if several exist, the
        // one with the latest dataInicio is closed.
        HibernateSearchLock hibernateSearchLock = hibernateSearchLockRepository
                .findFirstByTipoAndStatusAndDataFimIsNullOrderByDataInicioDesc(tipoCadastro,
                        StatusHibernateSearchIndexed.EXECUTANDO)
                .orElseThrow(() -> new EloValidationException(
                        String.format("Não existe processo do hibernate search referente ao tipo de cadastro %s!",
                                tipoCadastro.getDescricao())));

        // If the DTO carries a status other than EXECUTANDO, this run no longer blocks a new start
        // for its type.
        hibernateSearchLock.setStatus(indexacaoHibernateSearch.getStatus());
        // dataFim is set on every update, so this run no longer matches the open-run lookup even
        // if its status stays EXECUTANDO.
        hibernateSearchLock.setDataFim(LocalDateTime.now());
        hibernateSearchLock.setMensagemErro(indexacaoHibernateSearch.getMessageError());
        hibernateSearchLock.setTotalProcessados(indexacaoHibernateSearch.getIndexed());
        hibernateSearchLock.setTotalRegistros(indexacaoHibernateSearch.getTotal());
        hibernateSearchLockRepository.save(hibernateSearchLock);
    }
}
