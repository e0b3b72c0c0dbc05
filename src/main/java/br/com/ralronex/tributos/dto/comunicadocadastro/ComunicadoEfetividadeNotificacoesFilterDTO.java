/*
 * Turns optional report filter values into an SQL where clause and into a readable summary of the
 * chosen filters. The date range is always included, and each other criterion is added only when
 * it is present.
 */
package br.com.ralronex.tributos.dto.comunicadocadastro;

import br.com.ralronex.tributos.dto.SituacaoNotificacaoComunicadoCadastro;
import br.com.ralronex.tributos.util.DateUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Objects;

public record ComunicadoEfetividadeNotificacoesFilterDTO(LocalDate dataInicial, LocalDate dataFinal,
                                                         SituacaoNotificacaoComunicadoCadastro situacaoNotificacao,
                                                         Long tipoCadastro, Long cadastroGeral, String cnpjCpf) {

    public String buildFilter() {
        // The caller must bind :dataInicial and :dataFinal, and the query must define the aliases
        // tc, tcc and p; between includes both end dates.
        StringBuilder filter = new StringBuilder("where tc.datageracao between :dataInicial and :dataFinal ");

        if (Objects.nonNull(situacaoNotificacao)) {
            // NAO_ENVIADA also matches rows whose situation column is null, so rows with no
            // recorded situation count as not sent.
            if (SituacaoNotificacaoComunicadoCadastro.NAO_ENVIADA.equals(situacaoNotificacao)) {
                filter.append(" AND (tcc.situacaonotificacao = '").append(situacaoNotificacao.name())
                        .append("' OR tcc.situacaonotificacao IS NULL)");
            } else {
                filter.append(" AND tcc.situacaonotificacao = '")
                        .append(situacaoNotificacao.name())
                        .append("'");
            }
        }

        // Numeric criteria are appended unquoted, so with only tipoCadastro = 3 set the clause
        // ends in " AND tcc.tipoCadastro = 3".
        if (Objects.nonNull(tipoCadastro)) {
            filter.append(" AND tcc.tipoCadastro = ").append(tipoCadastro);
        }

        if (Objects.nonNull(cadastroGeral)) {
            filter.append(" AND tcc.cadastroGeral = ").append(cadastroGeral);
        }

        // An empty string is treated like null, so no document clause is added.
        if (Objects.nonNull(cnpjCpf) && !cnpjCpf.isEmpty()) {
            // single quotes are doubled so the value stays inside the SQL literal
            filter.append(" AND p.cnpj_cpf = '").append(cnpjCpf.replace("'", "''")).append("'");
        }

        return filter.toString();
    }

    /**
     * Both dates must be non-null, or format throws a NullPointerException. Every part ends with "
     * | ", so the text keeps a trailing separator, and the declared type is Object although a
     * String is returned.
     */
    public Object getDescricaoFiltro() {
        DateTimeFormatter DATE_FORMATTER = DateUtils.DATE_TIME_FORMATTER_FORMATO_BRASILEIRO_BARRAS;

        StringBuilder descricaoFiltro = new StringBuilder();

        descricaoFiltro.append("Data Inicial: ").append(dataInicial.format(DATE_FORMATTER)).append(" | ");
        descricaoFiltro.append("Data Final: ").append(dataFinal.format(DATE_FORMATTER)).append(" | ");

        if (Objects.nonNull(situacaoNotificacao)) {
            descricaoFiltro.append("Situação Notificação: ").append(situacaoNotificacao.name()).append(" | ");
        }

        if (Objects.nonNull(tipoCadastro)) {
            descricaoFiltro.append("Tipo Cadastro: ").append(tipoCadastro).append(" | ");
        }

        if (Objects.nonNull(cadastroGeral)) {
            descricaoFiltro.append("Cadastro Geral: ").append(cadastroGeral).append(" | ");
        }

        if (Objects.nonNull(cnpjCpf) && !cnpjCpf.isEmpty()) {
            descricaoFiltro.append("CNPJ/CPF: ").append(cnpjCpf).append(" | ");
        }

        return descricaoFiltro.toString();
    }

}
