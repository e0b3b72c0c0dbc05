/*
 * Loads DBUnit flat XML datasets into the injected DataSource when run is invoked as a
 * CommandLineRunner. run takes the dataset paths from DBUnitDataConfig and passes them to
 * loadDBUnitDatasets. That method opens one DBUnit connection, applies the shared config bean with
 * unqualified table names, and inserts each dataset in array order before closing the connection.
 */
package br.com.ralronex.tributos.config;

import com.github.springtestdbunit.bean.DatabaseConfigBean;
import com.github.springtestdbunit.bean.DatabaseDataSourceConnectionFactoryBean;
import com.github.springtestdbunit.dataset.FlatXmlDataSetLoader;

import java.util.Collections;
import java.util.stream.Stream;

import javax.sql.DataSource;

import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.IDataSet;
import org.dbunit.operation.DatabaseOperation;
import org.springframework.boot.CommandLineRunner;

public class DatabaseLoader implements CommandLineRunner {

    private final DataSource dataSource;
    private final DatabaseConfigBean databaseConfigBean;

    public DatabaseLoader(DataSource dataSource, DatabaseConfigBean databaseConfigBean) {
        this.dataSource = dataSource;
        this.databaseConfigBean = databaseConfigBean;
    }

    @Override
    public void run(String... args) throws Exception {
        // Stream.of on a String[] streams its elements, and flatMap(Stream::of) wraps each in a
        // one-element stream, so ["a.xml", "b.xml"] comes out as a new array with the same paths
        // in the same order.
        String[] dbUnit = Stream.of(getDadosDBUnit()).flatMap(Stream::of).toArray(String[]::new);
        // INSERT only adds the dataset rows; it does not delete rows already in the tables.
        loadDBUnitDatasets(DatabaseOperation.INSERT, dbUnit);
    }

    private String[] getDadosDBUnit() {
        return DBUnitDataConfig.getConfig();
    }

    private void loadDBUnitDatasets(final DatabaseOperation databaseOperation, final String... datasets) throws Exception {
        final IDatabaseConnection connection = DatabaseDataSourceConnectionFactoryBean.newConnection(dataSource);
        try {
            // This is set before apply so the connection config receives it, letting dataset table
            // names match without a schema prefix.
            this.databaseConfigBean.setQualifiedTableNames(false);
            this.databaseConfigBean.apply(connection.getConfig());
            final FlatXmlDataSetLoader dataSetLoader = new FlatXmlDataSetLoader();
            for (final String dataset : datasets) {
                // The dataset path is resolved relative to this class.
                final IDataSet dataSet = dataSetLoader.loadDataSet(this.getClass(), dataset);
                databaseOperation.execute(connection, dataSet);
            }
        } finally {
            // Reading the connection back from the singleton list amounts to a null check, so
            // close runs only when a connection was created.
            if (Collections.singletonList(connection).get(0) != null)
                connection.close();
        }
    }
}
