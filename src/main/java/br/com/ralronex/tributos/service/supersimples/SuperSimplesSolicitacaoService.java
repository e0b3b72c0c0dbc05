/*
 * Keeps each Super Simples request record and moves it through its lifecycle. createSolicitacao
 * creates the record in CRIADO. uploadArquivo sends the file to external storage and records the
 * hash and stored-file id. The import and processing methods then each load the record by id, set
 * one situação and save it again. The service also searches the imported CNPJ rows of one request,
 * using the request id plus an optional RSQL filter, and looks up CNPJ and CNAE rows by request id
 * and sequence.
 */
package br.com.ralronex.tributos.service.supersimples;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacao;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnae;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpj;
import br.com.ralronex.tributos.dto.supersimples.SuperSimplesSolicitacaoCnpjDTO;
import br.com.ralronex.tributos.enums.supersimples.SituacaoSuperSimplesSolicitacao;
import br.com.ralronex.tributos.enums.supersimples.TipoOperacaoSuperSimplesSolicitacao;
import br.com.ralronex.tributos.repository.supersimples.SuperSimplesSolicitacaoCnaeRepository;
import br.com.ralronex.tributos.repository.supersimples.SuperSimplesSolicitacaoCnpjRepository;
import br.com.ralronex.tributos.repository.supersimples.SuperSimplesSolicitacaoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;
import br.com.ralronex.unico.client.domain.TipoArquivoEnum;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.openl.util.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@RequiredArgsConstructor
public class SuperSimplesSolicitacaoService extends CrudService<SuperSimplesSolicitacao, Long> {

    /**
     * Request repository used only for the hash lookup; plain CRUD comes from the CrudService
     * base.
     */
    private final SuperSimplesSolicitacaoRepository repository;
    private final SuperSimplesSolicitacaoCnpjRepository superSimplesSolicitacaoCnpjRepository;
    private final SuperSimplesSolicitacaoCnaeRepository superSimplesSolicitacaoCnaeRepository;
    private final ArquivoStorageFeignClient arquivoStorageFeignClient;

    /**
     * Returns an empty Optional when no request carries this hash.
     */
    public Optional<SuperSimplesSolicitacao> findByHash(final String hash) {
        return repository.findByHash(hash);
    }

    /**
     * The hash and file id stay unset here; uploadArquivo fills them once a request id exists.
     */
    public SuperSimplesSolicitacao createSolicitacao(final String nomeArquivo, final String usuario) {
        final SuperSimplesSolicitacao solicitacao = new SuperSimplesSolicitacao();
        solicitacao.setNomeArquivo(nomeArquivo);
        solicitacao.setDataImportacao(LocalDate.now());
        solicitacao.setUsuario(usuario);
        solicitacao.setVarreduraFinal(false);
        solicitacao.setSituacao(SituacaoSuperSimplesSolicitacao.CRIADO);

        return save(solicitacao, null);
    }

    /**
     * The request must already have an id, because getId().toString() is called on it. The file is
     * stored under "/super-simples" with media type text/plain whatever its real content. The hash
     * and the returned file id are then saved on the request.
     */
    public SuperSimplesSolicitacao uploadArquivo(SuperSimplesSolicitacao superSimplesSolicitacao, MultipartFile file, String hash) {
        final HashMap<String, String> metadados = new HashMap<>();
        // Tags the stored file with its request, e.g. request id 42 becomes the metadata value
        // "42".
        metadados.put("idsolicitacao", superSimplesSolicitacao.getId().toString());

        final ArquivoDTO arquivoDTO = new ArquivoDTO(
                null,
                file.getOriginalFilename(),
                SecurityUtils.getUserId(),
                TipoArquivoEnum.OUTROS,
                Modulo.OXY_TRIBUTOS,
                "/super-simples",
                LocalDate.now(),
                MediaType.TEXT_PLAIN_VALUE,
                null,
                null,
                metadados
        );

        // Remote storage call; if it throws, the request is left unchanged, with no hash and no
        // file id.
        final ArquivoDTO result = arquivoStorageFeignClient.createWithFile(arquivoDTO, file);

        superSimplesSolicitacao.setHash(hash);
        superSimplesSolicitacao.setIdArquivo(result.getId());

        return save(superSimplesSolicitacao, null);
    }

    /**
     * Shared loader for every status method, so an unknown id raises EloValidationException, with
     * the id in the message, before anything changes.
     */
    private SuperSimplesSolicitacao getSolicitacao(Long idSolicitacao) {
        return findById(idSolicitacao)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar a solicitação com o id %d.", idSolicitacao)));
    }

    /**
     * None of the transition methods check the current situação, so callers must invoke them in
     * the intended order.
     */
    public void iniciarImportacao(Long idSolicitacao) {
        final SuperSimplesSolicitacao solicitacao = getSolicitacao(idSolicitacao);

        solicitacao.setSituacao(SituacaoSuperSimplesSolicitacao.IMPORTANDO);
        save(solicitacao, null);
    }

    public void finalizarImportacaoSucesso(Long idSolicitacao) {
        final SuperSimplesSolicitacao solicitacao = getSolicitacao(idSolicitacao);

        solicitacao.setSituacao(SituacaoSuperSimplesSolicitacao.IMPORTADO);
        save(solicitacao, null);
    }

    /**
     * Besides marking ERRO_IMPORTACAO, the stored hash is cleared.
     */
    public void finalizarImportacaoErro(Long idSolicitacao) {
        final SuperSimplesSolicitacao solicitacao = getSolicitacao(idSolicitacao);

        solicitacao.setHash(null);
        solicitacao.setSituacao(SituacaoSuperSimplesSolicitacao.ERRO_IMPORTACAO);
        save(solicitacao, null);
    }

    public void iniciarProcessamento(Long idSolicitacao) {
        final SuperSimplesSolicitacao solicitacao = getSolicitacao(idSolicitacao);

        solicitacao.setSituacao(SituacaoSuperSimplesSolicitacao.PROCESSANDO);
        save(solicitacao, null);
    }

    public void finalizarProcessamentoSucesso(Long idSolicitacao) {
        final SuperSimplesSolicitacao solicitacao = getSolicitacao(idSolicitacao);

        solicitacao.setSituacao(SituacaoSuperSimplesSolicitacao.PROCESSADO);
        save(solicitacao, null);
    }

    /**
     * tipoOperacao arrives as text and is compared with the INICIAL description. The hash is
     * cleared only on that match; any other value, including null, keeps the hash.
     */
    public void finalizarProcessamentoErro(Long idSolicitacao, String tipoOperacao) {
        final SuperSimplesSolicitacao solicitacao = getSolicitacao(idSolicitacao);

        if (TipoOperacaoSuperSimplesSolicitacao.INICIAL.getDescricao().equals(tipoOperacao)) {
            solicitacao.setHash(null);
        }

        solicitacao.setSituacao(SituacaoSuperSimplesSolicitacao.ERRO_PROCESSAMENTO);
        save(solicitacao, null);
    }

    public Page<SuperSimplesSolicitacaoCnpjDTO> searchDadosImportados(Long idSolicitacao, String search, Pageable pageable) {

        // For idSolicitacao 7 this yields the RSQL "id.solicitacao.id==7", which ties every result
        // to that request.
        String queryIdSolicitacao = String.format("id.solicitacao.id==%d", idSolicitacao);


        Specification<SuperSimplesSolicitacaoCnpj> specification =
                RsqlUtils.createSpecFrom(getEm(), queryIdSolicitacao);

        // A null or blank search adds no filter, so every CNPJ row of the request is paged.
        if (!StringUtils.isBlank(search)) {
            Specification<SuperSimplesSolicitacaoCnpj> searchSpecification =
                    RsqlUtils.createSpecFrom(getEm(), search);
            // Combined with AND, so the caller's search can only narrow the rows of this request,
            // never widen them.
            specification = specification.and(searchSpecification);
        }

        // Paging and sorting come from pageable, and each entity is converted to its DTO on the
        // page.
        return superSimplesSolicitacaoCnpjRepository.findAll(specification, pageable)
                .map(SuperSimplesSolicitacaoCnpjDTO::from);
    }

    /**
     * CNAE rows of one CNPJ entry, picked by request id and sequence and ordered by the given
     * sort.
     */
    public List<SuperSimplesSolicitacaoCnae> findCnaesByIdSolicitacaoAndSequencia(final Long id, final Long sequencia, final Sort sort) {
        return superSimplesSolicitacaoCnaeRepository.findByIdSolicitacaoIdAndIdSequencia(id, sequencia, sort);
    }

    /**
     * Single CNPJ row addressed by the same request id and sequence pair used for its CNAEs.
     */
    public SuperSimplesSolicitacaoCnpj findCnpjByIdSolicitacaoAndSequencia(final Long id, final Long sequencia) {
        return superSimplesSolicitacaoCnpjRepository.findByIdSolicitacaoIdAndIdSequencia(id, sequencia);
    }

}
