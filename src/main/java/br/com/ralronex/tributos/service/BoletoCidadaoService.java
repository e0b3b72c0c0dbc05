/*
 * Builds the payment slips a citizen receives for a list of debts, and creates or queries card
 * payment links for a slip that is already stored. Debts are split by their WebIss flag. The other
 * debts go through Refis checks, which may replace the payment form in the shared params, and then
 * become one tax slip that is read back from storage. The WebIss debts become a single query, sent
 * with the stored WebIss URL and token, and its result pages are read until an error, an empty
 * page or the page cap. Failures while querying WebIss are logged and end with the slips collected
 * so far, possibly none, instead of an exception.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.GeraImagemCodigoBarras;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.webiss.WebIssParametro;
import br.com.ralronex.tributos.dto.BloquetoDTO;
import br.com.ralronex.tributos.dto.DebitoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.ConsultaPixResponseDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.LinkPagamentoCartaoDTO;
import br.com.ralronex.tributos.dto.webiss.AgrupamentoRequestWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.BoletoRespostaWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.BoletoWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.ConsultaBoletosRequestWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.DebitanteRequestWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.DebitoRequestWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.DebitoWebIssFiltroDTO;
import br.com.ralronex.tributos.dto.webiss.OrigemRequestWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.TributoRequestWebIssDTO;
import br.com.ralronex.tributos.params.GeraBloquetoParams;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoCartaoCreditoReceiver;
import br.com.ralronex.tributos.service.webiss.DownloadArquivoWebIssService;
import br.com.ralronex.tributos.service.webiss.WebIssParametroService;
import br.com.ralronex.tributos.ws.rest.dto.BloquetoCidadaoDTO;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor
public class BoletoCidadaoService {
    private final AiseBloquetoService aiseBloquetoService;
    private final BloquetoService bloquetoService;
    private final RefisValidationService refisValidationService;
    private final DownloadArquivoWebIssService downloadArquivoWebIssService;
    private final WebIssParametroService webIssParametroService;
    private final DiaUtilService diaUtilService;
    private final IntegracaoCartaoCreditoReceiver integracaoCartaoCreditoReceiver;

    /**
     * Page cap for the WebIss search: page 0 plus pages 1 to 99, so at most 100 requests per
     * search.
     */
    private static final int MAX_PAGINAS_BOLETO = 100;
    /**
     * Later pages are requested only when page 0 alone returns at least this many slips; with 999
     * or fewer, the first page is taken as the whole result.
     */
    private static final int LIMITE_BOLETOS_PAGINACAO = 1000;

    /**
     * Rejects an unknown id, a slip whose paid flag is true (a null flag counts as unpaid) and a
     * slip that reports a paid installment, each with a validation exception and before the card
     * integration is called. The link and request code from the integration are stored on the slip
     * and saved, so the returned DTO carries them.
     */
    public BloquetoCidadaoDTO geraLinkPagamentoCartao(Long idBloqueto) {
        Bloqueto boleto = bloquetoService.findById(idBloqueto)
                .orElseThrow(() -> new EloValidationException("Boleto não encontrado."));

        if (Boolean.TRUE.equals(boleto.getPago())) {
            throw new EloValidationException("Não é possível gerar link de pagamento por cartão para um boleto já pago.");
        }

        if (boleto.validaSeBoletoComParcelaPaga()) {
            throw new EloValidationException("Não é possível gerar link de pagamento por cartão para um boleto com parcela já paga.");
        }

        LinkPagamentoCartaoDTO link = integracaoCartaoCreditoReceiver.gerarLinkPagamento(boleto);
        boleto.setLinkPagamentoCartao(link.getLinkCartao());
        boleto.setCodigoSolicitacaoCartao(link.getCodigoSolicitacao());
        bloquetoService.save(boleto);

        return BloquetoCidadaoDTO.from(boleto);
    }

    /**
     * Unlike link generation, no paid or installment checks are made here; the integration's
     * answer is filled with the slip's data before it is returned.
     */
    public ConsultaPixResponseDTO consultarPagamentoCartao(Long idBloqueto) {
        Bloqueto boleto = bloquetoService.findById(idBloqueto)
                .orElseThrow(() -> new EloValidationException("Boleto não encontrado."));
        ConsultaPixResponseDTO consulta = integracaoCartaoCreditoReceiver.consultarPagamento(boleto);
        consulta.fillBoletoInfo(java.util.Optional.of(boleto));
        return consulta;
    }

    /**
     * Null debts become an empty list. The tax part is evaluated first, so an exception there
     * aborts the whole call before WebIss is queried; tax slips come first in the result, followed
     * by WebIss slips.
     */
    public List<BloquetoCidadaoDTO> geraBloquetoPorDataPagamentoCidadao(GeraBloquetoParams params) {
        log.debug("Iniciando geração de bloqueto para params: dataReferencia={}", params.getDataReferencia());

        List<DebitoDTO> debitos = Optional.ofNullable(params.getDebitos()).orElse(List.of());
        log.debug("Total de débitos recebidos: {}", debitos.size());

        List<BloquetoCidadaoDTO> resultado = Stream.concat(
                gerarBloquetoTributario(debitos, params).stream(),
                gerarBloquetoWebIss(debitos, params).stream()
        ).toList();

        log.debug("Bloquetos gerados com sucesso: {}", resultado.size());
        return resultado;
    }

    /**
     * Returns the single tax slip, or null when no debt is non-WebIss, since the list overload
     * yields at most one element.
     */
    public BloquetoCidadaoDTO gerarBloquetoTributario(GeraBloquetoParams params) {
        List<DebitoDTO> debitos = Optional.ofNullable(params.getDebitos()).orElse(List.of());
        return gerarBloquetoTributario(debitos, params).stream()
                .findFirst()
                .orElse(null);
    }

    /**
     * WebIss debts are dropped here, so the method accepts a mixed list. Validation and the Refis
     * lookup run before the empty check, so they also run, on an empty list, when there is nothing
     * to print. The result holds at most one slip covering all tax debts.
     */
    public List<BloquetoCidadaoDTO> gerarBloquetoTributario(List<DebitoDTO> debitos, GeraBloquetoParams params) {
        List<DebitoDTO> debitosTributario = debitos.stream()
                .filter(debito -> !debito.isDebitoWebIss())
                .toList();

        log.debug("Débitos tributários filtrados: {}", debitosTributario.size());

        refisValidationService.validarImpressaoDebitos(debitosTributario);

        // Only the first Refis-eligible debt decides the payment form; when it has one, it
        // overwrites the params value, and that change is still visible to the caller after
        // return.
        debitosTributario.stream()
                .filter(refisValidationService::isDebitoPassivelRefis)
                .findFirst()
                .flatMap(debito -> refisValidationService.getIdFormaPagamentoRefis(debito.getIdDebito()))
                .ifPresent(formaPagamento -> {
                    log.debug("Forma de pagamento Refis encontrada: {}", formaPagamento);
                    params.setFormaPagamento(formaPagamento);
                });

        if (debitosTributario.isEmpty()) {
            log.debug("Nenhum débito tributário encontrado, retornando lista vazia");
            return Collections.emptyList();
        }

        log.debug("Solicitando bloqueto tributário para {} débitos, formaPagamento={}", debitosTributario.size(), params.getFormaPagamento());

        BloquetoDTO bloquetoDTO = aiseBloquetoService.geraBloquetoPorDataPagamento(
                debitosTributario,
                params.getDataReferencia(),
                params.getFormaPagamento());

        log.debug("Bloqueto tributário gerado: entidade={}, exercicio={}, bloqueto={}",
                bloquetoDTO.getEntidade(), bloquetoDTO.getExercicioBloqueto(), bloquetoDTO.getBloqueto());

        // The stored slip is read back by the entity, year and number the generator returned, to
        // fill the DTO; the print URL is then copied from the generator's result, and card payment
        // is flagged by whether the integration is active for that slip.
        Bloqueto boleto = bloquetoService.findByEntidadeAndExercicioBloquetoAndBloqueto(
                bloquetoDTO.getEntidade(), bloquetoDTO.getExercicioBloqueto(), bloquetoDTO.getBloqueto());
        BloquetoCidadaoDTO dto = BloquetoCidadaoDTO.from(boleto);
        dto.setUrlImpressao(bloquetoDTO.getUrlImpressao());
        dto.setPagamentoCartaoDisponivel(integracaoCartaoCreditoReceiver.isIntegracaoAtiva(boleto));
        return List.of(dto);
    }

    /**
     * Chooses the due date sent to WebIss by clamping the requested date between today and a
     * limit. The limit starts from the earliest non-null due date among the debts, or the current
     * month's last business day if none has one; when that date falls in the current month or
     * earlier, the limit becomes the current month's last business day, otherwise it stays that
     * date. For example, with today on the 10th, the month's last business day on the 30th and the
     * earliest due date on the 15th of next month, a requested date after that 15th becomes the
     * 15th, one before the 10th becomes the 10th, and one in between is kept. dataReferencia must
     * be non-null.
     */
    public LocalDate getDataReferenciaWebIss(List<DebitoDTO> debitos, LocalDate dataReferencia) {
        LocalDate hoje = LocalDate.now();
        LocalDate ultimoDiaUtilMesAtual = diaUtilService.getUltimoDiaUtilMes(hoje);

        LocalDate menorVencimento = debitos.stream()
                .filter(d -> Objects.nonNull(d.getVencimento()))
                .min(Comparator.comparing(DebitoDTO::getVencimento))
                .map(DebitoDTO::getVencimento)
                .orElse(ultimoDiaUtilMesAtual);

        YearMonth mesMenorVencimento = YearMonth.from(menorVencimento);
        YearMonth mesAtual = YearMonth.from(hoje);

        boolean menorVencimentoMesAtualOuAnterior = mesMenorVencimento.isBefore(mesAtual)
                || mesMenorVencimento.equals(mesAtual);

        LocalDate dataLimite = menorVencimentoMesAtualOuAnterior ? ultimoDiaUtilMesAtual : menorVencimento;

        // The upper bound is checked before the lower one. If the limit itself lies before today,
        // today is returned rather than the limit.
        if (dataReferencia.isAfter(dataLimite)) {
            return dataLimite.isBefore(hoje) ? hoje : dataLimite;
        }

        // Lower bound: a past requested date is moved up to today, while today itself is kept.
        if (dataReferencia.isBefore(hoje)) {
            return hoje;
        }

        return dataReferencia;
    }

    /**
     * Only WebIss debts are used, and an empty set skips the remote call. The reference date is
     * computed outside the try block. Building the request, reading the parameters and fetching
     * pages are inside it, so any failure there is logged with its message only and turns into an
     * empty list.
     */
    private List<BloquetoCidadaoDTO> gerarBloquetoWebIss(List<DebitoDTO> debitos, GeraBloquetoParams params) {
        List<DebitoDTO> debitosWebIss = filtrarDebitosWebIss(debitos);
        if (debitosWebIss.isEmpty()) {
            log.debug("Nenhum débito WebIss encontrado, retornando lista vazia");
            return Collections.emptyList();
        }

        LocalDate dataReferenciaWebIss = getDataReferenciaWebIss(debitosWebIss, params.getDataReferencia());
        log.debug("Data de referência calculada: {}", dataReferenciaWebIss);

        try {
            ConsultaBoletosRequestWebIssDTO request = buildConsultaBoletosWebIss(debitosWebIss, dataReferenciaWebIss);
            WebIssParametro parametros = getParametrosWebIss();
            return buscarTodosBoletosPaginado(request, parametros);
        } catch (Exception ex) {
            log.error("Erro ao consultar boletos WebIss, retornando lista vazia. Erro: {}", ex.getMessage());
            return Collections.emptyList();
        }
    }

    private List<DebitoDTO> filtrarDebitosWebIss(List<DebitoDTO> debitos) {
        List<DebitoDTO> debitosWebIss = debitos.stream()
                .filter(DebitoDTO::isDebitoWebIss)
                .toList();
        log.debug("Débitos WebIss filtrados: {}", debitosWebIss.size());
        return debitosWebIss;
    }

    /**
     * Sets page 0 on the request, the same object that later page requests mutate. A first page
     * with error status or no slips ends the search with an empty list. Exceptions from this first
     * call are not caught here and reach the caller's catch block.
     */
    private List<BloquetoCidadaoDTO> buscarTodosBoletosPaginado(ConsultaBoletosRequestWebIssDTO request,
                                                                WebIssParametro parametros) {
        log.debug("Request WebIss montado: porDebito={}, porAgrupamento={}",
                Objects.isNull(request.getPorDebito()) ? 0 : request.getPorDebito().size(),
                Objects.isNull(request.getPorAgrupamento()) ? 0 : request.getPorAgrupamento().size());

        request.setPagina(0);
        BoletoRespostaWebIssDTO resposta = getBoletoWebIss(parametros, request);

        log.debug("Resposta WebIss recebida: status={}, motivo={}, pagina={}",
                resposta.getStatus(), resposta.getMotivo(), resposta.getPagina());

        if (deveEncerrarBusca(resposta, 0)) {
            return Collections.emptyList();
        }

        List<BloquetoCidadaoDTO> todosBoletos = new ArrayList<>(toBloquetosCidadao(resposta.getBoletos()));
        log.debug("Boletos retornados na página 0: {}", todosBoletos.size());

        if (todosBoletos.size() >= LIMITE_BOLETOS_PAGINACAO) {
            log.debug("Total de boletos excedeu o limite de {}, iniciando busca paginada", LIMITE_BOLETOS_PAGINACAO);
            buscarPaginasRestantes(request, parametros, todosBoletos);
        }

        log.debug("Total de boletos WebIss coletados: {}", todosBoletos.size());
        return todosBoletos;
    }

    /**
     * Appends pages 1 to 99 to the given list in place, stopping at the first page that throws,
     * reports an error or comes back empty, and keeping everything gathered so far. The counter is
     * declared outside the loop so it can be checked afterwards: it equals 100 only when no break
     * happened, that is when all 99 further pages had slips, and only then is the cap warning
     * logged.
     */
    private void buscarPaginasRestantes(ConsultaBoletosRequestWebIssDTO request,
                                        WebIssParametro parametros,
                                        List<BloquetoCidadaoDTO> bloquetos) {
        int pagina;
        for (pagina = 1; pagina < MAX_PAGINAS_BOLETO; pagina++) {
            request.setPagina(pagina);

            BoletoRespostaWebIssDTO resposta;
            try {
                resposta = getBoletoWebIss(parametros, request);
            } catch (Exception ex) {
                log.error("Erro ao buscar página {} do WebIss, retornando boletos coletados até o momento. Erro: {}",
                        pagina, ex.getMessage());
                break;
            }

            log.debug("Resposta WebIss recebida: status={}, motivo={}, pagina={}",
                    resposta.getStatus(), resposta.getMotivo(), resposta.getPagina());

            if (deveEncerrarBusca(resposta, pagina)) {
                break;
            }

            log.debug("Boletos retornados na página {}: {}", pagina, resposta.getBoletos().size());
            bloquetos.addAll(toBloquetosCidadao(resposta.getBoletos()));
        }
        if (pagina == MAX_PAGINAS_BOLETO) {
            log.warn("Limite máximo de {} páginas atingido, retornando boletos coletados até o momento", MAX_PAGINAS_BOLETO);
        }
    }

    /**
     * The status must equal "Erro" exactly; the reason text, defaulted when null, is only logged.
     * A null or empty slip list also ends the search, and the page number is used only in the log
     * message.
     */
    private boolean deveEncerrarBusca(BoletoRespostaWebIssDTO resposta, int pagina) {
        if (Objects.equals(resposta.getStatus(), "Erro")) {
            String motivo = Objects.toString(resposta.getMotivo(), "Erro ao consultar boletos no WebIss");
            log.debug("Erro na resposta WebIss: motivo={}", motivo);
            return true;
        }
        if (Objects.isNull(resposta.getBoletos()) || resposta.getBoletos().isEmpty()) {
            log.debug("Sem boletos na página {}, encerrando busca", pagina);
            return true;
        }
        return false;
    }

    private List<BloquetoCidadaoDTO> toBloquetosCidadao(List<BoletoWebIssDTO> boletos) {
        return boletos.stream()
                .map(this::toBloquetoCidadao)
                .toList();
    }

    /**
     * Maps one WebIss slip to the citizen DTO, rendering the barcode image as PNG from the same
     * barcode string that is stored as text.
     */
    private BloquetoCidadaoDTO toBloquetoCidadao(BoletoWebIssDTO boleto) {
        BloquetoCidadaoDTO dto = new BloquetoCidadaoDTO();
        dto.setUrlImpressao(boleto.getUrl());
        dto.setCodigoBarras(boleto.getCodigoBarras());
        dto.setValorBloqueto(boleto.getValorTotal());
        dto.setCodigoBarrasImagem(GeraImagemCodigoBarras.getImagemAsPNG(boleto.getCodigoBarras()));
        dto.setDataVencimento(boleto.getDataVencimento());
        return dto;
    }

    /**
     * Each debt goes to exactly one of the two lists: by debt number when its WebIss filter has an
     * id, otherwise by grouping fields. Every debt must have a non-null filter, since both
     * builders read its id.
     */
    public ConsultaBoletosRequestWebIssDTO buildConsultaBoletosWebIss(List<DebitoDTO> debitos, LocalDate dataReferencia) {
        ConsultaBoletosRequestWebIssDTO request = new ConsultaBoletosRequestWebIssDTO();
        request.setDataVencimento(dataReferencia);
        request.setPorDebito(buildPorDebito(debitos));
        request.setPorAgrupamento(buildPorAgrupamento(debitos));
        return request;
    }

    private List<DebitoRequestWebIssDTO> buildPorDebito(List<DebitoDTO> debitos) {
        return debitos.stream()
                .map(DebitoDTO::getDebitoWebIssFiltro)
                .filter(filtro -> Objects.nonNull(filtro.getIdDebito()))
                .map(this::toDebitoRequest)
                .toList();
    }

    private List<AgrupamentoRequestWebIssDTO> buildPorAgrupamento(List<DebitoDTO> debitos) {
        return debitos.stream()
                .map(DebitoDTO::getDebitoWebIssFiltro)
                .filter(filtro -> Objects.isNull(filtro.getIdDebito()))
                .map(this::toAgrupamentoRequest)
                .toList();
    }

    private DebitoRequestWebIssDTO toDebitoRequest(DebitoWebIssFiltroDTO filtro) {
        DebitoRequestWebIssDTO debitoRequest = new DebitoRequestWebIssDTO();
        debitoRequest.setNumero(filtro.getIdDebito());
        return debitoRequest;
    }

    /**
     * Builds a grouping entry from the filter's document, competence, origin and tribute. A
     * missing competence gives an empty list, and a missing origin or tribute leaves that field
     * null rather than an empty object.
     */
    private AgrupamentoRequestWebIssDTO toAgrupamentoRequest(DebitoWebIssFiltroDTO filtro) {
        AgrupamentoRequestWebIssDTO agrupamento = new AgrupamentoRequestWebIssDTO();
        agrupamento.setDebitante(toDebitanteRequest(filtro));
        agrupamento.setCompetencias(buildCompetencias(filtro));
        agrupamento.setOrigem(buildOrigem(filtro));
        agrupamento.setTributo(buildTributo(filtro));
        return agrupamento;
    }

    private DebitanteRequestWebIssDTO toDebitanteRequest(DebitoWebIssFiltroDTO filtro) {
        DebitanteRequestWebIssDTO debitante = new DebitanteRequestWebIssDTO();
        debitante.setDocumento(filtro.getCnpjCpf());
        return debitante;
    }

    private List<String> buildCompetencias(DebitoWebIssFiltroDTO filtro) {
        if (Objects.isNull(filtro.getDataCompetencia())) {
            return Collections.emptyList();
        }
        // The competence is sent as a two-digit month, a slash and a four-digit year, so the third
        // month of a year becomes 03 followed by the year; one competence is sent per grouping.
        String competencia = filtro.getDataCompetencia().format(DateTimeFormatter.ofPattern("MM/yyyy"));
        return List.of(competencia);
    }

    private OrigemRequestWebIssDTO buildOrigem(DebitoWebIssFiltroDTO filtro) {
        if (Objects.isNull(filtro.getOrigemLancamento())) {
            return null;
        }
        OrigemRequestWebIssDTO origem = new OrigemRequestWebIssDTO();
        origem.setNome(filtro.getOrigemLancamento());
        return origem;
    }

    private TributoRequestWebIssDTO buildTributo(DebitoWebIssFiltroDTO filtro) {
        if (Objects.isNull(filtro.getTributo())) {
            return null;
        }
        TributoRequestWebIssDTO tributo = new TributoRequestWebIssDTO();
        tributo.setNome(filtro.getTributo());
        return tributo;
    }

    private WebIssParametro getParametrosWebIss() {
        return webIssParametroService.getParametrosWebIss();
    }

    /**
     * Sends the request to the URL stored in the WebIss parameters, authenticating with their
     * token; it is public and does no paging of its own.
     */
    public BoletoRespostaWebIssDTO getBoletoWebIss(WebIssParametro webIssParametro,
                                                   ConsultaBoletosRequestWebIssDTO requestWebIssDTO) {
        return downloadArquivoWebIssService.getBoletoWebIss(
                webIssParametro.getUrlAcesso(), webIssParametro.getToken(), requestWebIssDTO);
    }
}
