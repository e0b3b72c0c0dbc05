/*
 * Manages payment batches keyed by entity, fiscal year and batch number: reopening, closing and
 * deleting them, editing their accounting dates, printing a consistency report and cancelling
 * remaining carnê slips. The main flow imports a bank return file. Its first line gives the bank
 * code and selects a convenio from a fixed, ordered list of layouts. A CNAB240 file, when the
 * tenant feature toggle is on, is parsed locally into one batch per date. Any other file is sent
 * whole to the Aise service, and every batch it reports is stamped with the file hash. SHA-256
 * hashes stored on batches (arquivoHash) make a second import of the same content fail before any
 * batch is created for it.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.console.client.FeatureToggleClient;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoader;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.domain.ArquivoJasper;
import br.com.ralronex.tributos.domain.Banco;
import br.com.ralronex.tributos.domain.ContaBancaria;
import br.com.ralronex.tributos.domain.Convenio;
import br.com.ralronex.tributos.domain.ExercicioMesId;
import br.com.ralronex.tributos.domain.MovimentacaoDiariaId;
import br.com.ralronex.tributos.domain.TipoArquivoRetornoPagamento;
import br.com.ralronex.tributos.domain.integracaocontabil.LoteIntegracaoContabil;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.PagamentoLoteId;
import br.com.ralronex.tributos.domain.pagamento.SituacaoPagamentoLote;
import br.com.ralronex.tributos.domain.pagamento.TipoPagamentoLote;
import br.com.ralronex.tributos.domain.tipomensagem.ClassificacaoTipoMensagem;
import br.com.ralronex.tributos.dto.ConsistenciaBaixaDTO;
import br.com.ralronex.tributos.dto.integracaocontabil.SituacaoIntegracaoContabil;
import br.com.ralronex.tributos.dto.pagamento.AiseImportacaoArquivoRetornoPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.AiseImportacaoArquivoRetornoPagamentoResultDTO;
import br.com.ralronex.tributos.dto.pagamento.BloquetoCalculoCarneDTO;
import br.com.ralronex.tributos.dto.pagamento.ConvenioArquivoRetornoDTO;
import br.com.ralronex.tributos.dto.pagamento.ConvenioTipoArquivoDTO;
import br.com.ralronex.tributos.dto.pagamento.ImportacaoArquivoRetornoPagamentoDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteDatasContabeisDTO;
import br.com.ralronex.tributos.dto.pagamento.PagamentoLoteIntegracaoDTO;
import br.com.ralronex.tributos.enums.FeatureToggleEnum;
import br.com.ralronex.tributos.enums.TableAndFieldRsqlToSqlEnum;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;
import br.com.ralronex.tributos.report.loader.ConsistenciaBaixaParamLoader;
import br.com.ralronex.tributos.repository.BaixaAutomaticaDetalheRepository;
import br.com.ralronex.tributos.repository.ConsistenciaBaixaRepository;
import br.com.ralronex.tributos.repository.PagamentoLoteRepository;
import br.com.ralronex.tributos.service.integracaocontabil.LoteIntegracaoContabilService;
import br.com.ralronex.tributos.service.ws.rest.AisePagamentoLoteService;
import br.com.ralronex.tributos.util.JasperUtils;
import br.com.ralronex.tributos.util.RsqlToNativeSqlParserUtils;
import br.com.ralronex.tributos.util.UsuarioUtils;
import br.com.ralronex.tributos.util.cnab240.BaixaAutomaticaOcorrenciaItemDTO;
import br.com.ralronex.tributos.util.cnab240.Cnab240OcorrenciaParser;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.lang3.RegExUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * Spring service whose collaborators arrive through the Lombok constructor built from the final
 * fields; CRUD behaviour and getEm(), used to reload Convenio during CNAB240 import, come from
 * CrudService.
 */
@Service
@RequiredArgsConstructor
public class PagamentoLoteService extends CrudService<PagamentoLote, PagamentoLoteId> {

    private static final Logger LOGGER = LoggerFactory.getLogger(PagamentoLoteService.class);

    private final PagamentoLoteRepository pagamentoLoteRepository;
    private final ValidaDataMovimentacaoService validaDataMovimentacaoService;
    private final ContextService contextService;
    private final AisePagamentoLoteService aisePagamentoLoteService;
    private final ConvenioService convenioService;
    private final LoteIntegracaoContabilService loteIntegracaoContabilService;
    private final ReportFileResolverFactory reportFileResolverFactory;
    private final ConsistenciaBaixaParamLoader consistenciaBaixaParamLoader;
    private final ConsistenciaBaixaRepository consistenciaBaixaRepository;
    /**
     * Serves two purposes: checking whether every detail line of a batch allows date editing, and
     * loading the detail lines that removerLote checks and deletes.
     */
    private final BaixaAutomaticaDetalheRepository baixaAutomaticaDetalheRepositoy;
    private final ObjectMapper objectMapper;

    private final ContaBancariaService contaBancariaService;
    private final BloquetoService bloquetoService;
    private final CancelamentoBoletoService cancelamentoBoletoService;

    private final ImportacaoOcorrenciaRetornoService importacaoOcorrenciaRetornoService;
    private final Cnab240OcorrenciaParser cnab240OcorrenciaParser;
    private final FeatureToggleClient featureToggleClient;

    private final ArquivoJasperService arquivoJasperService;

    /**
     * The month comes from the movement date (a date in March gives mes 3), while exercicio is
     * taken as passed and is not checked against the date's year.
     */
    private ExercicioMesId getExercicioMesId(Long entidade, Long exercicio, LocalDate dataMovimento) {
        ExercicioMesId exercicioMesId = new ExercicioMesId();
        exercicioMesId.setEntidade(entidade);
        exercicioMesId.setExercicio(exercicio);
        exercicioMesId.setMes(Long.valueOf(dataMovimento.getMonth().getValue()));
        return exercicioMesId;
    }

    /**
     * Key for the daily-movement check: entity plus the exact movement date.
     */
    private MovimentacaoDiariaId getMovimentacaoDiariaId(Long entidade, LocalDate dataMovimento) {
        MovimentacaoDiariaId movimentacaoDiariaId = new MovimentacaoDiariaId();
        movimentacaoDiariaId.setEntidade(entidade);
        movimentacaoDiariaId.setData(dataMovimento);
        return movimentacaoDiariaId;
    }

    /**
     * Builds the composite key; no argument is validated here, so nulls reach the repository
     * lookup as they are.
     */
    private PagamentoLoteId getPagamentoLoteId(Long entidade, Long exercicio, Long lote) {
        PagamentoLoteId pagamentoLoteId = new PagamentoLoteId();
        pagamentoLoteId.setEntidade(entidade);
        pagamentoLoteId.setExercicio(exercicio);
        pagamentoLoteId.setLote(lote);
        return pagamentoLoteId;
    }

    /**
     * Besides requiring the batch to exist, rejects batches with no movement date or no situation,
     * because reabrirLote needs the date for its period checks and both callers rely on a known
     * situation.
     */
    private PagamentoLote findLoteAndValidaSituacaoNull(Long entidade, Long exercicio, Long lote) {
        PagamentoLote pagamentoLote = pagamentoLoteRepository.findById(getPagamentoLoteId(entidade, exercicio, lote))
                .orElseThrow(() -> new EloValidationException(
                        String.format("Lote de Pagamento %s/%s não encontrado.", lote, exercicio)));
        if (Objects.isNull(pagamentoLote.getDataMovimento())) {
            throw new EloValidationException("Data de movimento não encontrada.");
        }
        if (Objects.isNull(pagamentoLote.getSituacao())) {
            throw new EloValidationException("Situação não encontrada.");
        }
        return pagamentoLote;
    }

    /**
     * Reopening runs no check on the current situation, so any batch that passes the checks below
     * becomes ABERTO, including one that is already open.
     */
    public void reabrirLote(Long entidade, Long exercicio, Long lote) {
        PagamentoLote pagamentoLote = findLoteAndValidaSituacaoNull(entidade, exercicio, lote);

        LoteIntegracaoContabil loteIntegracaoContabil = loteIntegracaoContabilService
                .findLoteIntegracaoByPagamentoLoteId(pagamentoLote);

        // A batch is blocked only when an integration record exists and is flagged as integrated;
        // with no record, reopening continues to the period checks.
        if (Objects.nonNull(loteIntegracaoContabil) && loteIntegracaoContabil.getPagamentoIntegradoContabilidade()) {
            throw new EloValidationException("Não é possível reabrir lote integrado na contabilidade.");
        }

        // Both period checks run before the situation is changed, so the batch is saved as ABERTO
        // only after both calls return.
        validaDataMovimentacaoService
                .verificaMesFechadoTributacao(getExercicioMesId(entidade, exercicio, pagamentoLote.getDataMovimento()));
        validaDataMovimentacaoService
                .verificaMovimentacaoDiaria(getMovimentacaoDiariaId(entidade, pagamentoLote.getDataMovimento()));

        pagamentoLote.setSituacao(SituacaoPagamentoLote.ABERTO);
        pagamentoLoteRepository.save(pagamentoLote);
    }

    /**
     * Applies the same existence, date and situation checks as reabrirLote, then discards the
     * saved entity returned by the overload.
     */
    public void fecharLote(Long entidade, Long exercicio, Long lote) {
        PagamentoLote pagamentoLote = findLoteAndValidaSituacaoNull(entidade, exercicio, lote);
        fecharLote(pagamentoLote);
    }

    /**
     * Sets FECHADO without checking the current situation, the accounting period or the
     * integration state; the entity returned by the repository is passed back to the caller.
     */
    public PagamentoLote fecharLote(PagamentoLote pagamentoLote) {
        pagamentoLote.setSituacao(SituacaoPagamentoLote.FECHADO);
        return pagamentoLoteRepository.save(pagamentoLote);
    }

    public AiseImportacaoArquivoRetornoPagamentoResultDTO importarArquivoRetorno(ImportacaoArquivoRetornoPagamentoDTO arquivoRetorno,
            byte[] file) throws IOException {

        // ISO-8859-1 maps each byte to exactly one char, so decoding never fails, and the hashes
        // below are computed on this decoded text.
        String fileContent = new String(file, Charsets.ISO_8859_1);
        String primeiraLinha = getPrimeiraLinhaArquivoRetornoBancario(fileContent);

        // The bank code is used only to choose the Sicoob branch in identificaArquivoRetorno and
        // for the log line.
        Long banco = extrairCodigoBanco(primeiraLinha);

        ConvenioTipoArquivoDTO convenioTipoArquivoDTO = identificaArquivoRetorno(primeiraLinha, banco);
        Convenio convenio = convenioTipoArquivoDTO.getConvenio();

        LOGGER.info("Iniciando importação de arquivo de retorno de pagamento. Convenio: {}, Tipo Arquivo: {}, Banco: {}",
                convenio.getId(), convenioTipoArquivoDTO.getTipoArquivoRetornoPagamento(), banco);

        // The full file content is logged only at TRACE level, so other levels never write whole
        // return files to the log.
        if (LOGGER.isTraceEnabled()) {
            LOGGER.trace("Arquivo: \n{}", fileContent);
        }

        // The toggle is queried only for CNAB240 layouts, because && short-circuits. When this
        // branch is taken, the whole-file hash check below is skipped and each date group is
        // checked for duplicates on its own instead.
        if (convenioTipoArquivoDTO.getTipoArquivoRetornoPagamento().isCnab240() &&
                featureToggleClient.isFeatureEnabledByTenant(Modulo.OXY_TRIBUTOS, FeatureToggleEnum.IMPORTA_ARQUIVO_RETORNO_OXY.name())) {
            return importarArquivoRetornoCnab240(arquivoRetorno, convenio, fileContent);
        }

        // The duplicate check runs before the remote import, so a repeated file is rejected before
        // Aise creates any batch.
        String arquivoImportacaoHash256 = DigestUtils.sha256Hex(fileContent);

        validarImportacaoDuplicada(arquivoImportacaoHash256);

        return aiseImportarArquivoRetorno(arquivoRetorno, convenio, arquivoImportacaoHash256, fileContent);
    }

    /**
     * Splits the parsed items into two sets, liquidations and other occurrences, and groups each
     * set by date. Each group becomes a batch with its own content hash. All liquidation batches
     * are created before any occurrence batch, each set in ascending date order, and the result
     * lists their ids in that order. Entity and exercicio come from the request context and not
     * from the file.
     */
    private AiseImportacaoArquivoRetornoPagamentoResultDTO importarArquivoRetornoCnab240(
            ImportacaoArquivoRetornoPagamentoDTO arquivoRetorno, Convenio convenioRef, String fileContent) throws IOException {
        List<BaixaAutomaticaOcorrenciaItemDTO> todos = cnab240OcorrenciaParser.parsear(fileContent, convenioRef);

        // Items with movement code "06" are the only ones that form liquidation batches.
        List<BaixaAutomaticaOcorrenciaItemDTO> itensLiquidacao = todos.stream()
                .filter(i -> "06".equals(i.getCodigoMovimento()))
                .toList();

        // Items with code "02" fall into neither list and are not imported. For example, codes 06,
        // 06, 02, 09 give two liquidation items, one occurrence item, and one item that is
        // dropped.
        List<BaixaAutomaticaOcorrenciaItemDTO> itensOcorrencia = todos.stream()
                .filter(i -> !"06".equals(i.getCodigoMovimento()) && !"02".equals(i.getCodigoMovimento()))
                .toList();

        Long entidade = contextService.getEntidadePrincipal();
        Long exercicio = contextService.getExercicioAtual();
        // When the request gives no batch date, today's date is used, both as dataLote and as the
        // grouping key for items without their own date.
        LocalDate dataLote = arquivoRetorno.getDataLote() != null ?
                arquivoRetorno.getDataLote() : LocalDate.now();

        // The result starts empty with a count of zero, so a file with no importable items returns
        // it unchanged and creates no batch.
        AiseImportacaoArquivoRetornoPagamentoResultDTO result = new AiseImportacaoArquivoRetornoPagamentoResultDTO();
        result.setLotesGerados(new ArrayList<>());
        result.setQuantidadeLotesGerados(0L);

        // Liquidations are grouped by credit date. The fallback matters because
        // Collectors.groupingBy throws on a null key.
        Map<LocalDate, List<BaixaAutomaticaOcorrenciaItemDTO>> liquidacoesPorData =
                itensLiquidacao.stream().collect(Collectors.groupingBy(i ->
                        i.getDataCredito() != null ? i.getDataCredito() : dataLote));

        // Copying into a TreeMap iterates the dates in ascending order, unlike the HashMap built
        // by groupingBy, so batches are created from the earliest date onward.
        for (Map.Entry<LocalDate, List<BaixaAutomaticaOcorrenciaItemDTO>> entry :
                new TreeMap<>(liquidacoesPorData).entrySet()) {

            LocalDate dataCredito = entry.getKey();
            List<BaixaAutomaticaOcorrenciaItemDTO> itensPorData = entry.getValue();

            // The hash covers this group's full lines joined with the platform line separator plus
            // a trailing one (lines A and B give "A", separator, "B", separator), not the raw file
            // bytes. So it depends on the group's members and on the platform.
            String fileLiquidacao = itensPorData.stream()
                    .map(BaixaAutomaticaOcorrenciaItemDTO::getLinhaCompleta)
                    .collect(Collectors.joining(System.lineSeparator(), "", System.lineSeparator()));
            String hashLiquidacao = DigestUtils.sha256Hex(fileLiquidacao);
            // The check runs per group, after the earlier groups of the same call have already
            // been saved through the repository.
            validarImportacaoDuplicada(hashLiquidacao);

            // Convenio is loaded again by id through the entity manager for each group, and that
            // instance, not convenioRef, is attached to the new batch and passed to the item
            // import.
            Convenio convenio = getEm().find(Convenio.class, convenioRef.getId());
            // The batch is inserted and flushed before its items are imported, and it is saved
            // again only after the hash and count are set.
            PagamentoLote lotePagamento = criarPagamentoLoteOcorrencias(
                    convenio, arquivoRetorno, entidade, exercicio, dataLote, dataCredito);
            lotePagamento.setArquivoHash(hashLiquidacao);

            // The number returned by the import becomes numeroBaixas, so a batch whose items all
            // fail to import is still saved, with a count of zero.
            long countPagamento = importacaoOcorrenciaRetornoService.importar(
                    itensPorData, convenio, lotePagamento, ClassificacaoTipoMensagem.IMPORTADO);
            lotePagamento.setNumeroBaixas(countPagamento);
            pagamentoLoteRepository.save(lotePagamento);

            result.getLotesGerados().add(lotePagamento.getId());
            result.setQuantidadeLotesGerados(result.getQuantidadeLotesGerados() + 1L);
        }

        // Other occurrences are grouped by payment date rather than credit date, with the same
        // fallback to dataLote.
        Map<LocalDate, List<BaixaAutomaticaOcorrenciaItemDTO>> ocorrenciasPorData =
                itensOcorrencia.stream().collect(Collectors.groupingBy(i ->
                        i.getDataPagamento() != null ? i.getDataPagamento() : dataLote));

        for (Map.Entry<LocalDate, List<BaixaAutomaticaOcorrenciaItemDTO>> entry :
                new TreeMap<>(ocorrenciasPorData).entrySet()) {
            LocalDate dataPagamento = entry.getKey();
            List<BaixaAutomaticaOcorrenciaItemDTO> itensPorData = entry.getValue();

            String fileOcorrencias = itensPorData.stream()
                    .map(BaixaAutomaticaOcorrenciaItemDTO::getLinhaCompleta)
                    .collect(Collectors.joining(System.lineSeparator(), "", System.lineSeparator()));
            String hashOcorrencias = DigestUtils.sha256Hex(fileOcorrencias);
            validarImportacaoDuplicada(hashOcorrencias);

            Convenio convenio = getEm().find(Convenio.class, convenioRef.getId());
            PagamentoLote loteOcorrencia = criarPagamentoLoteOcorrencias(
                    convenio, arquivoRetorno, entidade, exercicio, dataLote, dataPagamento);
            loteOcorrencia.setArquivoHash(hashOcorrencias);

            // Same steps as the liquidation loop, but these items are imported with the OCORRENCIA
            // classification instead of IMPORTADO.
            long count = importacaoOcorrenciaRetornoService.importar(
                    itensPorData, convenio, loteOcorrencia, ClassificacaoTipoMensagem.OCORRENCIA);
            loteOcorrencia.setNumeroBaixas(count);
            pagamentoLoteRepository.save(loteOcorrencia);

            result.getLotesGerados().add(loteOcorrencia.getId());
            result.setQuantidadeLotesGerados(result.getQuantidadeLotesGerados() + 1L);
        }

        return result;
    }

    /**
     * The id carries only entity and exercicio, and the batch number is left unset for
     * saveAndFlush. The batch is created as an open, file-sourced return batch, and the bank and
     * account are copied from the convenio.
     */
    private PagamentoLote criarPagamentoLoteOcorrencias(Convenio convenio,
            ImportacaoArquivoRetornoPagamentoDTO arquivoRetorno, Long entidade, Long exercicio,
            LocalDate dataLote, LocalDate dataCredito) {
        PagamentoLote pagamentoLote = new PagamentoLote();
        PagamentoLoteId pagamentoLoteId = new PagamentoLoteId();
        pagamentoLoteId.setEntidade(entidade);
        pagamentoLoteId.setExercicio(exercicio);
        pagamentoLote.setId(pagamentoLoteId);
        pagamentoLote.setDataLote(dataLote);
        pagamentoLote.setDataMovimento(arquivoRetorno.getDataMovimento());
        pagamentoLote.setDataCredito(arquivoRetorno.getDataCredito());
        pagamentoLote.setConvenio(convenio);
        pagamentoLote.setBanco(convenio.getBanco());
        pagamentoLote.setContaBancaria(convenio.getContaBancaria());
        pagamentoLote.setTipo(TipoPagamentoLote.ARQUIVO);
        pagamentoLote.setSituacao(SituacaoPagamentoLote.ABERTO);
        pagamentoLote.setArquivoRetorno(Boolean.TRUE);
        pagamentoLote.setNomeArquivo(arquivoRetorno.getNomeArquivoRetorno());

        // These assignments override the two request dates copied above, so the movement and
        // credit dates of each batch both equal its group date.
        pagamentoLote.setDataCredito(dataCredito);
        pagamentoLote.setDataMovimento(dataCredito);

        LOGGER.info("Criando Pagamento Lote para arquivo de retorno CNAB240. Convenio: {}, Data Lote: {}, " +
                        "Data Movimento: {}, Data Crédito: {}",
                convenio.getId(), dataLote, pagamentoLote.getDataMovimento(), pagamentoLote.getDataCredito());

        // The flush runs the insert immediately, so the batch row exists before item import refers
        // to it.
        return pagamentoLoteRepository.saveAndFlush(pagamentoLote);
    }

    /**
     * Extrai o código do banco do arquivo generico (Primeiros 3 caracteres da primeira linha do arquivo)
     */
    private Long extrairCodigoBanco(String linha) {
        // A null line, which readLine returns for empty content, or a blank line yields bank code
        // 0, which never matches the Sicoob branch.
        if (StringUtils.isBlank(linha)) {
            return 0L;
        }

        // Takes the first three characters, trims them and drops non-digits: "001" gives 1, " 7a"
        // gives 7, and "ABC" gives an empty string that fails to parse and falls back to 0.
        String codigoBancoStr = RegExUtils.removeAll(StringUtils.trim(StringUtils.substring(linha, 0, 3)), "[^0-9]");

        try {
            return Long.parseLong(codigoBancoStr);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    /**
     * The hash received here is the hex SHA-256 of the whole decoded file computed in
     * importarArquivoRetorno, and it is written to every batch Aise reports.
     */
    private AiseImportacaoArquivoRetornoPagamentoResultDTO aiseImportarArquivoRetorno(
            ImportacaoArquivoRetornoPagamentoDTO arquivoRetorno,
            Convenio convenio,
            String arquivoHashBase64,
            String fileContent) {
        Long entidade = contextService.getEntidadePrincipal();
        Long exercicio = contextService.getExercicioAtual();

        AiseImportacaoArquivoRetornoPagamentoDTO arquivoRetornoPagamentoAiseDTO =
                AiseImportacaoArquivoRetornoPagamentoDTO.from(arquivoRetorno);
        arquivoRetornoPagamentoAiseDTO.setEntidade(entidade);
        arquivoRetornoPagamentoAiseDTO.setExercicio(exercicio);
        // Entity and exercicio come from the request context, and the user is the fixed Aise user
        // from UsuarioUtils, not the caller.
        arquivoRetornoPagamentoAiseDTO.setUsuario(UsuarioUtils.getUsuarioAise());

        // The convenio must have a bank, an account and a return-file model, since each of them is
        // dereferenced here.
        arquivoRetornoPagamentoAiseDTO.setBanco(convenio.getBanco().getId());
        arquivoRetornoPagamentoAiseDTO.setConvenio(convenio.getConvenio());
        arquivoRetornoPagamentoAiseDTO.setContaBancaria(convenio.getContaBancaria().getContaBancaria());
        arquivoRetornoPagamentoAiseDTO.setTipoArquivo(convenio.getModeloArquivoRetorno().getModeloArquivo());
        arquivoRetornoPagamentoAiseDTO.setConteudoArquivo(fileContent);

        AiseImportacaoArquivoRetornoPagamentoResultDTO importacaoResultDTO =
                aisePagamentoLoteService.aiseImportarArquivoRetorno(arquivoRetornoPagamentoAiseDTO);

        // Every batch produced from one file gets the same hash, so a later import of that file
        // lists all of them in the duplicate message. A batch id that Aise reports but that is
        // missing locally makes findByPagamentoLote throw.
        importacaoResultDTO.getLotesGerados().forEach(loteDTO -> {
            PagamentoLote pagamentoLote = findByPagamentoLote(loteDTO.getEntidade(), loteDTO.getExercicio(), loteDTO.getLote());
            pagamentoLote.setArquivoHash(arquivoHashBase64);
            pagamentoLoteRepository.save(pagamentoLote);
        });

        return importacaoResultDTO;
    }

    /**
     * Any stored batch with the same hash blocks the import. The message lists every match as
     * lote/exercicio, joined by ", ".
     */
    private void validarImportacaoDuplicada(String arquivoImportacaoHash256) {
        List<PagamentoLote> lotesDuplicados =
                pagamentoLoteRepository.findByArquivoHash(arquivoImportacaoHash256);

        if (!lotesDuplicados.isEmpty()) {
            String lotes = lotesDuplicados.stream()
                    .map(l -> l.getId().getLote() + "/" + l.getId().getExercicio())
                    .collect(Collectors.joining(", "));

            throw new EloValidationException(
                    "Duplicidade de arquivo identificada. Este arquivo já foi importado nos lotes: " + lotes);
        }
    }

    /**
     * readLine stops at \n, \r or \r\n and returns null for empty content; the rest of the content
     * is never read here.
     */
    private String getPrimeiraLinhaArquivoRetornoBancario(String fileContent) throws IOException {
        BufferedReader reader = new BufferedReader(new StringReader(fileContent));
        return reader.readLine();
    }

    /**
     * Builds one candidate per layout from the first line and resolves a convenio for each, in
     * list order. Because the stream is lazy, candidates after the first one with a convenio are
     * not queried. With no match, it throws a validation error.
     */
    private ConvenioTipoArquivoDTO identificaArquivoRetorno(final String primeiraLinha, final Long banco) {
        return getConfiguracaoConvenios(primeiraLinha).stream()
                .map(item -> {
                    final ConvenioTipoArquivoDTO dto = new ConvenioTipoArquivoDTO();
                    dto.setTipoArquivoRetornoPagamento(item.getTipoArquivoRetornoPagamento());

                    Convenio convenio;
                    // The account-based lookup is used only when the bank read from the line, the
                    // candidate's bank and the CNAB240_SICOOB layout all agree and the candidate
                    // has a positive account number; every other candidate is resolved by convenio
                    // number.
                    if (banco.equals(Banco.CODIGO_SICOOB) &&
                            item.getBancoArquivo().equals(Banco.CODIGO_SICOOB) &&
                            item.getTipoArquivoRetornoPagamento().equals(TipoArquivoRetornoPagamento.CNAB240_SICOOB) &&
                            item.getContaBancaria() != null && item.getContaBancaria() > 0) {

                        // A missing account throws right away and ends identification for the
                        // whole file, even if a later candidate could still have matched.
                        ContaBancaria contaBancaria = contaBancariaService.buscarContaPorNumero(
                                item.getContaBancaria().toString())
                                .orElseThrow(() -> new EloValidationException(
                                        "Conta bancária não encontrada para o número: " + item.getContaBancaria()));

                        convenio = convenioService
                                .findByContaBancariaAndNumeroConvenioAndBancoId(
                                        contextService.getEntidadePrincipal(),
                                        contaBancaria.getContaBancaria(),
                                        item.getBancoArquivo());
                    } else {
                        convenio = convenioService.findByEntidadeAndNumeroConvenioAndBancoId(
                                contextService.getEntidadePrincipal(),
                                item.getConvenioArquivo(),
                                item.getBancoArquivo());
                    }

                    dto.setConvenio(convenio);
                    return dto;
                })
                .filter(dto -> dto.getConvenio() != null)
                .findFirst()
                .orElseThrow(() -> new EloValidationException(
                        "Não foi encontrado convênio configurado para este tipo de arquivo!"));
    }

    /**
     * List order sets precedence in identificaArquivoRetorno: FEBRABAN is tried first and the
     * older CNAB240 Sicredi layouts last, so reordering can change which convenio a file resolves
     * to.
     */
    private List<ConvenioArquivoRetornoDTO> getConfiguracaoConvenios(String primeiraLinha) {
        final List<ConvenioArquivoRetornoDTO> configuracoes = new ArrayList<>();
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.FEBRABAN, primeiraLinha));
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.CNAB240, primeiraLinha));
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.CNAB240_BANCO_DO_BRASIL, primeiraLinha));
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.CNAB240_SANTANDER, primeiraLinha));
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.CNAB240_SICREDI, primeiraLinha));
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.SIAFI, primeiraLinha));
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.SUPER_SIMPLES, primeiraLinha));
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.CBR643, primeiraLinha));
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.CNAB400_SIGCB, primeiraLinha));
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.CNAB400_BRADESCO, primeiraLinha));
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.CBR643_PONTAL_DO_PARANA, primeiraLinha));
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.CNAB240_CRESOL, primeiraLinha));
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.CNAB400_CRESOL, primeiraLinha));
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.CNAB240_SICOOB, primeiraLinha));
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.DEBITO_AUTOMATICO, primeiraLinha));
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.CNAB400_SICREDI, primeiraLinha));
        configuracoes.add(ConvenioArquivoRetornoDTO.from(TipoArquivoRetornoPagamento.CNAB240_CREDISIS, primeiraLinha));
        configuracoes.addAll(ConvenioArquivoRetornoDTO.fromCnab240SicrediLayoutsAntigos(primeiraLinha));

        return configuracoes;
    }

    public PagamentoLoteDTO findPagamentoLoteDTO(final Long entidade, final Long exercicio, final Long lote) {
        final PagamentoLote pagamentoLote = findByPagamentoLote(entidade, exercicio, lote);
        // The DTO carries both the batch and whether its accounting dates may be edited right now.
        return PagamentoLoteDTO.of(pagamentoLote, permiteEdicaoDatasContabeisByLote(pagamentoLote));
    }

    /**
     * All three conditions must hold: the batch is ABERTO, its convenio enables editing, and every
     * detail line allows it. The repository query runs even when the first two already fail.
     */
    public boolean permiteEdicaoDatasContabeisByLote(final PagamentoLote pagamentoLote) {
        final Boolean loteAberto = SituacaoPagamentoLote.ABERTO.equals(pagamentoLote.getSituacao());
        final Boolean convenioHabilitaEdicao = pagamentoLote.getConvenio() != null &&
                Boolean.TRUE.equals(pagamentoLote.getConvenio().getHabilitaEdicaoDatasContabeis());
        final Boolean todosItensPermitemEdicao = baixaAutomaticaDetalheRepositoy.todasSequenciasPermitemEdicao(
                pagamentoLote.getId().getEntidade(), pagamentoLote.getId().getExercicio(), pagamentoLote.getId().getLote());

        return loteAberto && convenioHabilitaEdicao && todosItensPermitemEdicao;
    }

    /**
     * Unlike findLoteAndValidaSituacaoNull, this lookup does not check dates or situation and uses
     * a generic not-found message.
     */
    public PagamentoLote findByPagamentoLote(final Long entidade, final Long exercicio, final Long lote) {
        PagamentoLoteId pagamentoLoteId = new PagamentoLoteId();
        pagamentoLoteId.setEntidade(entidade);
        pagamentoLoteId.setExercicio(exercicio);
        pagamentoLoteId.setLote(lote);
        return pagamentoLoteRepository.findById(pagamentoLoteId)
                .orElseThrow(() -> new EloValidationException(
                        "Lote de pagamento não encontrado."));
    }

    /**
     * Groups the entity's batches by movement date and adds an empty list for each selected day
     * with none. Selecting days D1 and D2 where only D2 has batches gives {D1=[], D2=[...]}, with
     * keys in ascending order.
     */
    public SortedMap<LocalDate, List<PagamentoLoteIntegracaoDTO>> findPagamentoLotePorDia(final List<LocalDate> diasSelecionados) {
        Long entidade = contextService.getEntidadePrincipal();

        Map<LocalDate, List<PagamentoLoteIntegracaoDTO>> result =
                pagamentoLoteRepository.findPagamentoLoteToPagamentoLoteIntegracaoDTO(entidade, diasSelecionados).stream()
                        .collect(Collectors.groupingBy(PagamentoLoteIntegracaoDTO::getDataMovimento));

        diasSelecionados.forEach(dia -> result.putIfAbsent(dia, new ArrayList<>()));

        SortedMap<LocalDate, List<PagamentoLoteIntegracaoDTO>> sortedMap = new TreeMap<>(Comparator.naturalOrder());
        sortedMap.putAll(result);
        return sortedMap;

    }

    /**
     * Delegates with the fixed ESTORNADO_CONTABILIDADE integration situation as the repository's
     * second argument.
     */
    public List<PagamentoLote> findAllNotIntegradoByDataMovimentoAndSituacao(LocalDate data) {
        return pagamentoLoteRepository.findAllNotIntegradoByDataMovimentoAndSituacao(
                data, SituacaoIntegracaoContabil.ESTORNADO_CONTABILIDADE);
    }

    public Optional<PagamentoLote> findAbertoByConvenioAndData(Convenio convenio,
            LocalDate dataReferencia) {

        return pagamentoLoteRepository.findAbertoByConvenioAndData(
                convenio, dataReferencia);
    }

    /**
     * The RSQL filter is converted to a native SQL WHERE clause that knows only four mapped
     * fields. The filtered rows become the "main" dataset, and consistenciaBaixaParamLoader
     * supplies the report parameters. The Jasper file comes from the stored ArquivoJasper record
     * and is exported to PDF bytes.
     */
    public byte[] imprimirConsistenciaArquivoBaixa(Long entidade, Long exercicio, Long lote, String rsqlFilter) {
        List<TableAndFieldRsqlToSqlEnum> enumList = List.of(
                TableAndFieldRsqlToSqlEnum.TRIBBAIXAAUTOMATICADETALHE_SEQUENCIAARQUIVO,
                TableAndFieldRsqlToSqlEnum.TRIBTIPOMENSAGEM_CLASSIFICAO,
                TableAndFieldRsqlToSqlEnum.TRIBTIPOMENSAGEM_DESCRICAO,
                TableAndFieldRsqlToSqlEnum.TRIBTIPOMENSAGEM_ID
        );

        Map<String, String> rsqlFieldToSqlNativeField = TableAndFieldRsqlToSqlEnum.getMappingsByEnumNames(enumList);
        String whereClause = RsqlToNativeSqlParserUtils.parseRsqlToNativeSqlWhereClause(rsqlFilter, rsqlFieldToSqlNativeField);

        List<ConsistenciaBaixaDTO> consistenciasBaixa = consistenciaBaixaRepository.findConsistenciasBaixa(
                entidade, exercicio, lote, whereClause);

        DatasetLoader<ConsistenciaBaixaDTO> mainDatasetLoader = DatasetLoaders.fromRecords(
                consistenciasBaixa, ConsistenciaBaixaDTO.class);

        ReportDatasource datasource = ReportDatasource
                .builder()
                .add("main", mainDatasetLoader)
                .params(consistenciaBaixaParamLoader)
                .build();

        try {
            ArquivoJasper arquivoJasper = arquivoJasperService.buscarArquivoJasperPorTipo(TipoArquivoJasper.CONSISTENCIA_ARQUIVO_BAIXA);
            String filePath = JasperUtils.geraCaminhoArquivoJasper(arquivoJasper,
                    TipoArquivoJasper.CONSISTENCIA_ARQUIVO_BAIXA.getNomeInternoComExtensaoJasper());

            try {
                return EloReportFactory.jasper()
                        .reportFile(new ReportFileResolverFactory("").fromFile(filePath))
                        .setReportDatasource(datasource)
                        .setObjectMapper(objectMapper)
                        .build()
                        .exportToPdf();
            } finally {
                // The report file produced by JasperUtils is removed after export, also when it
                // fails, but only when an ArquivoJasper record was found.
                if (Objects.nonNull(arquivoJasper)) {
                    Files.deleteIfExists(Paths.get(filePath));
                }
            }
        } catch (IOException e) {
            // Every IOException, whether from resolving or writing the report file or from
            // deleting it, becomes this "file not found" validation error, and the cause is not
            // attached.
            throw new EloValidationException("Não foi possível encontrar o arquivo para impressão");
        }
    }

    /**
     * Only batches that are ABERTO or have no situation can be removed. A single detail line
     * classified as paid, paid in duplicate or as a contributor or granted credit blocks the
     * removal.
     */
    public void removerLote(Long entidade, Long exercicio, Long lote) {
        PagamentoLote pagamentoLote = findByPagamentoLote(entidade, exercicio, lote);
        if (pagamentoLote.getSituacao() != null && !pagamentoLote.getSituacao().equals(SituacaoPagamentoLote.ABERTO)) {
            throw new EloValidationException("Situação do Pagamento Lote diferente de 'Aberto'.");
        }

        List<BaixaAutomaticaDetalhe> baixaList = baixaAutomaticaDetalheRepositoy
                .findByPagamentoLote(pagamentoLote);

        List<ClassificacaoTipoMensagem> listaSituacoesInvalidas = Arrays.asList(ClassificacaoTipoMensagem.PAGO,
                ClassificacaoTipoMensagem.CREDITO_CONTRIBUINTE, ClassificacaoTipoMensagem.PAGO_DUPLICIDADE,
                ClassificacaoTipoMensagem.CREDITO_CONCEDIDO);

        boolean existeBaixa = baixaList.stream()
                .anyMatch(baixaAutomaticaDetalhe -> listaSituacoesInvalidas
                        .contains(baixaAutomaticaDetalhe.getSituacao()));

        if (existeBaixa) {
            throw new EloValidationException("Foram encontradas Baixas pagas para esse Pagamento Lote.");
        }

        // Detail lines are deleted before the batch itself, so no detail row is left referring to
        // a removed batch.
        baixaAutomaticaDetalheRepositoy.deleteAll(baixaList);
        pagamentoLoteRepository.delete(pagamentoLote);
    }

    /**
     * Both dates are copied from the DTO as given, nulls included. The returned DTO's edit flag is
     * recomputed after saving.
     */
    public PagamentoLoteDTO alterarDatasContabeis(Long entidade, Long exercicio, Long lote, final PagamentoLoteDatasContabeisDTO dto) {
        final PagamentoLote pagamentoLote = findByPagamentoLote(entidade, exercicio, lote);
        pagamentoLote.setDataCredito(dto.getDataCredito());
        pagamentoLote.setDataMovimento(dto.getDataMovimento());
        final PagamentoLote pagamentoLoteSaved = pagamentoLoteRepository.save(pagamentoLote);
        return PagamentoLoteDTO.of(pagamentoLoteSaved, permiteEdicaoDatasContabeisByLote(pagamentoLote));
    }

    public List<BloquetoCalculoCarneDTO> cancelarBoletosLoteCarne(Long entidade, Long exercicio, Long lote) {
        List<BloquetoCalculoCarneDTO> boletosCancelar =
                bloquetoService.getBoletosLoteCarneCotaUnicaPagaCancelar(entidade, exercicio, lote);
        // Slips without an id are left out of the cancellation request but remain in the returned
        // list.
        List<Long> idBoletos = boletosCancelar.stream()
                .map(BloquetoCalculoCarneDTO::getBloquetoIdKey)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        // Any failure to start the cancellation is logged with its stack trace and rethrown as a
        // validation error that keeps only the original message.
        try {
            cancelamentoBoletoService.iniciarCancelamentoLotePorBaixa(entidade, exercicio, lote, idBoletos);
        } catch (Exception e) {
            String mensagemErro = "Erro ao iniciar o cancelamento em lote dos boletos restantes do carnê: " + e.getMessage();
            LOGGER.error(mensagemErro, e);
            throw new EloValidationException(mensagemErro);
        }
        return boletosCancelar;
    }
}
