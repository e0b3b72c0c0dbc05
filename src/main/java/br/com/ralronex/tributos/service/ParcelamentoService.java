/*
 * Manages installment agreements (parcelamentos) on top of the CRUD base. Most reads are passed
 * straight to the repository. Other methods build report-print requests for the contract and its
 * status, mark agreements as paid once every debt is settled, and store and fetch contract PDFs
 * through the file client. The rest generate payment booklets synchronously or as a background
 * task, render a simulation report from a stored or bundled Jasper template, and price each
 * installment with surcharges. The only state is the injected collaborators. Contract printing
 * first uploads a PDF when the agreement has no stored file id, then downloads it.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoFindRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.response.ArquivoContent;
import br.com.ralronex.arquivos.domain.response.ArquivoUrl;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.mail.MailService;
import br.com.ralronex.core.mail.impl.MailParams;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.fluent.ReportDatasource;
import br.com.ralronex.fluent.dataset.loader.DatasetLoader;
import br.com.ralronex.fluent.dataset.loader.DatasetLoaders;
import br.com.ralronex.fluent.param.Param;
import br.com.ralronex.report.EloReportFactory;
import br.com.ralronex.report.file.ReportFileResolverFactory;
import br.com.ralronex.tributos.domain.ArquivoJasper;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.Pagamento;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.ParcelamentoCarne;
import br.com.ralronex.tributos.domain.SituacaoParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.Parcelamento;
import br.com.ralronex.tributos.domain.parcelamento.SituacaoParcelamentoEnum;
import br.com.ralronex.tributos.domain.parcelamento.TipoParcelamento;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.ImpressaoCarneParcelamentoDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.ParcelamentoListItem;
import br.com.ralronex.tributos.dto.SubReportDTO;
import br.com.ralronex.tributos.dto.SubReportItemDTO;
import br.com.ralronex.tributos.dto.ValueBlockDashDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.filtros.FiltroMultiValueParcelamento;
import br.com.ralronex.tributos.dto.integracaoparcelamento.ParcelamentoParcelaDTO;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoEmLoteDTO;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoRowDTO;
import br.com.ralronex.tributos.dto.parcelamento.FiltroEstornoParcelamentoEmLoteDTO;
import br.com.ralronex.tributos.dto.parcelamento.ImpressaoBoletoParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ImprimirContratoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoParcelasDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoPassivelQuitacaoDTO;
import br.com.ralronex.tributos.dto.parcelamento.SimulacaoParcelamentoDTO;
import br.com.ralronex.tributos.enums.TipoArquivoJasper;
import br.com.ralronex.tributos.exception.ImpressaoContratoParcelamentoException;
import br.com.ralronex.tributos.report.loader.ContratoParcelamentoParamLoader;
import br.com.ralronex.tributos.report.loader.SimulacaoParcelamentoRefisParamLoader;
import br.com.ralronex.tributos.repository.DebitoParcelaTributoRepository;
import br.com.ralronex.tributos.repository.FeriadoRepository;
import br.com.ralronex.tributos.repository.PagamentoRepository;
import br.com.ralronex.tributos.repository.parcelamento.ParamParcelamentoRepository;
import br.com.ralronex.tributos.repository.parcelamento.ParcelamentoRepository;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;
import br.com.ralronex.tributos.service.ws.AiseRelatorioService;
import br.com.ralronex.tributos.util.FileUtils;
import br.com.ralronex.tributos.util.paginatedquery.PaginatedQuery;
import br.com.ralronex.tributos.utils.TenantUtils;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Stopwatch;
import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.persistence.EntityNotFoundException;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.server.ResponseStatusException;

/**
 * Lombok's constructor injects every final field below. Logging goes through both the generated
 * `log` and LOGGER. CrudService supplies findById and the entity manager used by the paginated
 * query.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class ParcelamentoService extends CrudService<Parcelamento, Long> {

    private static final Logger LOGGER = LoggerFactory.getLogger(ParcelamentoService.class);

    /**
     * Report number used by getImprimirSituacaoContratoDTO only when the agreement's parameter has
     * no status report configured.
     */
    private static final Integer RELATORIO_SITUACAO_CONTRATO = 1054;

    private final ParcelamentoRepository parcelamentoRepository;
    private final ParamParcelamentoRepository paramParcelamentoRepository;
    private final ContratoParcelamentoParamLoader contratoParcelamentoParamLoader;
    private final EstornoParcelamentoService estornoParcelamentoService;
    private final ParametroGeralService parametroGeralService;
    private final PagamentoRepository pagamentoRepository;
    private final SituacaoParcelamentoService situacaoParcelamentoService;
    private final ResolversHandler resolversHandler;
    private final AiseRelatorioService aiseRelatorioService;
    private final ContextService contextService;
    private final FormaPagamentoService formaPagamentoService;
    private final ParcelamentoCarneService parcelamentoCarneService;
    private final CarneService carneService;
    private final TarefaAssincronaService tarefaAssincronaService;
    private final ReportFileResolverFactory reportFileResolverFactory;
    private final SimulacaoParcelamentoRefisParamLoader simulacaoParcelamentoRefisParamLoader;
    private final ArquivoJasperService arquivoJasperService;
    private final ObjectMapper objectMapper;
    private final MailService mailService;
    private final DebitoEmAbertoService debitoEmAbertoService;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final DebitoParcelaTributoRepository debitoParcelaTributoRepository;
    private final FeriadoRepository feriadoRepository;
    private final DiaUtilService diaUtilService;
    private final EntidadeCorrecaoService entidadeCorrecaoService;
    private final ParcelamentoBloqueioService parcelamentoBloqueioService;

    public List<ParcelamentoDebitoDTO> findParcelamentoDebitoOrigem(final Long idParcelamento) {
        return parcelamentoRepository.findParcelamentoDebitoOrigem(idParcelamento);
    }

    /**
     * Variant for several agreement ids at once. Callers such as the booklet flow use it to fetch
     * installments for every selected agreement together.
     */
    public List<ParcelamentoDebitoDTO> findParcelamentoDebitoOrigem(final List<Long> idsParcelamento) {
        return parcelamentoRepository.findParcelamentoDebitoOrigem(idsParcelamento);
    }

    public List<ParcelamentoDebitoDTO> findParcelamentoDebitoNovo(final Long idParcelamento) {
        return parcelamentoRepository.findParcelamentoDebitoNovo(idParcelamento);
    }

    public List<ParcelamentoDebitoParcelasDTO> findParcelasDebitoNovoPorIdDebitoOrigem(final List<Long> ids) {
        return parcelamentoRepository.findParcelasDebitoNovoPorIdDebitoOrigem(ids);
    }

    public List<ParcelamentoDebitoParcelasDTO> findParcelamentoDebitoParcelas(final Long idParcelamento) {
        return parcelamentoRepository.findParcelamentoDebitoParcelas(idParcelamento);
    }

    public List<ParcelamentoDebitoParcelasDTO> findParcelamentoDebitoParcelas(final List<Long> idParcelamento) {
        return parcelamentoRepository.findParcelamentoDebitoParcelas(idParcelamento);
    }

    /**
     * The booklet and payment flows call the repository method directly rather than this wrapper.
     */
    public Boolean parcelamentoComDebitosQuitados(final Long idParcelamento) {
        return parcelamentoRepository.parcelamentoComDebitosQuitados(idParcelamento);
    }

    /**
     * Resolves the agreement's parameter id, then the parameter itself, so a missing agreement or
     * parameter gives 404. A parameter without a contract report gives 500.
     */
    public ImprimirRelatorioDTO getImprimirContratoDTO(final Long idParcelamento) {
        final Long idParamParcelamento = findIdParamParcelamento(idParcelamento);
        final ParamParcelamento paramParcelamento = findParamParcelamento(idParamParcelamento);

        // The error message names the parameter's type description and id, so the missing report
        // can be located in configuration.
        final Relatorio relatorioContrato = Optional.ofNullable(paramParcelamento.getRelatorio())
                .orElseThrow(() ->
                        new ResponseStatusException(HttpStatus.INTERNAL_SERVER_ERROR, String.format("Relatório de impressão do contrato não configurado para o parâmetro de %s %d.",
                                paramParcelamento.getTipo().getDescricao(), paramParcelamento.getId()))
                );

        return createImprimirContratoDTO(idParcelamento, relatorioContrato, paramParcelamento.getSequenciaEmissaoRelatorio());
    }

    /**
     * The SQL built here starts at "from" and has no select clause. The columns come from the list
     * below and are handed to PaginatedQuery together with the sample item and the page request.
     */
    public Page<ParcelamentoListItem> findPaginatedParcelamentosBySituacao(final SituacaoParcelamentoEnum situacao, final FiltroMultiValueParcelamento filtros, final Pageable pageable) {
        final String sql = getSqlConsultaParcelamentoPorSituacao(situacao, filtros.buildFiltersForNativeSQL());
        final List<String> columnsForRetrieve = List.of(
                "tribparcelamento.idparcelamento"
                , "tribparcelamento.numerocontrato"
                , "tribparcelamento.anocontrato"
                , "tribparcelamento.tipocadastro"
                , "tribparcelamento.cadastrogeral"
                , "tribparcelamento.dataparcelamento"
                , "pessoa.pessoa"
                , "pessoa.nome");

        return new PaginatedQuery<ParcelamentoListItem>(super.getEm())
                .fromMainQuery(sql)
                .retrieveColumns(columnsForRetrieve)
                .retrieveSample(new ParcelamentoListItem())
                .paginated(pageable)
                .getResult();
    }

    /**
     * Monta SQL para consultar na tabela tribparcelamento os parcelamentos pela situação
     * das parcelas dos débitos novos. O sql é criado para servir no grid
     *
     * @return String
     */
    private String getSqlConsultaParcelamentoPorSituacao(SituacaoParcelamentoEnum situacao, final String filtros) {

        // The status is turned into quoted type codes for the IN clause. Only ABERTO is mapped, to
        // 'A'.
        final List<String> tipoSituacaoParcelaParaSQL = getTipoSituacaoParcelaBySituacaoParcelamentoParaSQL(situacao);
        // Joins installment rows to their status type, then to the debt on its six key columns,
        // then to the origin link through iddebitonovo. So the new debts created by the agreement,
        // not the original ones, decide which agreements match. The requester's person row
        // supplies the name columns.
        return " from tribdebitoparcela tdp " +
                "   join tribsituacaoparcela tsp on tsp.situacaoparcela = tdp.situacaodebito " +
                "   join tribtiposituacaoparcela ttsp on ttsp.tiposituacaoparcela  = tsp.tiposituacaoparcela " +
                "   join tribdebito td on td.entidade = tdp.entidade and td.exercicio  = tdp.exercicio " +
                "                     and td.tipocadastro  = tdp.tipocadastro and td.cadastrogeral  = tdp.cadastrogeral " +
                "                     and td.guiarecolhimento  = tdp.guiarecolhimento and td.subdivida  = tdp.subdivida " +
                "   join tribparcelamentodebitoorigem tpdo on tpdo.iddebitonovo = td.iddebito " +
                "   join tribparcelamento tribparcelamento on tribparcelamento.idparcelamento  = tpdo.idparcelamento " +
                "   join pessoa pessoa on pessoa.pessoa = tribparcelamento.requerente " +
                " where ttsp.tipo in " + String.format("(%s)", String.join(", ", tipoSituacaoParcelaParaSQL))
                + (StringUtils.isNotEmpty(filtros) ? " AND " + filtros : "")
                + "group by 1,2,3,4,5,6,7";
    }

    /**
     * Unmapped statuses fall back to an empty list. Each code is wrapped in single quotes, so
     * ABERTO yields ["'A'"], ready to be joined into "('A')".
     */
    public List<String> getTipoSituacaoParcelaBySituacaoParcelamentoParaSQL(final SituacaoParcelamentoEnum situacao) {
        final Map<SituacaoParcelamentoEnum, List<String>> mapSituacaoParaTipoSituacaoParcela = Map.of(
                        SituacaoParcelamentoEnum.ABERTO, List.of("A")
        );
        return mapSituacaoParaTipoSituacaoParcela.getOrDefault(situacao, Collections.emptyList())
                .stream()
                .map(sigla -> StringUtils.wrap(sigla,"'"))
                .collect(Collectors.toList());
    }

    /**
     * A parameter id with no row becomes 404 with the id in the message.
     */
    private ParamParcelamento findParamParcelamento(Long idParamParcelamento) {
        return paramParcelamentoRepository.findById(idParamParcelamento)
                .orElseThrow(() -> {
                    return new ResponseStatusException(HttpStatus.NOT_FOUND,
                            String.format("Não foi encontrado Parâmetro do Parcelamento com id %d", idParamParcelamento));
                });
    }

    /**
     * Reads only the parameter id of the agreement, without loading the full entity. An unknown
     * agreement becomes 404.
     */
    private Long findIdParamParcelamento(Long idParcelamento) {
        return parcelamentoRepository.findIdParametroParcelamentoByIdParcelamento(idParcelamento)
                .orElseThrow(() -> {
                    return new ResponseStatusException(HttpStatus.NOT_FOUND,
                            String.format("Não foi encontrado Parcelamento com id %d", idParcelamento));
                });
    }

    /**
     * Builds the generic report request. For agreement 42 the filter is " tp.IdParcelamento = 42"
     * and the screen variables are "Rel_IdParcelamento=42" and "IdParcelamento=42", each ending
     * with the platform line separator from %n.
     */
    private ImprimirRelatorioDTO createImprimirContratoDTO(Long idParcelamento, Relatorio relatorioContrato, Long sequenciaImpressao) {
        final ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        dto.setModulo(relatorioContrato.getId().getModulo());
        dto.setRelatorio(relatorioContrato.getId().getRelatorio());
        dto.setTipoRelatorio(relatorioContrato.getId().getTipoRelatorio());
        dto.setFiltro(String.format(" tp.IdParcelamento = %d", idParcelamento));
        dto.setListParametros(contratoParcelamentoParamLoader.load());
        dto.setListVariaveisAmbienteTela(String.format("Rel_IdParcelamento=%d%nIdParcelamento=%d%n", idParcelamento, idParcelamento));
        dto.setSequenciaTipoEmissao(sequenciaImpressao);
        // Must run after setFiltro, because the subreports reuse the filter already stored on the
        // DTO, so all four subreports see the same agreement.
        dto.setSubReports(createSubReportImprimirContratoDTO(dto.getFiltro()));
        return dto;
    }

    private SubReportDTO createSubReportImprimirContratoDTO(String filtroPadrao) {
        SubReportDTO subReport = new SubReportDTO();
        // Held in a hash set, so the four subreport items have no defined order.
        subReport.setItems(Sets.newHashSet(
            new SubReportItemDTO("Detalhe", filtroPadrao),
            new SubReportItemDTO("Comprador", filtroPadrao),
            new SubReportItemDTO("Vendedor", filtroPadrao),
            new SubReportItemDTO("CadastroContribuinte", filtroPadrao)
        ));
        return subReport;
    }

    /**
     * Unlike the contract request, this one sets no emission sequence and no subreports, and
     * passes only IdParcelamento as a screen variable.
     */
    public ImprimirRelatorioDTO getImprimirSituacaoContratoDTO(final Long idParcelamento) {
        final Long idParamParcelamento = findIdParamParcelamento(idParcelamento);
        final ParamParcelamento paramParcelamento = findParamParcelamento(idParamParcelamento);
        final ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        final Relatorio relatorioSituacaoContrato = paramParcelamento.getRelatorioSituacaoContrato();
        // With no configured status report, only the report number 1054 is set. Module and report
        // type keep whatever the new DTO defaults to.
        if(Objects.nonNull(relatorioSituacaoContrato)) {
            dto.setModulo(relatorioSituacaoContrato.getId().getModulo());
            dto.setRelatorio(relatorioSituacaoContrato.getId().getRelatorio());
            dto.setTipoRelatorio(relatorioSituacaoContrato.getId().getTipoRelatorio());
        } else {
            dto.setRelatorio(RELATORIO_SITUACAO_CONTRATO);
        }
        dto.setFiltro(String.format(" tp.IdParcelamento = %d", idParcelamento));
        dto.setListParametros(contratoParcelamentoParamLoader.load());
        dto.setListVariaveisAmbienteTela(String.format("IdParcelamento=%d%n", idParcelamento));
        return dto;
    }

    public ValueBlockDashDTO getQuantidadeContratosGerados(LocalDate data) {
        return parcelamentoRepository.getQuantidadeContratosGerados(data);
    }

    public Optional<Parcelamento> findParcelamentoQuitadoByParcelaTributo(DebitoParcela debitoParcela) {
        return parcelamentoRepository.findParcelamentoQuitadoByParcela(debitoParcela);
    }

    public Optional<Parcelamento> findParcelamentoDisponivelParaQuitacao(final DebitoParcela debitoParcela) {
        return parcelamentoRepository.findParcelamentoDisponivelParaQuitacao(debitoParcela);
    }

    /**
     * An unknown agreement gives 404, and so does an unknown parameter id stored on the agreement.
     * The DTO is then filled from five separate lookups: origin debts, new debts, installments and
     * reversals.
     */
    public ParcelamentoDTO getResumo(final Long idParcelamento) {
        final Parcelamento parcelamento = parcelamentoRepository.findById(idParcelamento)
                .orElseThrow(() -> {
                    return new ResponseStatusException(HttpStatus.NOT_FOUND,
                            String.format("Não foi encontrado Parcelamento com id %d", idParcelamento));
                });
        final ParamParcelamento paramParcelamento = findParamParcelamento(parcelamento.getIdParametroParcelamento());
        final ParcelamentoDTO parcelamentoDTO = parcelamento.toDto();

        parcelamentoDTO.setDescricaoParametroParcelamento(paramParcelamento.getDescricao());
        parcelamentoDTO.setDebitosOrigem(findParcelamentoDebitoOrigem(idParcelamento));
        parcelamentoDTO.setDebitosNovos(findParcelamentoDebitoNovo(idParcelamento));
        parcelamentoDTO.setParcelas(findParcelamentoDebitoParcelas(idParcelamento));
        parcelamentoDTO.setEstornos(getEstornos(idParcelamento));

        return parcelamentoDTO;
    }

    public List<EstornoParcelamentoRowDTO> getEstornos(final Long idParcelamento) {
        return estornoParcelamentoService.findByIdParcelamento(idParcelamento);
    }

    public Optional<EstornoParcelamentoRowDTO> findByEstornoAtivoByDebitoDestinoId(final Long idDebitoDestino) {
        return estornoParcelamentoService.findEstornoAtivoByDebitoDestinoId(idDebitoDestino);
    }

    public Parcelamento findByCodigoValidacao(final String codigoValidacao) {
        return parcelamentoRepository.findByCodigoValidacao(codigoValidacao);
    }

    /**
     * Runs after a payment is recorded. Marks as paid each agreement linked to a debt this payment
     * settled, once all of that agreement's debts are settled. Everything runs in one transaction,
     * so the saves commit or roll back together.
     */
    @Transactional
    public void quitarContratoParcelamento(final Pagamento pagamento) {
        // The open status is loaded once, before the stream, and compared by equals. Only
        // agreements with no status or the open status are closed, so already closed or reversed
        // ones are left alone.
        final SituacaoParcelamento situacaoParcelamentoAberto = situacaoParcelamentoService.findOne(SituacaoParcelamentoEnum.ABERTO.getValue());
        final List<DebitoIdDTO> debitosId = pagamentoRepository.findIdDebitoQuitadoListByPagamento(
                pagamento.getId().getEntidade(), pagamento.getId().getExercicioPagamento(), pagamento.getId().getPagamento()
        );

        // necessario passar por todos os debitos para quitar o parcelamento que estiverem quitados e so pular o se estiver nulo idParcelamento
        if(!debitosId.isEmpty()) {
            // Debts without an agreement id are skipped. No distinct step is applied, so an
            // agreement linked to several paid debts reaches the checks once per debt.
            debitosId
                .stream()
                .filter(debito -> Objects.nonNull(debito) && Objects.nonNull(debito.getIdParcelamento()))
                .map(DebitoIdDTO::getIdParcelamento)
                .filter(parcelamentoRepository::parcelamentoComDebitosQuitados)
                .map(parcelamentoRepository::findOne)
                .filter(Objects::nonNull)
                    .filter(parcelamento -> Objects.isNull(parcelamento.getSituacao()) || situacaoParcelamentoAberto.equals(parcelamento.getSituacao()))
                .forEach(this::quitarContrato);
        }
    }

    /**
     * Sets the QUITADO status and today's date from the server clock, then saves the agreement.
     */
    private void quitarContrato(Parcelamento parcelamento) {
        parcelamento.setSituacao(situacaoParcelamentoService.findOne(SituacaoParcelamentoEnum.QUITADO.getValue()));
        parcelamento.setDataQuitacao(LocalDate.now());
        parcelamentoRepository.save(parcelamento);
    }

    /**
     * Returns the contract PDF bytes. Any failure is logged and rethrown as
     * ImpressaoContratoParcelamentoException with 400 and the original message, including an
     * unknown agreement or a missing file.
     */
    public byte[] imprimirContratoParcelamentoFromTenant(String tenant, Long idParcelamento) {
        try {
            Parcelamento parcelamento = parcelamentoRepository.findById(idParcelamento)
                    .orElseThrow(() -> new EloValidationException("Contrato do parcelamento não encontrado."));

            // With a stored file id, a URL is requested under the tenant saved on the agreement.
            // Without one, the contract is rendered and uploaded under the tenant passed in.
            // Either way the download below uses the passed tenant and the returned full path.
            ImprimirContratoDTO imprimirContratoDTO = Optional.ofNullable(parcelamento.getIdArquivo())
                    .map((UUID uuid) -> getUrlArquivo(uuid, parcelamento.getTenant()))
                    .orElseGet(() -> uploadContratoParcelamento(tenant, parcelamento));

            ArquivoContent arquivo = resolveArquivoClient().buscarArquivo(ArquivoFindRequest.create(Tenant.create(tenant), imprimirContratoDTO.getFullPath()))
                    .orElseThrow(() -> new EloValidationException(String.format("Contrato de parcelamento não localizado - %s", imprimirContratoDTO.getFullPath())));

            // Reads the whole file into memory.
            return IOUtils.toByteArray(arquivo.getContent());
        } catch (Exception ex) {
            LOGGER.error("Erro na impressão do contrato de parcelamento", ex);
            throw new ImpressaoContratoParcelamentoException(HttpStatus.BAD_REQUEST, ex.getMessage(), ex);
        }
    }

    /**
     * Renders the contract through the generic report service using the request from
     * getImprimirContratoDTO. It uploads the result as a PDF, records the file id on the agreement
     * and returns a signed URL with the stored path.
     */
    public ImprimirContratoDTO uploadContratoParcelamento(final String tenant, final Parcelamento parcelamento) {
        final ImprimirRelatorioDTO imprimirRelatorioDTO = getImprimirContratoDTO(parcelamento.getId());
        final byte[] relatorioPdf = aiseRelatorioService.imprimirRelatorioGenerico(imprimirRelatorioDTO);

        // Type PARCELAMENTO gives "parcelamento_<numeroContrato>_<anoContrato>.pdf". Any other
        // type gives the "reparcelamento_" prefix.
        final String nomeArquivo = (parcelamento.getTipo().equals(TipoParcelamento.PARCELAMENTO)
                ? "parcelamento"
                : "reparcelamento").concat(String.format("_%d_%d.pdf", parcelamento.getNumeroContrato(), parcelamento.getAnoContrato()));

        final ArquivoNovoRequest arquivoNovoRequest = ArquivoNovoRequest
                .builder(Tenant.create(tenant), Modulo.OXY_TRIBUTOS)
                .fileName(nomeArquivo)
                .content(new ByteArrayInputStream(relatorioPdf))
                .contentType(ContentType.APPLICATION_PDF)
                .build();

        final Arquivo arquivo = resolveArquivoClient().criarArquivo(arquivoNovoRequest);

        // Persisting the id and tenant makes later print calls take the getUrlArquivo branch
        // instead of rendering again.
        saveArquivoParcelamento(parcelamento, arquivo.getId(), tenant);

        return getUrlArquivo(arquivo.getId(), tenant);
    }

    private void saveArquivoParcelamento(Parcelamento parcelamento, UUID idArquivo, String tenant) {
        parcelamento.setIdArquivo(idArquivo);
        parcelamento.setTenant(tenant);
        parcelamentoRepository.save(parcelamento);
    }

    /**
     * The download path is "oxy_tributos/" followed by the file UUID. The full path returned by
     * the client is what imprimirContratoParcelamentoFromTenant later fetches.
     */
    private ImprimirContratoDTO getUrlArquivo(UUID idArquivo, String tenant) {
        ArquivoDownloadRequest arquivoDownloadRequest = ArquivoDownloadRequest.create(Tenant.create(tenant), "oxy_tributos/" + idArquivo.toString());
        ArquivoUrl arquivo = resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest);

        final ImprimirContratoDTO imprimirContratoDTO = new ImprimirContratoDTO();
        imprimirContratoDTO.setUrlContrato(arquivo.getUrlAssinada());
        imprimirContratoDTO.setFullPath(arquivo.getFullPath());
        return imprimirContratoDTO;
    }

    /**
     * All file creation, URL generation and download in this class go through this one client from
     * the resolver handler.
     */
    private ArquivoClient resolveArquivoClient() {
        return resolversHandler.getArquivoClientMinio();
    }

    /**
     * The search is limited to the current principal entity taken from the context.
     */
    public Page<EstornoParcelamentoEmLoteDTO> filtroEstornoParcelamentoEmLote(FiltroEstornoParcelamentoEmLoteDTO filtroEstornoParcelamentoEmLoteDTO, Pageable page) {
        final Long entidade = this.contextService.getEntidadePrincipal();
        return this.parcelamentoRepository.findParcelamentosParaEstornoEmLote(filtroEstornoParcelamentoEmLoteDTO, entidade, page);
    }

    /**
     * Builds a booklet request for one agreement, then uses the request-based overload below. An
     * unknown id gives a validation error.
     */
    public ImpressaoCarneParcelamentoDTO gerarOuImprimirBoleto(final Long idParcelamento, final boolean permiteTarefaAssincrona){
        final Parcelamento parcelamento = findById(idParcelamento)
            .orElseThrow(() -> new EloValidationException(String.format("Parcelamento %d não encontrado", idParcelamento)));

        ParamParcelamento paramParcelamento = paramParcelamentoRepository.findOne(parcelamento.getIdParametroParcelamento());
        // Optional.orElse evaluates its argument eagerly, so the default payment form for the
        // current year is looked up even when the parameter already has one.
        FormaPagamento formaPagamento = Optional.ofNullable(paramParcelamento.getFormaPagamento())
            .orElse(formaPagamentoService.findFormaPagamentoPadrao(Optional.of(contextService.getExercicioAtual())));

        List<ParcelamentoDebitoParcelasDTO> parcelamentoDebitoParcelasDTO = findParcelamentoDebitoParcelas(idParcelamento);

        return this.gerarOuImprimirBoleto(ImpressaoBoletoParcelamentoDTO.of(parcelamento, paramParcelamento, parcelamentoDebitoParcelasDTO, formaPagamento), permiteTarefaAssincrona);
    }

    /**
     * True only when every distinct id passes podeImprimirCarneCompleto. distinct avoids checking
     * a repeated id twice. An empty list yields true, and an unknown id throws
     * EntityNotFoundException.
     */
    private Boolean isImpressaoTotalDeCarnePermitidaParaTodosParcelamento(final List<Long> idsParcelamentos){
        return idsParcelamentos
            .stream()
            .distinct()
            .allMatch(this::podeImprimirCarneCompleto);
    }

    /**
     * Selects the installments to print and derives a range and a cache key. It reuses a stored
     * booklet for that key and range, or creates one in the background or directly. The returned
     * DTO holds either the booklet and range or the background task id.
     */
    public ImpressaoCarneParcelamentoDTO gerarOuImprimirBoleto(
        final ImpressaoBoletoParcelamentoDTO request,
        final boolean permiteTarefaAssincrona
    ) {

        final Stopwatch stopwatch = Stopwatch.createStarted();

        final List<Long> idsParcelamentos = request.getParcelamentos().stream()
                .map(ParcelamentoPassivelQuitacaoDTO::getIdParcelamento).collect(Collectors.toList());

        // Keeps rows that are not overdue and fall due within the requested window, then cuts to
        // the requested count in repository order across all agreements. Example: 20 rows, 4
        // overdue, count 12 gives the first 12 of the remaining 16.
        final List<ParcelamentoDebitoParcelasDTO> parcelamentoDebitoParcelas =
                this.parcelamentoRepository.findParcelamentoDebitoParcelas(idsParcelamentos)
                        .stream()
                        .filter(dto -> !dto.getVencido() && dto.isDataVencimentoEntre(request.getVencimentoInicial(), request.getVencimentoFinal()))
                        .limit(request.getQuantidadeParcelas().intValue())
                        .collect(Collectors.toList());

        // The range stays 1 to 1 unless every agreement may print a full booklet.
        Long parcelaInicial = 1L;
        Long parcelaFinal = 1L;

        // When every agreement may, the range spans the lowest and highest installment numbers
        // selected. For numbers 3, 4 and 5 it is 3 to 5, and an empty selection keeps 1 to 1.
        if(Boolean.TRUE.equals(this.isImpressaoTotalDeCarnePermitidaParaTodosParcelamento(idsParcelamentos))){
            parcelaInicial = parcelamentoDebitoParcelas.stream().map(ParcelamentoDebitoParcelasDTO::getParcela).sorted().findFirst().orElse(1L);
            parcelaFinal = parcelamentoDebitoParcelas.stream().map(ParcelamentoDebitoParcelasDTO::getParcela).sorted(Comparator.reverseOrder()).findFirst().orElse(1L);
        }

        // Sorted ids joined by "-", so [42, 7] and [7, 42] both give "7-42". Repeated ids are
        // kept, so [7, 7] gives "7-7". The same key checks for running tasks and for existing
        // booklets.
        final String chave = request.getParcelamentos().stream().map(ParcelamentoPassivelQuitacaoDTO::getIdParcelamento).sorted().map(String::valueOf).collect(Collectors.joining("-"));

        final String elapsedTimeFindParcelasParcelamento = stopwatch.toString();

        // Only the first stored booklet matching the key and range is used.
        ParcelamentoCarne parcelamentoCarneExistente = this.parcelamentoCarneService.getByChaveAndParcela(chave, parcelaInicial, parcelaFinal).stream().findFirst().orElse(null);

        final String elapsedTimeGetParcelamentoCarneExistente = stopwatch.toString();

        if (Objects.isNull(parcelamentoCarneExistente)) {

            // Runs in the background only when allowed and more than 15 rows are selected, so
            // exactly 15 still run inline. A running booklet task with the same key is rejected,
            // so the same set is not generated twice at once.
            if (permiteTarefaAssincrona && parcelamentoDebitoParcelas.size() > 15) {
                final Boolean tarefaEmExecucao = this.tarefaAssincronaService.existsProcessoEmExecucao(TipoTarefaAssincrona.PARCELAMENTO_GERACAO_CARNE, "ID_PARCELAMENTO", chave);

                if (Boolean.TRUE.equals(tarefaEmExecucao)) {
                    throw new EloValidationException("Já existe uma tarefa em execução para os parcelamentos informados!");
                }

                final TarefaAssincronaExecucao execucao = this.tarefaAssincronaService.criarTarefaAssincronaParcelamentoCarne(chave, parcelaInicial, parcelaFinal, request.getVencimentoInicial(), request.getVencimentoFinal());

                final String elapsedTimeCriarTarefaAssincrona = stopwatch.toString();

                this.parcelamentoCarneService.gerarBoletoCarneAsync(request,parcelamentoDebitoParcelas,chave,execucao, parcelaInicial, parcelaFinal);

                stopwatch.stop();

                log.debug(String.format("Tempo gasto para gerar carne parcelamento assincrono:\nfindParcelasParcelamento: %s\ngetParcelamentoCarneExistente: %s\ncriarTarefaAssincrona: %s\ngerarBoletoCarneAsync: %s\nidTarefaAssincrona: %d\nparcelas de %d ate %d",
                        elapsedTimeFindParcelasParcelamento,
                        elapsedTimeGetParcelamentoCarneExistente,
                        elapsedTimeCriarTarefaAssincrona,
                        stopwatch,
                        execucao.getTarefaAssincrona().getId(),
                        parcelaInicial,
                        parcelaFinal
                ));

                // Returns straight away with the task id. No booklet exists yet, so the update
                // step below is skipped.
                return ImpressaoCarneParcelamentoDTO.from(Boolean.TRUE, execucao.getTarefaAssincrona().getId());
            }
            // Synchronous generation. The result then goes through the same update and save as a
            // reused booklet.
            parcelamentoCarneExistente = this.carneService.gerarBoletoCarne(request, parcelamentoDebitoParcelas,chave,parcelaInicial,parcelaFinal);
        }

        this.updateParcelamentoCarneExistente(request, parcelamentoCarneExistente);

        stopwatch.stop();

        log.debug(String.format("Tempo gasto para gerar carne parcelamento:\nfindParcelasParcelamento: %s\ngetParcelamentoCarneExistente: %s\ngerarCarne: %s\nidCarneGerado: %d\nparcelas de %d ate %d",
                elapsedTimeFindParcelasParcelamento,
                elapsedTimeGetParcelamentoCarneExistente,
                stopwatch,
                parcelamentoCarneExistente.getCarne().getId().getCarne(),
                parcelaInicial,
                parcelaFinal
        ));

        return ImpressaoCarneParcelamentoDTO.from(parcelamentoCarneExistente, parcelaInicial, parcelaFinal);
    }

    /**
     * Fills gaps on the stored booklet from the request and saves it. Due dates and payment form
     * are set only when empty and never replaced. porContribuinte is replaced when the stored
     * value is null or when the request has a different non-null value.
     */
    private void updateParcelamentoCarneExistente(final ImpressaoBoletoParcelamentoDTO request, final ParcelamentoCarne parcelamentoCarneExistente){
        if(Objects.isNull(parcelamentoCarneExistente.getPorContribuinte()) || (Objects.nonNull(request.getPorContribuinte()) && !request.getPorContribuinte().equals(parcelamentoCarneExistente.getPorContribuinte()))){
            parcelamentoCarneExistente.setPorContribuinte(request.getPorContribuinte());
        }

        // A null request.getPorContribuinte() is treated as false here.
        if(Objects.isNull(parcelamentoCarneExistente.getContribuinte()) && Boolean.TRUE.equals(request.getPorContribuinte())){
            parcelamentoCarneExistente.setContribuinte(request.getContribuinte());
        }

        if(Objects.isNull(parcelamentoCarneExistente.getVencimentoInicial())){
            parcelamentoCarneExistente.setVencimentoInicial(request.getVencimentoInicial());
        }

        if(Objects.isNull(parcelamentoCarneExistente.getVencimentoFinal())){
            parcelamentoCarneExistente.setVencimentoFinal(request.getVencimentoFinal());
        }

        if(Objects.isNull(parcelamentoCarneExistente.getFormaPagamento())){
            parcelamentoCarneExistente.setFormaPagamento(request.getFormaPagamento());
        }
        this.parcelamentoCarneService.save(parcelamentoCarneExistente);
    }

    /**
     * getOne yields a JPA reference, so an unknown id fails when its parameter is read. Parameters
     * without a slip model are dropped, and the set merges agreements that share a model.
     */
    public Set<ModeloBoleto> findModeloBoletoByParcelamentos(final List<Long> parcelamentos) {
        return parcelamentos.stream()
            .map(parcelamentoRepository::getOne)
            .filter(Objects::nonNull)
            .map(Parcelamento::getParamParcelamento)
            .map(ParamParcelamento::getModeloBoleto)
            .filter(Objects::nonNull)
            .collect(Collectors.toSet());
    }

    /**
     * Renders the simulation as a PDF. The main dataset holds the single simulation record, and
     * the three debt lists plus the loader's values are passed as report parameters.
     */
    public byte[] imprimirSimulacaoRefis(final SimulacaoParcelamentoDTO simulacao) throws IOException {
        DatasetLoader<SimulacaoParcelamentoDTO> mainDatasetLoader = DatasetLoaders.fromRecords(
                List.of(simulacao),
                SimulacaoParcelamentoDTO.class
        );

        ReportDatasource datasource = ReportDatasource
                .builder()
                .add("main", mainDatasetLoader)
                .param(Param.of("PARAM_DEBITOSPARCELAMENTO", simulacao.getDebitosParcelamento()))
                .param(Param.of("PARAM_DEBITOSPARCELATRIBUTOSPARCELAMENTO", simulacao.getDebitosParcelaTributoParcelamento()))
                .param(Param.of("PARAM_DEBITOTRIBUTOSPARCELAMENTO", simulacao.getDebitosTributoParcelamento()))
                .params(simulacaoParcelamentoRefisParamLoader)
                .build();


        // A stored template for SIMULACAO_PARCELAMENTO_DEBITO takes precedence over the bundled
        // file. It is written to a temp file whose path the helper returns.
        final ArquivoJasper arquivoJasper = arquivoJasperService.buscarArquivoJasperPorTipo(TipoArquivoJasper.SIMULACAO_PARCELAMENTO_DEBITO);
        final String filePath = achaCaminhoRelatorioPrivadoCasoExistaSenaoRetornaPadrao(arquivoJasper);

        // A stored template is read from its temp path through a new resolver factory, not the
        // injected one used for the bundled template.
        if(Objects.nonNull(arquivoJasper)) {
            try {
                return EloReportFactory.jasper()
                    .reportFile(new ReportFileResolverFactory("").fromFile(filePath))
                    .setReportDatasource(datasource)
                    .setObjectMapper(objectMapper)
                    .build()
                    .exportToPdf();
            } finally {
                // Runs in finally, so the temp template is removed whether the export succeeds or
                // throws.
                Files.deleteIfExists(Paths.get(filePath));
            }
        }

        return EloReportFactory.jasper()
                .reportFile(reportFileResolverFactory.fromFile(filePath))
                .setReportDatasource(datasource)
                .setObjectMapper(objectMapper)
                .build()
                .exportToPdf();
    }

    /**
     * Writes the stored template bytes to a temp .jrxml file whose name starts with the tenant
     * identifier, a dash and the stored file name, and returns its path. Without a stored template
     * it returns the bundled name "simulacao-refis.jrxml".
     */
    private String achaCaminhoRelatorioPrivadoCasoExistaSenaoRetornaPadrao(ArquivoJasper arquivoJasper) throws IOException {
        if(Objects.nonNull(arquivoJasper)) {
            final String fileName = TenantUtils.getIdentificadorTenant().concat("-").concat(arquivoJasper.getNomeArquivo());
            File tempFile = FileUtils.createTempFile(fileName, ".jrxml", arquivoJasper.getArquivo());
            return tempFile.getPath();
        }
        return "simulacao-refis.jrxml";
    }

    /**
     * Retorna os debitos novos do contrato de parcelamento contendo apenas as parcelas em aberto
     */
    public List<Debito> getDebitosEmAbertoNoParcelamento(final Long idParcelamento) {
        final Parcelamento parcelamento = parcelamentoRepository.findById(idParcelamento)
                .orElseThrow(() -> new EloValidationException("Contrato do parcelamento não encontrado."));

        // Debts with no open installment are dropped. Each kept debt is a new Debito built from a
        // shallow property copy with its installment list replaced, so the loaded entity's own
        // list is not changed.
        return parcelamento.getDebitosNovos().stream()
                .map(this::criarDebitoComParcelasAbertas)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    private Optional<Debito> criarDebitoComParcelasAbertas(Debito debito) {
        List<DebitoParcela> parcelasAbertas = filtrarParcelasAbertas(debito);
        if (parcelasAbertas.isEmpty()) {
            return Optional.empty();
        }

        Debito debitoComParcelasAbertas = new Debito();
        BeanUtils.copyProperties(debito, debitoComParcelasAbertas);
        debitoComParcelasAbertas.setParcelas(parcelasAbertas);
        return Optional.of(debitoComParcelasAbertas);
    }

    private List<DebitoParcela> filtrarParcelasAbertas(Debito debito) {
        return debito.getParcelas().stream()
                .filter(this::isParcelaAberta)
                .collect(Collectors.toList());
    }

    /**
     * An installment with no status or no status type counts as not open. Otherwise
     * isAbertoParaContencioso decides.
     */
    private boolean isParcelaAberta(DebitoParcela parcela) {
        return parcela.getSituacaoDebito() != null &&
               parcela.getSituacaoDebito().getTipoSituacaoParcela() != null &&
               parcela.getSituacaoDebito().getTipoSituacaoParcela().isAbertoParaContencioso();
    }

    /**
     * Sends a single-part, plain-text email with a fixed subject to one recipient.
     */
    public void enviarEmailContratoEstornado(final String destinatario, final String conteudo) {
        final MailParams params = MailParams.builder()
                .subject("Estorno de contrato de parcelamento")
                .content(conteudo).to(destinatario)
                .multipart(false)
                .html(false)
                .build();

        this.mailService.sendEmail(params);
    }

    public boolean isBloqueadoEmissaoCarne(final Parcelamento parcelamento) {
        return parcelamentoBloqueioService.bloqueioEmissaoCarneParametroParcelamento(parcelamento);
    }

    /**
     * Decides whether the whole booklet may be printed. An unknown id throws
     * EntityNotFoundException, and a blocked emission gives false.
     */
    public boolean podeImprimirCarneCompleto(final Long idParcelamento) {
        final Parcelamento parcelamento = parcelamentoRepository.findById(idParcelamento)
                .orElseThrow(() -> new EntityNotFoundException(String.format("Parcelamento com ID %d não encontrado", idParcelamento)));

        if (parcelamentoBloqueioService.bloqueioEmissaoCarneParametroParcelamento(parcelamento)){
            return false;
        }

        final Boolean controleLiberacao = parametroGeralService.getParamValueAsBoolean(
            ParametroGeralEnum.HABILITA_CONFISSAO_DIVIDA_CARNE);

        // Only an explicit FALSE skips the check and allows printing. A null value goes on to the
        // installment check as if the control were enabled.
        if (Boolean.FALSE.equals(controleLiberacao)) {
            return true;
        }

        final List<ParcelamentoDebitoParcelasDTO> parcelas =
            findParcelamentoDebitoParcelas(idParcelamento);

        // With the control on, an agreement with no installments cannot print a full booklet.
        if (parcelas.isEmpty()) {
            return false;
        }

        // The lowest-numbered installment must no longer be open. Installment 1 paid with 2 open
        // gives true, and installment 1 open gives false.
        return parcelas.stream()
            .min(Comparator.comparing(ParcelamentoDebitoParcelasDTO::getParcela))
            .map(parcela -> !parcela.getAberto())
            .orElse(false);
    }

    /**
     * Prices each installment of a contract for today. Open tribute rows get surcharges with the
     * default payment form for the current year and no discount. Rows that are not open keep their
     * stored value.
     */
    public List<ParcelamentoParcelaDTO> findParcelasByContratoAndExercicio(Long numeroContrato, Long anoContrato) {

        final LocalDate hoje = LocalDate.now();
        final FormaPagamento formaPagamentoPadrao = formaPagamentoService.findFormaPagamentoPadrao(Optional.of(contextService.getExercicioAtual()));

        final List<DebitoParcelaTributo> debitos = debitoParcelaTributoRepository.findByContratoAndAnoContrato(numeroContrato, anoContrato);
        // Only rows whose installment status isAberto enter the surcharge calculation. All rows,
        // open or not, still count in the grouping below.
        final List<DebitoParcelaTributo> debitosParaCalculo = debitos.stream()
                .filter(dpt -> dpt.getDebitoParcela().getSituacaoDebito().isAberto()).toList();

        final List<AcrescimoDTO> dadosAcrescimos = debitosParaCalculo.stream()
                .map(dpt -> {
                    AcrescimoDTO acrescimo = AcrescimoDTO.of(dpt, formaPagamentoPadrao.getId());
                    acrescimo.setEntidade(dpt.getEntidade());
                    acrescimo.setIdDebitoParcelaTributo(dpt.getId());
                    acrescimo.setDataReferencia(hoje);
                    acrescimo.setCalculaValorDesconto(false);
                    acrescimo.setValorDesconto(BigDecimal.ZERO);
                    return acrescimo;
                }).toList();

        // The calculation is skipped when nothing is open. Its results are read back from these
        // same DTOs below.
        if (!dadosAcrescimos.isEmpty()) {
            calculoAcrescimoService.calculaAcrescimos(dadosAcrescimos);
        }

        // Maps each tribute row id to its computed total, falling back to its base value when no
        // total was set. Collectors.toMap throws IllegalStateException if two DTOs share an id.
        Map<Long, BigDecimal> valoresFinaisCalculados = dadosAcrescimos.stream()
                .collect(Collectors.toMap(
                        AcrescimoDTO::getIdDebitoParcelaTributo,
                        dados -> dados.getValorTotal() != null ? dados.getValorTotal() : dados.getValor()
                ));

        // Agrupa as parcelas originais para montar a resposta final
        final Map<Long, List<DebitoParcelaTributo>> parcelasAgrupadas = debitos.stream()
                .collect(Collectors.groupingBy(dpt -> dpt.getDebitoParcela().getId().getParcela()));

        // Rows are grouped by installment number alone, so rows of different debts with the same
        // number are summed into one entry. The final sort puts the entries in installment order.
        return parcelasAgrupadas.values().stream()
                .map(tributosDaParcela -> {
                    // The first row of each group supplies the debt, CPF/CNPJ, due date and status
                    // description for the whole installment.
                    final DebitoParcela dp = tributosDaParcela.getFirst().getDebitoParcela();

                    // Example: tribute A valued 100 with a computed total of 103.50, plus paid
                    // tribute B kept at 50, gives 153.50.
                    final BigDecimal valorParcela = tributosDaParcela.stream()
                            .map(tpt -> valoresFinaisCalculados.getOrDefault(tpt.getId(), tpt.getValor()))
                            .reduce(BigDecimal.ZERO, BigDecimal::add);

                    String cpfCnpj = dp.getDebito().getCadastroGeral().getPessoa().getCnpjCpf();

                    return new ParcelamentoParcelaDTO(
                            cpfCnpj,
                            dp.getId().getParcela(),
                            valorParcela,
                            dp.getDataVencimento(),
                            dp.getSituacaoDebito().getDescricao()
                    );
                })
                .sorted(Comparator.comparing(ParcelamentoParcelaDTO::getNumeroParcela))
                .toList();
    }

}
