/*
 * Builds an RSQL filter string from the search fields: the logradouro id is always included and
 * unquoted, while lado and faceQuadra are added with "and" only when non-null, quoted and escaped.
 * For logradouro 7 and ladoQuadra D'x, the result is logradouro.logradouro==7 and lado=='D\'x'.
 */
package br.com.ralronex.tributos.dto.integracaoelogeo;

import java.util.Optional;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class LogradouroTestadaElogeoSearchRequest {

    @NotNull
    private Long logradouro;
    private String ladoQuadra;
    private String faceQuadra;
    
    public String toRsqlSeach() {
        StringBuilder builder = new StringBuilder();
        
        builder.append(String.format("logradouro.logradouro==%s", logradouro));
        
        // Only null is skipped; an empty string still adds lado==''.
        Optional.ofNullable(ladoQuadra)
            .ifPresent(value -> builder.append(String.format(" and lado=='%s'", escapeRsql(ladoQuadra))));
        
        Optional.ofNullable(faceQuadra)
            .ifPresent(value -> builder.append(String.format(" and faceQuadra=='%s'", escapeRsql(faceQuadra))));
        
        return builder.toString();
    }

    // Escapes backslashes and single quotes so the value stays inside its quoted RSQL argument
    private static String escapeRsql(String value) {
        // Backslashes are doubled first; reversing the order would also double the backslashes
        // just added before quotes.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }
    
}
