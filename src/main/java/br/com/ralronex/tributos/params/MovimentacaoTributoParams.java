/*
 * Carries the query parameters for tax movements, with the kind and both ISO-format dates required
 * under bean validation. montaFiltro turns the optional fields into a string of SQL conditions,
 * each prefixed with " and ", that refer to the aliases filtro and filtro_pes.
 */
package br.com.ralronex.tributos.params;

import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.enums.TipoMovimentacaoTributo;

import java.time.LocalDate;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.springframework.format.annotation.DateTimeFormat;

@Data
public class MovimentacaoTributoParams {

    @NotNull(message = "Tipo Movimentação Tributo é obrigatório")
    private TipoMovimentacaoTributo tipoMovimentacaoTributo;

    @NotNull(message = "Data Inicial é obrigatório")
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate dataInicial;

    @NotNull(message = "Data Final é obrigatório")
    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate dataFinal;

    /**
     * The empty default makes montaFiltro skip the condition, the same as null.
     */
    private String cpfCnpj = "";
    private String contribuinte = "";
    private SituacaoLegal situacaoLegal;
    /**
     * A value of zero or below adds no condition.
     */
    private Long classificacaoTributo;

    private String addAND(String clausula) {
        return " and " + clausula;
    }

    /**
     * Conditions are appended in a fixed order, and the result is empty when no optional field is
     * set. Example: cpfCnpj "12" with classificacaoTributo 3 gives " and  filtro_pes.Cnpj_Cpf like
     * '%12%' and  filtro.idTipoCredito = 3".
     */
    public String montaFiltro() {
        StringBuilder filtro = new StringBuilder();
        // single quotes are doubled so the values stay inside the SQL literals
        if (StringUtils.isNotEmpty(cpfCnpj)) {
            filtro.append(addAND(" filtro_pes.Cnpj_Cpf like '%:cpfCnpj%'".replace(":cpfCnpj", cpfCnpj.replace("'", "''"))));
        }
        if (StringUtils.isNotEmpty(contribuinte)) {
            // Lowering both sides gives a case-insensitive substring match, and a name such as
            // O'Neil becomes O''Neil inside the literal.
            filtro.append(addAND(" lower(filtro_pes.nome) like lower('%:nome%')".replace(":nome", contribuinte.replace("'", "''"))));
        }
        if (Objects.nonNull(situacaoLegal) && situacaoLegal.equals(SituacaoLegal.NO_EXERCICIO)) {
            filtro.append(addAND(String.format(" filtro.situacaolegal = %d", SituacaoLegal.NO_EXERCICIO.getCodigo())));
        }
        // Any non-null situation other than NO_EXERCICIO selects both the DIVIDA_ATIVA and JUIZO
        // codes, so exactly one of the two situation branches runs.
        if (Objects.nonNull(situacaoLegal) && !situacaoLegal.equals(SituacaoLegal.NO_EXERCICIO)) {
            filtro.append(addAND(String.format(" filtro.situacaolegal in ( %d, %d )",
                    SituacaoLegal.DIVIDA_ATIVA.getCodigo(),
                    SituacaoLegal.JUIZO.getCodigo()
            )));
        }
        if (Objects.nonNull(classificacaoTributo) && classificacaoTributo > 0L) {
            // The Long is formatted with %d, so only digits reach the SQL text.
            filtro.append(addAND(String.format(" filtro.idTipoCredito = %d", classificacaoTributo)));
        }
        return filtro.toString();
    }
}
