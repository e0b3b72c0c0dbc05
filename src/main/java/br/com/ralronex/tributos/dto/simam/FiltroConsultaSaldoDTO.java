/*
 * Holds the inputs of a balance query and turns them into an extra query condition. buildFiltro
 * appends one " and " clause per filled field through MultiValueFilter, and validaDatas rejects
 * bad date ranges. Both methods dereference tipoConsultaSaldo or the dates without null checks, so
 * the @NotNull constraints must be validated before either is called.
 */
package br.com.ralronex.tributos.dto.simam;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.enums.TipoConsultaSaldoSimAm;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.io.Serializable;
import java.time.LocalDate;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;

@Data
public class FiltroConsultaSaldoDTO implements Serializable {

    private String numeroCredito;
    private String numeroDivida;
    private String tipoCredito;
    @NotNull(message = "O Tipo da Consulta precisa ser informado.")
    private TipoConsultaSaldoSimAm tipoConsultaSaldo;
    @NotNull(message = "A data inicial precisa ser informada.")
    private LocalDate dataInicial;
    @NotNull(message = "A data final precisa ser informada.")
    private LocalDate dataFinal;

    private String addAND(String clausula) {
        return " and " + clausula;
    }

    /**
     * Returns an empty string when nothing is filled; otherwise every clause begins with " and ",
     * so the text only reads correctly after an earlier condition.
     */
    public String buildFiltro() {
        StringBuilder filtro = new StringBuilder();

        // The query type picks which number filter applies: with CREDITO a filled numeroDivida is
        // ignored, and with DIVIDA numeroCredito is ignored.
        if (tipoConsultaSaldo.equals(TipoConsultaSaldoSimAm.CREDITO) && StringUtils.isNotBlank(numeroCredito)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(numeroCredito, "filtro.nrcredito")));
        }

        if (tipoConsultaSaldo.equals(TipoConsultaSaldoSimAm.DIVIDA) && StringUtils.isNotBlank(numeroDivida)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(numeroDivida, "filtro.nrdivida")));
        }

        // The credit type filter applies whatever the query type.
        if (StringUtils.isNotBlank(tipoCredito)) {
            filtro.append(addAND(MultiValueFilter.generateFilters(tipoCredito, "filtro.idTipoCredito")));
        }

        return filtro.toString();
    }

    public void validaDatas() {
        // isAfter is strict, so equal start and end dates pass.
        if (dataInicial.isAfter(dataFinal)) {
            throw new EloValidationException("Intervalo de datas inválido, favor corrija para prosseguir.");
        }

        // Checked against today's system date, so a start date of tomorrow fails even when the end
        // date is later.
        if (dataInicial.isAfter(LocalDate.now())) {
            throw new EloValidationException("Não é possível consultar uma competência maior que a atual.");
        }
    }
}
