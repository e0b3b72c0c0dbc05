/*
 * beside derives a database name from the last path segment of the test URL, creates that database
 * on the same server when pg_database has no row for it, and returns the test URL with that
 * segment replaced.
 */
package br.com.ralronex.tributos.modos;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Databases of the extra contexts beside the test database (its name + a suffix), made when missing. */
final class Databases {

    private static final String TEST_URL = System.getenv().getOrDefault("SPRING_DATASOURCE_URL",
            "jdbc:postgresql://localhost:5432/test");

    private Databases() {
    }

    static String beside(String suffix) {
        String name = TEST_URL.substring(TEST_URL.lastIndexOf('/') + 1) + suffix;
        try (Connection connection = DriverManager.getConnection(TEST_URL, "postgres", "")) {
            PreparedStatement exists = connection.prepareStatement("select 1 from pg_database where datname = ?");
            exists.setString(1, name);
            // The database is created only when it is absent, so later runs reuse the one already
            // on the server.
            if (!exists.executeQuery().next()) {
                connection.createStatement().execute("create database " + name);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        return TEST_URL.substring(0, TEST_URL.lastIndexOf('/') + 1) + name;
    }
}
