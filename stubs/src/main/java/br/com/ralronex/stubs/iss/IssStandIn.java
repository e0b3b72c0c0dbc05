package br.com.ralronex.stubs.iss;

import br.com.ralronex.stubs.StandIn;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Stand-in of the maker's ISS system (Oxy ISS) as {@code DmsPendenteService} calls it: {@code GET
 * /iss-admin-api/dms-nao-entregue/listar-competencias?tipoCadastro=&cadastroGeral=} answers the competencies (months)
 * whose DMS the company has not delivered. Like the ISS it works on the municipality's database, the program's (at
 * each call: system property spring.datasource.url, else TRIBUTOS_DB_URL or SPRING_DATASOURCE_URL, default the
 * tributos database; user TRIBUTOS_DB_USER / password TRIBUTOS_DB_PASSWORD): a register credentialed in the ISS
 * (tribcadastrogeral.idcadastrogeraliss) owes a DMS of each month from its inclusion to the last month; a month with
 * a delivery in tribcontroleentregadms is not pending. A register not credentialed is answered 400 with the ISS's
 * message. The program reaches it only with the profile onpremise, at the setting iss.externalUrl.
 */
public class IssStandIn extends StandIn {

    static final String NAO_CREDENCIADO = "Não foi possível encontrar a data de credenciamento da empresa.";

    @Override
    public String name() {
        return "iss";
    }

    @Override
    public int defaultPort() {
        return 8231;
    }

    @Override
    public Map<String, String> settings(String url) {
        return Map.of("iss.externalUrl", url);
    }

    @Override
    protected void routes(HttpServer server) {
        server.createContext("/iss-admin-api/dms-nao-entregue/listar-competencias", this::competencias);
    }

    private void competencias(HttpExchange exchange) throws IOException {
        Map<String, String> parametros = new LinkedHashMap<>();
        for (String parametro : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] valor = parametro.split("=", 2);
            parametros.put(valor[0], valor.length > 1 ? valor[1] : "");
        }
        try (Connection connection = DriverManager.getConnection(databaseUrl(),
                System.getProperty("spring.datasource.username", env("TRIBUTOS_DB_USER", "postgres")),
                System.getProperty("spring.datasource.password", env("TRIBUTOS_DB_PASSWORD", "")))) {
            long tipoCadastro = Long.parseLong(parametros.get("tipoCadastro"));
            long cadastroGeral = Long.parseLong(parametros.get("cadastroGeral"));
            PreparedStatement cadastro = connection.prepareStatement("select idcadastrogeraliss, datainclusao"
                    + " from tribcadastrogeral where tipocadastro = ? and cadastrogeral = ?");
            cadastro.setLong(1, tipoCadastro);
            cadastro.setLong(2, cadastroGeral);
            ResultSet credenciamento = cadastro.executeQuery();
            if (!credenciamento.next() || credenciamento.getObject(1) == null || credenciamento.getDate(2) == null) {
                sendJson(exchange, 400, Map.of("message", NAO_CREDENCIADO));
                return;
            }
            long idIss = credenciamento.getLong(1);
            YearMonth desde = YearMonth.from(credenciamento.getDate(2).toLocalDate());
            PreparedStatement entregas = connection.prepareStatement("select anocompetencia, mescompetencia"
                    + " from tribcontroleentregadms where idcadastrogeraliss = ?");
            entregas.setLong(1, idIss);
            Set<YearMonth> entregues = new HashSet<>();
            ResultSet entrega = entregas.executeQuery();
            while (entrega.next()) {
                entregues.add(YearMonth.of(entrega.getInt(1), entrega.getInt(2)));
            }
            List<Map<String, Object>> pendentes = new ArrayList<>();
            for (YearMonth mes = desde; mes.isBefore(YearMonth.from(LocalDate.now())); mes = mes.plusMonths(1)) {
                if (!entregues.contains(mes)) {
                    pendentes.add(Map.of("anoCompetencia", mes.getYear(), "mesCompetencia", mes.getMonthValue(),
                            "nfPrestadorPendente", true, "nfTomadorPendente", false));
                }
            }
            sendJson(exchange, 200, Map.of("tipoCadastro", tipoCadastro, "cadastroGeral", cadastroGeral,
                    "competencias", pendentes));
        } catch (SQLException | RuntimeException e) {
            sendJson(exchange, 500, Map.of("message", String.valueOf(e.getMessage())));
        }
    }

    private static String databaseUrl() {
        return Optional.ofNullable(System.getProperty("spring.datasource.url"))
                .or(() -> Optional.ofNullable(System.getenv("TRIBUTOS_DB_URL")))
                .or(() -> Optional.ofNullable(System.getenv("SPRING_DATASOURCE_URL")))
                .orElse("jdbc:postgresql://localhost:5432/tributos");
    }

    private static String env(String name, String orElse) {
        return Optional.ofNullable(System.getenv(name)).orElse(orElse);
    }
}
