/*
 * Builds certificates of active debt (CDA) as Documento entities in three ways.
 * gerarCertidaoDividaAtiva turns a lot item into an unsaved Documento with its debt items and
 * people, and can mark older open CDAs for the same parcels as substituted.
 * gerarCertidaoDividaAtivaAvulsa checks the number, year and generation type of a standalone
 * request, collects the debits, builds the items, recalculates their charges, and then saves the
 * result either as a new document or over an existing one. incluiDebitosCda appends debit parcels
 * to an existing document, numbering the items after the current sequence and recording a history
 * entry for each one. The fundamento legal is resolved before the document is built, and charges
 * are recalculated only after the items exist, because the recalculation overwrites the item
 * values in place.
 */
package br.com.ralronex.tributos.service.documento.cda;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.Documento;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtiva;
import br.com.ralronex.tributos.domain.DocumentoItemDividaAtivaId;
import br.com.ralronex.tributos.domain.DocumentoPessoa;
import br.com.ralronex.tributos.domain.DocumentoTipo;
import br.com.ralronex.tributos.domain.EntidadeTributacao;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroId;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.SituacaoDocumento;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.domain.documento.cda.FundamentoLegalCda;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItem;
import br.com.ralronex.tributos.domain.documento.cda.LoteCdaItemDetalhe;
import br.com.ralronex.tributos.dto.CertidaoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitoGeracaoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitosCdaDTO;
import br.com.ralronex.tributos.dto.DividaDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.enums.TipoGeracaoCertidaoAvulsaEnum;
import br.com.ralronex.tributos.repository.DocumentoRepository;
import br.com.ralronex.tributos.repository.documento.cda.DocumentoItemDividaAtivaRepositoryCustom;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.CadastroGeralService;
import br.com.ralronex.tributos.service.CertidaoDividaAtivaHistoricoService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoParcelaTributoService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.DividaService;
import br.com.ralronex.tributos.service.DocumentoItemDividaAtivaService;
import br.com.ralronex.tributos.service.DocumentoService;
import br.com.ralronex.tributos.service.DocumentoTipoService;
import br.com.ralronex.tributos.service.EntidadeTributacaoService;
import br.com.ralronex.tributos.service.ExercicioService;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.util.ListUtils;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service whose public methods run in transactions, so repository saves and entity
 * references made during a call share one persistence context. Dependencies are injected through
 * the Lombok-generated constructor over the final fields.
 */
@Service
@Transactional
@RequiredArgsConstructor
public class GeraCertidaoDividaAtivaService {
    private final CadastroGeralService cadastroGeralService;
    /**
     * Used only to get lazy Livro references by composite id, so building an item does not load
     * the book row.
     */
    private final EntityManager entityManager;
    private final ContextService contextService;
    private final EntidadeTributacaoService entidadeTributacaoService;
    private final DocumentoTipoService documentoTipoService;
    private final DebitoService debitoService;
    private final DividaService dividaService;
    private final PessoaService pessoaService;
    private final DocumentoService documentoService;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final FormaPagamentoService formaPagamentoService;
    private final DocumentoItemDividaAtivaService documentoItemDividaAtivaService;
    private final DebitoParcelaTributoService debitoParcelaTributoService;
    /**
     * Supplies the last item sequence of a document, which incluiDebitosCda continues from.
     */
    private final DocumentoItemDividaAtivaRepositoryCustom documentoItemDividaAtivaRepository;
    private final CertidaoDividaAtivaHistoricoService certidaoDividaAtivaHistoricoService;
    private final ParametroGeralService parametroGeralService;
    private final DocumentoRepository documentoRepository;
    private final FundamentoLegalCdaService fundamentoLegalCdaService;
    private final ExercicioService exercicioService;

    /**
     * Evaluated once, when the bean instance is created, and not on each call. incluiDebitosCda
     * does not use this value; it takes the current date on each call.
     */
    LocalDate dataReferencia = LocalDate.now();

    /**
     * Builds the certificate for one lot item and returns it without saving the Documento itself.
     * Owner data comes from the lot item's cadastro geral: the responsible person is its principal
     * responsável, and the CPF/CNPJ is copied from that person.
     */
    public Documento gerarCertidaoDividaAtiva(LoteCdaItem loteCdaItem, Long entidade, Long exercicio, DocumentoTipo documentoTipo, EntidadeTributacao entidadeTributacao, LocalDate dataEmissao, String observacao, FundamentoLegalCda fundamentoLegalCda) {
        Documento documento = new Documento();
        documento.setEntidade(entidade);
        documento.setTipoDocumento(documentoTipo.getId());
        documento.setExercicio(exercicio);
        documento.setDocumentoTipo(documentoTipo);
        documento.setDataEmissao(dataEmissao);
        documento.setEntidadeTributacao(entidadeTributacao);
        documento.setObservacao(observacao);
        // With no fundamento legal, both the entity link and the text description stay unset.
        if (fundamentoLegalCda != null) {
            documento.setFundamentoLegalCda(fundamentoLegalCda);
            documento.setFundamentoLegal(fundamentoLegalCda.getDescricao());
        }
        documento.setTipoCadastro(loteCdaItem.getCadastroGeral().getTipoCadastro());
        documento.setCadastroGeral(loteCdaItem.getCadastroGeral());
        documento.setCodigoCadastroGeral(loteCdaItem.getCadastroGeral().getCadastroGeral());
        documento.setPessoa(cadastroGeralService.getResponsavelPrincipal(loteCdaItem.getCadastroGeral()));
        documento.setCnpjCpf(documento.getPessoa().getCnpjCpf());
        documento.setSituacao(SituacaoDocumento.aberto());
        documento.setUsuario(SecurityUtils.getUserAise());

        // Each lot detail becomes one debt item. These items carry no id, document link or debito,
        // unlike the ones built by inserirDocumentoItemDividaAtiva.
        loteCdaItem.getItemDetalhes().stream()
                .map(item -> criarDocumentoItemDividaAtiva(item, entidade))
                .forEach(documento.getDocumentoItemDividaAtivas()::add);

        // Copies each lot person onto the document and keeps its principal flag.
        loteCdaItem.getItemPessoas().stream()
                .map(loteCdaItemPessoa -> DocumentoPessoa.of(loteCdaItemPessoa.getPessoa(), documento, loteCdaItemPessoa.getPrincipal()))
                .forEach(documento.getDocumentoPessoas()::add);

        // Boolean.TRUE.equals treats a missing parameter value as false, so substitution runs only
        // when the parameter is explicitly on.
        if (Boolean.TRUE.equals(parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.PERMITE_MAIS_DE_UMA_CDA_POR_DEBITO, ModuloEnum.MODULO_TRIBUTARIO.getValue()))) {
            // Groups details by parcel id so that older certificates are looked up once per
            // parcel, not once per detail. For example, three tributos of the same parcel give one
            // map key.
            Map<DebitoParcelaId, List<LoteCdaItemDetalhe>> groupedByDebitoParcela = loteCdaItem.getItemDetalhes().stream()
                    .collect(Collectors.groupingBy(item -> item.getParcelaTributo().getDebitoParcela().getId()));
            setCdasAntigasAsSubstituidas(groupedByDebitoParcela);
        }
        return documento;
    }

    /**
     * Returns null when the personalized fundamento feature is off. When no id is given it returns
     * the entity's active default. Otherwise it returns the requested fundamento, but only if that
     * fundamento belongs to the given entity.
     */
    public FundamentoLegalCda resolverFundamentoLegal(Long entidade, Long idFundamentoLegalCda) {
        if (!parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_FUNDAMENTO_LEGAL_PERSONALIZADO_CDA)) {
            return null;
        }
        if (idFundamentoLegalCda == null) {
            return fundamentoLegalCdaService.getPadraoAtivo(entidade);
        }
        FundamentoLegalCda fundamentoLegalCda = fundamentoLegalCdaService.findOne(idFundamentoLegalCda);
        // A fundamento from another entity is rejected with the same message as one that does not
        // exist.
        if (fundamentoLegalCda == null || !entidade.equals(fundamentoLegalCda.getEntidade().getId())) {
            throw new EloValidationException("O fundamento legal selecionado não foi encontrado para esta entidade.");
        }
        return fundamentoLegalCda;
    }

    /**
     * For every parcel key, marks each open CDA not yet substituted as substituted, recording the
     * current user and today's date, and saves each one at once.
     */
    public void setCdasAntigasAsSubstituidas(Map<DebitoParcelaId, List<LoteCdaItemDetalhe>> grouped) {
        for (Map.Entry<DebitoParcelaId, List<LoteCdaItemDetalhe>> entry : grouped.entrySet()) {
            DebitoParcelaId debitoParcelaId = entry.getKey();
            // Open certificates are found by the parcel's composite key fields: entidade,
            // exercício, tipo cadastro, cadastro geral, dívida, subdívida and parcela.
            List<Documento> cdas =  documentoRepository.findCdasEmAbertoByDebito(debitoParcelaId.getEntidade(), debitoParcelaId.getExercicio(),
                    debitoParcelaId.getTipoCadastro(), debitoParcelaId.getCadastroGeral(), debitoParcelaId.getDivida(), debitoParcelaId.getSubDivida(),
                    debitoParcelaId.getParcela());
            // Already substituted certificates are skipped, so their original user and
            // substitution date stay unchanged.
            List<Documento> documentos = cdas.stream().filter(Predicate.not(Documento::getSubstituido)).collect(Collectors.toList());
            for (Documento cda : documentos) {
                cda.setSubstituido(Boolean.TRUE);
                cda.setUsuarioSubstituicao(SecurityUtils.getUserAise());
                cda.setDataSubstituicao(LocalDate.now());
                documentoRepository.save(cda);
            }
        }
    }

    /**
     * Maps a lot detail to an unsaved item. Book, inscription and sheet come from the debit
     * parcel, while cadastro, tributo, subdívida, parcela and the four amounts come from the
     * parcel tributo and the detail.
     */
    public DocumentoItemDividaAtiva criarDocumentoItemDividaAtiva(LoteCdaItemDetalhe item, Long entidade) {
        DocumentoItemDividaAtiva itemDividaAtiva = new DocumentoItemDividaAtiva();

        DebitoParcela debitoParcela = item.getParcelaTributo().getDebitoParcela();
        // The Livro key combines the given entidade with the parcel's book year and book number.
        itemDividaAtiva.setLivro(entityManager.getReference(Livro.class, LivroId.of(entidade, debitoParcela.getExercicioLivro(), debitoParcela.getLivro())));
        itemDividaAtiva.setNumeroInscricao(debitoParcela.getNumeroInscricao());
        itemDividaAtiva.setNumeroFolha(debitoParcela.getNumeroFolha());
        itemDividaAtiva.setTipoCadastro(item.getParcelaTributo().getTipoCadastro());
        itemDividaAtiva.setCadastroGeral(item.getParcelaTributo().getCadastroGeral());
        itemDividaAtiva.setExercicioDebito(item.getParcelaTributo().getExercicio());
        itemDividaAtiva.setTributo(item.getParcelaTributo().getTributo());
        itemDividaAtiva.setDivida(debitoParcela.getDebito().getDivida());
        itemDividaAtiva.setCodigoDivida(debitoParcela.getDebito().getDivida().getDivida());
        itemDividaAtiva.setSubDivida(item.getParcelaTributo().getSubDivida());
        itemDividaAtiva.setParcela(item.getParcelaTributo().getParcela());
        itemDividaAtiva.setValor(item.getValor());
        itemDividaAtiva.setValorMulta(item.getValorMulta());
        itemDividaAtiva.setValorJuros(item.getValorJuros());
        itemDividaAtiva.setValorCorrecao(item.getValorCorrecao());
        return itemDividaAtiva;
    }

    /**
     * Unlike criarDocumentoItemDividaAtiva, this builds the full composite id from the document
     * and the given sequence, links the document and the debito, takes the amounts from the debit
     * row, and saves the item immediately.
     */
    public DocumentoItemDividaAtiva inserirDocumentoItemDividaAtiva(Documento documento, DebitoParcelaTributo debito, Long entidade, Long sequencia) {
        DebitoParcela debitoParcela = debito.getDebitoParcela();

        DocumentoItemDividaAtivaId itemDividaAtivaId = new DocumentoItemDividaAtivaId();
        itemDividaAtivaId.setEntidade(entidade);
        itemDividaAtivaId.setDocumento(documento.getDocumento());
        itemDividaAtivaId.setExercicio(documento.getExercicio());
        itemDividaAtivaId.setTipoDocumento(documento.getTipoDocumento());
        // The caller owns the sequence. A sequence already used in the same document would collide
        // on the composite key.
        itemDividaAtivaId.setSequenciaItem(sequencia);

        DocumentoItemDividaAtiva itemDividaAtiva = new DocumentoItemDividaAtiva();
        itemDividaAtiva.setId(itemDividaAtivaId);
        itemDividaAtiva.setDocumento(documento);
        itemDividaAtiva.setLivro(entityManager.getReference(Livro.class, LivroId.of(entidade, debitoParcela.getExercicioLivro(), debitoParcela.getLivro())));
        itemDividaAtiva.setNumeroInscricao(debitoParcela.getNumeroInscricao());
        itemDividaAtiva.setNumeroFolha(debitoParcela.getNumeroFolha());
        itemDividaAtiva.setTipoCadastro(debito.getTipoCadastro());
        itemDividaAtiva.setCadastroGeral(debito.getCadastroGeral());
        itemDividaAtiva.setExercicioDebito(debito.getExercicio());
        itemDividaAtiva.setTributo(debito.getTributo());
        itemDividaAtiva.setDivida(debitoParcela.getDebito().getDivida());
        itemDividaAtiva.setCodigoDivida(debitoParcela.getDebito().getDivida().getDivida());
        itemDividaAtiva.setSubDivida(debito.getSubDivida());
        itemDividaAtiva.setParcela(debito.getParcela());
        itemDividaAtiva.setValor(debito.getValor());
        itemDividaAtiva.setValorMulta(debito.getValorMulta());
        itemDividaAtiva.setValorJuros(debito.getValorJuros());
        itemDividaAtiva.setValorCorrecao(debito.getValorCorrecao());
        itemDividaAtiva.setDebito(debito.getDebitoParcela().getDebito());
        return documentoItemDividaAtivaService.save(itemDividaAtiva, null);
    }

    /**
     * Standalone certificate flow: validates the number, year and type; collects the debit rows
     * for every requested debit; builds the document; then saves it as new or over the existing
     * certificate with the same number and year.
     */
    public Documento gerarCertidaoDividaAtivaAvulsa(CertidaoDividaAtivaAvulsaDTO certidaoDividaAtivaAvulsa) {
        final Long numeroCertidao = certidaoDividaAtivaAvulsa.getNumeroCertidao();
        final Long anoCertidao = certidaoDividaAtivaAvulsa.getAnoCertidao();
        // A request counts as a substitution only when its type is SUBSTITUICAO. Any other type,
        // including null, is treated as a new certificate.
        final boolean substituicao = TipoGeracaoCertidaoAvulsaEnum.SUBSTITUICAO.equals(certidaoDividaAtivaAvulsa.getTipo());
        // anoCertidao is compared as a primitive, so it must not be null. Any year below the
        // current exercício counts as a previous exercise.
        final boolean exercicioAnterior = anoCertidao < exercicioService.getExercicio();
        // Only new certificates of the current exercise take their number from the sequence
        final boolean geraNumeroPelaSequence = !substituicao && !exercicioAnterior;

        // Substitutions and previous-year certificates need a number from the user. For example, a
        // new certificate for a past year with no number is rejected here.
        if (!geraNumeroPelaSequence && numeroCertidao == null) {
            throw new EloValidationException("O número da certidão é obrigatório.");
        }

        // Existence is queried only when the number comes from the user. Sequence-numbered
        // certificates are always treated as new.
        final boolean cdaExistente = !geraNumeroPelaSequence
                && documentoService.existsDocumentoCDA(numeroCertidao, anoCertidao);

        // Example: substituting number 15 of a past year when that CDA does not exist fails here.
        if (substituicao && !cdaExistente) {
            throw new EloValidationException(String.format(
                    "Não existe certidão de dívida ativa com número %d e exercício %d para substituir.",
                    numeroCertidao, anoCertidao));
        }
        // A non-substitution whose number and year already exist is refused, so existing
        // certificates can only be replaced through SUBSTITUICAO. After these two checks,
        // cdaExistente is true only for substitutions.
        if (!substituicao && cdaExistente) {
            throw new EloValidationException(String.format(
                    "Já existe certidão de dívida ativa com número %d e exercício %d; utilize o tipo Substituir CDA para atualizá-la.",
                    numeroCertidao, anoCertidao));
        }

        Long entidade = contextService.getEntidadePrincipal();
        // The cadastro is taken from the first requested debit only, and it must exist.
        CadastroGeral cadastroGeral = getCadastroGeralByCertidaoDividaAtivaAvulsa(certidaoDividaAtivaAvulsa);
        List<DebitoGeracaoDividaAtivaAvulsaDTO> debitoGeracaoDividaAtivaAvulsas = new ArrayList<>();
        // Each requested debit may expand into several generation rows, for example one per
        // tributo. All of them are gathered into a single list.
        for (DebitoDividaAtivaAvulsaDTO debito : certidaoDividaAtivaAvulsa.getDebitos()) {
            debitoGeracaoDividaAtivaAvulsas.addAll(debitoService.findDebitogeracaoCDAAvulsa(debito, entidade));
        }

        String observacao = certidaoDividaAtivaAvulsa.getObservacao();
        FundamentoLegalCda fundamentoLegalCda = resolverFundamentoLegal(entidade, certidaoDividaAtivaAvulsa.getIdFundamentoLegalCda());
        // A null number is passed for sequence-numbered certificates. A blank observation is
        // stored as null.
        Documento documento = generateDocumentoDividaAtivaAvulsa(debitoGeracaoDividaAtivaAvulsas, entidade, cadastroGeral,
                certidaoDividaAtivaAvulsa.getDataReferencia(),
                geraNumeroPelaSequence ? null : numeroCertidao, anoCertidao,
                StringUtils.isBlank(observacao) ? null : observacao, fundamentoLegalCda);

        // Substitution: the built document takes over the existing document's id before saving.
        if (cdaExistente) {
            return documentoService.save(substituirDocumento(certidaoDividaAtivaAvulsa, documento), null);
        }
        return documentoService.save(documento, null);
    }

    /**
     * Reads tipo cadastro and cadastro geral from the first debit of the request. An empty debit
     * list fails in the first lookup with a validation error.
     */
    private CadastroGeral getCadastroGeralByCertidaoDividaAtivaAvulsa(CertidaoDividaAtivaAvulsaDTO certidaoDividaAtivaAvulsa) {
        TipoCadastro tipoCadastro = TipoCadastro
                .fromValue(
                        certidaoDividaAtivaAvulsa.getDebitos().stream()
                                .findFirst()
                                .map(DebitoDividaAtivaAvulsaDTO::getTipoCadastro)
                                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado tipo cadastro %s",certidaoDividaAtivaAvulsa.getDebitos().stream().findFirst())))
                );
        Long cadastro = certidaoDividaAtivaAvulsa.getDebitos().stream().findFirst()
                .map(DebitoDividaAtivaAvulsaDTO::getCadastroGeral)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado cadastro geral %s", certidaoDividaAtivaAvulsa.getDebitos().stream().findFirst())));
        return cadastroGeralService.findByTipoCadastroAndCadastroGeral(tipoCadastro, cadastro)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado cadastroGeral com cadastro geral: %d e tipo cadastro: %d ", tipoCadastro.getValue(), cadastro)));
    }

    /**
     * Builds the unsaved document for the standalone flow. Each generation row becomes one item,
     * charges are recalculated, and the person of the first row is added as a responsável.
     */
    private Documento generateDocumentoDividaAtivaAvulsa(List<DebitoGeracaoDividaAtivaAvulsaDTO> debitoGeracaoDividaAtivaAvulsas, Long entidade, CadastroGeral cadastroGeral, LocalDate dataReferencia, Long numeroCertidao, Long anoCertidao, String observacao, FundamentoLegalCda fundamentoLegalCda) {
        // The tributação settings come from the certificate's year, not from the current exercise.
        EntidadeTributacao entidadeTributacao = entidadeTributacaoService.findByEntidadeIdAndExercicio(entidade, anoCertidao);
        DocumentoTipo documentoTipo = documentoTipoService.findById(TipoDocumentoEnum.CERTIDAO_DIVIDA_ATIVA.getCodigo());
        // Only the first row's person is used. A row list with no rows is rejected.
        Long idPessoa = debitoGeracaoDividaAtivaAvulsas.stream().findFirst().map(DebitoGeracaoDividaAtivaAvulsaDTO::getPessoa).orElseThrow(() -> new EloValidationException("Não foi encontrado pessoa"));
        Pessoa responsavel = pessoaService.findById(idPessoa).orElseThrow(() -> new EloValidationException(String.format("Pessoa com id: %d não encontrado",idPessoa)));
        // The document's own person is the cadastro's principal responsável. It can differ from
        // the responsável of the first row.
        Pessoa pessoa = cadastroGeralService.getResponsavelPrincipal(cadastroGeral);

        Documento documento = Documento.to(entidade, cadastroGeral, dataReferencia,
                numeroCertidao, anoCertidao, pessoa, entidadeTributacao, documentoTipo, observacao);
        if (fundamentoLegalCda != null) {
            documento.setFundamentoLegalCda(fundamentoLegalCda);
            documento.setFundamentoLegal(fundamentoLegalCda.getDescricao());
        }

        // Items are built in list order with a running counter that becomes the item sequence when
        // the number is known.
        ListUtils.forEachWithCounter(debitoGeracaoDividaAtivaAvulsas, (index, item) -> {
            Divida divida = dividaService.findByEntidadeAndExercicioAndDivida(item.getEntidade(), item.getExercicio(), item.getGuiaRecolhimento()).orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado Dívida com entidade: %d, exercício: %d e guia recolhimento: %d", item.getEntidade(), item.getExercicio(), item.getGuiaRecolhimento())));
            Livro livro = entityManager.getReference(Livro.class, LivroId.of(entidade, item.getExercicioLivro(), item.getLivro()));
            DocumentoItemDividaAtivaId documentoItemDividaAtivaId = null;
            // Items get a composite id only when the certificate number is known. For
            // sequence-numbered certificates the id stays null.
            if (numeroCertidao != null) {
                documentoItemDividaAtivaId = new DocumentoItemDividaAtivaId();
                documentoItemDividaAtivaId.setDocumento(numeroCertidao);
                documentoItemDividaAtivaId.setTipoDocumento(documentoTipo.getId());
                documentoItemDividaAtivaId.setEntidade(entidade);
                documentoItemDividaAtivaId.setExercicio(anoCertidao);
                documentoItemDividaAtivaId.setSequenciaItem(index);
            }
            // The item is created with the row's values as they are. calcularAcrescimosGeracaoCda
            // overwrites those values just after.
            DocumentoItemDividaAtiva itemDividaAtiva = DocumentoItemDividaAtiva.to(livro, item, divida, documentoItemDividaAtivaId);
            documento.getDocumentoItemDividaAtivas().add(itemDividaAtiva);
        });
        // Must run after all items have been added, because it finds each row's item in this list
        // to update its values.
        calcularAcrescimosGeracaoCda(dataReferencia, debitoGeracaoDividaAtivaAvulsas, entidade, documento.getDocumentoItemDividaAtivas());
        // The responsável is flagged as principal only when that person matches the cadastro's
        // owner, read from the cadastro geral and tipo cadastro already on the document.
        documento.getDocumentoPessoas().add(DocumentoPessoa.of(responsavel, documento, isResponsavelPrincipal(responsavel, documento)));
        documento.setCadastroGeral(cadastroGeral);
        return documento;
    }

    /**
     * Recalculates value, fine, interest and correction for each row at the given reference date.
     * Discount is not calculated. Results are written back both to the row and to its matching
     * document item.
     */
    private void calcularAcrescimosGeracaoCda(LocalDate dataReferencia, List<DebitoGeracaoDividaAtivaAvulsaDTO> itens, Long entidade, List<DocumentoItemDividaAtiva> documentoItemDividaAtivas) {
        // One default payment form is looked up once and shared by every row.
        FormaPagamento formaPagamento = formaPagamentoService.findFormaPagamentoPadrao(Optional.empty());
        // The support lists are created once and reused for every row's calculation instead of
        // being rebuilt per row.
        ListasNecessariasCalculaAcrescimoDTO listasNecessarias = calculoAcrescimoService.createNecessariasCalculaAcrescimo();

        itens.forEach(cda -> {
                    // The DividaDTO is built from the row's own fields, so the calculation does
                    // not look up the Divida.
                    DividaDTO dividaDTO = new DividaDTO();
                    dividaDTO.setDivida(cda.getGuiaRecolhimento());
                    dividaDTO.setTipoDivida(TipoDivida.fromValue(cda.getTipoguiarecolhimento()));
                    dividaDTO.setApelido(cda.getApelido());
                    dividaDTO.setEntidade(cda.getEntidade());
                    dividaDTO.setExercicio(cda.getExercicio());
                    dividaDTO.setInativa(cda.getInativo());
                    dividaDTO.setId(cda.getDividaId());
                    AcrescimoDTO acrescimo = AcrescimoDTO.of(cda, formaPagamento.getId(), dividaDTO);
                    acrescimo.setEntidade(entidade);
                    acrescimo.setDataReferencia(dataReferencia);
                    acrescimo.setCalculaValorDesconto(Boolean.FALSE);

                    calculoAcrescimoService.calculaAcrescimos(acrescimo, Optional.ofNullable(listasNecessarias));
                    // The row is updated as well, so it keeps the recalculated values too.
                    cda.setValor(acrescimo.getValor());
                    cda.setValorMulta(acrescimo.getValorMulta());
                    cda.setValorJuros(acrescimo.getValorJuros());
                    cda.setValorCorrecao(acrescimo.getValorCorrecao());

                    updateDocumentoItemDividaAtiva(documentoItemDividaAtivas, cda, acrescimo);
                }
        );
    }

    /**
     * Only the first matching item is updated. A row with no matching item changes nothing in the
     * document.
     */
    void updateDocumentoItemDividaAtiva(List<DocumentoItemDividaAtiva> documentoItemDividaAtivas, DebitoGeracaoDividaAtivaAvulsaDTO cda, AcrescimoDTO acrescimo) {
        documentoItemDividaAtivas.stream().filter(item -> documentoItemDividaAtivaMatchesItemCdaAvusaDto(cda, item))
                .findFirst().ifPresent(documentoItem -> setAcrescimosDocumentoItem(acrescimo, documentoItem));
    }

    /**
     * Items are matched on cadastro, tipo cadastro, dívida id, subdívida, parcela and tributo.
     * Exercício is not compared.
     */
    private boolean documentoItemDividaAtivaMatchesItemCdaAvusaDto(DebitoGeracaoDividaAtivaAvulsaDTO cda, DocumentoItemDividaAtiva item) {
        return Objects.equals(cda.getCadastroGeral(), item.getCadastroGeral()) &&
                Objects.equals(cda.getTipoCadastro(), item.getTipoCadastro()) &&
                Objects.equals(cda.getDividaId(), item.getDivida().getId()) &&
                Objects.equals(cda.getSubdivida(), item.getSubDivida()) &&
                Objects.equals(cda.getParcela(), item.getParcela()) &&
                Objects.equals(cda.getReceita(), item.getTributo());
    }

    /**
     * Copies the four recalculated amounts onto the item, replacing the values it was created
     * with.
     */
    private void setAcrescimosDocumentoItem(AcrescimoDTO dto, DocumentoItemDividaAtiva item) {
        item.setValor(dto.getValor());
        item.setValorMulta(dto.getValorMulta());
        item.setValorJuros(dto.getValorJuros());
        item.setValorCorrecao(dto.getValorCorrecao());
    }

    /**
     * Finds the existing certificate by entidade, year, document type and number. It calls
     * removeDividaAtivaPeticao with that document's id, then gives the new document the same id so
     * the following save targets the existing record.
     */
    private Documento substituirDocumento(CertidaoDividaAtivaAvulsaDTO certidaoDividaAtivaAvulsa, Documento documento) {
        Documento documentoEntity = documentoService.findDocumentoByEntidadeAndExercicioAndTipoDocumentoAndDocumento(documento.getEntidade(), certidaoDividaAtivaAvulsa.getAnoCertidao(), documento.getTipoDocumento(), certidaoDividaAtivaAvulsa.getNumeroCertidao());
        documentoService.removeDividaAtivaPeticao(documentoEntity.getId());
        documento.setId(documentoEntity.getId());
        return documento;
    }

    /**
     * For mobiliário cadastros the owner is the cadastro's own pessoa. For other types it is the
     * person of the principal proprietário, and without one the result is false.
     */
    private boolean isResponsavelPrincipal(Pessoa responsavel, Documento documento) {
        CadastroGeral cadastroGeral = documento.getCadastroGeral();
        boolean isMobiliario = Boolean.TRUE.equals(documento.getTipoCadastro().isMobiliario());
        if (isMobiliario) {
            return cadastroGeral.getPessoa().equals(responsavel);
        } else {
            return cadastroGeral.getProprietarioPrincipal()
                    .map(Proprietario::getPessoa)
                    .filter(principal -> principal.equals(responsavel))
                    .isPresent();
        }
    }

    /**
     * Appends debits to an existing certificate: loads the document, expands each debit parcel id
     * into its tributo rows, recalculates their charges, then saves one item and one history entry
     * per row.
     */
    public void incluiDebitosCda(DebitosCdaDTO debitosCdaDTO) {
        final Long idDocumento = debitosCdaDTO.getIdDocumento();
        final Long entidade = contextService.getEntidadePrincipal();
        final Documento documento = documentoService.findDocumentoDomainById(idDocumento);

        final List<DebitoParcelaTributo> debitosParcelasTributos = new ArrayList<>();
        for (Long idDebito : debitosCdaDTO.getDebitos()) {
            // One parcel id can return several tributo rows, and each row becomes its own item.
            List<DebitoParcelaTributo> debitos = debitoParcelaTributoService.findByDebitoParcela(idDebito);
            debitosParcelasTributos.addAll(debitos);
        }

        // Runs before the items are built from these rows, using the current date.
        debitoParcelaTributoService.calcularAcrescimosGeracaoCda(LocalDate.now(), debitosParcelasTributos, entidade);

        // Continues numbering after the document's current sequence, or from 0 when it has none.
        // Example: a returned sequence of 3 with two rows gives items 4 and 5. With no returned
        // sequence, two rows give items 1 and 2.
        Long currentSequence = documentoItemDividaAtivaRepository.findSequence(entidade, documento.getExercicio(), documento.getDocumento());
        currentSequence = currentSequence != null ? currentSequence : 0L;

        for (DebitoParcelaTributo debito : debitosParcelasTributos) {
            // The pre-increment gives each item the next unused number. Each item is saved before
            // its history entry is written.
            DocumentoItemDividaAtiva documentoItem = inserirDocumentoItemDividaAtiva(documento, debito, entidade, ++currentSequence);
            // One history entry per added item records the inclusion against this document.
            certidaoDividaAtivaHistoricoService.salvaHistoricoOperacaoInclusaoDebito(documento, documentoItem);
        }
    }
}
