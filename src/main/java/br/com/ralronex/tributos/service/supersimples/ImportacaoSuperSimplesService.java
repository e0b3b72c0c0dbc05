/*
 * Gives an imported CNPJ item and its CNAE children composite keys under one request and sequence
 * number, inside a transaction. processarBatch obtains the request as an entity reference.
 * createSolicitacaoCnpj then sets the item's key and, for each CNAE, its key and its
 * back-reference to the item. No persist call is made here; the item and its CNAEs are only given
 * ids and links.
 */
package br.com.ralronex.tributos.service.supersimples;

import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacao;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnae;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnaeId;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpj;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpjId;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@RequiredArgsConstructor
@Slf4j
@Transactional
public class ImportacaoSuperSimplesService {

    private final EntityManager entityManager;

    public void processarBatch(final SuperSimplesSolicitacaoCnpj item, final Long idSolicitacao, final long sequencia) {
        // getReference returns a reference without loading the request's data, so an unknown id
        // may only fail later, when that reference is accessed.
        final SuperSimplesSolicitacao solicitacao = entityManager.getReference(SuperSimplesSolicitacao.class, idSolicitacao);
        this.createSolicitacaoCnpj(item, solicitacao, sequencia);
    }

    private void createSolicitacaoCnpj(final SuperSimplesSolicitacaoCnpj item, final SuperSimplesSolicitacao solicitacao,
                                       final long sequencia) {
        SuperSimplesSolicitacaoCnpjId superSimplesSolicitacaoCnpjId = new SuperSimplesSolicitacaoCnpjId();
        superSimplesSolicitacaoCnpjId.setSolicitacao(solicitacao);
        superSimplesSolicitacaoCnpjId.setSequencia(sequencia);
        item.setId(superSimplesSolicitacaoCnpjId);

        // Every CNAE shares the item's request and sequence, so CNAEs of the same CNPJ differ only
        // by their CNAE code.
        for (SuperSimplesSolicitacaoCnae cnae: item.getCnaes()) {
            this.createSolicitacaoCnae(cnae, solicitacao, sequencia);
            cnae.setSolicitacaoCnpj(item);
        }
    }

    private void createSolicitacaoCnae(final SuperSimplesSolicitacaoCnae cnae, final SuperSimplesSolicitacao
            solicitacao, final long sequencia) {
        SuperSimplesSolicitacaoCnaeId superSimplesSolicitacaoCnaeId = new SuperSimplesSolicitacaoCnaeId();
        superSimplesSolicitacaoCnaeId.setSolicitacao(solicitacao);
        superSimplesSolicitacaoCnaeId.setSequencia(sequencia);
        // Each CNAE must already have an id carrying its code; otherwise this throws
        // NullPointerException. The old id is replaced, and only that code is kept.
        superSimplesSolicitacaoCnaeId.setCnae(cnae.getId().getCnae());
        cnae.setId(superSimplesSolicitacaoCnaeId);
    }
}
