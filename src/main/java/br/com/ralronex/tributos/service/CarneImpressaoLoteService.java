/*
 * Builds one PDF out of several carnês in a background task, stores it in file storage and later
 * hands out a signed download URL for it. processarImpressaoCarneLote creates the task execution,
 * sends a STARTED notification, generates the PDF, uploads it, records the file path on the task,
 * finishes the execution and sends COMPLETED. A failure at any of these steps instead marks the
 * execution with an error and sends FAILED, reusing the same notification id. gerarPdfCarnes
 * either fetches each carnê separately or asks for one grouped report, depending on a configured
 * limit, and merges the resulting PDFs into a single document. getUrlDownload reads the stored
 * path back from the task's parameters.
 */
package br.com.ralronex.tributos.service;

import static br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest.create;
import static br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest.builder;
import static br.com.ralronex.arquivos.domain.support.ContentType.APPLICATION_PDF;
import static br.com.ralronex.core.enumerable.common.ModuloEnum.MODULO_TRIBUTARIO;
import static br.com.ralronex.lib.painel.dto.NotificationStatus.STARTED;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.RELATORIO_BLOQUETO_CARNE;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.TIPO_RELATORIO_BLOQUETO_CARNE;
import static br.com.ralronex.tributos.domain.relatorio.TipoRelatorio.fromValue;
import static br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona.IMPRESSAO_CARNE_LOTE_CONSULTA;
import static java.lang.String.format;
import static java.util.Objects.isNull;
import static java.util.Optional.empty;
import static org.apache.pdfbox.pdmodel.PDDocument.load;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoDownloadRequest;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.lib.painel.dto.NotificationStatus;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincrona;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaParametro;
import br.com.ralronex.tributos.dto.CarneIdDTO;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.SubReportDTO;
import br.com.ralronex.tributos.dto.SubReportItemDTO;
import br.com.ralronex.tributos.dto.UserSecurityDTO;
import br.com.ralronex.tributos.report.loader.CarneParamLoader;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.service.ws.AiseRelatorioService;
import br.com.ralronex.tributos.util.CarneFiltroSqlUtils;

import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.tomcat.util.http.fileupload.ByteArrayOutputStream;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class CarneImpressaoLoteService {

	private static final String TITULO_NOTIFICACAO = "Impressão de carnês em lote";

	private final AisePdfService aisePdfService;
	private final AiseRelatorioService aiseRelatorioService;
	private final CarneParamLoader carneParamLoader;
	private final ParametroGeralService parametroGeralService;
	private final ResolversHandler resolversHandler;
	private final TarefaAssincronaService tarefaAssincronaService;
	private final NotificacaoService notificacaoService;


	@Async
	@Transactional
	public void processarImpressaoCarneLote(List<CarneIdDTO> carnes, UserSecurityDTO user) {
		TarefaAssincronaExecucao execucao = tarefaAssincronaService.createTarefaAssincronaImpressaoCarneLoteConsulta(carnes);
		Long tarefa = execucao.getTarefaAssincrona().getId();

		// The returned notification id is passed to the later COMPLETED or FAILED message, so both
		// update the same notification as this STARTED one.
		Optional<UUID> notificacaoId = notificacaoService.send(TITULO_NOTIFICACAO,
				format("Iniciada a geração do PDF dos carnês da tarefa %s.", tarefa), execucao.getTarefaAssincrona(),
				empty(), user, STARTED);

		try {
			byte[] pdf = gerarPdfCarnes(carnes);
			Arquivo arquivo = uploadPdf(pdf, tarefa);
			// The task is reloaded with findOne before its file parameter is updated. The updated
			// entity is then sent with the COMPLETED notification.
			TarefaAssincrona tarefaAtualizada = tarefaAssincronaService.updateTarefaComParametroArquivoCarne(
					tarefaAssincronaService.findOne(tarefa), arquivo.getFullPath());
			tarefaAssincronaService.finalizarExecucao(execucao);

			notificacaoService.send(TITULO_NOTIFICACAO,
					format("Finalizada com sucesso a geração do PDF dos carnês da tarefa %s.", tarefa),
					tarefaAtualizada, notificacaoId, user, NotificationStatus.COMPLETED);
		} catch (Exception exception) {
			log.error("Ocorreu um erro na geração do PDF dos carnês da tarefa {}", tarefa, exception);
			tarefaAssincronaService.marcarExecucaoComErro(execucao, exception.getMessage());

			notificacaoService.send(TITULO_NOTIFICACAO,
					format("Ocorreu um erro na geração do PDF dos carnês da tarefa %s.", tarefa),
					execucao.getTarefaAssincrona(), notificacaoId, user, NotificationStatus.FAILED);
		}
	}

	public String getUrlDownload(Long idTarefa) {
		TarefaAssincrona tarefa = tarefaAssincronaService.findOne(idTarefa);
		// Only tasks of the batch carnê-printing type are accepted here, even when the id exists.
		if (tarefa.getTipo() != IMPRESSAO_CARNE_LOTE_CONSULTA) {
			throw new EloValidationException("A tarefa informada não é de impressão de carnês em lote.");
		}

		// Takes the value of the first parameter whose key matches. A task with no such parameter,
		// for example one whose generation failed, leads to a validation error.
		String pathArquivo = tarefa.getParametros().stream()
				.filter(parametro -> "CHAVE_ID_ARQUIVO_IMPRESSAO_CARNE_LOTE".equals(parametro.getChave()))
				.map(TarefaAssincronaParametro::getValor)
				.findFirst()
				.orElseThrow(() -> new EloValidationException("Não foi encontrado o arquivo de carnês para a tarefa informada."));

		ArquivoDownloadRequest arquivoDownloadRequest = create(
				Tenant.create(TenantContextHolder.getCurrentTenantId()), pathArquivo);
		// Uses the same storage client as uploadPdf and the tenant from the current request
		// context. The result is a signed URL, not the file content.
		return resolveArquivoClient().gerarUrlParaGet(arquivoDownloadRequest).getUrlAssinada();
	}

	public byte[] gerarPdfCarnes(final List<CarneIdDTO> carnes) throws IOException {
		// The target document is closed when the try block ends, after its bytes have been saved.
		try (PDDocument document = new PDDocument()) {
			Integer qtdeCarnesPermitidos = parametroGeralService.getParamValueAsInteger(
					ParametroGeralEnum.QTDE_LIMITE_CARNES_EMISSAO_AGRUPADA, MODULO_TRIBUTARIO.getValue());

			// The grouped report is used only when a limit is configured and the number of carnês
			// is strictly below it. For example, with a limit of 50, 49 carnês go in one report
			// request, while 50 are fetched one at a time; with no limit configured, the fetch is
			// always one at a time.
			if (isNull(qtdeCarnesPermitidos) || carnes.size() >= qtdeCarnesPermitidos) {
				gerarDocumentoIndividualmente(document, carnes);
			} else {
				gerarDocumentoAgrupado(document, carnes);
			}

			return toByteArray(document);
		}
	}

	private void gerarDocumentoIndividualmente(final PDDocument document, final List<CarneIdDTO> carnes) throws IOException {
		for (CarneIdDTO carne : carnes) {
			log.debug("Buscando carnê {}/{} individualmente para impressão em lote", carne.getCarne(), carne.getExercicio());
			mergeInfoToDocument(document, fetchInfoCarne(carne.getCarne(), carne.getExercicio()));
		}
	}

	private void gerarDocumentoAgrupado(final PDDocument document, final List<CarneIdDTO> carnes) throws IOException {
		mergeInfoToDocument(document, fetchInfoCarneByFilter(buildClausulaFiltroCarne(carnes)));
	}

	private void mergeInfoToDocument(final PDDocument document, final byte[] infoToAppendDocumento) throws IOException {
		final PDFMergerUtility pdfMerge = new PDFMergerUtility();
		// Each fetched PDF is loaded, its pages are appended to the target, and it is closed right
		// after appending.
		try (PDDocument pdfDocument = load(infoToAppendDocumento)) {
			pdfMerge.appendDocument(document, pdfDocument);
		}
	}

	/**
	 * Asks AISE for the carnê's print data, then downloads the PDF bytes from the URL that comes
	 * back.
	 */
	byte[] fetchInfoCarne(final Long numeroCarne, final Long exercicio) throws IOException {
		ImpressaoDTO impressaoDTO = ImpressaoDTO.from(aisePdfService.fetchCarneComExercicio(numeroCarne, exercicio));

		try (InputStream inputCarne = new URL(impressaoDTO.getUrl()).openStream()) {
			return inputCarne.readAllBytes();
		}
	}

	byte[] fetchInfoCarneByFilter(String filtro) {
		return aiseRelatorioService.imprimirRelatorioGenerico(buildReportFilters(filtro));
	}

	/**
	 * Joins one condition per carnê with " or " and wraps the result in parentheses. For example,
	 * carnês (10, 1) and (11, 1) give " ((carne.Carne = 10 and carne.Exercicio = 1) or
	 * (carne.Carne = 11 and carne.Exercicio = 1))".
	 */
	private String buildClausulaFiltroCarne(final List<CarneIdDTO> carnes) {
		StringBuilder filtro = new StringBuilder();
		carnes.forEach(carne -> {
			String cond = format("(carne.Carne = %s and carne.Exercicio = %s)", carne.getCarne(), carne.getExercicio());
			if (filtro.length() > 0) {
				filtro.append(" or ");
			}
			filtro.append(cond);
		});

		return " (" + filtro + ")";
	}

	private ImprimirRelatorioDTO buildReportFilters(String filtro) {
		// The report id and report type come from general parameters of the tax module. fromValue
		// maps the stored text to a TipoRelatorio.
		Integer relatorio = parametroGeralService.getParamValueAsInteger(RELATORIO_BLOQUETO_CARNE,
				MODULO_TRIBUTARIO.getValue());
		String tipoRelatorio = parametroGeralService.getParamValueAsString(TIPO_RELATORIO_BLOQUETO_CARNE,
				MODULO_TRIBUTARIO.getValue());

		ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
		dto.setRelatorio(relatorio);
		dto.setModulo(MODULO_TRIBUTARIO.getValue());
		dto.setTipoRelatorio(fromValue(tipoRelatorio));
		dto.setFiltro(filtro);
		dto.setListParametros(carneParamLoader.load());
		// The subreports receive the same carnê filter that was set on the main report.
		dto.setSubReports(createSubReport(dto.getFiltro()));

		return dto;
	}

	/**
	 * Only Bloqueto and CotaUnica append the open-debt filter; every other subreport uses the
	 * carnê filter unchanged. The items are held in a HashSet, so their order is not preserved.
	 */
	private SubReportDTO createSubReport(final String filtro) {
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

	private byte[] toByteArray(PDDocument document) throws IOException {
		ByteArrayOutputStream pdfBytes = new ByteArrayOutputStream();
		document.save(pdfBytes);
		return pdfBytes.toByteArray();
	}

	private Arquivo uploadPdf(final byte[] pdf, final Long tarefa) {
		// The file name combines the task id with the local time down to the second, which keeps
		// names distinct between runs of the same task.
		String nomeArquivo = format("carnes_lote_%s_%s.pdf", tarefa,
				LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy_MM_dd_HH_mm_ss")));
		ArquivoNovoRequest arquivoNovoRequest = builder(
				Tenant.create(TenantContextHolder.getCurrentTenantId()), Modulo.OXY_TRIBUTOS)
				.fileName(nomeArquivo)
				.content(new ByteArrayInputStream(pdf))
				.contentType(APPLICATION_PDF)
				.build();

		return resolveArquivoClient().criarArquivo(arquivoNovoRequest);
	}

	private ArquivoClient resolveArquivoClient() {
		// Both upload and signed-URL generation go through this single resolver, so the file is
		// always read from the same storage it was written to.
		return resolversHandler.getArquivoClientMinio();
	}

}
