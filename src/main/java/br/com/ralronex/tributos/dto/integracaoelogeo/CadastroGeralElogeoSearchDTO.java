/*
 * Collects optional location codes and two dates as search criteria and renders them as one RSQL
 * filter string. Spring binds the dates from yyyy-MM-dd text, and toRsqlSearch reads every field
 * once, passing text values through quote before inserting them.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import static java.lang.String.format;
import static java.lang.String.join;
import static java.util.Optional.ofNullable;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.format.annotation.DateTimeFormat;

@Data
public class CadastroGeralElogeoSearchDTO {

    private String distrito;

    private String setor;

    private String quadra;

    private String lote;

    private String unidade;

    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataInclusao;

    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private LocalDate dataAlteracao;

    /**
     * Builds an RSQL filter with one condition per non-null field, joined by " and ". With only
     * setor and lote set, it yields "setorLocalizacao.setor=in="X" and loteLocalizacao=in="Y"". Text
     * values are inserted double-quoted, with backslashes and quotes escaped.
     */
    public String toRsqlSearch() {
        List<String> condicoes = new ArrayList<>();

        ofNullable(distrito).ifPresent(value -> condicoes.add(format("distritoLocalizacao.distrito=in=%s", quote(distrito))));
        ofNullable(setor).ifPresent(value -> condicoes.add(format("setorLocalizacao.setor=in=%s", quote(setor))));
        ofNullable(quadra).ifPresent(value -> condicoes.add(format("quadraLocalizacao.quadra=in=%s", quote(quadra))));
        ofNullable(lote).ifPresent(value -> condicoes.add(format("loteLocalizacao=in=%s", quote(lote))));
        ofNullable(unidade).ifPresent(value -> condicoes.add(format("unidadeLocalizacao=in=%s", quote(unidade))));
        // Dates go in unquoted, through LocalDate.toString, as ISO text such as 2020-01-31, so
        // =ge= matches records on or after that day.
        ofNullable(dataInclusao).ifPresent(value -> condicoes.add(format("dataInclusao=ge=%s", dataInclusao)));
        ofNullable(dataAlteracao).ifPresent(value -> condicoes.add(format("dataAlteracao=ge=%s", dataAlteracao)));

        // With every field null the list is empty and the result is an empty string.
        return join(" and ", condicoes);
    }

    /**
     * Backslashes are doubled before quotes are escaped, so the backslash added in front of a
     * quote is not doubled again; for example a\b"c becomes "a\\b\"c".
     */
    private static String quote(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
