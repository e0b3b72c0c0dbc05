package br.com.ralronex.stubs.aise;

import com.fasterxml.jackson.databind.JsonNode;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/**
 * For the AISE stand-in's tcarnes/gerar (a carnê of the open parcels of the debts sent): the legacy server links each
 * debt of the carnê to it in tribdebitocarne (no payment form: the carnê holds every open parcel), where the program
 * finds a debt's carnê (CarneRepository.findByDebitoAndFormaPagamento), leaves the debt out of the debts still
 * without one (get-debitos-carne.sql) and finds the carnê by the debt's register (exists-debito-filtro.sql). A debt
 * holds one carnê at most (the program's own rule, DebitoCarneService.associarCarneNoDebito): a debt already linked
 * is refused before the carnê is numbered. tcarnes/gerarPorFormaPagamento links nothing: there the program links the
 * carnê to the debt itself.
 */
final class AiseCarnes {

    private AiseCarnes() {
    }

    /** The ids of the debts sent (by entity, exercise, register, dívida and subdívida); refuses a debt already in a carnê. */
    static List<Long> semCarne(List<JsonNode> debitos) throws SQLException {
        List<Long> ids = new ArrayList<>();
        try (Connection connection = connection(); PreparedStatement select = connection.prepareStatement(
                "select d.iddebito, dc.carne from tribdebito d left join tribdebitocarne dc on dc.iddebito = d.iddebito"
                        + " where d.entidade = ? and d.exercicio = ? and d.tipocadastro = ? and d.cadastrogeral = ?"
                        + " and d.guiarecolhimento = ? and d.subdivida = ?")) {
            for (JsonNode debito : debitos) {
                int i = 1;
                for (String campo : List.of("Entidade", "Exercicio", "TipoCadastro", "CadastroGeral", "GuiaRecolhimento", "SubDivida")) {
                    select.setLong(i++, debito.path(campo).asLong());
                }
                try (ResultSet row = select.executeQuery()) {
                    if (!row.next()) {
                        throw new IllegalArgumentException("Débito não encontrado: " + debito.path("Exercicio").asText() + "/"
                                + debito.path("GuiaRecolhimento").asText() + "-" + debito.path("SubDivida").asText());
                    }
                    if (row.getObject("carne") != null) {
                        throw new IllegalArgumentException("O débito " + row.getLong("iddebito") + " já possui o carnê "
                                + row.getLong("carne") + ".");
                    }
                    if (!ids.contains(row.getLong("iddebito"))) {
                        ids.add(row.getLong("iddebito"));
                    }
                }
            }
        }
        return ids;
    }

    /** Links these debts to the carnê numbered for the entity in the current year (as the stand-in writes it to tribcarne). */
    static void vincular(List<Long> ids, long entidade, long carne) throws SQLException {
        try (Connection connection = connection(); PreparedStatement insert = connection.prepareStatement(
                "insert into tribdebitocarne (iddebito, entidade, exercicio, carne) values (?, ?, ?, ?)")) {
            for (Long id : ids) {
                insert.setLong(1, id);
                insert.setLong(2, entidade);
                insert.setLong(3, LocalDate.now().getYear());
                insert.setLong(4, carne);
                insert.executeUpdate();
            }
        }
    }

    /** The database the AISE stand-in works on (see AiseStandIn). */
    private static Connection connection() throws SQLException {
        String url = System.getProperty("aise.db.url");
        for (String env : List.of("AISE_DB_URL", "SPRING_DATASOURCE_URL", "TRIBUTOS_DB_URL")) {
            url = url != null ? url : System.getenv(env);
        }
        return DriverManager.getConnection(url != null ? url : "jdbc:postgresql://localhost:5432/tributos",
                System.getenv().getOrDefault("TRIBUTOS_DB_USER", "postgres"), System.getenv().getOrDefault("TRIBUTOS_DB_PASSWORD", ""));
    }
}
