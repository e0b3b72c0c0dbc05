/*
 * Reprocesses the stored 338 records of one imported file. It loads the file's rows from the
 * repository and keeps either every row without a linked debit or every row with a given line
 * number. It converts the kept rows to DTOs, groups them by credit date and hands the map to
 * WebIssProcessorRegistro338Service. That service resolves the bank account and payment batch and
 * imports each record. Both public methods share this load, filter, group and process path and
 * differ only in the filter.
 */
package br.com.ralronex.tributos.service.webiss;

import static br.com.ralronex.tributos.util.webiss.WebIssUtils.getRegistros338Agrupados;
import static java.util.Objects.isNull;

import br.com.ralronex.tributos.domain.webiss.WebIssRegistro338;
import br.com.ralronex.tributos.dto.webiss.Registro338DTO;
import br.com.ralronex.tributos.repository.webiss.WebIssRegistro338Repository;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
@Slf4j
public class ReprocessarArquivo338WebIssService {

    private final WebIssRegistro338Repository webIssRegistro338Repository;
    private final WebIssProcessorRegistro338Service webIssProcessorRegistro338Service;

    /**
     * Selects the rows whose debit id is null. If no row matches, an empty map reaches the
     * processor and nothing is imported or closed.
     */
    public void reprocessarLinhasComInconsistencias(Long idArquivo) {
        List<Registro338DTO> registro338DTOList = getListRegistros(idArquivo);
        Map<LocalDate, List<Registro338DTO>> agrupadoPorDataCredito = getRegistros338Agrupados(registro338DTOList);
        log.debug("Lista agrupada por data credito [{}]", agrupadoPorDataCredito);
        webIssProcessorRegistro338Service.processarRegistro338WebIss(agrupadoPorDataCredito);
    }

    /**
     * Reprocesses only the chosen line of the file, even when that line already has a debit id.
     */
    public void reprocessarByNumLinha(Long idArquivo, Long numLinha) {
        List<Registro338DTO> registro338DTOList = getListRegistros(idArquivo, numLinha);
        Map<LocalDate, List<Registro338DTO>> agrupadoPorDataCredito = getRegistros338Agrupados(registro338DTOList);
        log.debug("Linha agrupada por data credito [{}]", agrupadoPorDataCredito);
        webIssProcessorRegistro338Service.processarRegistro338WebIss(agrupadoPorDataCredito);
    }

    private List<Registro338DTO> getListRegistros(Long idArquivo) {
        return getArquivoById(idArquivo).stream()
                .filter(webIssRegistro338 -> isNull(webIssRegistro338.getIdDebito()))
                .map(Registro338DTO::from)
                .toList();
    }

    /**
     * numLinha must not be null, because equals is called on it. Rows with a null line number
     * never match. If several rows share the number, all of them are kept.
     */
    private List<Registro338DTO> getListRegistros(Long idArquivo, Long numLinha) {
        return getArquivoById(idArquivo).stream()
                .filter(webIssRegistro338 -> numLinha.equals(webIssRegistro338.getNumLinha()))
                .map(Registro338DTO::from)
                .toList();
    }

    private List<WebIssRegistro338> getArquivoById(Long idArquivo) {
        return webIssRegistro338Repository.findByIdArquivo(idArquivo);
    }

}
