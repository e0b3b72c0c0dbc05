/*
 * Collects optional search criteria, with dates bound in ISO format, and turns each criterion that
 * is set into a SQL condition. buildFiltroDocumento appends the conditions in a fixed order
 * against the aliases DOC, PJ and SO, so the caller's query must define those aliases. The status
 * filter uses one of two schemes: a single situation column, or the legacy sent and success flags.
 */
package br.com.ralronex.tributos.dto.sisobra;

import java.time.LocalDate;
import java.util.Objects;
import java.util.Set;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;
import org.springframework.format.annotation.DateTimeFormat;

@NoArgsConstructor
@ToString
@Data
public class FiltroSisObraDTO {

    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate dataInicial;

    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate dataFinal;

    @DateTimeFormat(iso = DateTimeFormat.ISO.DATE)
    private LocalDate dataEmissao;

    private Long tipoDocumento;

    private Long documento;

    private Long tipoCadastro;

    private Long cadastroGeral;

    private Long contribuinteProprietario;

    private Long projeto;

    private Long exercicioProjeto;

    private Long exercicioDocumento;
    private String statusEnvio;

    /**
     * Allowed values for the situation-column scheme; any other status adds no condition there.
     */
    private static final Set<String> STATUS_SITUACAO_ENVIO_DOC = Set.of(
            "PENDENTE",
            "PROCESSANDO",
            "ENVIADO",
            "ERRO"
    );

    /**
     * Uses the legacy sent/success flag scheme for the status filter.
     */
    public String buildFiltroDocumento() {
        return buildFiltroDocumento(false);
    }

    /**
     * Each set field adds one clause, so documento 5 and exercicioDocumento 7 give " and
     * DOC.DOCUMENTO = 5 and DOC.EXERCICIO = 7"; with nothing set the result is an empty string.
     */
    public String buildFiltroDocumento(boolean usaSituacaoEnvioDoc) {
        final String statusAlias = "SO";
        final String documentoAlias = "DOC";
        final String projetoAlias = "PJ";

        var filtro = new StringBuilder();
        if (Objects.nonNull(dataEmissao)) {
            // LocalDate prints as yyyy-MM-dd, and the column is cast to DATE so any time of day is
            // ignored.
            filtro.append(addAND(String.format("CAST(%s.DATAEMISSAO AS DATE) = DATE '%s'", documentoAlias, dataEmissao)));
        }
        if (Objects.nonNull(tipoDocumento)) {
            filtro.append(addAND(String.format("%s.TIPODOCUMENTO = %d", documentoAlias, tipoDocumento)));
        }
        if (Objects.nonNull(documento)) {
            filtro.append(addAND(String.format("%s.DOCUMENTO = %d", documentoAlias, documento)));
        }
        if (Objects.nonNull(tipoCadastro)) {
            filtro.append(addAND(String.format("%s.TIPOCADASTRO = %d", documentoAlias, tipoCadastro)));
        }
        if (Objects.nonNull(cadastroGeral)) {
            filtro.append(addAND(String.format("%s.CADASTROGERAL = %d", documentoAlias, cadastroGeral)));
        }
        if (Objects.nonNull(projeto)) {
            filtro.append(addAND(String.format("%s.PROJETO = %d", documentoAlias, projeto)));
        }
        if (Objects.nonNull(exercicioProjeto)) {
            filtro.append(addAND(String.format("%s.EXERCICIOPROJETO = %d", documentoAlias, exercicioProjeto)));
        }
        if (Objects.nonNull(contribuinteProprietario)) {
            final var contribuinte = contribuinteProprietario.toString();
            // The project's owner takes precedence, and the document's own person is used when the
            // project has none.
            filtro.append(addAND(String.format("COALESCE(%s.PESSOA, %s.PESSOA) = %s", projetoAlias, documentoAlias, contribuinte)));
        }
        if (Objects.nonNull(exercicioDocumento)) {
            filtro.append(addAND(String.format("%s.EXERCICIO = %d", documentoAlias, exercicioDocumento)));
        }

        // A blank status adds no condition in either scheme.
        if (StringUtils.isNotBlank(statusEnvio)) {
            if (usaSituacaoEnvioDoc) {
                appendFiltroSituacaoEnvioDoc(filtro, statusAlias);
            } else {
                appendFiltroEnviadoLegado(filtro, statusAlias);
            }
        }

        return filtro.toString();
    }

    private void appendFiltroSituacaoEnvioDoc(StringBuilder filtro, String statusAlias) {
        // Upper-casing makes the match case-insensitive, and a null situation counts as PENDENTE,
        // so "pendente" also matches rows with no situation yet.
        final var status = statusEnvio.toUpperCase();
        if (STATUS_SITUACAO_ENVIO_DOC.contains(status)) {
            filtro.append(addAND(String.format("COALESCE(%s.SITUACAOENVIODOC,'PENDENTE') = '%s'", statusAlias, status)));
        }
    }

    private void appendFiltroEnviadoLegado(StringBuilder filtro, String statusAlias) {
        // Null flags count as N, so unsent rows match neither SUCESSO nor ERRO, and any other
        // status value adds nothing.
        if (StringUtils.equalsIgnoreCase(statusEnvio, "SUCESSO")) {
            filtro.append(addAND(String.format(
                    "COALESCE(%s.ENVIADO,'N') = 'S' AND COALESCE(%s.ENVIADOCOMSUCESSO,'N') = 'S'",
                    statusAlias, statusAlias)));
        }
        if (StringUtils.equalsIgnoreCase(statusEnvio, "ERRO")) {
            filtro.append(addAND(String.format(
                    "COALESCE(%s.ENVIADO,'N') = 'S' AND COALESCE(%s.ENVIADOCOMSUCESSO,'N') = 'N'",
                    statusAlias, statusAlias)));
        }
    }

    /**
     * The leading " and " means the fragment must follow an existing condition in the caller's
     * WHERE clause.
     */
    private String addAND(String clausula) {
        return " and " + clausula;
    }
}
