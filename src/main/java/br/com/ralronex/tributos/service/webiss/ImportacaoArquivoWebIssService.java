/*
 * Imports WebISS register files of types 334, 312 and 338. It downloads a file for a date or date
 * range and rejects a range that was already imported. It then saves a file record plus one stored
 * row per line, reads the stored rows back by file id and hands them to the processor for that
 * type. The two @Async entry points skip the run when a matching task is already executing.
 * Otherwise they create a task record and mark it finished or failed, so errors in the chain
 * become the task's error message. The reprocessing methods only dispatch by register type.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.tarefaassincrona.TarefaAssincronaExecucao;
import br.com.ralronex.tributos.domain.tarefaassincrona.TipoTarefaAssincrona;
import br.com.ralronex.tributos.domain.webiss.WebIssArquivo;
import br.com.ralronex.tributos.domain.webiss.WebIssParametro;
import br.com.ralronex.tributos.dto.webiss.Registro312DTO;
import br.com.ralronex.tributos.dto.webiss.Registro334DTO;
import br.com.ralronex.tributos.dto.webiss.Registro338DTO;
import br.com.ralronex.tributos.dto.webiss.RegistroWebIss;
import br.com.ralronex.tributos.enums.webiss.TipoRegistroWebIss;
import br.com.ralronex.tributos.service.TarefaAssincronaService;
import br.com.ralronex.tributos.util.webiss.WebIssUtils;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@RequiredArgsConstructor
public class ImportacaoArquivoWebIssService {

	private final ImportacaoArquivoWebIssRegistro334Service importacaoArquivoWebIssRegistro334Service;
	private final ImportacaoArquivoWebIssRegistro312Service importacaoArquivoWebIssRegistro312Service;
	private final DownloadArquivoWebIssService downloadArquivoWebIssService;
	private final WebIssParametroService webIssParametroService;
	private final TarefaAssincronaService tarefaAssincronaService;
	private final WebIssProcessorService webIssProcessorService;
	private final ReprocessarArquivo334WebIssService reprocessarArquivo334WebIssService;
	private final WebIssProcessorRegistro334Service webIssProcessorRegistro334Service;
	private final WebIssArquivoService webIssArquivoService;
	private final WebIssProcessorRegistro312Service webIssProcessorRegistro312Service;
	private final ReprocessarArquivo312WebIssService reprocessarArquivo312WebIssService;
	private final ImportacaoArquivoWebIssRegistro338Service importacaoArquivoWebIssRegistro338Service;
	private final WebIssProcessorRegistro338Service webIssProcessorRegistro338Service;
	private final ReprocessarArquivo338WebIssService reprocessarArquivo338WebIssService;

	/**
	 * Lines of the downloaded list left out of the line count saved on the file record; a 101-line
	 * list is saved with a count of 100, although all 101 lines are still stored as rows.
	 */
	private static final Integer QUANTIDADE_LINHA_DESCONSIDERAR = 1;

	/**
	 * Calls equals on the constant, so a null type or a type other than the three listed does
	 * nothing; the checks are independent ifs, not else-ifs.
	 */
	public void reprocessarArquivo(TipoRegistroWebIss tipoRegistroWebIss, Long idArquivo) {
		if (TipoRegistroWebIss.REGISTRO_334.equals(tipoRegistroWebIss)) {
			reprocessarArquivo334WebIssService.reprocessarLinhasComInconsistencias(idArquivo);
		}
		if (TipoRegistroWebIss.REGISTRO_312.equals(tipoRegistroWebIss)) {
			reprocessarArquivo312WebIssService.reprocessarLinhasComInconsistencias(idArquivo);
		}
		if (TipoRegistroWebIss.REGISTRO_338.equals(tipoRegistroWebIss)) {
			reprocessarArquivo338WebIssService.reprocessarLinhasComInconsistencias(idArquivo);
		}
	}

	/**
	 * Same dispatch as reprocessarArquivo, but for one line of the file identified by its line
	 * number.
	 */
	public void reprocessarLinha(TipoRegistroWebIss tipoRegistroWebIss, Long idArquivo, Long numLinha) {
		if (TipoRegistroWebIss.REGISTRO_334.equals(tipoRegistroWebIss)) {
			reprocessarArquivo334WebIssService.reprocessarByNumLinha(idArquivo, numLinha);
		}
		if (TipoRegistroWebIss.REGISTRO_312.equals(tipoRegistroWebIss)) {
			reprocessarArquivo312WebIssService.reprocessarByNumLinha(idArquivo, numLinha);
		}
		if (TipoRegistroWebIss.REGISTRO_338.equals(tipoRegistroWebIss)) {
			reprocessarArquivo338WebIssService.reprocessarByNumLinha(idArquivo, numLinha);
		}
	}

	/**
	 * Runs asynchronously when called through the Spring proxy, so the caller gets no result or
	 * exception; outcomes are recorded only on the task.
	 */
	@Async
	public void downloadArquivoPagamentoWebIss(LocalDate dataInicio, LocalDate dataFinal) {

		// The guard is keyed by today's date, not by dataInicio or dataFinal, so any second call
		// on the same day is skipped while one is running, whatever range it asks for;
		// Boolean.TRUE.equals treats a null answer as not running.
		if (Boolean.TRUE.equals(verificarTarefaEmExecucao(TipoTarefaAssincrona.IMPORTACAO_DEBITOS_WEBISS,
				"DATA_IMPORTACAO", String.valueOf(LocalDate.now())))) {
			log.debug("Importacao dos débitos do Webiss do dia {} está em andamento.", LocalDate.now());
			return;
		}

		// The task is created before the try block, so every failure after this point can be
		// recorded against it.
		TarefaAssincronaExecucao tarefa = tarefaAssincronaService.createTarefaImportacaoDebitosWebIss(LocalDate.now());

		try {
			// Throws EloValidationException when this exact range was already imported as 338; the
			// catch below turns that into the task's error message.
			validaArquivoJaImportado(dataInicio, dataFinal, TipoRegistroWebIss.REGISTRO_338);

			List<String> arquivoFinanceiro = getArquivoFromWebIss(TipoRegistroWebIss.REGISTRO_338,
					getParametroWebIss(), dataInicio, dataFinal);

			WebIssArquivo webIssArquivo = salvarDadosArquivoWebIss(dataInicio, dataFinal, arquivoFinanceiro,
					TipoRegistroWebIss.REGISTRO_338);

			// Processes the rows as stored under the new file id rather than the downloaded
			// strings, so processing sees exactly what was persisted.
			processarArquivoPagamentoRegistros(webIssArquivo, TipoRegistroWebIss.REGISTRO_338);

			tarefaAssincronaService.finalizarExecucao(tarefa);
		} catch (Exception e) {
			String mensagemErro = String.format("Erro ao fazer o Processamento do arquivo do WEBISS. Erro: %s ",
					e.getMessage());
			log.error(mensagemErro, e);
			tarefaAssincronaService.marcarExecucaoComErro(tarefa, mensagemErro);
		}
	}

	@Async
	public void downloadArquivoDebitosBloqueadosWebIss(LocalDate dataBloqueio) {

		// The guard here is keyed by the blocking date itself, so different dates can be imported
		// at the same time.
		if (verificarTarefaEmExecucao(TipoTarefaAssincrona.IMPORTACAO_DEBITOS_BLOQUEADOS_WEBISS, "DATA_BLOQUEIO",
				String.valueOf(dataBloqueio))) {
			log.debug("Importacao dos débitos bloqueados do Webiss do dia {} está em andamento.", dataBloqueio);
			return;
		}

		TarefaAssincronaExecucao tarefa = tarefaAssincronaService
				.createTarefaImportacaoDebitosBloqueadosWebIss(dataBloqueio);

		try {
			// A single blocking date is checked and saved as both start and end of the range.
			validaArquivoJaImportado(dataBloqueio, dataBloqueio, TipoRegistroWebIss.REGISTRO_312);

			// Fetched once so the same parameters are used for the download and for processing the
			// 312 rows.
			WebIssParametro webIssParametro = getParametroWebIss();

			List<String> arquivoFinanceiro = getArquivoFromWebIss(TipoRegistroWebIss.REGISTRO_312,
					webIssParametro, dataBloqueio);

			WebIssArquivo webIssArquivo = salvarDadosArquivoWebIss(dataBloqueio, dataBloqueio, arquivoFinanceiro,
					TipoRegistroWebIss.REGISTRO_312);

			processarArquivoDebitosBloqueadosRegistros(webIssArquivo, webIssParametro);

			tarefaAssincronaService.finalizarExecucao(tarefa);
		} catch (Exception e) {
			String mensagemErro = String.format("Erro ao fazer o Processamento do arquivo do WEBISS. Erro: %s ",
					e.getMessage());
			log.error(mensagemErro, e);
			tarefaAssincronaService.marcarExecucaoComErro(tarefa, mensagemErro);
		}
	}

	/**
	 * Fails with EloValidationException when a file of the given type is already recorded with the
	 * same start and end dates; a null answer from the lookup counts as not imported.
	 */
	private void validaArquivoJaImportado(LocalDate dataInicio, LocalDate dataFinal,
			TipoRegistroWebIss tipoRegistroWebIss) {
		if (Boolean.TRUE.equals(webIssArquivoService.existsArquivoImportadoByDataInicioEDataFim(dataInicio, dataFinal,
				tipoRegistroWebIss))) {
			throw new EloValidationException(
					String.format("Arquivo já importado com o filtro. Data Início: %s | Data Fim: %s", dataInicio,
							dataFinal));
		}
	}

	/**
	 * Only types 334 and 338 are handled and any other type does nothing; a null type throws
	 * NullPointerException because equals is called on the argument. Rows are loaded by file id,
	 * grouped by credit date in WebIssUtils and processed per date.
	 */
	public void processarArquivoPagamentoRegistros(WebIssArquivo webIssArquivo, TipoRegistroWebIss tipoRegistroWebIss) {

		if (tipoRegistroWebIss.equals(TipoRegistroWebIss.REGISTRO_334)) {
			List<Registro334DTO> registro334DTOList = carregarDadosArquivoPagamento334(webIssArquivo.getId());
			Map<LocalDate, List<Registro334DTO>> agrupadoPorDataCredito = WebIssUtils
					.getRegistros334Agrupados(registro334DTOList);

			log.info("Lista agrupada por data credito [{}]", agrupadoPorDataCredito);

			webIssProcessorRegistro334Service.processarRegistro334WebIss(agrupadoPorDataCredito);
		}

		if (tipoRegistroWebIss.equals(TipoRegistroWebIss.REGISTRO_338)) {
			List<Registro338DTO> registro338DTOList = carregarDadosArquivoPagamento338(webIssArquivo.getId());
			Map<LocalDate, List<Registro338DTO>> agrupadoPorDataCredito = WebIssUtils
					.getRegistros338Agrupados(registro338DTOList);

			log.info("Lista agrupada por data credito [{}]", agrupadoPorDataCredito);

			webIssProcessorRegistro338Service.processarRegistro338WebIss(agrupadoPorDataCredito);
		}
	}

	/**
	 * 312 rows are processed as one flat list, not grouped by date, and need the WebISS parameters
	 * as well.
	 */
	public void processarArquivoDebitosBloqueadosRegistros(WebIssArquivo webIssArquivo,
			WebIssParametro webIssParametro) {

		List<Registro312DTO> registro312DTOList = carregarDadosArquivoDebitosBloqueados(webIssArquivo.getId());

		webIssProcessorRegistro312Service.processarRegistros312WebIss(registro312DTOList, webIssParametro);
	}

	/**
	 * The file record is inserted first because its id is attached to every stored row; the saved
	 * count is the list size minus QUANTIDADE_LINHA_DESCONSIDERAR.
	 */
	public WebIssArquivo salvarDadosArquivoWebIss(LocalDate dataInicio, LocalDate dataFinal,
			List<String> arquivoFinanceiro, TipoRegistroWebIss tipoRegistroWebIss) {
		var webIssArquivo = webIssProcessorService.inserirArquivo(dataInicio, dataFinal,
				(long) (arquivoFinanceiro.size() - QUANTIDADE_LINHA_DESCONSIDERAR), tipoRegistroWebIss);

		gravarItensArquivoWebIss(arquivoFinanceiro, webIssArquivo.getId());

		return webIssArquivo;
	}

	/**
	 * Uses the access URL and token from the parameters; the dates are varargs, so the 312 import
	 * passes one date and the 338 import passes two, and the raw download is then reduced to a
	 * list of lines.
	 */
	public List<String> getArquivoFromWebIss(TipoRegistroWebIss tipoRegistroWebIss,
			WebIssParametro webIssParametro, LocalDate... datas) {
		var arquivo = downloadArquivoWebIssService.downloadArquivoWebIss(
				webIssParametro.getUrlAcesso(), webIssParametro.getToken(),
				tipoRegistroWebIss, datas);

		return downloadArquivoWebIssService.extrairArquivoFinanceiro(arquivo);
	}

	public List<Registro334DTO> carregarDadosArquivoPagamento334(Long idArquivo) {
		return importacaoArquivoWebIssRegistro334Service.getRegistrosByIdArquivo(idArquivo);
	}

	public List<Registro338DTO> carregarDadosArquivoPagamento338(Long idArquivo) {
		return importacaoArquivoWebIssRegistro338Service.getRegistrosByIdArquivo(idArquivo);
	}

	public List<Registro312DTO> carregarDadosArquivoDebitosBloqueados(Long idArquivo) {
		return importacaoArquivoWebIssRegistro312Service.getRegistrosByIdArquivo(idArquivo);
	}

	private Boolean verificarTarefaEmExecucao(TipoTarefaAssincrona tipoTarefaAssincrona,
			String chaveParametroTarefaAssincrona, String valorChaveTarefaAssincrona) {
		return tarefaAssincronaService.existsProcessoEmExecucao(tipoTarefaAssincrona, chaveParametroTarefaAssincrona,
				valorChaveTarefaAssincrona);
	}

	/**
	 * Each line is stored one at a time, in list order.
	 */
	public void gravarItensArquivoWebIss(List<String> lista, Long idArquivo) {
		lista.forEach(s -> gravarDadosWebIss(s, idArquivo));
	}

	/**
	 * The concrete DTO class of the parsed line selects the save method; a line that parses to
	 * none of the three classes, or to null, is silently not stored.
	 */
	public void gravarDadosWebIss(String linha, Long idArquivo) {
		RegistroWebIss registroWebIss = getRegistroDtoFromLinha(linha);

		if (registroWebIss instanceof Registro334DTO registro334DTO) {
			log.debug("Gravando registro: {}", registro334DTO);
			registro334DTO.setIdArquivo(idArquivo);
			webIssProcessorService.gravarDadosWebIssRegistro334(registro334DTO);
		}

		if (registroWebIss instanceof Registro312DTO registro312DTO) {
			log.debug("Gravando registro: {}", registro312DTO);
			registro312DTO.setIdArquivo(idArquivo);
			webIssProcessorService.gravarDadosWebIssRegistro312(registro312DTO);
		}

		if (registroWebIss instanceof Registro338DTO registro338DTO) {
			log.debug("Gravando registro: {}", registro338DTO);
			registro338DTO.setIdArquivo(idArquivo);
			webIssProcessorService.gravarDadosWebIssRegistro338(registro338DTO);
		}
	}

	/**
	 * Delegates to WebIssUtils, which decides the register type from the line content.
	 */
	public RegistroWebIss getRegistroDtoFromLinha(String linha) {
		return WebIssUtils.getRegistroDtoFromLinha(linha);
	}

	/**
	 * Read on each call, so a change to the saved parameters is picked up by the next import.
	 */
	private WebIssParametro getParametroWebIss() {
		return webIssParametroService.getParametrosWebIss();
	}
}
