/*
 * Collects the filters for generating a rol and turns them into a Rol entity, a where-clause
 * fragment and a matching MapSqlParameterSource. The three build methods share
 * buildWhereOnlyDebito and differ only in the one clause they append after it. Each clause starts
 * with " and ", so callers must place the result after an existing condition. The tipoCadastro,
 * tributo and ignorarIntervaloDividas placeholders use the same guard in the where builder and the
 * parameter builder, so one is written only when its value is bound. idRol, situacaoLegal and
 * dataLimiteVencimento are bound on every call, whether the where text uses them or not.
 */
package br.com.ralronex.tributos.dto.rol;

import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.rol.Rol;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.time.LocalDate;
import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

import static br.com.ralronex.tributos.security.SecurityUtils.getUserAise;
import static java.lang.Boolean.TRUE;
import static java.lang.String.format;
import static java.util.Objects.isNull;
import static org.apache.commons.lang3.StringUtils.isBlank;

@Data
public class GeraRolDTO {

    /**
     * toEntity calls getYear on this and buildParams binds it, so a null slipping past validation
     * makes toEntity throw NullPointerException.
     */
    @NotNull(message = "A data de referência deve ser informada")
    private LocalDate dataReferencia;
    private TipoCadastro tipoCadastro;
    private String cadastroGeral;
    private String anoDivida;
    private String divida;
    private String subDivida;
    private String tributo;
    private String observacao;
    private RolSituacaoDebito situacaoDebito;
    private List<Long> ignorarIntervaloDividas;
    private Long idRol;
    /**
     * Starts as TRUE; if a caller sets null, calcularAcrescimos() reads it as false.
     */
    private Boolean calcularAcrescimos = TRUE;

    private static final String AND = " and ";
    private static final String TIPO_CADASTRO = "tipoCadastro";
    private static final String TRIBUTO_PARAM = "tributo";
    private static final String IGNORAR_INTERVALO_DIVIDAS = "ignorarIntervaloDividas";
    private static final String ID_ROL = "idRol";
    private static final String SITUACAO_LEGAL = "situacaoLegal";
    private static final String DATA_LIMITE_VENCIMENTO = "dataLimiteVencimento";
    /**
     * Correlated subquery on the tribdebito alias: it drops debts whose exercicio already has rows
     * under the bound idRol.
     */
    private static final String NOT_EXISTS_ROL_BY_EXERCICIO =
            "not exists (select 1 from aise.tribroldebito tribroldebito where tribroldebito.idrol = :idRol and tribroldebito.exercicio = tribdebito.exercicio)";

    /**
     * Null-safe read, so only an explicit TRUE enables the calculation.
     */
    public boolean calcularAcrescimos() {
        return Boolean.TRUE.equals(calcularAcrescimos);
    }

    /**
     * Exercicio is the year of dataReferencia, while dataInicio is the current date, not the
     * reference date.
     */
    public Rol toEntity() {
        final Rol rol = new Rol();
        rol.setExercicio((long) dataReferencia.getYear());
        rol.setDataInicio(LocalDate.now());
        rol.setDescricao(observacao);
        rol.setUsuario(getUserAise());
        return rol;
    }

    /**
     * Returns an empty string when no filter is set; otherwise the clauses follow the order of the
     * calls, each led by " and ".
     */
    public String buildWhereOnlyDebito() {
        final StringBuilder where = new StringBuilder();
        this.appendTipoCadastro(where);
        this.appendCadastroGeral(where);
        this.appendAnoDivida(where);
        this.appendDivida(where);
        this.appendSubDivida(where);
        this.appendIgnorarIntervaloDividas(where);
        return where.toString();
    }

    /**
     * Uses :idRol, which buildParams always binds, even when idRol is null.
     */
    public String buildWhereOnlyDebitoAndNotExistsRolByExercicio() {
        final StringBuilder where = new StringBuilder(this.buildWhereOnlyDebito());
        this.appendNotExistsRolByExercicio(where);
        return where.toString();
    }

    /**
     * Adds the tributo clause on the tribdebitoparcelareceita alias, so use it only in queries
     * that join that table.
     */
    public String buildWhere() {
        final StringBuilder where = new StringBuilder(this.buildWhereOnlyDebito());
        this.appendTributo(where);
        return where.toString();
    }

    /**
     * Binds the parameter values in a single source that serves any of the three where variants.
     */
    public MapSqlParameterSource buildParams() {
        final MapSqlParameterSource params = new MapSqlParameterSource();
        this.addValueTipoCadastro(params);
        this.addValueTributo(params);
        this.addValueIgnorarIntervaloDividas(params);
        this.addValueIdRol(params);
        this.addValueSituacaoLegal(params);
        this.addValueDataLimiteVencimento(params);
        return params;
    }

    private String addAnd(String clause) {
        return AND + clause;
    }

    private void appendNotExistsRolByExercicio(final StringBuilder where) {
        where.append(addAnd(NOT_EXISTS_ROL_BY_EXERCICIO));
    }

    private void appendTipoCadastro(final StringBuilder where) {
        // With no tipoCadastro the debts are not filtered by registration type.
        if (isNull(tipoCadastro)) return;
        where.append(addAnd(format("tribdebito.tipocadastro = :%s", TIPO_CADASTRO)));
    }

    private void appendCadastroGeral(final StringBuilder where) {
        if (isBlank(cadastroGeral)) return;
        where.append(addAnd(MultiValueFilter.generateFilters(cadastroGeral, "tribdebito.cadastrogeral")));
    }

    private void appendAnoDivida(final StringBuilder where) {
        if (isBlank(anoDivida)) return;
        where.append(addAnd(MultiValueFilter.generateFilters(anoDivida, "tribdebito.exercicio")));
    }

    private void appendDivida(final StringBuilder where) {
        if (isBlank(divida)) return;
        where.append(addAnd(MultiValueFilter.generateFilters(divida, "tribdebito.guiarecolhimento")));
    }

    private void appendSubDivida(final StringBuilder where) {
        if (isBlank(subDivida)) return;
        where.append(addAnd(MultiValueFilter.generateFilters(subDivida, "tribdebito.subdivida")));
    }

    private void appendTributo(final StringBuilder where) {
        if (isBlank(tributo)) return;
        where.append(addAnd(format("tribdebitoparcelareceita.receita = :%s", TRIBUTO_PARAM)));
    }

    private void appendIgnorarIntervaloDividas(final StringBuilder where) {
        // A null or empty list adds nothing, so no empty "not in ()" is produced.
        if (isNull(ignorarIntervaloDividas) || ignorarIntervaloDividas.isEmpty()) return;
        where.append(addAnd(format("tribdebito.guiarecolhimento not in (:%s)", IGNORAR_INTERVALO_DIVIDAS)));
    }

    private void addValueTipoCadastro(final MapSqlParameterSource params) {
        // Binds the enum's getValue(), not the enum itself, matching what appendTipoCadastro
        // compares against.
        if (isNull(tipoCadastro)) return;
        params.addValue(TIPO_CADASTRO, tipoCadastro.getValue());
    }

    private void addValueTributo(final MapSqlParameterSource params) {
        if (isBlank(tributo)) return;
        params.addValue(TRIBUTO_PARAM, tributo);
    }

    private void addValueIgnorarIntervaloDividas(final MapSqlParameterSource params) {
        // Same guard as appendIgnorarIntervaloDividas; the list is bound whole so the driver
        // expands the in-list.
        if (isNull(ignorarIntervaloDividas) || ignorarIntervaloDividas.isEmpty()) return;
        params.addValue(IGNORAR_INTERVALO_DIVIDAS, ignorarIntervaloDividas);
    }

    private void addValueSituacaoLegal(final MapSqlParameterSource params) {
        if (isNull(situacaoDebito)) {
            params.addValue(SITUACAO_LEGAL, RolSituacaoDebito.TODOS.getValues());
            return;
        }

        params.addValue(SITUACAO_LEGAL, situacaoDebito.getValues());
    }

    private void addValueDataLimiteVencimento(final MapSqlParameterSource params) {
        // Bound on every call to dataReferencia, even though no clause built here refers to it.
        params.addValue(DATA_LIMITE_VENCIMENTO, dataReferencia);
    }

    private void addValueIdRol(final MapSqlParameterSource params) {
        params.addValue(ID_ROL, idRol);
    }
}
