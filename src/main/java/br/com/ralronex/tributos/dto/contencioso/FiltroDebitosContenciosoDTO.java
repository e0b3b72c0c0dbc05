/*
 * Turns the filled-in fields of a contentious-debt search into one RSQL query string that excludes
 * installment-plan and re-installment records. getFiltro first runs both private checks, which
 * throw EloValidationException on bad input. It then adds one clause for each filled field in a
 * fixed order and joins the clauses with " and ".
 */
package br.com.ralronex.tributos.dto.contencioso;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.enums.TipoFiltroContenciosoDebito;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.util.ArrayList;
import java.util.Objects;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.Length;

@Data
public class FiltroDebitosContenciosoDTO {
    private Long entidade;
    private Long tipoCadastro;

    @Length(max = 100, message = "Permitido no máximo 100 caracteres para o cadastro geral.")
    private String cadastroGeral;

    @Length(max = 100, message = "Permitido no máximo 100 caracteres para o ano débito.")
    private String exercicioDebito;

    @Length(max = 100, message = "Permitido no máximo 100 caracteres para a dívida.")
    private String divida;

    private String subDivida;

    @Length(max = 100, message = "Permitido no máximo 100 caracteres para a parcela.")
    private String parcela;

    private Long idDebito;

    @NotNull(message = "O tipo do filtro é obrigatório")
    private TipoFiltroContenciosoDebito tipo;

    private Long numeroContrato;

    private Long anoContrato;

    private Long idParcelamento;

    private Long numeroAuto;

    private Long anoAuto;

    /**
     * Throws only when every field listed is null or blank; parcela and tipo are not in the list,
     * so a filter with only parcela set fails here.
     */
    private void validaFiltro() {
        if (Objects.isNull(this.entidade)
                && Objects.isNull(this.tipoCadastro)
                && StringUtils.isBlank(this.cadastroGeral)
                && StringUtils.isBlank(this.exercicioDebito)
                && StringUtils.isBlank(this.divida)
                && StringUtils.isBlank(this.subDivida)
                && Objects.isNull(this.numeroContrato)
                && Objects.isNull(this.anoContrato)
                && Objects.isNull(this.idParcelamento)
                && Objects.isNull(this.numeroAuto)
                && Objects.isNull(this.anoAuto)
                && Objects.isNull(this.idDebito)) {
            throw new EloValidationException("É necessário informar ao menos um filtro.");
        }
    }

    /**
     * A blank parcela needs no extra fields. A filled parcela requires tipoCadastro, cadastroGeral
     * and exercicioDebito all to be present.
     */
    private void validaCadastroInformadoParaParcela() {
        if (StringUtils.isBlank(this.parcela)) return;

        if (Objects.isNull(this.tipoCadastro)
                || StringUtils.isBlank(this.cadastroGeral)
                || StringUtils.isBlank(this.exercicioDebito))
            throw new EloValidationException("Para filtrar por parcela é necessário informar tipo de cadastro, cadastro geral e ano do débito.");
    }

    public boolean temFiltroParcela() {
        return StringUtils.isNotBlank(this.parcela);
    }

    /**
     * The general check runs first, so a request with only parcela gets the "ao menos um filtro"
     * message rather than the parcela-specific one.
     */
    public String getFiltro() {
        this.validaFiltro();
        this.validaCadastroInformadoParaParcela();

        var filtros = new ArrayList<String>();

        if (Objects.nonNull(this.tipoCadastro)) {
            filtros.add(MultiValueFilter.generateFiltersRsql(String.valueOf(this.tipoCadastro), "tipoCadastro"));
        }

        if (StringUtils.isNotBlank(this.cadastroGeral)) {
            filtros.add(MultiValueFilter.generateFiltersRsql(this.cadastroGeral, "cadastroGeralId"));
        }

        if (StringUtils.isNotBlank(this.exercicioDebito)) {
            filtros.add(MultiValueFilter.generateFiltersRsql(this.exercicioDebito, "exercicio"));
        }

        if (StringUtils.isNotBlank(this.divida)) {
            filtros.add(MultiValueFilter.generateFiltersRsql(this.divida, "guiaRecolhimento"));
        }

        if (StringUtils.isNotBlank(this.subDivida)) {
            filtros.add(MultiValueFilter.generateFiltersRsql(this.subDivida, "subDivida"));
        }

        // This clause is always added and is checked before the debit id, so a validated filter
        // never yields an empty string.
        filtros.add("(parcelado == false and reparcelado == false)");

        if (Objects.nonNull(this.idDebito)) {
            // A Long fills %d directly; idDebito 42 gives "(id == 42)".
            filtros.add(String.format("(id == %d)", this.idDebito));
        }

        // With tipoCadastro 3 and idDebito 42, the result is the tipoCadastro clause, then the
        // parcelado clause, then "(id == 42)", joined by " and ".
        return String.join(" and ", filtros);
    }

}
