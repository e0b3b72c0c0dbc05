/*
 * Imports 334 records grouped by credit date. For each record it resolves the bank account, gets
 * or creates that account's payment batch for the date, and imports the record into the batch.
 * Failures are caught per record, stored on the record as an inconsistency and logged, so the
 * other records still run. After each date's records are handled, all batches of that date are
 * closed.
 */
package br.com.ralronex.tributos.service.webiss;

import br.com.ralronex.tributos.domain.pagamento.PagamentoLote;
import br.com.ralronex.tributos.domain.webiss.WebIssContaBancaria;
import br.com.ralronex.tributos.dto.webiss.LogRegistroWebIssDTO;
import br.com.ralronex.tributos.dto.webiss.Registro334DTO;
import br.com.ralronex.tributos.enums.webiss.ExceptionWebIssEnum;
import br.com.ralronex.tributos.service.exception.WebIssException;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Slf4j
public class WebIssProcessorRegistro334Service {

    private final LoteWebIssService loteWebIssService;
    private final ImportacaoArquivoWebIssRegistro334Service importacaoArquivoWebIssRegistro334Service;
    private final WebIssProcessorService webIssProcessorService;

    private final WebIssAuxiliarService webIssAuxiliarService;
    private final WebIssLogRegistroService webIssLogRegistroService;


    /**
     * Dates are processed in the iteration order of the map passed in. Each date is finished and
     * its batches closed before the next date starts.
     */
    public void processarRegistro334WebIss(Map<LocalDate, List<Registro334DTO>> registros) {
        for (Map.Entry<LocalDate, List<Registro334DTO>> entry : registros.entrySet()) {
            LocalDate dataCredito = entry.getKey();
            List<Registro334DTO> registros334 = entry.getValue();

            log.debug("Processando dia [{}]", dataCredito);

            for (Registro334DTO dto : registros334) {
                // The try surrounds a single record, so a failing bank lookup, batch or import
                // only marks that record.
                try {
                    WebIssContaBancaria contaBancaria = webIssAuxiliarService.getContaBancaria(dto.getCodigoBanco(), dto.getCodigoAgencia());
                    PagamentoLote pagamentoLote = loteWebIssService.gravarLotePagamentoCriadoIfNotExists(contaBancaria, dataCredito);
                    importacaoArquivoWebIssRegistro334Service.processarDados(dto, pagamentoLote, contaBancaria);
                } catch (WebIssException e) {
                    log.error("Erro ao processar registro 334: [{}] - Erro: [{}]", dto, e.getErrorType());
                    gravarMensagemErro(dto, e.getErrorType(), e.getMessage());
                } catch (Exception e) {
                    log.error("Erro genérico ao processar o registro registro 334: [{}] - Erro: [{}]", dto, e.getMessage());
                    gravarMensagemErro(dto, ExceptionWebIssEnum.ERRO_GENERICO, e.getMessage());
                }
            }
            // Runs even when every record of the date failed.
            loteWebIssService.fecharTodosOsLotesByData(dataCredito);
        }
    }

    /**
     * Stores the enum name as the inconsistency, saves the record through WebIssProcessorService,
     * then writes a log entry carrying the error text.
     */
    public void gravarMensagemErro(Registro334DTO dto, ExceptionWebIssEnum excecao, String descricaoErro) {
        dto.setInconsistencia(excecao.name());
        webIssProcessorService.gravarDadosWebIssRegistro334(dto);
        webIssLogRegistroService.gravarLog(LogRegistroWebIssDTO.from(dto, descricaoErro));
    }

}
