/*
 * Manages Sanepar payment-discharge batches and their import lifecycle. createLoteAberto saves a
 * batch in CRIADO, opens a manual payment lote for it and links the two. uploadArquivo stores the
 * file and records its hash and file id. iniciarImportacao, finalizarImportacao and limparHash
 * move the batch to IMPORTANDO, IMPORTADO or ERRO_IMPORTACAO, and limparHash also clears the hash.
 * Items are read through a paged RSQL search restricted to one batch, repository totals, and an
 * error listing that feeds a Jasper PDF. Every by-id method goes through getBaixa, which throws a
 * validation exception when the batch does not exist.
 */
package br.com.ralronex.tributos.service.sanepar;

import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoader;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.sanepar.BaixaSanepar;
import br.com.ralronex.tributos.domain.sanepar.BaixaSaneparItem;
import br.com.ralronex.tributos.domain.sanepar.SaneparConfiguracao;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteManualDTO;
import br.com.ralronex.tributos.dto.sanepar.BaixaSaneparItemDTO;
import br.com.ralronex.tributos.dto.sanepar.BaixaSaneparTotalizadorDTO;
import br.com.ralronex.tributos.dto.sanepar.ImportacaoBaixaSaneparDTO;
import br.com.ralronex.tributos.enums.sanepar.SituacaoBaixaSanepar;
import br.com.ralronex.tributos.enums.sanepar.SituacaoItemSanepar;
import br.com.ralronex.tributos.report.loader.ConsistenciaBaixaParamLoader;
import br.com.ralronex.tributos.repository.sanepar.BaixaSaneparItemRepository;
import br.com.ralronex.tributos.repository.sanepar.BaixaSaneparRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.PagamentoLoteManualService;
import br.com.ralronex.unico.client.ArquivoStorageFeignClient;
import br.com.ralronex.unico.client.domain.TipoArquivoEnum;
import br.com.ralronex.unico.client.dto.ArquivoDTO;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.openl.util.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Service
@RequiredArgsConstructor
public class BaixaSaneparService extends CrudService<BaixaSanepar, Long> {

    /**
     * These item situations count as errors for the inconsistency listing; items in any other
     * situation are left out of findAllItemErrorsByIdBaixa and of the PDF.
     */
    private static final List<SituacaoItemSanepar> SITUACAO_BAIXA_ERRORS_SANEPAR_LIST = List.of(
            SituacaoItemSanepar.ERRO_IMPORTACAO,
            SituacaoItemSanepar.ERRO_GERACAO_BOLETO,
            SituacaoItemSanepar.ERRO_GERACAO_DEBITO,
            SituacaoItemSanepar.ERRO_GERACAO_PAGAMENTO,
            SituacaoItemSanepar.ERRO_VALIDACAO
    );

    private final BaixaSaneparRepository repository;
    private final BaixaSaneparItemRepository baixaSaneparItemRepository;
    private final PagamentoLoteManualService pagamentoLoteService;
    private final ContextService contextService;
    private final ArquivoStorageFeignClient arquivoStorageFeignClient;
    private final SaneparConfiguracaoService saneparConfiguracaoService;
    private final ConsistenciaBaixaParamLoader consistenciaBaixaParamLoader;
    private final ReportFileResolverFactory reportFileResolverFactory;
    private final ObjectMapper objectMapper;

    /**
     * Returns the batch whose stored hash matches, or empty when none does; after limparHash sets
     * a batch's hash to null, that batch no longer matches.
     */
    public Optional<BaixaSanepar> findByHash(String hash) {
        return repository.findByHash(hash);
    }

    public BaixaSanepar createLoteAberto(ImportacaoBaixaSaneparDTO importacaoDto, String nomeArquivo, String usuario) {
        // The configuration is looked up by the launch date's year. A missing configuration, a
        // missing convenio or a convenio without an id all end in the same validation exception,
        // before anything is saved.
        SaneparConfiguracao configuracao = saneparConfiguracaoService.getConfiguracao((long) importacaoDto.getDataLancamento().getYear());
        final var convenio = Optional.ofNullable(configuracao)
                .map(SaneparConfiguracao::getConvenio)
                .map(Convenio::getId)
                .orElseThrow(() -> new EloValidationException("A configuração de baixa da Sanepar não possui convênio informado."));

        BaixaSanepar baixa = new BaixaSanepar();
        baixa.setTipo(importacaoDto.getTipo());
        baixa.setUsuario(usuario);
        baixa.setDataInclusao(LocalDate.now());
        baixa.setDataLancamento(importacaoDto.getDataLancamento());
        baixa.setNomeArquivo(nomeArquivo);
        baixa.setSituacao(SituacaoBaixaSanepar.CRIADO);

        // The first save gives the batch its id, which createLotePagamento writes into the lote's
        // observation, for example "...que gerou a baixa numero 42.". The second save stores the
        // link to the lote.
        save(baixa, null);

        PagamentoLote lotePagamento = createLotePagamento(baixa, importacaoDto, nomeArquivo, convenio);

        baixa.setLote(lotePagamento);

        return save(baixa, null);
    }

    /**
     * The lote's exercise, lote date, movement date and credit date all come from the import's
     * launch date.
     */
    private PagamentoLote createLotePagamento(BaixaSanepar baixa, ImportacaoBaixaSaneparDTO importacaoDto, String nomeArquivo, Long convenio) {
        final var loteManual = new PagamentoLoteManualDTO();
        loteManual.setEntidade(contextService.getEntidadePrincipal());
        loteManual.setExercicio((long) importacaoDto.getDataLancamento().getYear());
        loteManual.setDataLote(importacaoDto.getDataLancamento());
        loteManual.setDataMovimento(importacaoDto.getDataLancamento());
        loteManual.setDataCredito(importacaoDto.getDataLancamento());
        loteManual.setConvenio(convenio);
        loteManual.setObservacao(String.format("Lote gerado pela importação do arquivo da sanepar %s que gerou a baixa numero %d.", nomeArquivo, baixa.getId()));

        // The daily movement check runs before the lote is created, so an exception from it stops
        // creation.
        pagamentoLoteService.validaMovimentacaoDiaria(loteManual);

        return pagamentoLoteService.createPagamentoLote(loteManual);
    }

    /**
     * Marks a failed import: clearing the hash lets findByHash stop returning this batch for that
     * file's hash.
     */
    public BaixaSanepar limparHash(Long idBaixa) {
        BaixaSanepar baixa = getBaixa(idBaixa);

        baixa.setHash(null);
        baixa.setSituacao(SituacaoBaixaSanepar.ERRO_IMPORTACAO);

        return save(baixa, null);
    }

    public BaixaSanepar uploadArquivo(BaixaSanepar baixaSanepar, MultipartFile file, String hash) {
        HashMap<String, String> metadados = new HashMap<>();
        // The batch must already be saved, because its id is read here for the file metadata.
        metadados.put("idBaixa", baixaSanepar.getId().toString());

        ArquivoDTO arquivoDTO = new ArquivoDTO(
                null,
                file.getOriginalFilename(),
                SecurityUtils.getUserId(),
                TipoArquivoEnum.OUTROS,
                Modulo.OXY_TRIBUTOS,
                "/baixa-sanepar",
                LocalDate.now(),
                "text/plain",
                null,
                null,
                metadados
        );

        // The hash and file id are set only after storage returns; if the client call throws, the
        // batch keeps its previous values.
        ArquivoDTO result = arquivoStorageFeignClient.createWithFile(arquivoDTO, file);

        baixaSanepar.setHash(hash);
        baixaSanepar.setIdArquivo(result.getId());

        return save(baixaSanepar, null);
    }

    public Page<BaixaSaneparItemDTO> searchItens(Long idBaixa, String search, Pageable pageable) {
        // The batch filter is built as an RSQL string, for example id 7 gives "baixa.id==7".
        String queryIdBaixa = String.format("baixa.id==%d", idBaixa);

        Specification<BaixaSaneparItem> specification = RsqlUtils.createSpecFrom(getEm(), queryIdBaixa);

        // The search is parsed on its own so it cannot widen the filter by baixa
        if (!StringUtils.isBlank(search)) {
            Specification<BaixaSaneparItem> searchSpecification = RsqlUtils.createSpecFrom(getEm(), search);
            specification = specification.and(searchSpecification);
        }

        // Each matching entity is mapped to a DTO, and the page's size and totals come from the
        // repository page.
        return baixaSaneparItemRepository.findAll(specification, pageable).map(BaixaSaneparItemDTO::from);
    }

    public void finalizarImportacao(Long idBaixa) {
        BaixaSanepar baixa = getBaixa(idBaixa);

        baixa.setSituacao(SituacaoBaixaSanepar.IMPORTADO);

        save(baixa, null);
    }

    private BaixaSanepar getBaixa(Long idBaixa) {
        // Shared lookup for the by-id methods; an unknown id throws with the id in the message
        // instead of returning null.
        return findById(idBaixa)
                .orElseThrow(() -> new EloValidationException(
                        String.format("Não foi possível encontrar a baixa com o id %d.", idBaixa)));
    }

    public void iniciarImportacao(Long idBaixa) {
        BaixaSanepar baixa = getBaixa(idBaixa);

        baixa.setSituacao(SituacaoBaixaSanepar.IMPORTANDO);

        save(baixa, null);
    }

    public BaixaSaneparTotalizadorDTO getTotalizador(Long idBaixa) {
        BaixaSanepar baixa = getBaixa(idBaixa);

        // Totals are computed by the repository for the loaded entity; getBaixa first ensures the
        // batch exists.
        return repository.getTotalizador(baixa);
    }

    public List<BaixaSaneparItemDTO> findAllItemErrorsByIdBaixa(Long idBaixa) {
        BaixaSanepar baixa = getBaixa(idBaixa);

        List<BaixaSaneparItem> baixaSaneparItems = baixaSaneparItemRepository.findAllByBaixaAndSituacaoIn(baixa, SITUACAO_BAIXA_ERRORS_SANEPAR_LIST);

        // A batch with no error items is treated as a validation error, so the report below is
        // never built from an empty list.
        if (baixaSaneparItems.isEmpty()) {
            throw new EloValidationException(String.format("Não foi possível encontrar items para a baixa com o id %d.", idBaixa));
        }

        return baixaSaneparItems.stream().map(BaixaSaneparItemDTO::fromWithReportData).collect(Collectors.toList());
    }

    public byte[] imprimirInconsistenciaArquivoBaixa(Long idBaixa) {
        // The PDF uses the error items as the "main" dataset, parameters from
        // consistenciaBaixaParamLoader and the inconsistency template. An id with no error items
        // throws here, before any report work starts.
        List<BaixaSaneparItemDTO> baixaSaneparItems = findAllItemErrorsByIdBaixa(idBaixa);
        DatasetLoader<BaixaSaneparItemDTO> mainDatasetLoader = DatasetLoaders.fromRecords(baixaSaneparItems, BaixaSaneparItemDTO.class);

        ReportDatasource datasource = ReportDatasource.builder()
                .add("main", mainDatasetLoader)
                .params(consistenciaBaixaParamLoader)
                .build();

        return EloReportFactory.jasper()
                .reportFile(reportFileResolverFactory.fromFile("inconsistencia-arquivo-baixa-sanepar.jrxml"))
                .setReportDatasource(datasource)
                .setObjectMapper(objectMapper)
                .build()
                .exportToPdf();
    }
}
