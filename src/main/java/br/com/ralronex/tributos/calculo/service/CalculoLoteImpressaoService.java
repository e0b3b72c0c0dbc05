/*
 * Manages print lots for a tax calculation. It splits grouped carnê items into numbered lots,
 * builds a segmented printing-house file for a lot and uploads it, and merges a lot's carnê PDFs
 * into one stored PDF. The async entry points load a lot by id and register an asynchronous task
 * keyed by "lotId/generationLotId/calculationId". They then hand off to a private worker that
 * updates the lot situation, the task execution and notifications on success or failure. The
 * validaInicio methods refuse to start when a task with the same key is running or the lot has
 * items in error.
 */
package br.com.ralronex.tributos.calculo.service;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoRemocaoRequest;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.common.dto.EntidadeInfo;
import br.com.ralronex.core.common.service.EntidadeService;
import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.calculo.domain.Calculo;
import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoGeracaoLote;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressao;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressaoItem;
import br.com.ralronex.tributos.calculo.domain.SituacaoCalculo;
import br.com.ralronex.tributos.calculo.domain.SituacaoLoteGeracaoArquivo;
import br.com.ralronex.tributos.calculo.dto.ArquivoGraficaBoletoDTO;
import br.com.ralronex.tributos.calculo.dto.ArquivoGraficaItemDTO;
import br.com.ralronex.tributos.calculo.dto.CalculoLoteImpressaoDTO;
import br.com.ralronex.tributos.calculo.dto.LoteItemDTO;
import br.com.ralronex.tributos.calculo.repository.ArquivoGraficaRepository;
import br.com.ralronex.tributos.calculo.repository.CalculoCadastroRepository;
import br.com.ralronex.tributos.calculo.repository.CalculoLoteImpressaoItemRepository;
import br.com.ralronex.tributos.calculo.repository.CalculoLoteImpressaoRepository;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.SubReportDTO;
import br.com.ralronex.tributos.dto.SubReportItemDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.enums.NotificationStatus;
import br.com.ralronex.tributos.notification.impl.GeracaoArquivoGraficaNotification;
import br.com.ralronex.tributos.report.loader.CarneParamLoader;
import br.com.ralronex.tributos.service.ConfiguracaoInscricaoCadastralService;
import br.com.ralronex.tributos.service.NotificacaoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.service.ws.AiseRelatorioService;
import br.com.ralronex.tributos.util.CarneFiltroSqlUtils;
import br.com.ralronex.tributos.util.ListUtils;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.tomcat.util.http.fileupload.ByteArrayOutputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Read-only service over CalculoLoteImpressao that inherits RSQL querying from ReadOnlyService and
 * adds lot creation, printing-house file generation, PDF merging and stored-file handling;
 * dependencies are injected through the Lombok all-args constructor.
 */
@Slf4j
@Service
@AllArgsConstructor
public class CalculoLoteImpressaoService extends ReadOnlyService<CalculoLoteImpressao, Long> {

    private final CalculoLoteImpressaoItemService calculoLoteImpressaoItemService;
    private final CalculoLoteImpressaoRepository calculoLoteImpressaoRepository;
    private final ResolversHandler resolversHandler;
    private final EntidadeService entidadeService;
    private final ArquivoGraficaRepository arquivoGraficaRepository;
    private final ConfiguracaoInscricaoCadastralService configuracaoInscricaoCadastralService;
    private final AisePdfService aisePdfService;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final NotificacaoService notificacaoService;
    /**
     * Sends lot-scoped progress, success and error events while the printing-house file is built;
     * carnê PDF generation reports through notificacaoService instead.
     */
    private final GeracaoArquivoGraficaNotification notificationHandler;
    private final CalculoLoteImpressaoItemRepository calculoLoteImpressaoItemRepository;
    private final CalculoCadastroRepository calculoCadastroRepository;
    private final AiseRelatorioService aiseRelatorioService;
    private final CarneParamLoader carneParamLoader;
    private final ParametroGeralService parametroGeralService;
    private static final Logger LOGGER = LoggerFactory.getLogger(CalculoLoteImpressaoService.class);
    /**
     * Separator for the carnê number list placed inside the SQL "in (...)" clause built by
     * buildFilter.
     */
    private static final String COMMA_SEPARATOR = ",";

    /**
     * Returns a page of lot DTOs for one calculation by always AND-ing a fixed id restriction onto
     * the caller's optional RSQL search.
     */
    public Page<CalculoLoteImpressaoDTO> findbyCalculoId(Long idCalculo, String search, Pageable pageable) {
        String idClause = String.format("calculoGeracaoLote.calculo.id==%d", idCalculo);
        // An unbalanced search such as "descricao==X)" would escape the parentheses wrapped around
        // it and change how the id clause combines, so it is rejected before concatenation.
        if(StringUtils.isNotBlank(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        // With idCalculo 7 and search "descricao==A", the final query is
        // "(calculoGeracaoLote.calculo.id==7) and (descricao==A)"; a blank search uses the id
        // clause alone.
        String searchWithIdClause = StringUtils.isBlank(search) ? idClause : String.format("(%s) and (%s)", idClause, search);
        return findByRsql(searchWithIdClause, pageable).map(CalculoLoteImpressaoDTO::of);
    }

    /**
     * Builds and persists one or more print lots per map entry, where the key becomes the lot
     * description and the value holds that lot's items, then creates the items of each persisted
     * lot. Returns the lots in creation order.
     */
    public List<CalculoLoteImpressao> createLoteImpressao(CalculoGeracaoLote
                                                                  calculoGeracaoLote, Map<String, List<LoteItemDTO>> lotes) {
        List<CalculoLoteImpressao> loteImpressaoList = new ArrayList<>();
        // Shared across all map entries, so ordem numbers every lot produced in this call
        // consecutively, starting at 1, regardless of which entry produced it.
        AtomicLong ordem = new AtomicLong();
        lotes.forEach((lote, loteItens) -> {
            int quantidadeMaximaPorLote;
            // A positive quantidadePorLote caps the lot size; when it is null or zero the whole
            // entry fits in one lot. With no positive cap, the entry's list must be non-empty,
            // since Guava's partition requires a size above zero.
            if(Objects.nonNull(calculoGeracaoLote.getQuantidadePorLote())
                    && calculoGeracaoLote.getQuantidadePorLote() > 0) {
                quantidadeMaximaPorLote = calculoGeracaoLote.getQuantidadePorLote().intValue();
            } else {
                quantidadeMaximaPorLote = loteItens.size();
            }
            // Nulls are dropped before partitioning. Example: 250 items with a cap of 100 give
            // partitions of 100, 100 and 50.
            List<List<LoteItemDTO>> partitions = Lists.partition(loteItens.stream().filter(Objects::nonNull)
                    .collect(Collectors.toList()), quantidadeMaximaPorLote);
            // Reset for each map entry, so part numbers restart at 1 for every description.
            AtomicLong parte = new AtomicLong();
            partitions.forEach(lotesPartition -> {
                CalculoLoteImpressao loteImpressao = new CalculoLoteImpressao();
                ordem.incrementAndGet();
                loteImpressao.setCalculoGeracaoLote(calculoGeracaoLote);
                loteImpressao.setDescricao(lote);
                loteImpressao.setOrdem(ordem.get());
                loteImpressao.setQuantidadeItens(Long.valueOf(lotesPartition.size()));
                // Only a split entry gets a part suffix; with the 250/100 example the descriptions
                // become "X - Parte 1", "X - Parte 2" and "X - Parte 3", while an unsplit entry
                // keeps plain "X".
                if(partitions.size() > 1) {
                    loteImpressao.setDescricao(String.format("%s - Parte %d",
                            loteImpressao.getDescricao(), parte.incrementAndGet()));
                }
                CalculoLoteImpressao calculoLoteImpressao = calculoLoteImpressaoRepository.save(loteImpressao);
                loteImpressaoList.add(loteImpressao);
                // Items are attached to the instance returned by save, so they reference the
                // persisted lot and its id.
                calculoLoteImpressaoItemService.createLoteImpressaoItem(calculoLoteImpressao, lotesPartition);
            });
        });
        return loteImpressaoList;
    }

    /**
     * Builds and uploads the printing-house file for one lot and records the outcome on the lot,
     * the task execution and notifications. Runs only when the calculation is in CARNE_GERADO,
     * ARQUIVO_GERADO or ERRO_GERACAO_CARNE; any other situation marks the lot ERRO_GERACAO and
     * throws.
     */
    public void generateArquivoGrafica(CalculoLoteImpressao calculoLoteImpressao, TarefaAssincronaExecucao execucao) {
        Calculo calculo = calculoLoteImpressao.getCalculoGeracaoLote().getCalculo();
        if(Arrays.asList(SituacaoCalculo.CARNE_GERADO, SituacaoCalculo.ARQUIVO_GERADO,
                SituacaoCalculo.ERRO_GERACAO_CARNE).contains(calculo.getSituacao())) {
            // A lot that already has a file id is not rebuilt, but still falls through to the
            // success notification, the ARQUIVO_GERADO situation and task completion below.
            if(Objects.isNull(calculoLoteImpressao.getIdArquivoGrafica())) {
                Arquivo arquivo;
                try {
                    arquivo = uploadArquivoGrafica(calculoLoteImpressao);
                } catch (Exception exception) {
                    String erro = "Ocorreu um erro na geração do arquivo da gráfica.";
                    log.error(erro, exception);
                    tarefaAssincronaService.marcarExecucaoComErro(execucao, erro);
                    calculoLoteImpressao.setSituacao(SituacaoLoteGeracaoArquivo.ERRO_GERACAO);
                    calculoLoteImpressaoRepository.save(calculoLoteImpressao);
                    notificationHandler.notify(calculoLoteImpressao, erro, NotificationStatus.ERROR);
                    return;
                }
                calculoLoteImpressao.setIdArquivoGrafica(arquivo.getId());
                calculoLoteImpressao.setDataGeracaoArquivo(arquivo.getDataCriacao().toLocalDate());
                // The calculation moves to ARQUIVO_GERADO only when the repository reports that
                // every lot of the calculation has a file.
                if(calculoLoteImpressaoRepository.todosLotesDoCalculoPossuemArquivoGerado(calculo.getId())) {
                    calculo.setSituacao(SituacaoCalculo.ARQUIVO_GERADO);
                }
                calculoLoteImpressaoRepository.save(calculoLoteImpressao);
            }
            notificationHandler.notify(calculoLoteImpressao, "Arquivo da Gráfica gerado com sucesso!", NotificationStatus.SUCCESS);
            calculoLoteImpressao.setSituacao(SituacaoLoteGeracaoArquivo.ARQUIVO_GERADO);
            calculoLoteImpressaoRepository.save(calculoLoteImpressao);
            tarefaAssincronaService.finalizarExecucao(execucao);
        }else {
            // Unlike the upload failure path, this path rethrows after recording the error state;
            // the caller's noRollbackFor on EloValidationException keeps those saved changes.
            String erro = String.format("Não é possível gerar arquivo da gráfica para cálculo com situação %s.",
                    calculo.getSituacao().getDescricao());
            tarefaAssincronaService.marcarExecucaoComErro(execucao, erro);
            calculoLoteImpressao.setSituacao(SituacaoLoteGeracaoArquivo.ERRO_GERACAO);
            calculoLoteImpressaoRepository.save(calculoLoteImpressao);
            notificationHandler.notify(calculoLoteImpressao, erro, NotificationStatus.ERROR);
            throw new EloValidationException(erro);
        }
    }

    /**
     * Runs on a separate thread, so exceptions do not reach the HTTP caller. The
     * EloValidationException thrown for a disallowed situation does not roll back, which keeps the
     * ERRO_GERACAO situation and the execution error persisted.
     */
    @Async
    @Transactional(noRollbackFor = EloValidationException.class)
    public void startTarefaArquivoGrafica(Long id) {
        CalculoLoteImpressao calculoLoteImpressao = calculoLoteImpressaoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado lote de impressão " +
                        "com id %d.", id)));
        LOGGER.debug("Criação da tarefa GERACAO_ARQUIVO_GRAFICA para o lote: {}, calculo geração: {}, calculo: {}]",
                calculoLoteImpressao.getId(), calculoLoteImpressao.getCalculoGeracaoLote().getId(),
                calculoLoteImpressao.getCalculoGeracaoLote().getCalculo().getId());
        // The task parameter uses the same "lot/generationLot/calculation" format as
        // verifyIfExistsTarefa, which lets a running generation for this lot be detected.
        TarefaAssincronaExecucao execucao = tarefaAssincronaService
         .createTarefaAssincronaGeracaoArquivoGrafica(String.format("%s/%s/%s", calculoLoteImpressao.getId(),
                 calculoLoteImpressao.getCalculoGeracaoLote().getId(),
                 calculoLoteImpressao.getCalculoGeracaoLote().getCalculo().getId()));
        generateArquivoGrafica(calculoLoteImpressao, execucao);
    }

    /**
     * Asynchronously merges the lot's carnê PDFs into one stored PDF. It creates the task
     * execution, sends a STARTED notification and delegates to generateCarneLotePdf, which handles
     * both the success and failure outcomes.
     */
    @Async
    @Transactional
    public void createImpressaoCarneLotePdf(Long id, UserSecurityDTO userId) {
        CalculoLoteImpressao calculoLoteImpressao = calculoLoteImpressaoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado lote de impressão " +
                        "com id %d.", id)));
        LOGGER.debug("Criação da tarefa IMPRESSAO_CARNE_LOTE_PDF para o lote: {}, calculo geração: {}, calculo: {}]",
                calculoLoteImpressao.getId(), calculoLoteImpressao.getCalculoGeracaoLote().getId(),
                calculoLoteImpressao.getCalculoGeracaoLote().getCalculo().getId());
        TarefaAssincronaExecucao execucao = tarefaAssincronaService
                .createTarefaAssincronaImpressaoCarneLotePdf(String.format("%s/%s/%s", calculoLoteImpressao.getId(),
                        calculoLoteImpressao.getCalculoGeracaoLote().getId(),
                        calculoLoteImpressao.getCalculoGeracaoLote().getCalculo().getId()));
        Long tarefa = execucao.getTarefaAssincrona().getId();
        // The panel library's NotificationStatus is fully qualified because the imported
        // NotificationStatus is the tributos enum used for printing-house notifications; the
        // returned id is passed on so later updates target this notification.
        Optional<UUID> notificacaoId = notificacaoService.send
                ("Impressão dos carnês a partir do lote em PDF",
                        String.format("Iniciada a geração do PDF dos carnês da tarefa %s", tarefa),
                        execucao.getTarefaAssincrona(), Optional.empty(), userId,
                        br.com.ralronex.lib.painel.dto.NotificationStatus.STARTED);

        generateCarneLotePdf(calculoLoteImpressao, userId, execucao, tarefa, notificacaoId);

    }

    /**
     * Synchronous pre-check before printing-house generation. It throws when a generation task
     * with the same key is running or any lot item has an error; otherwise it marks the lot
     * GERANDO_ARQUIVO.
     */
    @Transactional
    public void validaInicioTarefaArquivoGrafica(Long id) {
        CalculoLoteImpressao calculoLoteImpressao = calculoLoteImpressaoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado lote de impressão " +
                        "com id %d.", id)));
                verifyIfExistsTarefa(calculoLoteImpressao, TipoTarefaAssincrona.GERACAO_ARQUIVO_GRAFICA,
                        "CHAVE_ID_GERACAO_ARQUIVO_GRAFICA");
                List<CalculoLoteImpressaoItem> itens = calculoLoteImpressaoItemRepository
                        .findCalculoLoteImpressaoItemWithError(id);
                if(!itens.isEmpty()) {
                    throw new EloValidationException("Exitem carnês com erro, não será possível gerar o Arquivo!");
                }
                // saveAndFlush writes the GERANDO_ARQUIVO situation to the database immediately
                // rather than at transaction end.
                calculoLoteImpressao.setSituacao(SituacaoLoteGeracaoArquivo.GERANDO_ARQUIVO);
                calculoLoteImpressaoRepository.saveAndFlush(calculoLoteImpressao);

    }

    /**
     * Same checks as validaInicioTarefaArquivoGrafica for the PDF task, but it changes no state on
     * the lot.
     */
    @Transactional
    public void validaInicioTarefaGeracaoPdf(Long id) {
        CalculoLoteImpressao calculoLoteImpressao = calculoLoteImpressaoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado lote de impressão " +
                        "com id %d.", id)));
        verifyIfExistsTarefa(calculoLoteImpressao, TipoTarefaAssincrona.IMPRESSAO_CARNE_LOTE_PDF,
                "CHAVE_ID_IMPRESSAO_CARNE_LOTE_PDF");
        List<CalculoLoteImpressaoItem> itens = calculoLoteImpressaoItemRepository
                .findCalculoLoteImpressaoItemWithError(id);
        if(!itens.isEmpty()) {
            throw new EloValidationException("Exitem carnês com erro, não será possível continuar" +
                    " com a geração!");
        }
    }

    /**
     * Returns a signed download URL for the lot's merged carnê PDF, addressed under the
     * "oxy_tributos/" prefix for the current tenant.
     */
    public String printUrlCarnePdf(Long id) {
        CalculoLoteImpressao calculoLoteImpressao = calculoLoteImpressaoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado lote de impressão " +
                        "com id %d.", id)));
        ArquivoDownloadRequest arquivoDownloadRequest = ArquivoDownloadRequest
                .create(Tenant.create(TenantContextHolder.getCurrentTenantId()),
                        "oxy_tributos/" +  calculoLoteImpressao.getIdCarnePdf());
        return resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest).getUrlAssinada();
    }

    /**
     * Builds the printing-house file in memory as a sequence of segments and uploads it as a zip.
     * Any exception here is caught by generateArquivoGrafica.
     */
    private Arquivo uploadArquivoGrafica(CalculoLoteImpressao calculoLoteImpressao) {
        log.debug("Iniciando geração de arquivo da gráfica do lote de impressão {}", calculoLoteImpressao.getId());
        // Timestamp has minute precision, so two files built within the same minute get the same
        // name.
        String nomeArquivo = String.format("RalronexOxyArquivoGrafica%s",
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));
        EntidadeInfo entidadePrincipal = entidadeService.findEntidadePrincipal();
        ConfiguracaoInscricaoCadastral configuracao = configuracaoInscricaoCadastralService.getConfiguracao();
        log.debug("Iniciando busca dos débitos");
        List<ArquivoGraficaItemDTO> debitos = arquivoGraficaRepository.loadItens(calculoLoteImpressao);
        final int quantidadeTotalDebitos = debitos.size();
        log.debug("Foram encontrados {} debitos para gerar o arquivo da gráfica.", quantidadeTotalDebitos);
        // Boletos are grouped by lot item id so each item's boletos can be looked up when its O
        // segment is written.
        final Map<Long, List<ArquivoGraficaBoletoDTO>> boletos = arquivoGraficaRepository
                .loadBoletos(calculoLoteImpressao.getId()).stream()
                .collect(Collectors.groupingBy(ArquivoGraficaBoletoDTO::getIdItemLoteImpressao));
        log.debug("Foram encontrados {} boletos para gerar o arquivo da gráfica.", boletos.size());
        // Segment order: one A header, then per item C and D, E and F for real-estate
        // registrations (plus J when a compromissário code exists), N, O, and Q when variable
        // fields exist, then a Z trailer carrying the item count.
        final ArquivoGrafica arquivoGrafica = new ArquivoGrafica(nomeArquivo);
        arquivoGrafica.gerarSegmentoA(calculoLoteImpressao, entidadePrincipal.getDescricao());
        ListUtils.forEachWithCounter(debitos, (index, item) -> {
            log.trace("Inserindo dados do item {}/{}", index, quantidadeTotalDebitos);
            arquivoGrafica.gerarSegmentoC(item, configuracao);
            arquivoGrafica.gerarSegmentoD(item);
            if(TipoCadastro.IMOBILIARIO.getValue().equals(item.getTipoCadastro())) {
                arquivoGrafica.gerarSegmentoE(item);
                arquivoGrafica.gerarSegmentoF(item);
                if(Objects.nonNull(item.getCodigoPessoaCompromissario())) {
                    arquivoGrafica.gerarSegmentoJ(item);
                }
            }
            arquivoGrafica.gerarSegmentoN(item);
            // An item with no boletos passes null here, because the grouped map has no key for it.
            arquivoGrafica.gerarSegmentoO(boletos.get(item.getIdItemLoteImpressao()));
            if(!item.getCamposVariaveis().isEmpty()) {
                arquivoGrafica.gerarSegmentoQ(item.getCamposVariaveis());
            }
            // Logs progress at debug level only when the counter is a multiple of 500 or equals
            // the total; the other items log only at trace.
            if(index % 500L == 0 || index == quantidadeTotalDebitos) {
                log.debug("Processando registro {} de {}. ", index, quantidadeTotalDebitos);
            }
            // Sends a percentage as text, computed as (index+1)*100/total with integer division;
            // for example, index 49 of 200 gives 25. With no items the loop body never runs, so
            // the division by zero is not reached.
            notificationHandler.notify(calculoLoteImpressao, Long.toString((((index + 1) * 100L)
                    / quantidadeTotalDebitos)), NotificationStatus.PROGRESS);
        });
        arquivoGrafica.gerarSegmentoZ(debitos.size());
        arquivoGrafica.finalizaGeracaoArquivo();
        log.debug("Finalizou montagem do arquivo da gráfica");

        // The whole file is copied from the output buffer into a byte array, so memory use grows
        // with lot size.
        ArquivoNovoRequest arquivoNovoRequest = ArquivoNovoRequest
                .builder(Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
                .fileName(nomeArquivo).content(new ByteArrayInputStream(arquivoGrafica.getOutStream().toByteArray()))
                .contentType(ContentType.APPLICATION_ZIP)
                .build();

        Arquivo result = resolveArquivoClient().criarArquivo(arquivoNovoRequest);
        log.debug("Finalizado upload para o s3 do arquivo da grafica.");
        return result;
    }

    /**
     * Signed download URL for any stored printing-house file, built from the same "oxy_tributos/"
     * key prefix used for uploads and removal.
     */
    public String getUrlArquivoGrafica(UUID idArquivo) {
        ArquivoDownloadRequest arquivoDownloadRequest = ArquivoDownloadRequest
                .create(Tenant.create(TenantContextHolder.getCurrentTenantId()), "oxy_tributos/" +  idArquivo.toString());
        return resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest).getUrlAssinada();
    }

    /**
     * Single point for choosing the file client that all upload, URL and removal calls in this
     * class use.
     */
    private ArquivoClient resolveArquivoClient() {
        return resolversHandler.getArquivoClientMinio();
    }

    /**
     * Removes a lot's printing-house file and reverts the lot and calculation state. Only allowed
     * while the calculation is ARQUIVO_GERADO; any other situation throws.
     */
    public void deletarArquivoGrafica(Long id) {
        CalculoLoteImpressao calculoLoteImpressao = calculoLoteImpressaoRepository.findById(id)
                .orElseThrow(() -> new EloValidationException(String.format("Não foi encontrado lote de impressão " +
                        "com id %d.", id)));
        Calculo calculo = calculoLoteImpressao.getCalculoGeracaoLote().getCalculo();
        if(SituacaoCalculo.ARQUIVO_GERADO.equals(calculo.getSituacao())) {
            // A lot without a file id changes nothing, and no exception is raised.
            if(Objects.nonNull(calculoLoteImpressao.getIdArquivoGrafica())) {
                ArquivoRemocaoRequest arquivoRemocaoRequest = ArquivoRemocaoRequest
                        .create(Tenant.create(TenantContextHolder.getCurrentTenantId()),
                                "oxy_tributos/" +  calculoLoteImpressao.getIdArquivoGrafica().toString());
                resolveArquivoClient().removerArquivo(arquivoRemocaoRequest);
                // The remote file is removed first and the lot fields are cleared afterwards. The
                // calculation returns to CARNE_GERADO even if other lots of the same calculation
                // still have files.
                calculoLoteImpressao.setIdArquivoGrafica(null);
                calculoLoteImpressao.setDataGeracaoArquivo(null);
                calculoLoteImpressao.setSituacao(null);
                calculo.setSituacao(SituacaoCalculo.CARNE_GERADO);
                calculoLoteImpressaoRepository.save(calculoLoteImpressao);
            }
        } else {
            throw new EloValidationException(String.format("Não é possível deletar o arquivo da gráfica para " +
                            "cálculo com situação %s.", calculo.getSituacao().getDescricao()));
        }
    }

    /**
     * Throws when the task service reports a running task of the given type whose parameter under
     * the given key equals this lot's "lot/generationLot/calculation" string.
     */
    private void verifyIfExistsTarefa(CalculoLoteImpressao calculoLoteImpressao,
                                      TipoTarefaAssincrona tipoTarefaAssincrona,
                                      String chaveParametroTarefaAssincrona) {
        Boolean existsProcessoEmExecucao = tarefaAssincronaService.existsProcessoEmExecucao
               (tipoTarefaAssincrona, chaveParametroTarefaAssincrona, String.format("%s/%s/%s",
                                calculoLoteImpressao.getId(), calculoLoteImpressao
                                .getCalculoGeracaoLote().getId(),
                calculoLoteImpressao.getCalculoGeracaoLote().getCalculo().getId()));
               if(Boolean.TRUE.equals(existsProcessoEmExecucao)){
                   throw new EloValidationException("Já existe uma tarefa com o parâmetro " +
                                   "informado em execução.");
               }
    }

    /**
     * Runs the PDF merge and reports the result. Every exception, including a disallowed
     * calculation situation, is caught here: the execution is marked with the message and a FAILED
     * update is sent to the same notification. The method itself never throws.
     */
    private void generateCarneLotePdf(CalculoLoteImpressao calculoLoteImpressao, UserSecurityDTO userId,
                                      TarefaAssincronaExecucao execucao, Long tarefa, Optional<UUID> notificacaoId) {
        try{
            LOGGER.debug("Iniciando Impressão carnê a partir do lote em PDF " +
                            "[tipo cadastro:{}, cadastro geral:{}, data Contrato: {}]",
                    calculoLoteImpressao.getId(), calculoLoteImpressao.getCalculoGeracaoLote().getId(),
                    calculoLoteImpressao.getCalculoGeracaoLote().getCalculo().getId());
            // Situation check happens inside the try so a disallowed situation is reported as a
            // failed task instead of propagating from the async method.
            validateSituacaoCalculo(calculoLoteImpressao.getCalculoGeracaoLote().getCalculo());
            fetchCarneAndMerge(calculoLoteImpressao);
            LOGGER.debug("Finalizada com sucesso a impressão carnê a partir do lote em PDF da tarefa {}", tarefa);

            tarefaAssincronaService.finalizarExecucao(execucao);

            notificacaoService.send
               ("Impressão carnê a partir do lote em PDF",
                       String.format("Finalizada com sucesso a Impressão carnê a partir do lote em PDF da tarefa %s.", tarefa),
                       execucao.getTarefaAssincrona(), notificacaoId, userId,
                       br.com.ralronex.lib.painel.dto.NotificationStatus.COMPLETED);

        }catch (Exception exception){
            LOGGER.debug("Ocorreu um erro na Impressão carnê a partir do lote em PDF da tarefa {}", tarefa);
            tarefaAssincronaService.marcarExecucaoComErro(execucao, exception.getMessage());
            notificacaoService.send("Impressão carnê a partir do lote em PDF",
                    String.format("Ocorreu um erro na Impressão carnê a partir do lote em PDF da tarefa %s",
                            tarefa), execucao.getTarefaAssincrona(), notificacaoId, userId,
                    br.com.ralronex.lib.painel.dto.NotificationStatus.FAILED);
        }
    }

    /**
     * Collects the carnê PDFs of the lot's registrations into one document, uploads it, and stores
     * the file id and creation date on the lot. The try-with-resources closes the in-memory
     * document even when fetching or uploading fails.
     */
    private void fetchCarneAndMerge(CalculoLoteImpressao calculoLoteImpressao) throws IOException {
        try (PDDocument document = new PDDocument()) {
            List<CalculoCadastro> calculoCadastros = calculoCadastroRepository
                    .findByLoteImpressao(calculoLoteImpressao.getId());

            // QTDE_LIMITE_CARNES_EMISSAO_AGRUPADA decides the strategy. At or above the limit,
            // each carnê is fetched separately; below it, a single grouped report is generated.
            int qtdeCarnesPermitidos = parametroGeralService.getParamValueAsInteger(
                    ParametroGeralEnum.QTDE_LIMITE_CARNES_EMISSAO_AGRUPADA, ModuloEnum.MODULO_TRIBUTARIO.getValue());

            // Example: with a limit of 100, 100 registrations are fetched one by one, while 99 go
            // into one report filtered by all their carnê numbers.
            if (calculoCadastros.size() >= qtdeCarnesPermitidos) {
                getDocumentoIndividualmente(document, calculoCadastros);
            } else {
                getDocumentoAgrupados(document, calculoCadastros);
            }
            // The saved PDF is re-read from memory as a stream and uploaded with the lot id as
            // file name.
            try (InputStream fileStream = saveDocument(document)) {
                Arquivo arquivo = createNewArquivo(calculoLoteImpressao, fileStream);
                calculoLoteImpressao.setIdCarnePdf(arquivo.getId());
                calculoLoteImpressao.setDataGeracaoCarnePdf(arquivo.getDataCriacao().toLocalDate());
                calculoLoteImpressaoRepository.save(calculoLoteImpressao);
            }
        }
    }

    /**
     * Builds the SQL clause used as report filter, e.g. carnês 10, 11 and 12 give " carne.Carne in
     * (10,11,12)"; the leading space matters because the clause is concatenated into larger
     * filters.
     */
    private String buildClausulaFiltroCarne(List<CalculoCadastro> cadastros) {
        String filter = buildFilter(cadastros);
        return " carne.Carne in (" + filter + ")";
    }

    /**
     * Joins carnê numbers with commas and no spaces; a registration with a null carnê number would
     * throw on toString.
     */
    private String buildFilter(List<CalculoCadastro> cadastros) {
        return cadastros.stream()
                .map(cadastro -> cadastro.getNumeroCarne().toString()).collect(Collectors.joining(COMMA_SEPARATOR));
    }

    /**
     * Same allowed situations as generateArquivoGrafica: CARNE_GERADO, ARQUIVO_GERADO and
     * ERRO_GERACAO_CARNE.
     */
    private void validateSituacaoCalculo(Calculo calculo) {
        if(!Arrays.asList(SituacaoCalculo.CARNE_GERADO, SituacaoCalculo.ARQUIVO_GERADO,
                SituacaoCalculo.ERRO_GERACAO_CARNE).contains(calculo.getSituacao())) {
            throw new EloValidationException(
                    String.format("Não é possível imprimir carnê a partir do lote em PDF " +
                                    "para cálculo com situação %s.",
                            calculo.getSituacao().getDescricao()));
        }
    }

    /**
     * Appends one downloaded PDF per registration, in repository order, so page order follows the
     * list returned by findByLoteImpressao.
     */
    private void getDocumentoIndividualmente(PDDocument document, List<CalculoCadastro> calculoCadastros) throws IOException {
        for (CalculoCadastro cadastro : calculoCadastros) {
            LOGGER.debug("Fetch Tipo Cadastro {}, Cadastro {}, Carne {}",
                    cadastro.getCadastro().getTipoCadastro(), cadastro.getCadastro().getCadastroGeral(),
                    cadastro.getNumeroCarne());
            byte[] infoCarne = fetchInfoCarne(cadastro.getNumeroCarne());
            mergeInfoToDocument(document, infoCarne);
        }
    }

    /**
     * One report call covers all registrations through an "in" filter, avoiding a request per
     * carnê for smaller lots.
     */
    private void getDocumentoAgrupados(PDDocument document, List<CalculoCadastro> calculoCadastros) throws IOException {
        String clausula = buildClausulaFiltroCarne(calculoCadastros);
        mergeInfoToDocument(document, clausula);
    }

    /**
     * Loads the fetched bytes as a temporary document, appends its pages to the target, then
     * closes the temporary document.
     */
    private void mergeInfoToDocument(PDDocument document, byte[] infoToAppendDocumento) throws IOException {
        PDFMergerUtility pdfMerge = new PDFMergerUtility();
        try (PDDocument pdfDocument = PDDocument.load(infoToAppendDocumento)) {
            pdfMerge.appendDocument(document, pdfDocument);
        }
    }

    /**
     * Same merge as the byte-array overload, but the bytes come from the grouped report generated
     * for the given filter.
     */
    private void mergeInfoToDocument(PDDocument document, String filtro) throws IOException {
        PDFMergerUtility pdfMerge = new PDFMergerUtility();
        try (PDDocument pdfDocument = PDDocument.load(fetchInfoCarneByFilter(filtro))) {
            pdfMerge.appendDocument(document, pdfDocument);
        }
    }

    /**
     * Serializes the merged document fully in memory and returns a stream over a copy of the
     * bytes.
     */
    private InputStream saveDocument(PDDocument document) throws IOException {
        ByteArrayOutputStream pdfBytes = new ByteArrayOutputStream();
        document.save(pdfBytes);
        return new ByteArrayInputStream(pdfBytes.toByteArray());
    }

    /**
     * Uploads the merged PDF for the current tenant under the lot's id as file name, with PDF
     * content type.
     */
    private Arquivo createNewArquivo(CalculoLoteImpressao calculoLoteImpressao, InputStream fileStream) {
        String nomeArquivo = String.valueOf(calculoLoteImpressao.getId());
        ArquivoNovoRequest arquivoNovoRequest = ArquivoNovoRequest
                .builder(Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
                .fileName(nomeArquivo).content(fileStream)
                .contentType(ContentType.APPLICATION_PDF)
                .build();

        return resolveArquivoClient().criarArquivo(arquivoNovoRequest);
    }

    /**
     * Two steps: the PDF service returns a location for the carnê, and the PDF bytes are then read
     * from that URL.
     */
    private byte[] fetchInfoCarne(Long numeroCarne) throws IOException {
        ImpressaoDTO impressaoDTO = ImpressaoDTO.from(aisePdfService.fetchCarne(numeroCarne));
        try (InputStream inputBoletoDoTermo = new URL(impressaoDTO.getUrl()).openStream()) {
            return inputBoletoDoTermo.readAllBytes();
        }
    }

    /**
     * Generates the grouped carnê report through the report service, using the report settings and
     * filter built by buildReportFilters.
     */
    private byte[] fetchInfoCarneByFilter(String filtro) throws IOException {
        return aiseRelatorioService.imprimirRelatorioGenerico(
            buildReportFilters(filtro));
    }

    /**
     * Report id and type come from general parameters of the tax module. The same carnê filter is
     * set on the main report and passed to each subreport.
     */
    private ImprimirRelatorioDTO buildReportFilters(String filtro) {
        Integer relatorio = parametroGeralService.getParamValueAsInteger(ParametroGeralEnum.RELATORIO_BLOQUETO_CARNE,
                ModuloEnum.MODULO_TRIBUTARIO.getValue());
        String tipoRelatorio = parametroGeralService.getParamValueAsString(ParametroGeralEnum.TIPO_RELATORIO_BLOQUETO_CARNE,
                ModuloEnum.MODULO_TRIBUTARIO.getValue());
        ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        dto.setRelatorio(relatorio);
        dto.setModulo(ModuloEnum.MODULO_TRIBUTARIO.getValue());
        dto.setTipoRelatorio(TipoRelatorio.fromValue(tipoRelatorio));
        dto.setFiltro(filtro);
        dto.setListParametros(carneParamLoader.load());
        // Built from the filter already set on the DTO, so the main report and the subreports
        // share one carnê selection.
        dto.setSubReports(createSubReport(dto.getFiltro()));
        return dto;
    }

    /**
     * Bloqueto and CotaUnica append the open-debts filter to the carnê clause; the other
     * subreports use the carnê clause alone. Items are held in a hash set, so their order is not
     * preserved.
     */
    private SubReportDTO createSubReport(String filtro) {
        String filtroDebitosAbertos = CarneFiltroSqlUtils.getFilterDebitosAbertos();
        SubReportDTO subReportDTO = new SubReportDTO();
        subReportDTO.setItems(Sets.newHashSet(
                new SubReportItemDTO("Bloqueto", filtro + filtroDebitosAbertos),
                new SubReportItemDTO("Receitas", filtro),
                new SubReportItemDTO("Parcelas", filtro),
                new SubReportItemDTO("CotaUnica", filtro + filtroDebitosAbertos),
                new SubReportItemDTO("TotalCarne", filtro),
                new SubReportItemDTO("DividaAtiva", filtro),
                new SubReportItemDTO("Capa_CodigoBarras", filtro),
                new SubReportItemDTO("Bloqueto_capa", filtro)
        ));
        return subReportDTO;
    }

    /**
     * Creates a new lot under the same generation lot and order, and moves every item in error
     * from the original lot into it. Items are reassigned, not copied, so the original lot loses
     * them.
     */
    @Transactional
    public CalculoLoteImpressaoDTO duplicarLoteImpressao(Long id) {
        CalculoLoteImpressao calculoLoteImpressao = calculoLoteImpressaoRepository.findById(id).orElseThrow(
                () -> new EloValidationException(String.format("Lote de impressão %s não encontrado.", id)));
        CalculoLoteImpressao loteDeErros = createNewLoteImpressao(calculoLoteImpressao);
        // When no item has an error, the new lot is still created and left empty.
        List<CalculoLoteImpressaoItem> itens = calculoLoteImpressaoItemRepository.findCalculoLoteImpressaoItemWithError(id);
        itens.forEach(item -> item.setCalculoLoteImpressao(loteDeErros));
        calculoLoteImpressaoItemRepository.saveAll(itens);
        return CalculoLoteImpressaoDTO.of(loteDeErros);
    }

    /**
     * The copy keeps only the generation lot and ordem. Situation, file ids and item count are not
     * carried over, and the description names the original lot id.
     */
    private CalculoLoteImpressao createNewLoteImpressao(CalculoLoteImpressao calculoLoteImpressao) {
        CalculoLoteImpressao newCalculoLoteImpressao = new CalculoLoteImpressao();
        newCalculoLoteImpressao.setCalculoGeracaoLote(calculoLoteImpressao.getCalculoGeracaoLote());
        newCalculoLoteImpressao.setOrdem(calculoLoteImpressao.getOrdem());
        newCalculoLoteImpressao.setDescricao(String.format("Lote de Carnes com erro, duplicado do lote %s",
                calculoLoteImpressao.getId()));
        return calculoLoteImpressaoRepository.save(newCalculoLoteImpressao);
    }
}
