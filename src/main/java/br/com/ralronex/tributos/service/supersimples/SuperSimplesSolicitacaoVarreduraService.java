/*
 * Records scans (varreduras) of a Super Simples request and lists them, and builds signed download
 * URLs for scan files. Each new scan gets a composite id made of the request and a per-request
 * sequence, one greater than the current maximum. Download URLs are built for the current tenant
 * through the file client that the resolvers handler returns for MinIO.
 */
package br.com.ralronex.tributos.service.supersimples;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacao;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoVarredura;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoVarreduraId;
import br.com.ralronex.tributos.enums.supersimples.TipoOperacaoSuperSimplesSolicitacao;
import br.com.ralronex.tributos.repository.supersimples.SuperSimplesSolicitacaoVarreduraRepository;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Sort;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class SuperSimplesSolicitacaoVarreduraService extends CrudService<SuperSimplesSolicitacaoVarredura, SuperSimplesSolicitacaoVarreduraId> {

    private final SuperSimplesSolicitacaoVarreduraRepository repository;
    private final EntityManager entityManager;
    private final ResolversHandler resolversHandler;

    public SuperSimplesSolicitacaoVarredura createVarredura(final Long idSolicitacao, final String usuario, final TipoOperacaoSuperSimplesSolicitacao tipoOperacao) {
        // getReference supplies a JPA reference without loading the request, so no request query
        // is needed just to build the scan id.
        final SuperSimplesSolicitacao solicitacao = entityManager.getReference(SuperSimplesSolicitacao.class, idSolicitacao);
        final SuperSimplesSolicitacaoVarreduraId varreduraId = createVarreduraId(solicitacao);

        final SuperSimplesSolicitacaoVarredura varredura = new SuperSimplesSolicitacaoVarredura();
        varredura.setId(varreduraId);
        varredura.setData(LocalDate.now());
        varredura.setUsuario(usuario);
        // The operation type is stored as its description text, the same form
        // finalizarProcessamentoErro compares against.
        varredura.setTipoOperacao(tipoOperacao.getDescricao());

        return save(varredura, null);
    }

    private SuperSimplesSolicitacaoVarreduraId createVarreduraId(SuperSimplesSolicitacao solicitacao) {
        final SuperSimplesSolicitacaoVarreduraId varreduraId = new SuperSimplesSolicitacaoVarreduraId();
        varreduraId.setSolicitacao(solicitacao);
        // The sequence is computed before the save, so it is a read-then-write step and not
        // generated by the database.
        varreduraId.setSequenciaVarredura(getNextSequenceNumber(solicitacao.getId()));

        return varreduraId;
    }

    /**
     * With scans 1, 2 and 3 already recorded, the maximum 3 gives the next sequence 4.
     */
    private long getNextSequenceNumber(Long idSolicitacao) {
        long maxSequenceNumber = repository.findMaxSequenciaVarreduraBySolicitacaoId(idSolicitacao);
        return maxSequenceNumber + 1;
    }

    /**
     * Lists every scan of one request in the order given by sort.
     */
    public List<SuperSimplesSolicitacaoVarredura> findByIdSolicitacao(Long idSolicitacao, Sort sort) {
        return repository.findByIdSolicitacaoId(idSolicitacao, sort);
    }

    /**
     * idArquivo must be non-null, because toString is called on it. The storage key is
     * "oxy_tributos/" followed by the UUID, and the tenant comes from TenantContextHolder, so this
     * must run inside a tenant context. The result is the signed URL string.
     */
    public String getUrlArquivoVarredura(UUID idArquivo) {
        final ArquivoDownloadRequest arquivoDownloadRequest = ArquivoDownloadRequest.create(
                Tenant.create(TenantContextHolder.getCurrentTenantId()),
                "oxy_tributos/" + idArquivo.toString());

        return resolveArquivoClient()
                .gerarUrlParaGet(arquivoDownloadRequest)
                .getUrlAssinada();
    }

    /**
     * The client is resolved again on every call, not kept in a field.
     */
    private ArquivoClient resolveArquivoClient() {
        return resolversHandler.getArquivoClientMinio();
    }
}
