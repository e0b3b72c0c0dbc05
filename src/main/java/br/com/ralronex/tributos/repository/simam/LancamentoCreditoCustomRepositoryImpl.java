/*
 * Reads credit launch records from TCELANCCREDITO with plain SQL through a
 * NamedParameterJdbcTemplate and maps each row by property name into DTOs. Two queries return
 * existing loads tagged with a composite key: one is filtered by entity and launch date range, the
 * other by an implantation control id. A third query lists launches for a period. Each public
 * method builds a parameter source whose names match the colon placeholders of its SQL, takes the
 * SQL from a private builder and runs it.
 */
package br.com.ralronex.tributos.repository.simam;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoCargaExistenteDTO;
import br.com.ralronex.tributos.dto.simam.LancamentoCreditoDTO;

import java.sql.Date;
import java.sql.Types;
import java.time.LocalDate;
import java.time.Month;
import java.util.List;

import org.springframework.data.repository.query.Param;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class LancamentoCreditoCustomRepositoryImpl implements LancamentoCreditoCustomRepository {

    /**
     * Parameter names shared by the SQL builders and the public methods; each value must equal a
     * :name placeholder in the SQL text, or binding fails.
     */
    private static final String ENTIDADE = "entidade";
    private static final String PESSOA = "idPessoa";
    private static final String DATA_INICIAL = "dataInicial";
    private static final String DATA_FINAL = "dataFinal";
    private static final String CONTROLE = "idControle";

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    public LancamentoCreditoCustomRepositoryImpl(NamedParameterJdbcTemplate namedParameterJdbcTemplate) {
        this.namedParameterJdbcTemplate = namedParameterJdbcTemplate;
    }

    /**
     * CHAVE joins nature, credit type, operation type, the guia's FUNDAMENTOLEGAL and the launch
     * date as yyyy-MM-dd with '-', so 1, 3, 2 and L give 1-3-2-L- followed by the date. The joins
     * run from credit through debit links and parcels to the guia, so one credit can match many
     * rows, and DISTINCT folds them to one row per credit and key. BETWEEN includes both end
     * dates.
     */
    private String getSqlCargeExistenteLancamentoCredito() {
        return
                "SELECT DISTINCT " +
                        " A.IDTIPONATUREZACREDITO||'-'||A.IDTIPOCREDITO||'-'||A.IDTIPOOPERACAOCREDITO||'-'||TGR.FUNDAMENTOLEGAL||'-'||to_char(A.DTLANCAMENTO, 'yyyy-MM-dd') AS CHAVE, " +
                        " A.IDTCELANCCREDITO AS ID, " +
                        " A.NRCREDITO, " +
                        " A.NRANOCREDITO " +
                        "FROM TCELANCCREDITO A " +
                        "JOIN TCEDEBITOLANCCREDITO B " +
                        " ON A.IDTCELANCCREDITO = B.IDTCELANCCREDITO " +
                        "JOIN TRIBDEBITOPARCELARECEITA TDPR " +
                        " ON B.IDDEBITOPARCELARECEITA = TDPR.IDDEBITOPARCELARECEITA " +
                        "JOIN TRIBGUIARECOLHIMENTO TGR " +
                        " ON TDPR.ENTIDADE = TGR.ENTIDADE " +
                        "AND TDPR.EXERCICIO = TGR.EXERCICIO " +
                        "AND TDPR.GUIARECOLHIMENTO = TGR.GUIARECOLHIMENTO " +
                        "WHERE TDPR.ENTIDADE = :entidade " +
                        "AND A.DTLANCAMENTO BETWEEN :dataInicial AND :dataFinal " +
                        "ORDER BY A.IDTCELANCCREDITO  ";
    }

    /**
     * Same columns and joins as the date-based load query, plus TCECONTROLEIMPLANTACAOITEM, so
     * only credits whose parcels belong to the given control are returned, with no entity or date
     * filter.
     */
    private String getSqlCargeExistenteLancamentoCreditoImplantacaoSaldo() {
        return
                "SELECT DISTINCT " +
                        " A.IDTIPONATUREZACREDITO||'-'||A.IDTIPOCREDITO||'-'||A.IDTIPOOPERACAOCREDITO||'-'||TGR.FUNDAMENTOLEGAL||'-'||to_char(A.DTLANCAMENTO, 'yyyy-MM-dd') AS CHAVE, " +
                        " A.IDTCELANCCREDITO AS ID, " +
                        " A.NRCREDITO, " +
                        " A.NRANOCREDITO " +
                        "FROM TCELANCCREDITO A " +
                        "JOIN TCEDEBITOLANCCREDITO B " +
                        " ON A.IDTCELANCCREDITO = B.IDTCELANCCREDITO " +
                        "JOIN TRIBDEBITOPARCELARECEITA TDPR " +
                        " ON B.IDDEBITOPARCELARECEITA = TDPR.IDDEBITOPARCELARECEITA " +
                        "JOIN TRIBGUIARECOLHIMENTO TGR " +
                        " ON TDPR.ENTIDADE = TGR.ENTIDADE " +
                        "AND TDPR.EXERCICIO = TGR.EXERCICIO " +
                        "AND TDPR.GUIARECOLHIMENTO = TGR.GUIARECOLHIMENTO " +
                        "JOIN TCECONTROLEIMPLANTACAOITEM TCII " +
                        " ON TDPR.IDDEBITOPARCELARECEITA = TCII.IDDEBITOPARCELARECEITA " +
                        "WHERE TCII.IDCONTROLE = :idControle " +
                        "ORDER BY A.IDTCELANCCREDITO ";
    }

    @Override
    public List<LancamentoCreditoCargaExistenteDTO> getCargaExistenteLancamentoCredito(Long entidade, LocalDate dataInicial, LocalDate dataFinal) {
        // Date.valueOf throws a NullPointerException on a null date, so both bounds are required.
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);

        String sql = getSqlCargeExistenteLancamentoCredito();

        return namedParameterJdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(LancamentoCreditoCargaExistenteDTO.class));
    }

    @Override
    public List<LancamentoCreditoCargaExistenteDTO> getCargaExistenteLancamentoCreditoImplantacaoSaldo(Long idControle) {
        // Only the control id is bound; a null id matches no row in the WHERE comparison, so the
        // result is an empty list.
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(CONTROLE, idControle);

        String sql = getSqlCargeExistenteLancamentoCreditoImplantacaoSaldo();

        return namedParameterJdbcTemplate.query(sql, parameters,
                new RalronexBeanPropertyRowMapper<>(LancamentoCreditoCargaExistenteDTO.class));
    }

    /**
     * $FILTRO is a literal marker that findLancamentos replaces before execution, and :idPessoa is
     * echoed back as IDPESSOA so each row carries the given person. The left join keeps launches
     * with no matching act in the entity, and their cdcontroleleiato is then null.
     */
    private String getSqlLancamentos() {
        return "SELECT DISTINCT " +
                "  :idPessoa AS IDPESSOA, " +
                "  A.NRANOCREDITO, " +
                "  A.NRCREDITO, " +
                "  A.IDTIPONATUREZACREDITO, " +
                "  A.IDTIPOCREDITO, " +
                "  A.IDTIPOOPERACAOCREDITO, " +
                "  A.DTLANCAMENTO, " +
                "  A.VLLANCAMENTO, " +
                "  ato.idtce as cdcontroleleiato " +
                "FROM TCELANCCREDITO A " +
                " left join cgato ato on ato.entidade = :entidade and ato.idato = a.cdcontroleleiato " +
                "WHERE $FILTRO " +
                "ORDER BY A.NRANOCREDITO, A.NRCREDITO ";
    }

    @Override
    public List<LancamentoCreditoDTO> findLancamentos(@Param("entidade") Long entidade, @Param("idPessoa") Long idPessoa,
                                                      @Param("dataInicial") LocalDate dataInicial, @Param("dataFinal") LocalDate dataFinal) {

        // A start in January also takes that year's balance implantation launches: a start in
        // January of year Y adds rows with IDTIPOOPERACAOCREDITO 2 and NRANOCREDITO Y even when
        // their launch date falls outside the range. A start in February adds nothing.
        boolean consideraImplantacaoSaldo = Month.JANUARY.equals(dataInicial.getMonth());

        String filtroBase = "A.DTLANCAMENTO between :dataInicial and :dataFinal ";
        String filtro = consideraImplantacaoSaldo ?
                filtroBase + " OR (a.IDTIPOOPERACAOCREDITO = 2 and a.nranocredito = :exercicio)" :
                filtroBase;

        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue(PESSOA, idPessoa);
        parameters.addValue(ENTIDADE, entidade);
        parameters.addValue(DATA_INICIAL, Date.valueOf(dataInicial), Types.DATE);
        parameters.addValue(DATA_FINAL, Date.valueOf(dataFinal), Types.DATE);
        // Bound only in the January case, because only that filter text contains :exercicio.
        if (consideraImplantacaoSaldo)
            parameters.addValue("exercicio", dataInicial.getYear());

        // The marker gets fixed text built above, so caller values stay bound parameters and never
        // enter the SQL string.
        String sql = getSqlLancamentos().replace("$FILTRO", filtro);

        return namedParameterJdbcTemplate.query(sql, parameters, new RalronexBeanPropertyRowMapper<>(LancamentoCreditoDTO.class));
    }
}
