/*
 * Applies a batch edit to a caller-supplied page of per-year street frontage rows and saves them.
 * The edit either sets fields to absolute values or changes them by a percent. Both helpers change
 * the page's entities in place, and batchUpdate then hands the same page to saveAll.
 * validateBatchUpdateSearch checks the RSQL search that selects the rows. batchUpdate never calls
 * it, so a caller that wants the year check must call it before loading and passing the page.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.rsql.extractor.AttributeGetterResult;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.LogradouroTestadaExercicio;
import br.com.ralronex.tributos.dto.LogradouroBatchUpdateDTO;
import br.com.ralronex.tributos.enums.TipoAlteracaoEnum;
import br.com.ralronex.tributos.repository.LogradouroTestadaExercicioRepository;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.stereotype.Service;

/**
 * Lombok generates the constructor that injects the final repository field.
 */
@RequiredArgsConstructor
@Service
public class LogradouroTestadaExercicioService extends CrudService<LogradouroTestadaExercicio, Long> {

    /**
     * Used only to persist the page after batchUpdate has changed its rows.
     */
    private final LogradouroTestadaExercicioRepository repository;

    /**
     * A null argument leaves its field unchanged. A non-null argument replaces the field outright.
     * Only the rows in the given page are touched.
     */
    private void updateLogradourosValor(Page<LogradouroTestadaExercicio> logradouroTestadasExercicios, Double valorIPTU, Double valorITBI, Double outrosValores, Double larguraRua) {
        logradouroTestadasExercicios.forEach(logradouroTestadasExercicio -> {
            // BigDecimal.valueOf goes through the double's shortest string form, so 12.5 is stored
            // as 12.5 and not as a long binary expansion.
            if (valorIPTU != null)
                logradouroTestadasExercicio.setValorTerreno(BigDecimal.valueOf(valorIPTU));
            if (valorITBI != null)
                logradouroTestadasExercicio.setValorTerrenoITBI(BigDecimal.valueOf(valorITBI));
            if (outrosValores != null)
                logradouroTestadasExercicio.setValorTerrenoOutro(BigDecimal.valueOf(outrosValores));
            if (larguraRua != null)
                logradouroTestadasExercicio.setLarguraRua(BigDecimal.valueOf(larguraRua));
        });
    }

    /**
     * Each argument is a percent change: new = old + old × p / 100. For example, old 200.00 with p
     * = 10 gives 200.00 + 0.1 × 200.00 = 220.00. A negative p lowers the value. The division keeps
     * 10 decimal places with HALF_EVEN rounding.
     */
    private void updateLogradourosPercentual(Page<LogradouroTestadaExercicio> logradouroTestadasExercicios, Double valorIPTU, Double valorITBI, Double outrosValores, Double larguraRua) {
        logradouroTestadasExercicios.forEach(logradouroTestadasExercicio -> {
            // A row whose current value is null throws NullPointerException in multiply when a
            // percent is given for that field.
            if (valorIPTU != null) {
                BigDecimal valorTerreno = logradouroTestadasExercicio.getValorTerreno();
                // Worked scale example: p = 2.5 gives 0.0250000000 (scale 10). Times 80.00 gives
                // 2.000000000000 (scale 12). Plus 80.00 gives 82.000000000000, so the stored value
                // keeps 12 decimal places.
                logradouroTestadasExercicio.setValorTerreno(BigDecimal.valueOf(valorIPTU).divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_EVEN).multiply(valorTerreno).add(valorTerreno));
            }
            if (valorITBI != null) {
                BigDecimal valorTerrenoITBI = logradouroTestadasExercicio.getValorTerrenoITBI();
                logradouroTestadasExercicio.setValorTerrenoITBI(BigDecimal.valueOf(valorITBI).divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_EVEN).multiply(valorTerrenoITBI).add(valorTerrenoITBI));
            }
            if (outrosValores != null) {
                BigDecimal valorOutrosValores = logradouroTestadasExercicio.getValorTerrenoOutro();
                logradouroTestadasExercicio.setValorTerrenoOutro(BigDecimal.valueOf(outrosValores).divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_EVEN).multiply(valorOutrosValores).add(valorOutrosValores));
            }
            // Street width follows the same percent rule as the three money fields.
            if (larguraRua != null) {
                BigDecimal valorLarguraRua = logradouroTestadasExercicio.getLarguraRua();
                logradouroTestadasExercicio.setLarguraRua(BigDecimal.valueOf(larguraRua).divide(BigDecimal.valueOf(100), 10, RoundingMode.HALF_EVEN).multiply(valorLarguraRua).add(valorLarguraRua));
            }
        });
    }

    /**
     * Only the first "exercicio" filter in the search is checked. Its value must be the current
     * year or later, and its operator must not be "!=". A non-numeric value throws
     * NumberFormatException.
     */
    public void validateBatchUpdateSearch(String search) {
        // Collects every filter on the "exercicio" field in the search. Only the first entry is
        // examined below.
        List<AttributeGetterResult> filtroExercicio = RsqlUtils.getFieldValues(search, "exercicio");
        if (filtroExercicio.isEmpty()) {
            throw new EloValidationException("É necessario filtrar por algum exercício para realizar a edição!");
        }
        // The value is parsed as an int and compared with the server's current year. Only "!=" is
        // rejected, so "==", "=ge=" or "=lt=" with a value of the current year or later all pass.
        if (Integer.parseInt(filtroExercicio.get(0).getValue()) >= LocalDate.now().getYear() && !filtroExercicio.get(0).getOperator().equals("!=")) {
            return;
        }
        // Reached when the first year filter is below the current year or uses "!=".
        throw new EloValidationException("É necessario filtrar por algum exercício igual ou maior que o atual!");
    }

    public void batchUpdate(LogradouroBatchUpdateDTO logradouroBatchUpdateDTO, Page<LogradouroTestadaExercicio> logradouroTestadaExercicios) {
        // Any other change type, including null, leaves the rows unchanged, but they are still
        // saved.
        if (Objects.equals(logradouroBatchUpdateDTO.getTipoAlteracao(), TipoAlteracaoEnum.VALOR))
            updateLogradourosValor(logradouroTestadaExercicios, logradouroBatchUpdateDTO.getValorTerrenoIPTU(), logradouroBatchUpdateDTO.getValorTerrenoITBI(), logradouroBatchUpdateDTO.getOutrosValores(), logradouroBatchUpdateDTO.getLarguraRua());
        else if (Objects.equals(logradouroBatchUpdateDTO.getTipoAlteracao(), TipoAlteracaoEnum.PERCENTUAL))
            updateLogradourosPercentual(logradouroTestadaExercicios, logradouroBatchUpdateDTO.getValorTerrenoIPTU(), logradouroBatchUpdateDTO.getValorTerrenoITBI(), logradouroBatchUpdateDTO.getOutrosValores(), logradouroBatchUpdateDTO.getLarguraRua());
        // Saves every row on the page, whether or not a helper changed it.
        repository.saveAll(logradouroTestadaExercicios);
    }

}
