/*
 * Serves the single inscrição cadastral configuration row and reports the declared size of the
 * inscricaocadastral column of tribcadastroimobiliario. It reads that size from JDBC metadata, so
 * the value follows the current database schema.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.inscricaocadastral.ConfiguracaoInscricaoCadastral;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ConfiguracaoInscricaoCadastralService extends CrudService<ConfiguracaoInscricaoCadastral, Long> {

    /**
     * The configuration is one row with id 1; getConfiguracao fails if that row is missing.
     */
    private static final Long CONFIGURACAO_ID = 1L;
    private static final String TABLE_NAME = "tribcadastroimobiliario";
    private static final String COLUMN_NAME = "inscricaocadastral";
    private static final String COLUMN_SIZE = "COLUMN_SIZE";

    @Autowired
    private DataSource dataSource;

    public ConfiguracaoInscricaoCadastral getConfiguracao() {
        return getRepository().findById(CONFIGURACAO_ID).orElseThrow(() ->
                    new EloValidationException("As configurações da Inscrição Cadastral estão inválidas"));
    }

    public Integer getInscricaoCadastralColumnSize() {
        // Stays -1 when the metadata query finds no matching column.
        int columnSize = -1;

        // Try-with-resources returns the connection to the pool even when the metadata calls
        // throw.
        try (Connection connection = dataSource.getConnection()) {
            DatabaseMetaData metaData = connection.getMetaData();
            String schemaName = connection.getSchema();

            // Table and column names are passed exactly as written, so a match depends on how the
            // database stores identifier case.
            try (ResultSet columns = metaData.getColumns(null, schemaName, TABLE_NAME, COLUMN_NAME)) {
                if (columns.next()) {
                    columnSize = columns.getInt(COLUMN_SIZE);
                }
            }
        } catch (SQLException e) {
            // SQLException is wrapped in an unchecked exception that keeps the original cause and
            // message.
            throw new RuntimeException("Erro ao obter o tamanho da coluna: " + e.getMessage(), e);
        }

        return columnSize;
    }

}
