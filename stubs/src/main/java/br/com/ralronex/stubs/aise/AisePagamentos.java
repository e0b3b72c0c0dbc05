package br.com.ralronex.stubs.aise;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The payment routes of the AISE legacy web service (DataSnap REST, see {@link AiseStandIn}):
 * tpagamentos/ImportarArquivoBancario imports a bank's return file as the legacy server does, into the program's
 * tables. The file comes in the body (conteudoArquivo) with the convênio (number, bank, account) the program found
 * for its header and the convênio's return layout (tipoArquivo, the code of the program's TipoArquivoRetornoPagamento):
 * FEBRABAN arrecadação (code 1, CNAB 150: header A, one G record a payment, trailer Z whose count and total must
 * match) or one of the CNAB 240 layouts (segments T and U; only movement 06, liquidação, is a payment). Each payment
 * becomes a line of a payment lot (tribbaixaautomaticadetalhe, situation Importado), the boleto found by the bar
 * code (CNAB 150) or nosso número (CNAB 240), an unknown one kept with the nosso número the file gives; one lot
 * (tribpagamentolote, kind Arquivo, open, numbered from the program's sequence S05LOTE_entidade_exercicio) is made
 * per credit date. Answers the lots made.
 */
final class AisePagamentos {

    private static final DateTimeFormatter AAAAMMDD = DateTimeFormatter.ofPattern("yyyyMMdd");
    private static final DateTimeFormatter DDMMAAAA = DateTimeFormatter.ofPattern("ddMMyyyy");

    /** The program's TipoArquivoRetornoPagamento codes of CNAB 240 layouts. */
    private static final List<Long> CNAB240 = List.of(8L, 9L, 11L, 12L, 14L, 17L, 19L, 20L);

    private AisePagamentos() {
    }

    /** One payment of the file. */
    private record Pagamento(String linha, String codigoBarras, String nossoNumero, LocalDate dataPagamento,
            LocalDate dataCredito, BigDecimal valorPago) {
    }

    static synchronized Map<String, Object> importarArquivoBancario(JsonNode pedido) throws SQLException {
        long entidade = pedido.path("entidade").asLong();
        long exercicio = pedido.path("exercicio").asLong();
        long tipoArquivo = pedido.path("tipoArquivo").asLong();
        List<String> linhas = pedido.path("conteudoArquivo").asText("").lines().filter(l -> !l.isBlank()).toList();
        List<Pagamento> pagamentos;
        if (tipoArquivo == 1) {
            pagamentos = febraban(linhas, pedido.path("banco").asLong());
        } else if (CNAB240.contains(tipoArquivo)) {
            pagamentos = cnab240(linhas);
        } else {
            throw new IllegalArgumentException("Layout de arquivo retorno não atendido: " + tipoArquivo);
        }
        if (pagamentos.isEmpty()) {
            throw new IllegalArgumentException("Arquivo sem pagamentos");
        }
        LocalDate dataLote = data(pedido.path("dataLote"));
        Map<LocalDate, List<Pagamento>> porCredito = new TreeMap<>();
        pagamentos.forEach(p -> porCredito.computeIfAbsent(p.dataCredito(), d -> new ArrayList<>()).add(p));
        List<Map<String, Object>> lotes = new ArrayList<>();
        try (Connection connection = connection()) {
            connection.setAutoCommit(false);
            for (Map.Entry<LocalDate, List<Pagamento>> credito : porCredito.entrySet()) {
                long lote = proximoLote(connection, entidade, exercicio);
                Map<String, Object> linha = new LinkedHashMap<>();
                linha.putAll(Map.of("entidade", entidade, "exercicio", exercicio, "lote", lote,
                        "datalote", dataLote == null ? LocalDate.now() : dataLote, "datamovimento", credito.getKey(),
                        "datacredito", credito.getKey(), "convenio", pedido.path("convenio").asLong(),
                        "contabancaria", pedido.path("contaBancaria").asLong(), "banco", pedido.path("banco").asLong(),
                        "tipo", "A"));
                linha.putAll(Map.of("situacaolote", "A", "arquivoretorno", true, "lotemanual", false,
                        "nomearquivo", pedido.path("nomeArquivo").asText(""), "numerobaixas",
                        (long) credito.getValue().size(), "tipoarquivo", (int) ordinal(tipoArquivo)));
                insert(connection, "tribpagamentolote", linha);
                long sequencia = 0;
                for (Pagamento pagamento : credito.getValue()) {
                    insert(connection, "tribbaixaautomaticadetalhe", detalhe(connection, pedido, entidade, exercicio,
                            lote, ++sequencia, pagamento));
                }
                lotes.add(Map.of("entidade", entidade, "exercicio", exercicio, "lote", lote));
            }
            connection.commit();
        }
        return Map.of("lotesGerados", lotes, "quantidadeLotesGerados", (long) lotes.size());
    }

    /** CNAB 150: A (2 retorno, convênio, bank), G records, Z (count of all records, total received). */
    private static List<Pagamento> febraban(List<String> linhas, long banco) {
        if (linhas.isEmpty() || !linhas.get(0).startsWith("A2")) {
            throw new IllegalArgumentException("Arquivo sem registro A de retorno");
        }
        if (Long.parseLong(linhas.get(0).substring(42, 45)) != banco) {
            throw new IllegalArgumentException("Banco do arquivo diferente do banco do convênio");
        }
        List<Pagamento> pagamentos = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        String trailer = null;
        for (String linha : linhas) {
            if (linha.length() < 150) {
                throw new IllegalArgumentException("Registro com menos de 150 posições: " + linha);
            }
            if (linha.startsWith("G")) {
                String codigoBarras = linha.substring(37, 81).trim();
                BigDecimal valor = new BigDecimal(linha.substring(81, 93)).movePointLeft(2);
                total = total.add(valor);
                // the nosso número of an arrecadação bar code follows the company and the due date (FEBRABAN DAM)
                String nossoNumero = codigoBarras.startsWith("8") ? codigoBarras.substring(27) : codigoBarras.substring(19);
                pagamentos.add(new Pagamento(linha, codigoBarras, nossoNumero, LocalDate.parse(linha.substring(21, 29),
                        AAAAMMDD), LocalDate.parse(linha.substring(29, 37), AAAAMMDD), valor));
            } else if (linha.startsWith("Z")) {
                trailer = linha;
            }
        }
        if (trailer == null || Long.parseLong(trailer.substring(1, 7)) != linhas.size()
                || new BigDecimal(trailer.substring(7, 24)).movePointLeft(2).compareTo(total) != 0) {
            throw new IllegalArgumentException("Registro Z ausente ou com totais diferentes dos registros do arquivo");
        }
        return pagamentos;
    }

    /**
     * CNAB 240: each T (nosso número) with the U after it (dates of the occurrence and of the credit, value paid by the
     * payer, positions 78-92); movement 06 (liquidação) only.
     */
    private static List<Pagamento> cnab240(List<String> linhas) {
        List<Pagamento> pagamentos = new ArrayList<>();
        String t = null;
        for (String linha : linhas) {
            if (linha.length() < 240) {
                throw new IllegalArgumentException("Registro com menos de 240 posições: " + linha);
            }
            if (linha.charAt(7) == '3' && linha.charAt(13) == 'T') {
                t = linha;
            } else if (linha.charAt(7) == '3' && linha.charAt(13) == 'U' && t != null) {
                if ("06".equals(t.substring(15, 17))) {
                    pagamentos.add(new Pagamento(t, null, t.substring(37, 57).trim(),
                            LocalDate.parse(linha.substring(137, 145), DDMMAAAA),
                            LocalDate.parse(linha.substring(145, 153), DDMMAAAA),
                            new BigDecimal(linha.substring(77, 92)).movePointLeft(2)));
                }
                t = null;
            }
        }
        return pagamentos;
    }

    /** The line of the lot of one payment, with the boleto it pays when the program has it. */
    private static Map<String, Object> detalhe(Connection connection, JsonNode pedido, long entidade, long exercicio,
            long lote, long sequencia, Pagamento pagamento) throws SQLException {
        Map<String, Object> boleto = boleto(connection, entidade, pagamento);
        Map<String, Object> linha = new LinkedHashMap<>();
        linha.putAll(Map.of("entidade", entidade, "exercicio", exercicio, "lote", lote, "sequenciaarquivo", sequencia,
                "situacao", "I", "tipomensagem", 13L, "mensagem", "Importado com Sucesso", "detalhe",
                pagamento.linha().length() > 255 ? pagamento.linha().substring(0, 255) : pagamento.linha(),
                "nossonumero", boleto == null ? pagamento.nossoNumero() : boleto.get("nossonumero"),
                "datapagamento", pagamento.dataPagamento()));
        linha.putAll(Map.of("datacredito", pagamento.dataCredito(), "anomovimento", (long) pagamento.dataPagamento().getYear(),
                "mesmovimento", (long) pagamento.dataPagamento().getMonthValue(), "valor", BigDecimal.ZERO,
                "valorpago", pagamento.valorPago(), "valorpagoprincipal", pagamento.valorPago(),
                "valorpagojuros", BigDecimal.ZERO, "valorpagomulta", BigDecimal.ZERO,
                "convenio", pedido.path("convenio").asLong(), "contabancaria", pedido.path("contaBancaria").asLong()));
        linha.putAll(Map.of("banco", pedido.path("banco").asLong(), "datacreditoarquivo", true,
                "datapagamentoarquivo", true, "diferencaemvalor", false, "diferencamaxima", BigDecimal.ZERO,
                "alterado", false, "descontoconcedido", false, "creditoconcedido", false, "autorizadopagoamenor", false,
                "tipooperacaodebito", 1L));
        if (boleto != null) {
            linha.put("exerciciobloqueto", boleto.get("exerciciobloqueto"));
            linha.put("bloqueto", boleto.get("bloqueto"));
            linha.put("datavencimento", boleto.get("datavencimento"));
        }
        return linha;
    }

    private static Map<String, Object> boleto(Connection connection, long entidade, Pagamento pagamento)
            throws SQLException {
        String sql = "select exerciciobloqueto, bloqueto, nossonumero, datavencimento from tribbloqueto where entidade = ?"
                + (pagamento.codigoBarras() != null ? " and codigobarras = ?" : " and ltrim(nossonumero, '0') = ltrim(?, '0')")
                + " order by idkey desc limit 1";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setLong(1, entidade);
            statement.setString(2, pagamento.codigoBarras() != null ? pagamento.codigoBarras() : pagamento.nossoNumero());
            try (ResultSet result = statement.executeQuery()) {
                if (!result.next()) {
                    return null;
                }
                Map<String, Object> boleto = new LinkedHashMap<>();
                boleto.put("exerciciobloqueto", result.getLong(1));
                boleto.put("bloqueto", result.getLong(2));
                boleto.put("nossonumero", result.getString(3) == null ? pagamento.nossoNumero() : result.getString(3));
                boleto.put("datavencimento", result.getObject(4, LocalDate.class));
                return boleto;
            }
        }
    }

    /** The next lot of the entidade's exercise, from the program's sequence (made after the highest lot if missing). */
    private static long proximoLote(Connection connection, long entidade, long exercicio) throws SQLException {
        String sequencia = "s05lote_" + entidade + "_" + exercicio;
        try (PreparedStatement existe = connection.prepareStatement("select to_regclass(?) is not null")) {
            existe.setString(1, sequencia);
            try (ResultSet result = existe.executeQuery()) {
                result.next();
                if (!result.getBoolean(1)) {
                    try (PreparedStatement maior = connection.prepareStatement("select coalesce(max(lote), 0) + 1"
                            + " from tribpagamentolote where entidade = ? and exercicio = ?")) {
                        maior.setLong(1, entidade);
                        maior.setLong(2, exercicio);
                        try (ResultSet inicio = maior.executeQuery()) {
                            inicio.next();
                            connection.createStatement().execute("create sequence if not exists " + sequencia
                                    + " start with " + inicio.getLong(1));
                        }
                    }
                }
            }
        }
        try (ResultSet valor = connection.createStatement().executeQuery("select nextval('" + sequencia + "')")) {
            valor.next();
            return valor.getLong(1);
        }
    }

    /** The position of the layout in the program's TipoArquivoRetornoPagamento (stored by position). */
    private static long ordinal(long codigo) {
        return codigo == 297 ? 20 : codigo == 20 ? 21 : codigo;
    }

    private static LocalDate data(JsonNode valor) {
        if (valor.isArray()) {
            return LocalDate.of(valor.path(0).asInt(), valor.path(1).asInt(), valor.path(2).asInt());
        }
        return valor.isTextual() && !valor.asText().isBlank() ? LocalDate.parse(valor.asText()) : null;
    }

    private static void insert(Connection connection, String table, Map<String, Object> row) throws SQLException {
        String sql = "insert into " + table + " (" + String.join(", ", row.keySet()) + ") values ("
                + String.join(", ", java.util.Collections.nCopies(row.size(), "?")) + ")";
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            int i = 0;
            for (Object value : row.values()) {
                statement.setObject(++i, value);
            }
            statement.executeUpdate();
        }
    }

    private static Connection connection() throws SQLException {
        String url = System.getProperty("aise.db.url");
        for (String env : List.of("AISE_DB_URL", "SPRING_DATASOURCE_URL", "TRIBUTOS_DB_URL")) {
            url = url != null ? url : System.getenv(env);
        }
        return DriverManager.getConnection(url != null ? url : "jdbc:postgresql://localhost:5432/tributos",
                System.getenv().getOrDefault("TRIBUTOS_DB_USER", "postgres"),
                System.getenv().getOrDefault("TRIBUTOS_DB_PASSWORD", ""));
    }
}
