/*
 * Builds snapshot ("memória") records for real-estate cadastros and links a contencioso's debts to
 * them. Imobiliário debts are grouped by cadastro geral, and one MemoriaCadastro is saved for each
 * group. For each group, rows filtered by tipo and cadastro geral are then copied from every
 * TabelaCadastroMemoria source table into its destination with generated INSERT ... SELECT
 * statements. Column lists are read at runtime from JDBC metadata of the destination table, so the
 * SQL follows the live schema and database type. The entity is flushed before copying because the
 * inserts reference its id, and read or search calls go to the repository or
 * CadastroImobiliarioMemoriaService.
 */
package br.com.ralronex.tributos.service.memoria;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Contencioso;
import br.com.ralronex.tributos.domain.ContenciosoDebito;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.memoria.MemoriaCadastro;
import br.com.ralronex.tributos.dto.memoria.CadastroGeralMemoriaDTO;
import br.com.ralronex.tributos.dto.memoria.CadastroImobiliarioMemoriaDTO;
import br.com.ralronex.tributos.dto.memoria.GeraCadastroMemoriaDTO;
import br.com.ralronex.tributos.dto.memoria.MemoriaCadastroDTO;
import br.com.ralronex.tributos.enums.memoria.TabelaCadastroMemoria;
import br.com.ralronex.tributos.enums.memoria.TipoMemoriaCadastro;
import br.com.ralronex.tributos.repository.memoria.MemoriaCadastroRepository;
import br.com.ralronex.tributos.util.SqlUtils;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.sql.DataSource;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.support.DatabaseType;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@RequiredArgsConstructor
public class MemoriaCadastroService extends CrudService<MemoriaCadastro, Long> {

    private final MemoriaCadastroRepository repository;
    /**
     * Runs the generated inserts and supplies the data source used to detect the database type.
     */
    private final NamedParameterJdbcTemplate jdbcTemplate;
    /**
     * Gives separate connections that are used only to read column metadata.
     */
    private final DataSource dataSource;
    /**
     * Used only to flush the new memory entity before the SQL copies run.
     */
    private final EntityManager entityManager;
    private final CadastroImobiliarioMemoriaService cadastroImobiliarioMemoriaService;

    /**
     * Filled with the destination table, the comma-joined destination columns, and the select,
     * from and where text combined.
     */
    private static final String INSERT_SELECT_TEMPLATE = "INSERT INTO %s (%s) SELECT %s";
    private static final String FROM_ALIAS_SRC = " FROM %s src";
    /**
     * Arguments in order: joined table, column on rel, column on src.
     */
    private static final String INNER_JOIN = " INNER JOIN %s rel ON rel.%s = src.%s";
    private static final String AND_REL_PRINCIPAL_TRUE = " AND rel.PRINCIPAL = 'S'";
    /**
     * Filters always apply to the src alias, even when the selected values come from rel.
     */
    private static final String WHERE_CLAUSE = " WHERE src.%s = :%s AND src.%s = :%s";
    private static final String SOURCE_ALIAS = "src.";
    private static final String JOIN_ALIAS = "rel.";
    private static final String ID_MEMORIA_CADASTRO = "IDMEMORIACADASTRO";
    private static final String TIPO_CADASTRO = "TIPOCADASTRO";
    private static final String CADASTRO_GERAL = "CADASTROGERAL";
    private static final String ID_LOGRADOURO_TESTADA = "IDLOGRADOUROTESTADA";
    private static final String ID_KEY = "idkey";
    private static final String ID = "id";
    private static final String REFERENCIA = "referencia";

    /**
     * A null replacement flag counts as false; in that case an empty grouping just returns the
     * contencioso unchanged. With the flag true, debts that already have a memory are regrouped
     * and get a new one, and an empty grouping throws. Each group's memory takes the exercicio of
     * its first debt, which is the most recent after sorting. For example, debts of cadastro 10 in
     * 2021 and 2023 give one memory with exercicio 2023, and both debts are linked to it.
     */
    @Transactional
    public Contencioso generateAndAssociarMemoriaCadastro(Contencioso contencioso, Boolean isPermitidoSubstituirMemoria) {
        log.debug("Agrupando débitos válidos por cadastro");
        Map<Long, List<ContenciosoDebito>> debitosAgrupadosPorCadastro =
                groupDebitosValidosPorCadastro(contencioso, isPermitidoSubstituirMemoria);

        if (Boolean.TRUE.equals(isPermitidoSubstituirMemoria)) {
            validateExisteDebitoImobiliarioAgrupado(debitosAgrupadosPorCadastro);
        }

        log.info("Processando {} cadastros para geração de memória", debitosAgrupadosPorCadastro.size());

        debitosAgrupadosPorCadastro.forEach((cadastroGeral, debitos) -> {
            ContenciosoDebito firstDebito = debitos.get(0);
            GeraCadastroMemoriaDTO geraCadastroMemoriaDTO =
                    buildGeraCadastroMemoriaDTO(contencioso.getContenciosoId(), contencioso.getExercicio()
                            , cadastroGeral, firstDebito.getId().getExercicio(), contencioso.getData());

            log.debug("Gerando memória para cadastro {} do exercício {}",
                    cadastroGeral, firstDebito.getId().getExercicio());

            MemoriaCadastro memoriaCadastro = generateMemoriaCadastro(geraCadastroMemoriaDTO);

            log.debug("Associando memória ID {} a {} débitos", memoriaCadastro.getId(), debitos.size());
            // The link is set only in memory on the debt objects; the returned contencioso carries
            // it.
            debitos.forEach(debito -> debito.setMemoriaCadastro(memoriaCadastro));
        });

        return contencioso;
    }

    /**
     * groupingBy creates a key only when some debt maps to it, so every list holds at least one
     * debt. The lists are sorted in place so that get(0) in the caller is the newest exercise.
     */
    private Map<Long, List<ContenciosoDebito>> groupDebitosValidosPorCadastro(Contencioso contencioso, Boolean isPermitidoSubstituirMemoria) {
        Map<Long, List<ContenciosoDebito>> debitosAgrupados = contencioso.getDebitos().stream()
                .filter(contenciosoDebito -> isDebitoValidoParaMemoria(contenciosoDebito, isPermitidoSubstituirMemoria))
                .collect(Collectors.groupingBy(debito -> debito.getId().getCadastroGeral()));

        // Exercício mais recente primeiro
        debitosAgrupados.values().forEach(debitos ->
                debitos.sort(Comparator.comparing((ContenciosoDebito d) -> d.getId().getExercicio()).reversed())
        );

        return debitosAgrupados;
    }

    /**
     * Only imobiliário debts qualify, and those that already have a memory qualify only when
     * replacement is allowed.
     */
    private boolean isDebitoValidoParaMemoria(ContenciosoDebito debito, Boolean isPermitidoSubstituirMemoria) {
        return (Boolean.TRUE.equals(isPermitidoSubstituirMemoria) || debito.getMemoriaCadastro() == null)
                && debito.getId().getTipoCadastro() == TipoCadastro.IMOBILIARIO;
    }

    /**
     * Throws when no cadastro group holds a debt, so a replacement request never ends silently
     * with nothing generated.
     */
    private void validateExisteDebitoImobiliarioAgrupado(Map<Long, List<ContenciosoDebito>> debitosAgrupadosPorCadastro) {
        boolean isEmptyDebitoImobiliarioAgrupado = debitosAgrupadosPorCadastro.isEmpty()
                || debitosAgrupadosPorCadastro.values().stream().allMatch(List::isEmpty);

        if (isEmptyDebitoImobiliarioAgrupado) {
            throw new EloValidationException("Nenhuma memória foi gerada, pois não há débitos com cadastro imobiliário válido.");
        }
    }

    /**
     * Example: cadastro 10, contencioso 5, exercicio 2024 gives "Memória do Cadastro Imobiliário
     * 10 referente ao Contencioso 5/2024". The memory's exercicio is the debt's, not the
     * contencioso's.
     */
    private GeraCadastroMemoriaDTO buildGeraCadastroMemoriaDTO(Long contenciosoId, Long exercicioContencioso, Long cadastroGeral, Long exercicio, LocalDate dataMemoria) {
        GeraCadastroMemoriaDTO dto = new GeraCadastroMemoriaDTO();
        dto.setCadastroGeral(cadastroGeral);
        dto.setDescricao(String.format("Memória do Cadastro Imobiliário %d referente ao Contencioso %d/%d", cadastroGeral, contenciosoId, exercicioContencioso));
        dto.setExercicio(exercicio);
        dto.setDataMemoria(dataMemoria);
        dto.setTipo(TipoMemoriaCadastro.CONTENCIOSO);
        return dto;
    }

    /**
     * Any failure, including one already wrapped by executeInsert, is rethrown as
     * EloValidationException with the cause message appended. An insert error therefore ends up
     * with both message prefixes.
     */
    public MemoriaCadastro generateMemoriaCadastro(GeraCadastroMemoriaDTO dto) {
        log.info("Iniciando geração de memória do cadastro imobiliário {} para exercício {}",
                dto.getCadastroGeral(), dto.getExercicio());

        try {
            MemoriaCadastro memoriaCadastro = saveMemoriaCadastro(dto);

            // Pushes the pending entity insert to the database so the raw SQL copies, which bind
            // this id as IDMEMORIACADASTRO, run after the memory row is written.
            entityManager.flush();

            copyAllTables(memoriaCadastro.getId(), dto);

            log.info("Geração concluída para ID {}", memoriaCadastro.getId());
            return memoriaCadastro;

        } catch (Exception ex) {
            log.error("Erro na geração de memória: {}", ex.getMessage(), ex);
            throw new EloValidationException("Falha ao gerar memória de cadastro. " + ex.getMessage());
        }
    }

    /**
     * cadastroGeral is not stored on the entity; it is used only as a filter parameter for the
     * copies.
     */
    private MemoriaCadastro saveMemoriaCadastro(GeraCadastroMemoriaDTO dto) {
        MemoriaCadastro memoriaCadastro = new MemoriaCadastro();
        memoriaCadastro.setExercicio(dto.getExercicio());
        memoriaCadastro.setDescricao(dto.getDescricao());
        memoriaCadastro.setDataMemoria(dto.getDataMemoria());
        memoriaCadastro.setTipo(dto.getTipo());

        log.debug("Salvando registro de memória de cadastro");
        return repository.save(memoriaCadastro);
    }

    /**
     * Order matters: the resposta terreno and segmento copies join to memory rows already copied
     * for this id from TRIBCADASTROGERAL and TRIBIMOBILIARIOSEGMENTO. They find matches only if
     * those tables come earlier in values().
     */
    private void copyAllTables(Long idMemoriaCadastro, GeraCadastroMemoriaDTO dto) throws SQLException {
        for (TabelaCadastroMemoria tabela : TabelaCadastroMemoria.values()) {
            log.info("Copiando de {} para {}", tabela.getOrigem(), tabela.getDestino());
            copyTable(idMemoriaCadastro, tabela.getOrigem(), tabela.getDestino(), dto);
        }
    }

    /**
     * Columns are destination names, lowercased, and the same names are read from the source or
     * rel table except where buildSelectClause remaps them. If metadata finds no such table, the
     * list is empty and the copy is skipped with a warning instead of failing.
     */
    public void copyTable(Long idMemoriaCadastro, String origem, String destino, GeraCadastroMemoriaDTO dto) throws SQLException {
        List<String> columns = getTableColumns(destino);
        columns = processColumns(columns, destino);

        if (columns.isEmpty()) {
            log.warn("Tabela {} não possui colunas", destino);
            return;
        }

        // The four join tables select from rel with DISTINCT; every other table reads straight
        // from src.
        Boolean join = requiresJoin(destino);
        String alias = Boolean.TRUE.equals(join) ? JOIN_ALIAS : SOURCE_ALIAS;
        String sql = generateInsertSql(columns, origem, destino, alias, join);

        MapSqlParameterSource params = buildParameters(idMemoriaCadastro, dto.getCadastroGeral());
        executeInsert(sql, params);
    }

    /**
     * Example for a plain table with columns [idmemoriacadastro, a]: "INSERT INTO dest
     * (idmemoriacadastro,a) SELECT :IDMEMORIACADASTRO,src.a FROM orig src WHERE src.TIPOCADASTRO =
     * :TIPOCADASTRO AND src.CADASTROGERAL = :CADASTROGERAL".
     */
    public String generateInsertSql(List<String> columns, String origem, String destino,
                                     String alias, Boolean join) {
        String selectClause = buildSelectClause(columns, alias, join, destino);
        String fromClause = buildFromClause(origem, destino);
        String whereClause = buildWhereClause();

        return String.format(INSERT_SELECT_TEMPLATE,
                destino, String.join(",", columns), selectClause + fromClause + whereClause);
    }

    /**
     * Passing a null catalog leaves the catalog unrestricted, while schema and table-name case are
     * chosen per database type. Each call borrows and closes its own connection from the data
     * source.
     */
    private List<String> getTableColumns(String tableName) throws SQLException {
        try (Connection connection = dataSource.getConnection()) {
            DatabaseMetaData metaData = connection.getMetaData();
            String schema = getSchema(connection, metaData);

            try (ResultSet resultSet = metaData.getColumns(null, schema, resolveTableName(tableName), null)) {
                List<String> columns = new ArrayList<>();

                while (resultSet.next()) {
                    columns.add(resultSet.getString("COLUMN_NAME").toLowerCase());
                }

                return columns;
            }
        }
    }

    /**
     * idkey is always dropped, so the destination generates or defaults it. id is also dropped for
     * the resposta tables and the testada genérica and situação tables.
     */
    private List<String> processColumns(List<String> columns, String destino) {
        List<String> processedColumns = columns.stream()
                .filter(col -> !ID_KEY.equalsIgnoreCase(col))
                .collect(Collectors.toList());

        if (isTableComColunaIdIgnorada(destino)) {
            processedColumns = processedColumns.stream()
                    .filter(col -> !ID.equalsIgnoreCase(col))
                    .collect(Collectors.toList());
        }
        return processedColumns;
    }

    /**
     * Postgres and H2 use the connection's current schema; any other database uses the connected
     * user name as the schema.
     */
    private String getSchema(Connection connection, DatabaseMetaData metaData) throws SQLException {
        DatabaseType dbType = getDatabaseType();
        return !DatabaseType.POSTGRES.equals(dbType) && !DatabaseType.H2.equals(dbType) ?
                metaData.getUserName() : connection.getSchema();
    }

    /**
     * Postgres stores unquoted names in lower case; the other databases are looked up in upper
     * case.
     */
    private String resolveTableName(String name) {
        DatabaseType dbType = getDatabaseType();
        return DatabaseType.POSTGRES.equals(dbType) ? name.toLowerCase() : name.toUpperCase();
    }

    public DatabaseType getDatabaseType() {
        return SqlUtils.getDatabaseType(jdbcTemplate.getJdbcTemplate().getDataSource());
    }

    /**
     * Matches the four destinations whose rows come from a joined table.
     */
    private Boolean requiresJoin(String table) {
        return Arrays.asList(TabelaCadastroMemoria.TRIBLOGRADOUROTESTADAEXERCICIO.getDestino(),
                TabelaCadastroMemoria.RESPOSTATERRENO.getDestino(),
                TabelaCadastroMemoria.RESPOSTASEGMENTO.getDestino(),
                TabelaCadastroMemoria.RESPOSTALOGRADOURO.getDestino()).contains(table);
    }

    private Boolean isTableRespostas(String table) {
        return Arrays.asList(
                TabelaCadastroMemoria.RESPOSTATERRENO.getDestino(),
                TabelaCadastroMemoria.RESPOSTASEGMENTO.getDestino(),
                TabelaCadastroMemoria.RESPOSTALOGRADOURO.getDestino()).contains(table);
    }

    /**
     * Destinations whose id column is left out of the insert.
     */
    private boolean isTableComColunaIdIgnorada(String destino) {
        return Boolean.TRUE.equals(isTableRespostas(destino))
                || destino.equals(TabelaCadastroMemoria.TRIBIMOBILIARIOTESTADAGENERICA.getDestino())
                || destino.equals(TabelaCadastroMemoria.TRIBIMOBILIARIOSITUACAO.getDestino());
    }

    /**
     * Testada exercício joins the origin to the testada table on IDLOGRADOUROTESTADA and keeps
     * principal rows only. Resposta logradouro joins on rel.referencia = src.IDLOGRADOUROTESTADA
     * with no principal filter. Resposta terreno and segmento start from the cadastro geral or
     * segmento origin. Any other table is a plain FROM on its origin.
     */
    private String buildFromClause(String origem, String destino) {
        if (destino.equals(TabelaCadastroMemoria.TRIBLOGRADOUROTESTADAEXERCICIO.getDestino())) {
            return buildLogradouroJoin(origem, ID_LOGRADOURO_TESTADA, Boolean.TRUE);
        } else if (destino.equals(TabelaCadastroMemoria.RESPOSTATERRENO.getDestino())) {
            return buildRespostaJoin(TabelaCadastroMemoria.TRIBCADASTROGERAL.getOrigem(), origem,
                    TabelaCadastroMemoria.TRIBCADASTROGERAL.getDestino());
        } else if (destino.equals(TabelaCadastroMemoria.RESPOSTASEGMENTO.getDestino())) {
            return buildRespostaJoin(TabelaCadastroMemoria.TRIBIMOBILIARIOSEGMENTO.getOrigem(), origem,
                    TabelaCadastroMemoria.TRIBIMOBILIARIOSEGMENTO.getDestino(), Boolean.TRUE);
        } else if (destino.equals(TabelaCadastroMemoria.RESPOSTALOGRADOURO.getDestino())) {
            return buildLogradouroJoin(origem, REFERENCIA, Boolean.FALSE);
        }
        return String.format(FROM_ALIAS_SRC, origem);
    }

    /**
     * src is always the testada origin table. Example for testada exercício: " FROM <testada> src
     * INNER JOIN <origem> rel ON rel.IDLOGRADOUROTESTADA = src.IDLOGRADOUROTESTADA AND
     * rel.PRINCIPAL = 'S'".
     */
    private String buildLogradouroJoin(String tabelaRelacionamento, String campoRelacionamento, Boolean utilizaTagPrincipal) {
        String joinFormat = FROM_ALIAS_SRC + INNER_JOIN;
        if (Boolean.TRUE.equals(utilizaTagPrincipal)) {
            joinFormat = joinFormat + AND_REL_PRINCIPAL_TRUE;

        }
        return String.format(joinFormat, TabelaCadastroMemoria.TRIBIMOBILIARIOTESTADA.getOrigem(),
                tabelaRelacionamento, campoRelacionamento, ID_LOGRADOURO_TESTADA);
    }

    private String buildRespostaJoin(String origem, String tabelaRelacionamento, String tabelaMemoria) {
        return buildRespostaJoin(origem, tabelaRelacionamento, tabelaMemoria, Boolean.FALSE);
    }

    /**
     * rel is matched by rel.referencia = src.idkey. The m alias finds the row already copied into
     * the memory table for this id with the same tipo and cadastro geral, also matching sequencia
     * for segments. Its idkey becomes the new referencia.
     */
    private String buildRespostaJoin(String origem, String tabelaRelacionamento, String tabelaMemoria, Boolean isSegmento) {
        return String.format(" FROM %s src " +
                        "INNER JOIN %s rel ON rel.%s = src.%s " +
                        "INNER JOIN %s m ON m.idmemoriacadastro = :IDMEMORIACADASTRO  " +
                        "AND m.tipocadastro = src.tipocadastro  AND m.cadastrogeral = src.cadastrogeral %s ",
                origem, tabelaRelacionamento, REFERENCIA, ID_KEY,
                tabelaMemoria, Boolean.FALSE.equals(isSegmento) ? "" :
                        " AND m.sequencia = src.sequencia ");
    }

    /**
     * DISTINCT is applied on join tables because a join can repeat the same related row.
     * IDMEMORIACADASTRO is always replaced by the bound parameter.
     */
    private String buildSelectClause(List<String> columns, String alias,
                                      Boolean join, String destino) {
        String prefix = (Boolean.TRUE.equals(join)) ? "DISTINCT " : "";

        // For resposta tables, referencia is remapped: src.IDLOGRADOUROTESTADA for logradouro,
        // otherwise m.idkey. Example for terreno with [idmemoriacadastro, referencia, x]:
        // "DISTINCT :IDMEMORIACADASTRO,m.idkey,rel.x".
        if (alias.equals(JOIN_ALIAS) && Boolean.TRUE.equals(isTableRespostas(destino))) {
            return prefix + columns.stream()
                    .map(col -> {
                        if (ID_MEMORIA_CADASTRO.equalsIgnoreCase(col)) {
                            return String.format(":%s", ID_MEMORIA_CADASTRO);
                        } else if (REFERENCIA.equalsIgnoreCase(col)) {
                            return destino.equals(TabelaCadastroMemoria.RESPOSTALOGRADOURO.getDestino()) ?
                                    String.format("%s%s", SOURCE_ALIAS, ID_LOGRADOURO_TESTADA) :
                                    String.format("m.%s", ID_KEY);
                        } else {
                            return String.format("rel.%s", col);
                        }
                    })
                    .collect(Collectors.joining(","));
        }

        return prefix + columns.stream()
                .map(col -> ID_MEMORIA_CADASTRO.equalsIgnoreCase(col)
                        ? String.format(":%s", ID_MEMORIA_CADASTRO)
                        : String.format("%s%s", alias, col))
                .collect(Collectors.joining(","));
    }

    private String buildWhereClause() {
        return String.format(WHERE_CLAUSE, TIPO_CADASTRO, TIPO_CADASTRO, CADASTRO_GERAL, CADASTRO_GERAL);
    }

    /**
     * TIPOCADASTRO is fixed to the imobiliário value. IDMEMORIACADASTRO is bound even for
     * statements that do not use it.
     */
    private MapSqlParameterSource buildParameters(Long idMemoriaCadastro, Long cadastroGeral) {
        return new MapSqlParameterSource()
                .addValue(ID_MEMORIA_CADASTRO, idMemoriaCadastro)
                .addValue(TIPO_CADASTRO, TipoCadastro.IMOBILIARIO.getValue())
                .addValue(CADASTRO_GERAL, cadastroGeral);
    }

    /**
     * Logs the affected row count, which can be zero when the cadastro has no rows in a source
     * table; errors are rewrapped with their message.
     */
    private void executeInsert(String sql, MapSqlParameterSource params) {
        try {
            int affected = jdbcTemplate.update(sql, params);
            log.info("{} registros inseridos com sucesso", affected);
        } catch (Exception ex) {
            log.error("Erro na execução do insert: {}", ex.getMessage(), ex);
            throw new EloValidationException("Falha ao executar inserção. " + ex.getMessage());
        }
    }

    /**
     * Throws the not-found RestException when no memory has this id.
     */
    public MemoriaCadastroDTO findByIdDTO(Long id) {
        MemoriaCadastro memoriaCadastro = repository.findById(id).orElseThrow(RestException::notFound);
        return MemoriaCadastroDTO.from(memoriaCadastro);
    }

    /**
     * Delegates with the arguments unchanged.
     */
    public MemoriaCadastroDTO findByCadastroDTO(Long idMemoria, Long tipoCadastro, Long cadastroGeral) {
        return cadastroImobiliarioMemoriaService.findByCadastroDTO(idMemoria, tipoCadastro, cadastroGeral);
    }

    public Page<CadastroGeralMemoriaDTO> searchCadastros(Long idMemoriaCadastro, String search, Pageable pageable) {
        return cadastroImobiliarioMemoriaService.searchCadastros(idMemoriaCadastro, search, pageable);
    }

    public CadastroImobiliarioMemoriaDTO saveCadastroImobiliarioDTO(CadastroImobiliarioMemoriaDTO dto) {
        return cadastroImobiliarioMemoriaService.saveDTO(dto);
    }

}
