package br.com.ralronex.stubs.relatorios;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The tenant's database as the report stand-ins read it, at each query: the system properties spring.datasource.url,
 * .username and .password when set (a test sets them to the program's), else the program's environment
 * (TRIBUTOS_DB_URL or SPRING_DATASOURCE_URL, TRIBUTOS_DB_USER, TRIBUTOS_DB_PASSWORD) and its defaults.
 */
final class Database {

    private Database() {
    }

    /** The rows of this query, each as its columns' labels and values in order. */
    static List<Map<String, String>> rows(String sql) throws SQLException {
        List<Map<String, String>> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(url(),
                System.getProperty("spring.datasource.username", env("TRIBUTOS_DB_USER", "postgres")),
                System.getProperty("spring.datasource.password", env("TRIBUTOS_DB_PASSWORD", "")));
                Statement statement = connection.createStatement();
                ResultSet resultSet = statement.executeQuery(sql)) {
            ResultSetMetaData meta = resultSet.getMetaData();
            while (resultSet.next()) {
                Map<String, String> row = new LinkedHashMap<>();
                for (int column = 1; column <= meta.getColumnCount(); column++) {
                    row.put(meta.getColumnLabel(column), resultSet.getString(column));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    /** A row as "column: value; column: value". */
    static String text(Map<String, String> row) {
        StringBuilder text = new StringBuilder();
        row.forEach((column, value) -> text.append(text.length() > 0 ? "; " : "").append(column).append(": ").append(value));
        return text.toString();
    }

    private static String url() {
        return Optional.ofNullable(System.getProperty("spring.datasource.url"))
                .or(() -> Optional.ofNullable(System.getenv("TRIBUTOS_DB_URL")))
                .or(() -> Optional.ofNullable(System.getenv("SPRING_DATASOURCE_URL")))
                .orElse("jdbc:postgresql://localhost:5432/tributos");
    }

    private static String env(String name, String orElse) {
        return Optional.ofNullable(System.getenv(name)).orElse(orElse);
    }
}
