/*
 * Runs petition-related queries through NamedParameterJdbcTemplate. Each query's SQL is read from
 * a classpath resource on every call, bound with named parameters from a MapSqlParameterSource and
 * mapped into DTO lists by the project's bean-property row mapper. Nothing is cached here, so
 * changing a resource file changes the query without touching this class, and the file's named
 * placeholders must match the names bound below.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.domain.TipoDocumentoEnum;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.DocumentoItemPeticaoDTO;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DocumentoPeticaoRepository {
    /**
     * Classpath path of the query that lists certificate items per petition; it binds :idPeticao.
     */
    private static final String SQL_PETICAO = "br/com/ralronex/tributos/repository/find-certidao-divida-ativa-por-peticao.sql";
    /**
     * Classpath path of the query that lists debt parcels per petition document; it binds
     * :documento.
     */
    private static final String SQL_DEBITO_PARCELA_PETICAO = "br/com/ralronex/tributos/repository/find-debito-parcela-por-peticao.sql";
    /**
     * Classpath path of the query that finds petitions linked to a given certificate; it binds
     * four certificate key parameters.
     */
    private static final String SQL_PETICAO_COM_CDA = "br/com/ralronex/tributos/repository/find-peticao-vinculado-com-certidao-divida-ativa.sql";
    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public DocumentoPeticaoRepository(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * Reads the SQL and binds idPeticao as the only parameter. Each result row becomes one
     * DocumentoItemPeticaoDTO. No rows yields an empty list.
     */
    public List<DocumentoItemPeticaoDTO> findAllDocumentoPeticaoCdaByPeticao(final Long idPeticao) {
        final var sql = FileUtils.readResourceAsString(SQL_PETICAO);

        final var parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("idPeticao", idPeticao);

        return namedParameterJdbcTemplate.query(sql, parameterSource, new RalronexBeanPropertyRowMapper<>(DocumentoItemPeticaoDTO.class));
    }

    /**
     * The argument is bound under the name documento, so the SQL resource must use :documento, not
     * :idDocumento.
     */
    public List<DebitoParcelaDTO> findDebitoParcelasPorPeticao(final Long idDocumento) {
        final var sql = FileUtils.readResourceAsString(SQL_DEBITO_PARCELA_PETICAO);

        final var parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("documento", idDocumento);

        return namedParameterJdbcTemplate.query(sql, parameterSource, new RalronexBeanPropertyRowMapper<>(DebitoParcelaDTO.class));
    }

    /**
     * The certificate type is not a caller argument. It is always bound to
     * TipoDocumentoEnum.CERTIDAO_DIVIDA_ATIVA's value, so this lookup only finds petitions tied to
     * documents of that type.
     */
    public List<DocumentoItemPeticaoDTO> findPeticaoVinculadaComCDA(final Long entidade, final Long exercicioCertidao, final Long documentoCertidao) {
        final var sql = FileUtils.readResourceAsString(SQL_PETICAO_COM_CDA);

        final var parameterSource = new MapSqlParameterSource();
        parameterSource.addValue("entidade", entidade);
        parameterSource.addValue("exercicioCertidao", exercicioCertidao);
        parameterSource.addValue("tipoDocumentoCertidao", TipoDocumentoEnum.CERTIDAO_DIVIDA_ATIVA.getValue());
        parameterSource.addValue("documentoCertidao", documentoCertidao);

        return namedParameterJdbcTemplate.query(sql, parameterSource, new RalronexBeanPropertyRowMapper<>(DocumentoItemPeticaoDTO.class));
    }
}
