/*
 * Runs plain SQL with NamedParameterJdbcTemplate instead of JPA, reading each statement from a
 * classpath resource file on every call. Named parameters are bound through MapSqlParameterSource,
 * and each row is mapped onto a DTO by RalronexBeanPropertyRowMapper. Two of the three methods
 * edit the SQL text before running it, replacing a placeholder marker in the file with a filter or
 * a WHERE clause, so those markers must stay in the resource files exactly as written here.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.dto.CertidaoDividaAtivaDTO;
import br.com.ralronex.tributos.dto.ExtratoDebitoDTO;
import br.com.ralronex.tributos.dto.documento.peticao.CdaGeracaoPeticaoDTO;
import br.com.ralronex.tributos.dto.documento.peticao.GeracaoLotePeticaoDTO;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class CertidaoDividaAtivaRepository {

    /**
     * Classpath location of the SQL that finds certidoes for one debit parcela; its named
     * parameters must match those bound in findByDebitoParcela.
     */
    private static final String SQL_CONSULTA_CDA_POR_PARCELA = "br/com/ralronex/tributos/repository/find-certidao-divida-ativa-por-parcela.sql";
    /**
     * Classpath location of the SQL for petition generation; the file must contain the $[FILTROS]
     * marker that findCdaGeracaoPeticao replaces.
     */
    private static final String SQL_CONSULTA_CDA_GERACAO_PETICAO = "br/com/ralronex/tributos/repository/documento/peticao/find-cdas-geracao-peticao.sql";
    /**
     * Classpath location of the debit statement SQL; the file must contain the [WHERE_TEMPLATE]
     * marker that findDebitosExtratoCda replaces.
     */
    private static final String SQL_EXTRATO_DEBITOS_CDA = "br/com/ralronex/tributos/repository/extrato-debitos-cda.sql";

    /**
     * Injected through the constructor and shared by all three queries.
     */
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public CertidaoDividaAtivaRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * Finds the certidoes tied to one parcela by binding all seven parts of its composite key as
     * separate named parameters.
     */
    public List<CertidaoDividaAtivaDTO> findByDebitoParcela(DebitoParcelaId parcela) {
        // The resource is read again on each call; nothing in this class caches the text.
        String sql = FileUtils.readResourceAsString(SQL_CONSULTA_CDA_POR_PARCELA);

        MapSqlParameterSource parameters = new MapSqlParameterSource();

        parameters.addValue("entidade", parcela.getEntidade());
        parameters.addValue("exercicio", parcela.getExercicio());
        parameters.addValue("tipoCadastro", parcela.getTipoCadastro());
        parameters.addValue("cadastroGeral", parcela.getCadastroGeral());
        parameters.addValue("divida", parcela.getDivida());
        parameters.addValue("subDivida", parcela.getSubDivida());
        parameters.addValue("parcela", parcela.getParcela());


        // Column names are matched to CertidaoDividaAtivaDTO properties; an empty match yields an
        // empty list, not null.
        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(CertidaoDividaAtivaDTO.class));
    }

    /**
     * Loads the CDAs eligible for a petition batch; only entidade is bound as a parameter, and all
     * other criteria come from the DTO's filter text.
     */
    public List<CdaGeracaoPeticaoDTO> findCdaGeracaoPeticao(GeracaoLotePeticaoDTO geracaoLotePeticaoDTO, Long entidade) {
        String sql = FileUtils.readResourceAsString(SQL_CONSULTA_CDA_GERACAO_PETICAO);

        MapSqlParameterSource parameters = new MapSqlParameterSource();

        parameters.addValue("entidade", entidade);
        // The text returned by filtro() is placed verbatim into the SQL instead of being bound, so
        // it must be valid SQL at the marker's position and cannot use this method's parameter map
        // beyond :entidade.
        String sqlComFiltro = sql.replace("$[FILTROS]", geracaoLotePeticaoDTO.filtro());

        return namedParameterJdbcTemplate.query(sqlComFiltro, parameters, new RalronexBeanPropertyRowMapper<>(CdaGeracaoPeticaoDTO.class));
    }

    /**
     * Builds a debit statement for several certidao documents at once, filtered by their idkey
     * values.
     */
    public List<ExtratoDebitoDTO> findDebitosExtratoCda(List<Long> idDocumento) {
        // Injects an IN clause at the marker; NamedParameterJdbcTemplate expands :ids to one
        // placeholder per list element, so three ids become (?, ?, ?).
        String sql = FileUtils.readResourceAsString(SQL_EXTRATO_DEBITOS_CDA)
                .replace("[WHERE_TEMPLATE]","WHERE doc.idkey in (:ids)");
        MapSqlParameterSource params = new MapSqlParameterSource("ids", idDocumento);

        return namedParameterJdbcTemplate.query(sql, params, new RalronexBeanPropertyRowMapper<>(ExtratoDebitoDTO.class));
    }
}
