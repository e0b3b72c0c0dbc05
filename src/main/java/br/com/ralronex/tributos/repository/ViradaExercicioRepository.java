/*
 * Copies the data of one exercício into the next inside a single transaction and records progress
 * in a LogViradaExercicio. virarExercicio runs the steps in a fixed order. First it runs one
 * INSERT ... SELECT per TabelaViradaExercicio value, built from live JDBC column metadata. Then it
 * clones CalculoTributo, TabelaValor and CalculoAvaliacao entities with their child rows, and
 * finally runs a CNAE update script chosen by database type. Every step appends to the same log
 * object's log and script text. That object is saved in its own transaction, so it survives a
 * rollback of the main work. getDatabaseType rejects any database other than Oracle, PostgreSQL or
 * H2.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.jpa.hibernate.HibernateUtils;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.calculo.domain.TabelaValor;
import br.com.ralronex.tributos.calculo.domain.TabelaValorCelula;
import br.com.ralronex.tributos.calculo.domain.TabelaValorColuna;
import br.com.ralronex.tributos.calculo.repository.CalculoAvaliacaoRepository;
import br.com.ralronex.tributos.calculo.repository.CalculoTributoRepository;
import br.com.ralronex.tributos.calculo.repository.TabelaValorRepository;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.LogViradaExercicio;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.calculo.CalculoAvaliacao;
import br.com.ralronex.tributos.domain.calculo.CalculoAvaliacaoScript;
import br.com.ralronex.tributos.domain.calculo.CalculoTributo;
import br.com.ralronex.tributos.domain.calculo.CalculoTributoScript;
import br.com.ralronex.tributos.dto.ViradaExercicioDTO;
import br.com.ralronex.tributos.enums.TabelaViradaExercicio;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.exception.ViradaExercicioException;

import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.EntityManager;
import javax.sql.DataSource;
import javax.transaction.Transactional;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.beanutils.BeanUtils;
import org.hibernate.dialect.Dialect;
import org.hibernate.internal.SessionImpl;
import org.springframework.batch.support.DatabaseType;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.MetaDataAccessException;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Repository para executar a virada de exercício de forma transacional.
 */
@Slf4j
@Repository
@AllArgsConstructor
public class ViradaExercicioRepository {
    /**
     * Templates filled by generateInsert. The SELECT keeps the named parameter :exercicioAtual for
     * the JDBC call, and the INSERT wraps that SELECT in parentheses after the target column list.
     */
    private static final String SELECT = "SELECT %s FROM %s WHERE exercicio = :exercicioAtual";
    private static final String INSERT = "INSERT INTO %s(%s) (%s)";
    /**
     * Thrown when the next exercise already holds rows in one of the entity-copied tables.
     */
    private static final String VIRADA_ALREADY_EXECUTED = "Virada de exercício já executada para o exercício de %s";
    /**
     * Classpath resources read by updateCnae; H2 also uses the PostgreSQL script.
     */
    private static final String SQL_UPDATE_CNAE_POSTGRES = "sql/UpdateCnaeViradaExercicioPostgres.sql";
    private static final String SQL_UPDATE_CNAE_ORACLE = "sql/UpdateCnaeViradaExercicioOracle.sql";

    /**
     * Runs the generated SQL and is also the source of the database type. The dataSource field
     * below is used only to read column metadata.
     */
    private final NamedParameterJdbcTemplate jdbcTemplate;
    /**
     * Unwrapped to a Hibernate SessionImpl so the dialect can supply the sequence next-value
     * syntax.
     */
    private final EntityManager em;
    private DataSource dataSource;
    private CalculoTributoRepository calculoTributoRepository;
    private CalculoAvaliacaoRepository calculoAvaliacaoRepository;
    private DividaRepository dividaRepository;
    private TributoRepository tributoRepository;
    private TabelaValorRepository tabelaValorRepository;
    private LogViradaExercicioRepository logViradaExercicioRepository;
    /**
     * Used by salvarLog to open a REQUIRES_NEW transaction for the log, separate from the one
     * around virarExercicio.
     */
    private PlatformTransactionManager transactionManager;

    /**
     * Executa a virada de exercício dentro de uma transação.
     * Se qualquer etapa falhar, todas as etapas serão desfeitas automaticamente.
     *
     * @param viradaExercicio Dados da virada de exercício
     * @return O novo exercício após a virada
     * @throws ViradaExercicioException se ocorrer algum erro durante o processo
     */
    @Transactional(rollbackOn = Exception.class)
    public Long virarExercicio(ViradaExercicioDTO viradaExercicio) {
        log.info(String.format("Iniciando virada de exercício para o exercício %s", viradaExercicio.getProximoExercicio()));

        // createLog runs before the try, so a failure while loading or building the log skips the
        // catch below and leaves no saved log.
        LogViradaExercicio logViradaExercicio = createLog(viradaExercicio);
        // Reassigned before each step so the catch block can name the failing step in both the
        // stored log and the user message.
        String etapaAtual = "Inicialização";

        try {
            etapaAtual = "Copiando tabelas genéricas";
            adicionarInfoLog(logViradaExercicio, String.format("Iniciando cópia de tabelas genéricas...%n"));
            // Each enum constant is processed in declaration order as one INSERT ... SELECT. The
            // first failing table ends the loop and jumps to the catch.
            for (TabelaViradaExercicio viradaExercicioEnum : TabelaViradaExercicio.values()) {
                adicionarInfoLog(logViradaExercicio, String.format("Processando tabela: %s%n", viradaExercicioEnum.getTableName()));
                copyTable(viradaExercicioEnum, viradaExercicio, logViradaExercicio);
                adicionarInfoLog(logViradaExercicio, String.format("Tabela %s copiada com sucesso.%n", viradaExercicioEnum.getTableName()));
            }

            etapaAtual = "Copiando CalculoTributo e CalculoTributoScript";
            adicionarInfoLog(logViradaExercicio, String.format("Iniciando cópia de CalculoTributo e CalculoTributoScript...%n"));
            // Needs the Divida rows of the new exercise to exist already, because each copied
            // CalculoTributo is linked to them by lookup and the step fails when one is missing.
            copyTableCalculoTributo(viradaExercicio);
            adicionarInfoLog(logViradaExercicio, String.format("CalculoTributo e CalculoTributoScript copiados com sucesso.%n"));

            etapaAtual = "Copiando TabelaValor, TabelaValorColuna e TabelaValorCelula";
            adicionarInfoLog(logViradaExercicio, String.format("Iniciando cópia de TabelaValor, TabelaValorColuna e TabelaValorCelula...%n"));
            copyTableTabelaValor(viradaExercicio);
            adicionarInfoLog(logViradaExercicio, String.format("TabelaValor, TabelaValorColuna e TabelaValorCelula copiados com sucesso.%n"));

            etapaAtual = "Copiando CalculoAvaliacao e CalculoAvaliacaoScript";
            adicionarInfoLog(logViradaExercicio, String.format("Iniciando cópia de CalculoAvaliacao e CalculoAvaliacaoScript...%n"));
            copyTableCalculoAvaliacao(viradaExercicio);
            adicionarInfoLog(logViradaExercicio, String.format("CalculoAvaliacao e CalculoAvaliacaoScript copiados com sucesso.%n"));

            etapaAtual = "Atualizando CNAE's";
            adicionarInfoLog(logViradaExercicio, String.format("Iniciando atualização de CNAE's...%n"));
            // The CNAE script runs with no bound parameters, so it does not use the exercise
            // values in the DTO.
            updateCnae(logViradaExercicio);
            adicionarInfoLog(logViradaExercicio, String.format("CNAE's atualizados com sucesso.%n"));

            etapaAtual = "Finalização";
            adicionarInfoLog(logViradaExercicio,
                String.format("Virada de exercício concluída com sucesso para o exercício %s", viradaExercicio.getProximoExercicio()));

            // Committed in its own transaction before this method returns, so the log stays stored
            // even if the surrounding transaction later fails to commit.
            salvarLog(logViradaExercicio);
            log.info(String.format("Virada de exercício concluída para o exercício %s", viradaExercicio.getProximoExercicio()));

            // The returned value is the requested proximoExercicio; nothing here computes it.
            return viradaExercicio.getProximoExercicio();

        } catch (Exception e) {
            // Combines the step, the exception message and, when a SQLException can be found, the
            // database's own message for the application log.
            String mensagemErroOriginal = extrairMensagemErroOriginal(e);
            String mensagemErro = String.format("ERRO na etapa '%s': %s (Erro original do banco: %s)",
                etapaAtual, e.getMessage(), mensagemErroOriginal);

            // The error block is appended and the log committed on its own. The main work is still
            // rolled back, because the rethrown exception matches rollbackOn = Exception.class.
            adicionarErroLog(logViradaExercicio, etapaAtual, e);
            salvarLog(logViradaExercicio);

            log.error(mensagemErro, e);

            // The user message names only the step and points to the stored log, leaving database
            // details out.
            String mensagem = criarMensagemUsuario(etapaAtual);
            throw new ViradaExercicioException(mensagem, e);
        }
    }

    /**
     * Método para clonar qualquer entidade
     */
    private static Object cloneEntity(Object entityToClone) {
        // BeanUtils.cloneBean builds a new instance through the no-argument constructor and copies
        // readable properties, which is a shallow copy. Collections and referenced entities stay
        // shared with the source, so callers null the id and rebuild parent links and child lists
        // on every clone. Any reflection failure becomes a ViradaExercicioException naming the
        // entity.
        try {
            return BeanUtils.cloneBean(entityToClone);
        } catch (InvocationTargetException | IllegalAccessException | InstantiationException | NoSuchMethodException e) {
            log.error("Erro ao clonar a entidade {}. {}", entityToClone, e.getMessage());
            throw new ViradaExercicioException(String.format("Erro ao clonar a entidade %s", entityToClone), e);
        }
    }

    /**
     * Copia uma tabela para o novo exercício. Erros serão propagados para garantir rollback.
     */
    private void copyTable(TabelaViradaExercicio viradaExercicioEnum, ViradaExercicioDTO viradaExercicio, LogViradaExercicio logViradaExercicio) throws SQLException {
        // Every failure leaves as a SQLException. An existing SQLException, or one found as the
        // root cause of a Spring DataAccessException, is rethrown unchanged. Anything else is
        // wrapped, including a ViradaExercicioException from the metadata lookup.
        try {
            log.info(String.format("Gerando inserts para a tabela %s", viradaExercicioEnum.getTableName()));
            final String sql = generateInsert(viradaExercicioEnum, viradaExercicio.getProximoExercicio());

            // The logged script gets the parameter values pasted in as text so it can be read or
            // rerun by hand, while the executed statement keeps bound parameters. With
            // exercicioAtual 100 and proximoExercicio 101, "WHERE exercicio = :exercicioAtual" is
            // stored as "WHERE exercicio = 100". getScript must not be null, which
            // atualizarCamposLog ensures by setting it to "".
            logViradaExercicio.setScript(logViradaExercicio.getScript().concat(sql
                .replace(":exercicioAtual", viradaExercicio.getExercicioAtual().toString())
                .replace(":novoExercicio", viradaExercicio.getProximoExercicio().toString())));

            log.info(String.format("Inserindo dados na tabela %s", viradaExercicioEnum.getTableName()));
            // All rows of the current exercise are copied by this single statement.
            jdbcTemplate.update(sql, getMapSqlParameterSource(viradaExercicio));

        } catch (Exception e) {
            SQLException sqlEx = extrairSQLException(e);
            if (sqlEx != null) {
                String mensagemOriginal = formatarMensagemSQLException(sqlEx);
                log.error("Erro SQL ao copiar dados da tabela {}. Erro original do banco: {}",
                    viradaExercicioEnum.getTableName(), mensagemOriginal, e);
                throw sqlEx;
            }
            log.error("Erro ao copiar dados da tabela {}. Erro: {}",
                viradaExercicioEnum.getTableName(), extrairMensagemErroOriginal(e), e);
            throw new SQLException(String.format("Erro ao copiar dados da tabela %s",
                viradaExercicioEnum.getTableName()), e);
        }
    }

    /**
     * Binds both exercises under the names used in generateInsert's SQL.
     */
    private MapSqlParameterSource getMapSqlParameterSource(ViradaExercicioDTO viradaExercicio) {
        MapSqlParameterSource parameters = new MapSqlParameterSource();
        parameters.addValue("exercicioAtual", viradaExercicio.getExercicioAtual());
        parameters.addValue("novoExercicio", viradaExercicio.getProximoExercicio());
        return parameters;
    }

    private String generateInsert(TabelaViradaExercicio viradaExercicioEnum, Long proximoExercicio) throws SQLException {
        List<String> columnNames = getColumnNamesByTableName(viradaExercicioEnum);
        // The target column list keeps the plain names; only the SELECT list is rewritten below.
        String columnsWithComma = String.join(",", columnNames);
        // Only the whole word exercicio is replaced, by the bound new exercise aliased back to
        // exercicio. The \b boundaries stop matches inside names such as exercicio_origem, because
        // underscore is a word character.
        String columnsWithNewExercicio = columnsWithComma.replaceAll("\\bexercicio\\b", ":novoExercicio as exercicio");

        // An empty sequence name skips the key rewrite, leaving every remaining column copied from
        // the source row as it is.
        if (!viradaExercicioEnum.getSequenceAndColumnName().getKey().isEmpty()) {
            String sqlSequenceNextVal = getSelectSequenceNextValString(viradaExercicioEnum.getSequenceAndColumnName().getKey());
            // The sequence column name is used as a regex between word boundaries and replaced by
            // a parenthesised next-value expression, so each inserted row gets a new key. For
            // columns "id,exercicio,nome" with sequence column id, the SELECT list becomes
            // "(<next-value>) as id,:novoExercicio as exercicio,nome".
            columnsWithNewExercicio = columnsWithNewExercicio.replaceAll(String.format("\\b%s\\b", viradaExercicioEnum.getSequenceAndColumnName().getValue()),
                String.format("(%s) as %s", sqlSequenceNextVal, viradaExercicioEnum.getSequenceAndColumnName().getValue()));
        }

        String select = String.format(SELECT, columnsWithNewExercicio, viradaExercicioEnum.getTableName());
        // For that example the result is INSERT INTO t(id,exercicio,nome) (SELECT (<next-value>)
        // as id,:novoExercicio as exercicio,nome FROM t WHERE exercicio = :exercicioAtual).
        return String.format(INSERT, viradaExercicioEnum.getTableName(), columnsWithComma, select);
    }

    private String getSelectSequenceNextValString(String sequence) {
        // The dialect is read from the Hibernate session behind the EntityManager, so the
        // expression uses the syntax of the running database.
        SessionImpl session = em.unwrap(SessionImpl.class);
        Dialect dialect = HibernateUtils.getDialect(session);
        return dialect.getSelectSequenceNextValString(sequence);
    }

    /**
     * Extrai o SQLException original, se houver.
     * Procura na causa raiz de exceções Spring de acesso a dados.
     */
    public SQLException extrairSQLException(Exception exception) {
        // Only two cases are recognised: the exception is itself a SQLException, or it is a
        // DataAccessException whose root cause is one. A SQLException nested inside any other
        // wrapper yields null.
        if (exception instanceof SQLException) {
            return (SQLException) exception;
        }

        if (exception instanceof DataAccessException) {
            Throwable rootCause = ((DataAccessException) exception).getRootCause();
            if (rootCause instanceof SQLException) {
                return (SQLException) rootCause;
            }
        }

        return null;
    }

    /**
     * Extrai a mensagem de erro original do SQLException, se disponível.
     */
    public String extrairMensagemErroOriginal(Exception exception) {
        // Never returns null. It uses the SQLException message when one is found, otherwise the
        // exception's own message, and the simple class name when that message is null.
        SQLException sqlEx = extrairSQLException(exception);
        if (sqlEx != null) {
            return formatarMensagemSQLException(sqlEx);
        }

        return Optional.ofNullable(exception.getMessage())
            .orElse(exception.getClass().getSimpleName());
    }

    /**
     * Formata a mensagem do SQLException.
     */
    public String formatarMensagemSQLException(SQLException sqlException) {
        return sqlException.getMessage() != null
            ? sqlException.getMessage()
            : sqlException.getClass().getSimpleName();
    }

    /**
     * Cria mensagem amigável para o usuário.
     */
    public String criarMensagemUsuario(String etapa) {
        return String.format("Erro na etapa '%s': Erro ao realizar a virada de exercícios. " +
            "Verifique os logs na base de dados.", etapa);
    }

    private List<String> getColumnNamesByTableName(TabelaViradaExercicio viradaExercicioEnum) throws SQLException {
        // getDatabaseType throws for anything but Oracle, PostgreSQL or H2, so one of the branches
        // below normally fills resultSet.
        DatabaseType dbType = getDatabaseType();
        ResultSet resultSet = null;

        // A separate connection is taken from the DataSource just for metadata and is closed by
        // try-with-resources.
        try (Connection connection = dataSource.getConnection()) {
            DatabaseMetaData databaseMetaData = connection.getMetaData();
            // Oracle columns are looked up with the connected user's name as the schema;
            // PostgreSQL and H2 use the connection's current schema.
            String schema = !DatabaseType.POSTGRES.equals(dbType) && !DatabaseType.H2.equals(dbType)
                ? databaseMetaData.getUserName()
                : connection.getSchema();

            if (DatabaseType.POSTGRES.equals(dbType)) {
                resultSet = databaseMetaData.getColumns(null, schema, viradaExercicioEnum.getTableName(), null);
            }

            // Oracle and H2 keep unquoted identifiers in upper case, so the table name is
            // upper-cased for this lookup. PostgreSQL receives the name as the enum gives it.
            if (DatabaseType.ORACLE.equals(dbType) || DatabaseType.H2.equals(dbType)) {
                resultSet = databaseMetaData.getColumns(null, schema,
                    viradaExercicioEnum.getTableName().toUpperCase(), null);
            }

            // Raised when neither branch assigned a result set.
            if (Objects.isNull(resultSet)) {
                throw new ViradaExercicioException("Erro ao determinar tipo do banco de dados");
            }

            List<String> columnNames = new ArrayList<>();
            try (ResultSet columns = resultSet) {
                while (columns.next()) {
                    String columnName = columns.getString("COLUMN_NAME");
                    // Names are lower-cased so the word-boundary replacements in generateInsert
                    // and the comparisons in removeKeyColumns see one spelling on every database.
                    columnNames.add(columnName.toLowerCase());
                }
            }

            // Excluded columns are dropped after reading. The sequence column is kept so
            // generateInsert can overwrite it.
            removeKeyColumns(viradaExercicioEnum, columnNames);
            return columnNames;
        }
    }

    /**
     * Migra os cálculos de tributo, seus scripts e suas chaves estrangeiras.
     *
     * @param viradaExercicio Dados da virada
     */
    private void copyTableCalculoTributo(final ViradaExercicioDTO viradaExercicio) {
        try {
            log.info("Copiando e inserindo dados nas tabelas calculotributo e calculotributoscript");

            // If the next exercise already has any CalculoTributo, the whole turnover fails
            // instead of copying twice. The TabelaValor and CalculoAvaliacao copies open with the
            // same check; the generic table copy has none.
            if (!calculoTributoRepository.findAllByExercicio(viradaExercicio.getProximoExercicio()).isEmpty()) {
                throw new ViradaExercicioException(String.format(VIRADA_ALREADY_EXECUTED, viradaExercicio.getProximoExercicio()));
            }

            // Each source row becomes a new row with a null id and the new exercise. Its Divida
            // and Tributo are swapped for the rows with the same entidade and code in the new
            // exercise.
            for (CalculoTributo calculoTributo : calculoTributoRepository.findAllByExercicio(viradaExercicio.getExercicioAtual())) {
                CalculoTributo newCalculoTributo = (CalculoTributo) cloneEntity(calculoTributo);

                List<CalculoTributoScript> newScriptList = new ArrayList<>();
                Divida divida = calculoTributo.getDivida();
                Tributo tributo = calculoTributo.getTributo();

                newCalculoTributo.setId(null);
                newCalculoTributo.setExercicio(viradaExercicio.getProximoExercicio());
                // A missing Divida in the new exercise aborts the step. The Tributo lookup result
                // is set as returned, with no such check.
                newCalculoTributo.setDivida(dividaRepository.findByEntidadeAndExercicioAndDivida(
                    divida.getEntidade(), viradaExercicio.getProximoExercicio(), divida.getDivida())
                    .orElseThrow(() -> new ViradaExercicioException("Dívida não encontrada")));
                newCalculoTributo.setTributo(tributoRepository.findByEntidadeAndExercicioAndTributo(
                    tributo.getEntidade(), viradaExercicio.getProximoExercicio(), tributo.getTributo()));

                // Scripts are read from the source entity, cloned with null ids and pointed at the
                // new parent. The new parent therefore gets its own list instead of the one the
                // shallow clone shares with the source.
                calculoTributo.getScript().forEach(script -> {
                    CalculoTributoScript calculoTributoScript = (CalculoTributoScript) cloneEntity(script);
                    calculoTributoScript.setId(null);
                    calculoTributoScript.setCalculoTributo(newCalculoTributo);
                    newScriptList.add(calculoTributoScript);
                });

                newCalculoTributo.setScript(newScriptList);
                calculoTributoRepository.save(newCalculoTributo);
            }

        } catch (Exception e) {
            // Every failure, the duplicate check included, is rethrown as a
            // ViradaExercicioException that carries the database message when one can be found.
            String mensagemErroOriginal = extrairMensagemErroOriginal(e);
            log.error("Erro ao copiar e inserir dados nas tabelas calculotributo e calculotributoscript. Erro original: {}",
                mensagemErroOriginal, e);
            throw new ViradaExercicioException(
                String.format("Não foi possível realizar a virada de exercício. Erro original do banco: %s",
                    mensagemErroOriginal), e);
        }
    }

    /**
     * Migra os cálculos de avaliação e seus scripts para o novo exercício
     */
    private void copyTableCalculoAvaliacao(final ViradaExercicioDTO viradaExercicio) {
        try {
            log.info("Copiando e inserindo dados nas tabelas calculoavaliacao e calculoavaliacaoscript");

            if (!calculoAvaliacaoRepository.findAllByExercicio(viradaExercicio.getProximoExercicio()).isEmpty()) {
                throw new ViradaExercicioException(String.format(VIRADA_ALREADY_EXECUTED, viradaExercicio.getProximoExercicio()));
            }

            // Each source row is copied with a null id and the new exercise. Unlike
            // CalculoTributo, it has no foreign keys to remap.
            for (CalculoAvaliacao calculoAvaliacao : calculoAvaliacaoRepository.findAllByExercicio(viradaExercicio.getExercicioAtual())) {
                CalculoAvaliacao newCalculoAvaliacao = (CalculoAvaliacao) cloneEntity(calculoAvaliacao);
                List<CalculoAvaliacaoScript> newScriptList = new ArrayList<>();

                newCalculoAvaliacao.setId(null);
                newCalculoAvaliacao.setExercicio(viradaExercicio.getProximoExercicio());

                // Scripts are read through the clone, whose script property the shallow copy
                // shares with the source entity, and then replaced by newScriptList.
                newCalculoAvaliacao.getScript().forEach(script -> {
                    CalculoAvaliacaoScript calculoAvaliacaoScript = (CalculoAvaliacaoScript) cloneEntity(script);
                    calculoAvaliacaoScript.setId(null);
                    calculoAvaliacaoScript.setCalculoAvaliacao(newCalculoAvaliacao);
                    newScriptList.add(calculoAvaliacaoScript);
                });

                newCalculoAvaliacao.setScript(newScriptList);
                calculoAvaliacaoRepository.save(newCalculoAvaliacao);
            }

        } catch (Exception e) {
            String mensagemErroOriginal = extrairMensagemErroOriginal(e);
            log.error("Erro ao copiar e inserir dados nas tabelas calculoavaliacao e calculoavaliacaoscript. Erro original: {}",
                mensagemErroOriginal, e);
            throw new ViradaExercicioException(
                String.format("Não foi possível realizar a virada de exercício. Erro original do banco: %s",
                    mensagemErroOriginal), e);
        }
    }

    /**
     * Migra as tabelas de valores
     */
    private void copyTableTabelaValor(final ViradaExercicioDTO viradaExercicio) {
        try {
            log.info("Copiando e inserindo dados nas tabelas tabelavalor, tabelavalorcoluna e tabelavalorcelula");

            if (!tabelaValorRepository.findAllByExercicio(viradaExercicio.getProximoExercicio()).isEmpty()) {
                throw new ViradaExercicioException(String.format(VIRADA_ALREADY_EXECUTED, viradaExercicio.getProximoExercicio()));
            }

            // Copies a three-level tree: every TabelaValor, its colunas and each coluna's celulas
            // get new instances with null ids and links to their new parent.
            for (TabelaValor tabelaValor : tabelaValorRepository.findAllByExercicio(viradaExercicio.getExercicioAtual())) {
                TabelaValor newTabelaValor = (TabelaValor) cloneEntity(tabelaValor);
                List<TabelaValorColuna> newColunaList = new ArrayList<>();

                newTabelaValor.setId(null);
                newTabelaValor.setExercicio(viradaExercicio.getProximoExercicio());

                tabelaValor.getColunas().forEach(coluna -> {
                    List<TabelaValorCelula> newCelulaList = new ArrayList<>();
                    TabelaValorColuna newTabelaValorColuna = (TabelaValorColuna) cloneEntity(coluna);
                    newTabelaValorColuna.setId(null);
                    newTabelaValorColuna.setTabelaValor(newTabelaValor);

                    // The cells are read from the cloned coluna, whose celulas list is shared with
                    // the source coluna until setCelulas below replaces it.
                    newTabelaValorColuna.getCelulas().forEach(celula -> {
                        TabelaValorCelula newTabelaValorCelula = (TabelaValorCelula) cloneEntity(celula);
                        newTabelaValorCelula.setId(null);
                        newTabelaValorCelula.setColuna(newTabelaValorColuna);
                        newCelulaList.add(newTabelaValorCelula);
                    });

                    newTabelaValorColuna.setCelulas(newCelulaList);
                    newColunaList.add(newTabelaValorColuna);
                });

                newTabelaValor.setColunas(newColunaList);
                // Only the root is saved explicitly.
                tabelaValorRepository.save(newTabelaValor);
            }

        } catch (Exception e) {
            String mensagemErroOriginal = extrairMensagemErroOriginal(e);
            log.error("Erro ao copiar e inserir dados nas tabelas tabelavalor, tabelavalorcoluna e tabelavalorcelula. Erro original: {}",
                mensagemErroOriginal, e);
            throw new ViradaExercicioException(
                String.format("Erro ao copiar e inserir dados nas tabelas tabelavalor, tabelavalorcoluna e tabelavalorcelula. " +
                    "Erro original do banco: %s", mensagemErroOriginal), e);
        }
    }

    /**
     * Executa o script de atualização de CNAE's conforme o tipo do banco
     */
    private void updateCnae(LogViradaExercicio logViradaExercicio) {
        DatabaseType dbType = getDatabaseType();
        log.info("Iniciando update de CNAE's");
        // Starts empty. getDatabaseType returns only the three handled types or throws, so one of
        // the branches below always replaces this value.
        String sqlUpdateCnae = "";

        if (DatabaseType.POSTGRES.equals(dbType) || DatabaseType.H2.equals(dbType)) {
            sqlUpdateCnae = FileUtils.readResourceAsString(SQL_UPDATE_CNAE_POSTGRES);
        }

        if (DatabaseType.ORACLE.equals(dbType)) {
            sqlUpdateCnae = FileUtils.readResourceAsString(SQL_UPDATE_CNAE_ORACLE);
        }

        // Runs before the SQL is appended to the script, so a failing update propagates and never
        // reaches the stored script.
        jdbcTemplate.update(sqlUpdateCnae, new MapSqlParameterSource());
        logViradaExercicio.setScript(logViradaExercicio.getScript().concat(sqlUpdateCnae));
        log.info("Update de CNAE's finalizado");
    }

    private DatabaseType getDatabaseType() {
        DatabaseType databaseType;

        try {
            // Spring Batch's DatabaseType derives the type from the DataSource metadata.
            // requireNonNull fails at once if the template has no DataSource.
            databaseType = DatabaseType.fromMetaData(Objects.requireNonNull(jdbcTemplate.getJdbcTemplate().getDataSource()));
        } catch (MetaDataAccessException e) {
            throw new ViradaExercicioException("Erro ao extrair os metadados do banco", e);
        }

        // Limits the class to the three databases whose metadata lookups and CNAE scripts are
        // handled here.
        if (!Arrays.asList(DatabaseType.ORACLE, DatabaseType.POSTGRES, DatabaseType.H2).contains(databaseType)) {
            throw new ViradaExercicioException("Virada de exercício não implementada para esse tipo de banco de dados.");
        }

        return databaseType;
    }

    /**
     * Remove as colunas a excluir, mantendo a coluna da sequência
     */
    private void removeKeyColumns(TabelaViradaExercicio viradaExercicioEnum, List<String> columnNames) {
        String sequenceColumn = viradaExercicioEnum.getSequenceAndColumnName().getValue();
        for (String columnToExclude : viradaExercicioEnum.getColumnsToExclude()) {
            // Matching ignores case. With columnsToExclude [id, versao] and sequence column id,
            // only versao is removed, and id stays for generateInsert to overwrite with the next
            // sequence value.
            if (columnToExclude.equalsIgnoreCase(sequenceColumn)) {
                continue;
            }
            columnNames.removeIf(column -> column.equalsIgnoreCase(columnToExclude));
        }
    }

    /**
     * Cria ou obtém o log de virada de exercício existente
     */
    private LogViradaExercicio createLog(ViradaExercicioDTO viradaExercicioDTO) {
        // Reuses the stored log for the same new exercise, so a rerun after a failure overwrites
        // that record instead of adding one. Only a newly created log is filled with the user from
        // SecurityUtils and the exercise pair.
        LogViradaExercicio logViradaExercicio = logViradaExercicioRepository.findByNovoExercicio(viradaExercicioDTO.getProximoExercicio())
            .orElseGet(() -> {
                LogViradaExercicio novo = new LogViradaExercicio();
                novo.setExercicioAtual(viradaExercicioDTO.getExercicioAtual());
                novo.setNovoExercicio(viradaExercicioDTO.getProximoExercicio());
                novo.setUsuario(SecurityUtils.getUserName());
                return novo;
            });

        // A non-null id marks a log loaded from the database rather than just created.
        if (logViradaExercicio.getId() != null) {
            log.info("Log de virada de exercício já existe para o exercício {}. Atualizando campos datavirada, script e log.",
                viradaExercicioDTO.getProximoExercicio());
        }

        // Runs for both new and reused logs, so content from an earlier run is discarded.
        atualizarCamposLog(logViradaExercicio, viradaExercicioDTO);
        return logViradaExercicio;
    }

    private void atualizarCamposLog(LogViradaExercicio logViradaExercicio, ViradaExercicioDTO viradaExercicioDTO) {
        logViradaExercicio.setDataVirada(LocalDateTime.now());
        // Clears any earlier script and gives copyTable and updateCnae a non-null string to concat
        // onto.
        logViradaExercicio.setScript("");
        // Header lines; later steps append below them through adicionarInfoLog.
        logViradaExercicio.setLog(String.format("Exercício Atual: %s%nNovo Exercício: %s%nData/Hora: %s%n",
            viradaExercicioDTO.getExercicioAtual(),
            viradaExercicioDTO.getProximoExercicio(),
            LocalDateTime.now()));
    }

    /**
     * Salva o log em uma transação independente (persiste mesmo em caso de erro na virada)
     */
    private void salvarLog(LogViradaExercicio logViradaExercicio) {
        try {
            log.info("Salvando log de virada de exercício...");

            DefaultTransactionDefinition def = new DefaultTransactionDefinition();
            // REQUIRES_NEW suspends the caller's transaction and commits this save on its own, so
            // the log row stays after virarExercicio rolls back.
            def.setPropagationBehavior(DefaultTransactionDefinition.PROPAGATION_REQUIRES_NEW);
            TransactionTemplate transactionTemplate = new TransactionTemplate(transactionManager, def);

            transactionTemplate.execute(status -> {
                LogViradaExercicio logSalvo = logViradaExercicioRepository.save(logViradaExercicio);
                log.info("Log de virada de exercício salvo com sucesso (ID: {})", logSalvo.getId());
                return logSalvo;
            });

        } catch (Exception e) {
            // Failures are logged and swallowed, so a failing log save neither replaces the
            // original error in virarExercicio nor fails a successful turnover.
            log.error("Erro ao salvar log de virada de exercício. Log não será persistido. Erro: {}", e.getMessage(), e);
        }
    }

    /**
     * Adiciona informações de erro ao log
     */
    private void adicionarErroLog(LogViradaExercicio logViradaExercicio, String etapa, Exception erro) {
        // Appends a block framed by "=== ERRO ===" and a line of equals signs, holding the step
        // name and the exception message.
        StringBuilder erroInfo = new StringBuilder();
        erroInfo.append(String.format("%n=== ERRO ===%n"));
        erroInfo.append(String.format("Etapa: %s%n", etapa));
        erroInfo.append(String.format("Mensagem: %s%n", erro.getMessage()));
        erroInfo.append(String.format("%n====================%n%n"));
        adicionarInfoLog(logViradaExercicio, erroInfo.toString());
    }

    /**
     * Adiciona informação ao log existente
     */
    private void adicionarInfoLog(LogViradaExercicio logViradaExercicio, String informacao) {
        // Treats a null log as empty, so the first append does not add the text "null".
        String logAtual = logViradaExercicio.getLog() != null ? logViradaExercicio.getLog() : "";
        logViradaExercicio.setLog(logAtual + informacao);
    }
}
