/*
 * Turns an optional set of filters for collection journal entries into extra SQL conditions plus
 * their named parameters. buildWhereClause and buildMapSqlParameter use the same null and empty
 * checks, so each :placeholder they emit gets a bound value. All conditions begin with " AND " and
 * are meant to follow an existing WHERE. The four text filters are inserted as generated SQL and
 * get no bound parameters.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.core.metamodel.annotation.Caption;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoTributo;
import br.com.ralronex.tributos.util.MultiValueFilter;

import java.sql.Date;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

import lombok.Data;

import org.apache.commons.lang3.StringUtils;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

@Data
public class FiltroDiarioArrecadacaoDTO {

    /**
     * Required by bean validation. The exact date, start and end are each ANDed if set, so an
     * exact date outside the range gives no rows.
     */
    @NotNull
    @Caption("Data de Arrecadação")
    private LocalDate dataArrecadacao;

    private LocalDate dataArrecadacaoInicial;

    private LocalDate dataArrecadacaoFinal;

    private Pessoa pessoa;

    private TipoTributo tipoTributo;

    /**
     * Starts empty so the isEmpty checks below never see a fresh object's list as null.
     * setTipoMovimento adds to it.
     */
    private List<TipoMovimento> tiposMovimento = new ArrayList<>();

    private Long tipoCadastro;

    private String cadastroGeral;

    private String exercicioDebito;

    private String divida;

    private String subdivida;

    private SituacaoIntegracaoContabil situacaoIntegracaoContabil;

    private String addAndClause(String clause) {
        return " AND " + clause;
    }

    /**
     * Appends one condition per set field in a fixed order. A filter with no fields set gives an
     * empty string.
     */
    public String buildWhereClause() {
        StringBuilder where = new StringBuilder();

        if (Objects.nonNull(dataArrecadacao)) {
            where.append(addAndClause("lotecontabil.datalote = :dataArrecadacao"));
        }

        if (Objects.nonNull(dataArrecadacaoInicial)) {
            where.append(addAndClause("lotecontabil.datalote >= :dataArrecadacaoInicial"));
        }

        if (Objects.nonNull(dataArrecadacaoFinal)) {
            where.append(addAndClause("lotecontabil.datalote <= :dataArrecadacaoFinal"));
        }

        if (Objects.nonNull(pessoa)) {
            where.append(addAndClause("pessoa.pessoa = :idPessoa"));
        }

        if (Objects.nonNull(tipoTributo)) {
            where.append(addAndClause("receita.tiporeceita = :idTipoTributo"));
        }

        // One IN condition covers all chosen movement types. Its values are bound as a list in
        // buildMapSqlParameter.
        if (!tiposMovimento.isEmpty()) {
            where.append(addAndClause("lotecontabil.tipolote in (:tipoLote)"));
        }

        if (Objects.nonNull(tipoCadastro)) {
            where.append(addAndClause("debito.tipocadastro = :tipoCadastro"));
        }

        if (Objects.nonNull(situacaoIntegracaoContabil)) {
            where.append(addAndClause("lotecontabil.situacaoIntegracaoContabil = :situacaoIntegracaoContabil"));
        }

        // Blank text (null, empty or whitespace) is skipped. MultiValueFilter's returned text is
        // appended as is, since buildMapSqlParameter binds nothing for cadastroGeral,
        // exercicioDebito, divida or subdivida.
        if (StringUtils.isNotBlank(cadastroGeral)) {
            where.append(addAndClause(MultiValueFilter.generateFilters(cadastroGeral,"debito.cadastrogeral")));
        }

        if (StringUtils.isNotBlank(exercicioDebito)) {
            where.append(addAndClause(MultiValueFilter.generateFilters(exercicioDebito,"debito.exercicio")));
        }

        if (StringUtils.isNotBlank(divida)) {
            where.append(addAndClause(MultiValueFilter.generateFilters(divida,"debito.guiarecolhimento")));
        }

        if (StringUtils.isNotBlank(subdivida)) {
            where.append(addAndClause(MultiValueFilter.generateFilters(subdivida,"debito.subdivida")));
        }

        return where.toString();
    }

    /**
     * Binds entity ids instead of entities, for pessoa and tipoTributo, and dates as
     * java.sql.Date. It leaves out every field that buildWhereClause skipped.
     */
    public MapSqlParameterSource buildMapSqlParameter() {
        MapSqlParameterSource parameters = new MapSqlParameterSource();

        if (Objects.nonNull(dataArrecadacao)) {
            parameters.addValue("dataArrecadacao", Date.valueOf(dataArrecadacao));
        }

        if (Objects.nonNull(dataArrecadacaoInicial)) {
            parameters.addValue("dataArrecadacaoInicial", Date.valueOf(dataArrecadacaoInicial));
        }

        if (Objects.nonNull(dataArrecadacaoFinal)) {
            parameters.addValue("dataArrecadacaoFinal", Date.valueOf(dataArrecadacaoFinal));
        }

        if (Objects.nonNull(pessoa)) {
            parameters.addValue("idPessoa", pessoa.getId());
        }

        if (Objects.nonNull(tipoTributo)) {
            parameters.addValue("idTipoTributo", tipoTributo.getId());
        }

        if (!tiposMovimento.isEmpty()) {
            // Stored as enum constant names, so tipolote is compared against text values such as
            // the constant's declared name.
            parameters.addValue("tipoLote", tiposMovimento.stream().map(Enum::name).collect(Collectors.toList()));
        }

        if (Objects.nonNull(tipoCadastro)) {
            parameters.addValue("tipoCadastro", tipoCadastro);
        }

        if (Objects.nonNull(situacaoIntegracaoContabil)) {
            // SQL type 12 is java.sql.Types.VARCHAR, declaring the enum parameter as character
            // data.
            parameters.addValue("situacaoIntegracaoContabil", situacaoIntegracaoContabil, 12);
        }

        return parameters;
    }

    /**
     * Adds to the list instead of replacing it, so repeated calls accumulate types and duplicates
     * are kept, each adding to the IN list.
     */
    public void setTipoMovimento(TipoMovimento tipoMovimento) {
        tiposMovimento.add(tipoMovimento);
    }
}
