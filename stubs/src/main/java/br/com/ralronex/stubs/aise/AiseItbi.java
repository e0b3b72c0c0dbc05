/*
 * Runs four routes, each as a synchronized static method that opens its own connection with
 * auto-commit off and commits only after every check and write has passed. A refusal is an
 * IllegalArgumentException thrown before the commit. The private helpers are shared by all four
 * routes. The connection comes from a system property, then three environment variables, then a
 * localhost default. query returns rows as maps keyed by column label, and execute returns the
 * update count, which transferir uses to choose between update and insert. insert builds its
 * column list from a map's keys. next creates a missing sequence that starts just past the
 * column's current maximum.
 */
package br.com.ralronex.stubs.aise;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The AISE legacy tax web service's DataSnap routes of ITBI transfer and of debt generation (see {@link AiseStandIn},
 * which hands them here), working on the municipality's database as the legacy server does:
 * <ul>
 * <li>{@code titbi/transferir} ({idSequencia, usuario}): a declaration waiting for transfer (transferido N), paid
 * (its debt's parcels all paid), exempt, or under a parameter that transfers without payment (transfsemdebito), moves
 * the register to its new owners (the declaration's owners of kind T: owners not among them removed, the others
 * added or updated with vínculo, share and principal; the register's person is the new principal), writes the
 * transfer observation on the register and is marked transferred (T) today; any other is refused.</li>
 * <li>{@code titbi/cancelar} ({idSequencia, usuario, obsCancelamento, motivoDesconto}): a declaration waiting for
 * transfer whose deduction motive (tribmotivodesconto) exists and whose debt, if generated, still has an open parcel
 * is cancelled (C) today: its debt's open parcels pass to Cancelado today with the observation (user, text) and the
 * declaration keeps "Cancelado: " and the observation; any other is refused.</li>
 * <li>{@code tcertidao/gerarCertidaoQuitacaoITBI} (CertidaoQuitacaoITBIParams): the latest declaration of the register
 * (tipoCadastro, cadastroGeral) and/or of the code in the exercise (codigoITBI, exercicioITBI), not cancelled, whose
 * debt was generated and has all its parcels paid, is given a certidão de quitação (document type 34, numbered from
 * the program's sequence of its document group, see AiseCertidoes.numero, with a validation code) for the
 * requerente; answers its exercise, type and number. A request naming no declaration, or one not found, cancelled
 * or unpaid, is refused.</li>
 * <li>{@code tdebitos/gerar} (TDebitoJson): a new debt of the register on the dívida (next subdívida), with one
 * parcel open (situation 1, in the exercise: situação legal 0) due at dataVencimento and one revenue line a revenue of receitaLista
 * ("receita|valor|juros|multa|correção|base;", decimal comma) or, without the list, of receita with valorPrincipal;
 * its forma de correção is the dívida's, else the entity's main one of the exercise. Answers its key and id. A
 * register or dívida that does not exist is refused.</li>
 * </ul>
 * A refusal is answered 500 {"error": message}, as DataSnap answers a server exception.
 */
final class AiseItbi {

    private AiseItbi() {
    }

    static synchronized void transferir(JsonNode pedido) throws SQLException {
        long id = pedido.path("idSequencia").asLong();
        try (Connection connection = connection()) {
            connection.setAutoCommit(false);
            List<Map<String, Object>> itbis = query(connection, "select i.*, coalesce(p.transfsemdebito, 'N') = 'S' semdebito,"
                    + " coalesce(t.isencao, 'N') isencao from tribimobiliarioitbi i"
                    + " left join tribparametroitbi p on p.parametroitbi = i.parametroitbi"
                    + " left join tribtipoitbi t on t.idtipoitbi = i.tipoitbi where i.idsequencia = ?", id);
            if (itbis.isEmpty()) {
                throw new IllegalArgumentException("ITBI " + id + " não encontrado.");
            }
            Map<String, Object> itbi = itbis.get(0);
            if (!"N".equals(itbi.get("transferido"))) {
                throw new IllegalArgumentException("O ITBI " + id + " não está aguardando transferência.");
            }
            Object tipo = itbi.get("tipocadastro");
            Object cadastro = itbi.get("cadastrogeral");
            boolean pago = !query(connection, "select 1 from tribdebitoparcela p join tribsituacaoparcela s"
                    + " on s.situacaoparcela = p.situacaodebito where p.entidade = ? and p.exercicio = ? and p.tipocadastro = ?"
                    + " and p.cadastrogeral = ? and p.guiarecolhimento = ? and p.subdivida = ?"
                    + " having count(*) > 0 and bool_and(s.tiposituacaoparcela in (2, 36))", itbi.get("entidade"),
                    itbi.get("exercicio"), tipo, cadastro, itbi.get("guiarecolhimento"), itbi.get("subdivida")).isEmpty();
            if (!pago && !"S".equals(itbi.get("isencao")) && !Boolean.TRUE.equals(itbi.get("semdebito"))) {
                throw new IllegalArgumentException("Não é possível transferir o imóvel do cadastro " + cadastro
                        + ", pois o débito do ITBI ainda não foi pago.");
            }
            Map<String, Object> registro = query(connection, "select idkey from tribcadastrogeral where tipocadastro = ?"
                    + " and cadastrogeral = ?", tipo, cadastro).get(0);
            List<Map<String, Object>> novos = query(connection, "select pessoa, vinculo, percentual, principal"
                    + " from tribproprietarioitbi where idsequencia = ? and compradorvendedor = 'T'", id);
            List<Object> pessoas = new ArrayList<>();
            novos.forEach(novo -> pessoas.add(novo.get("pessoa")));
            for (Map<String, Object> atual : query(connection, "select idkey, pessoa from tribproprietario"
                    + " where tribcadastrogeral_idkey = ?", registro.get("idkey"))) {
                if (!pessoas.contains(atual.get("pessoa"))) {
                    execute(connection, "delete from tribproprietario where idkey = ?", atual.get("idkey"));
                }
            }
            for (Map<String, Object> novo : novos) {
                if (execute(connection, "update tribproprietario set vinculo = ?, percentual = ?, principal = ?"
                        + " where tribcadastrogeral_idkey = ? and pessoa = ?", novo.get("vinculo"), novo.get("percentual"),
                        novo.get("principal"), registro.get("idkey"), novo.get("pessoa")) == 0) {
                    execute(connection, "insert into tribproprietario (idkey, tribcadastrogeral_idkey, tipocadastro, cadastrogeral,"
                            + " pessoa, vinculo, percentual, principal, coresponsavelprincipal) values (?, ?, ?, ?, ?, ?, ?, ?, 'N')",
                            next(connection, "s_tribproprietario_id", "tribproprietario", "idkey"), registro.get("idkey"), tipo,
                            cadastro, novo.get("pessoa"), novo.get("vinculo"), novo.get("percentual"), novo.get("principal"));
                }
                if ("S".equals(novo.get("principal"))) {
                    execute(connection, "update tribcadastrogeral set pessoa = ?, dataalteracao = ? where idkey = ?",
                            novo.get("pessoa"), LocalDate.now(), registro.get("idkey"));
                }
            }
            execute(connection, "insert into tribobservacao (tipocadastro, cadastrogeral, sequencia, data, descricao, usuario)"
                    + " values (?, ?, (select coalesce(max(sequencia), 0) + 1 from tribobservacao where tipocadastro = ?"
                    + " and cadastrogeral = ?), ?, ?, ?)", tipo, cadastro, tipo, cadastro, LocalDate.now(),
                    "TRANSFERÊNCIA DE PROPRIEDADE DO CADASTRO " + cadastro + " PELO ITBI " + itbi.get("codigoitbi") + "/"
                            + itbi.get("exercicio") + " PARA O(S) COMPRADOR(ES): " + nomes(connection, id),
                    pedido.path("usuario").asText());
            execute(connection, "update tribimobiliarioitbi set transferido = 'T', datasituacao = ? where idsequencia = ?",
                    LocalDate.now(), id);
            connection.commit();
        }
    }

    static synchronized void cancelar(JsonNode pedido) throws SQLException {
        long id = pedido.path("idSequencia").asLong();
        String observacao = pedido.path("obsCancelamento").asText("");
        try (Connection connection = connection()) {
            connection.setAutoCommit(false);
            List<Map<String, Object>> itbis = query(connection, "select * from tribimobiliarioitbi where idsequencia = ?", id);
            if (itbis.isEmpty()) {
                throw new IllegalArgumentException("ITBI " + id + " não encontrado.");
            }
            Map<String, Object> itbi = itbis.get(0);
            if (!"N".equals(itbi.get("transferido"))) {
                throw new IllegalArgumentException("O ITBI " + id + " não está aguardando transferência.");
            }
            if (query(connection, "select 1 from tribmotivodesconto where motivodesconto = ?",
                    pedido.path("motivoDesconto").asLong()).isEmpty()) {
                throw new IllegalArgumentException("Motivo de desconto " + pedido.path("motivoDesconto").asText() + " não encontrado.");
            }
            String debito = " from tribdebitoparcela p join tribsituacaoparcela s on s.situacaoparcela = p.situacaodebito"
                    + " where p.entidade = ? and p.exercicio = ? and p.tipocadastro = ? and p.cadastrogeral = ?"
                    + " and p.guiarecolhimento = ? and p.subdivida = ?";
            Object[] chave = {itbi.get("entidade"), itbi.get("exercicio"), itbi.get("tipocadastro"), itbi.get("cadastrogeral"),
                itbi.get("guiarecolhimento"), itbi.get("subdivida")};
            List<Map<String, Object>> parcelas = query(connection, "select p.parcela, s.tiposituacaoparcela" + debito, chave);
            List<Object> abertas = new ArrayList<>();
            parcelas.stream().filter(p -> ((Number) p.get("tiposituacaoparcela")).longValue() == 1)
                    .forEach(p -> abertas.add(p.get("parcela")));
            if (!parcelas.isEmpty() && abertas.isEmpty()) {
                throw new IllegalArgumentException("ITBI com débito já baixado.");
            }
            for (Object parcela : abertas) {
                Object[] argumentos = java.util.Arrays.copyOf(chave, 7);
                argumentos[6] = parcela;
                execute(connection, "update tribdebitoparcela set situacaodebito = (select min(situacaoparcela) from"
                        + " tribsituacaoparcela where tiposituacaoparcela = 7), datasituacao = current_date where entidade = ?"
                        + " and exercicio = ? and tipocadastro = ? and cadastrogeral = ? and guiarecolhimento = ? and subdivida = ?"
                        + " and parcela = ?", argumentos);
                if (!observacao.isBlank()) {
                    execute(connection, "insert into tribdebitoparcelaobservacao (entidade, exercicio, tipocadastro, cadastrogeral,"
                            + " guiarecolhimento, subdivida, parcela, sequencia, datainclusao, observacao, usuario) select ?, ?, ?, ?,"
                            + " ?, ?, ?, coalesce(max(sequencia), 0) + 1, current_date, ?, ? from tribdebitoparcelaobservacao"
                            + " where entidade = ? and exercicio = ? and tipocadastro = ? and cadastrogeral = ?"
                            + " and guiarecolhimento = ? and subdivida = ? and parcela = ?", chave[0], chave[1], chave[2], chave[3],
                            chave[4], chave[5], parcela, observacao, pedido.path("usuario").asText(), chave[0], chave[1], chave[2],
                            chave[3], chave[4], chave[5], parcela);
                }
            }
            execute(connection, "insert into tribimobiliarioitbiobs (idsequencia, sequencia, observacao) select ?,"
                    + " coalesce(max(sequencia), 0) + 1, ? from tribimobiliarioitbiobs where idsequencia = ?", id,
                    "Cancelado: " + observacao, id);
            execute(connection, "update tribimobiliarioitbi set transferido = 'C', datasituacao = current_date"
                    + " where idsequencia = ?", id);
            connection.commit();
        }
    }

    static synchronized Map<String, Object> certidaoQuitacao(JsonNode pedido) throws SQLException {
        StringBuilder filtro = new StringBuilder();
        List<Object> argumentos = new ArrayList<>();
        if (pedido.hasNonNull("tipoCadastro") && pedido.hasNonNull("cadastroGeral")) {
            filtro.append(" and i.tipocadastro = ? and i.cadastrogeral = ?");
            argumentos.addAll(List.of(pedido.path("tipoCadastro").asLong(), pedido.path("cadastroGeral").asLong()));
        }
        if (pedido.hasNonNull("exercicioITBI") && pedido.hasNonNull("codigoITBI")) {
            filtro.append(" and i.exercicio = ? and i.codigoitbi = ?");
            argumentos.addAll(List.of(pedido.path("exercicioITBI").asLong(), pedido.path("codigoITBI").asLong()));
        }
        if (argumentos.isEmpty()) {
            throw new IllegalArgumentException("Informe o cadastro ou a declaração itbi");
        }
        try (Connection connection = connection()) {
            connection.setAutoCommit(false);
            List<Map<String, Object>> itbis = query(connection, "select i.* from tribimobiliarioitbi i where true" + filtro
                    + " order by i.idsequencia desc limit 1", argumentos.toArray());
            if (itbis.isEmpty()) {
                throw new IllegalArgumentException("Não foi encontrado declaração para os parâmetros");
            }
            Map<String, Object> itbi = itbis.get(0);
            if ("C".equals(itbi.get("transferido"))) {
                throw new IllegalArgumentException("Declaração cancelada");
            }
            if (query(connection, "select 1 from tribdebitoparcela p join tribsituacaoparcela s on s.situacaoparcela ="
                    + " p.situacaodebito where p.entidade = ? and p.exercicio = ? and p.tipocadastro = ? and p.cadastrogeral = ?"
                    + " and p.guiarecolhimento = ? and p.subdivida = ? having count(*) > 0"
                    + " and bool_and(s.tiposituacaoparcela in (2, 26, 36))", itbi.get("entidade"), itbi.get("exercicio"),
                    itbi.get("tipocadastro"), itbi.get("cadastrogeral"), itbi.get("guiarecolhimento"), itbi.get("subdivida")).isEmpty()) {
                throw new IllegalArgumentException("Declaração sem débito pago");
            }
            Object entidade = itbi.get("entidade");
            long exercicio = LocalDate.now().getYear();
            List<Map<String, Object>> tributacao = query(connection, "select idkey from tribentidadetributacao where entidade = ?"
                    + " and exercicio = ?", entidade, exercicio);
            if (tributacao.isEmpty()) {
                throw new IllegalArgumentException("Entidade " + entidade + " sem parâmetros de tributação em " + exercicio);
            }
            long numero = AiseCertidoes.numero(connection, entidade, exercicio, 34);
            List<Map<String, Object>> cadastros = query(connection, "select idkey from tribcadastrogeral where tipocadastro = ?"
                    + " and cadastrogeral = ?", itbi.get("tipocadastro"), itbi.get("cadastrogeral"));
            Map<String, Object> documento = new LinkedHashMap<>(Map.of("idkey", next(connection, "s_tribdocumento_id",
                    "tribdocumento", "idkey"), "documento", numero, "entidade", entidade, "exercicio", exercicio, "tipodocumento", 34L,
                    "tribentidadetributacao_idkey", tributacao.get(0).get("idkey"), "dataemissao", LocalDate.now(),
                    "idsequenciaitbi", itbi.get("idsequencia"), "codigovalidacao", java.util.UUID.randomUUID().toString()
                            .replace("-", "").toUpperCase()));
            documento.putAll(Map.of("tipocadastro", itbi.get("tipocadastro"), "cadastrogeral", itbi.get("cadastrogeral"),
                    "requerente", pedido.path("requerente").asText(), "cpfrequerente", pedido.path("cpfRequerente").asText(),
                    "tipopessoarequerente", pedido.path("tipoRequerente").asText().substring(0, 1), "usuario", "AISE",
                    "situacao", 1L, "web", false));
            if (!cadastros.isEmpty()) {
                documento.put("tribcadastrogeral_idkey", cadastros.get(0).get("idkey"));
            }
            if (pedido.hasNonNull("observacao")) {
                documento.put("observacao", pedido.path("observacao").asText());
            }
            insert(connection, "tribdocumento", documento);
            connection.commit();
            return Map.of("exercicio", exercicio, "tipoDocumento", 34, "documento", numero, "retorno", "OK");
        }
    }

    static synchronized Map<String, Object> gerarDebito(JsonNode debito) throws SQLException {
        Object entidade = debito.path("entidade").asLong();
        Object exercicio = debito.path("exercicio").asLong();
        Object tipo = debito.path("tipoCadastro").asLong();
        Object cadastro = debito.path("cadastroGeral").asLong();
        Object divida = debito.path("guiaRecolhimento").asLong();
        try (Connection connection = connection()) {
            connection.setAutoCommit(false);
            if (query(connection, "select 1 from tribcadastrogeral where tipocadastro = ? and cadastrogeral = ?", tipo, cadastro)
                    .isEmpty()) {
                throw new IllegalArgumentException("Não foi encontrado cadastro geral com tipo cadastro: " + tipo
                        + " e cadastro: " + cadastro);
            }
            List<Map<String, Object>> dividas = query(connection, "select coalesce(g.formacorrecao, (select c.formacorrecao"
                    + " from tribentidadecorrecao c where c.entidade = g.entidade and c.exercicio = g.exercicio and c.principal = 'S'"
                    + " limit 1)) formacorrecao from tribguiarecolhimento g where g.entidade = ? and g.exercicio = ?"
                    + " and g.guiarecolhimento = ?", entidade, exercicio, divida);
            if (dividas.isEmpty()) {
                throw new IllegalArgumentException("Não foi encontrado dívida com entidade: " + entidade + ", exercicio: "
                        + exercicio + " e id: " + divida);
            }
            long subdivida = ((Number) query(connection, "select coalesce(max(subdivida), 0) + 1 s from tribdebito"
                    + " where entidade = ? and exercicio = ? and tipocadastro = ? and cadastrogeral = ? and guiarecolhimento = ?",
                    entidade, exercicio, tipo, cadastro, divida).get(0).get("s")).longValue();
            LocalDate lancamento = debito.hasNonNull("dataLancamento") ? LocalDate.parse(debito.path("dataLancamento").asText())
                    : LocalDate.now();
            LocalDate vencimento = debito.hasNonNull("dataVencimento") ? LocalDate.parse(debito.path("dataVencimento").asText())
                    : lancamento;
            long id = next(connection, "s05iddebito", "tribdebito", "iddebito");
            Map<String, Object> linha = new LinkedHashMap<>();
            linha.putAll(Map.of("iddebito", id, "entidade", entidade, "exercicio", exercicio, "tipocadastro", tipo,
                    "cadastrogeral", cadastro, "guiarecolhimento", divida, "subdivida", subdivida, "datalancamento", lancamento,
                    "datainclusao", LocalDate.now(), "dataprimeiraparcela", vencimento));
            linha.putAll(Map.of("numeroparcela", 1L, "formacorrecao", dividas.get(0).get("formacorrecao"),
                    "usuario", debito.path("usuario").asText("AISE"), "constituido",
                    debito.path("constituiDebito").asBoolean(false) ? "S" : "N", "parcelado", "N",
                    "programa", debito.path("telaOrigemDebito").asText("")));
            if (debito.hasNonNull("observacao")) {
                linha.put("observacao", debito.path("observacao").asText());
            }
            insert(connection, "tribdebito", linha);
            execute(connection, "insert into tribdebitoparcela (entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento,"
                    + " subdivida, parcela, datalancamento, datavencimento, datasituacao, situacaodebito, situacaolegal, iddebitoparcela)"
                    + " values (?, ?, ?, ?, ?, ?, 1, ?, ?, ?, 1, 0, ?)", entidade, exercicio, tipo, cadastro, divida, subdivida,
                    lancamento, vencimento, lancamento, next(connection, "s05iddebitoparcela", "tribdebitoparcela", "iddebitoparcela"));
            List<String[]> receitas = new ArrayList<>();
            if (debito.hasNonNull("receitaLista")) {
                for (String receita : debito.path("receitaLista").asText().split(";")) {
                    if (!receita.isBlank()) {
                        receitas.add(receita.replace(',', '.').split("\\|"));
                    }
                }
            } else {
                receitas.add(new String[] {debito.path("receita").asText(), debito.path("valorPrincipal").asText("0"),
                    debito.path("valorJuros").asText("0"), debito.path("valorMulta").asText("0"),
                    debito.path("valorCorrecao").asText("0")});
            }
            for (String[] receita : receitas) {
                execute(connection, "insert into tribdebitoparcelareceita (iddebitoparcelareceita, entidade, exercicio, tipocadastro,"
                        + " cadastrogeral, guiarecolhimento, subdivida, parcela, receita, valor, valororiginal, valorjuros, valormulta,"
                        + " valorcorrecao, valordesconto) values (?, ?, ?, ?, ?, ?, ?, 1, ?, ?, ?, ?, ?, ?, 0)",
                        next(connection, "s05debitoparcelareceitaid", "tribdebitoparcelareceita", "iddebitoparcelareceita"),
                        entidade, exercicio, tipo, cadastro, divida, subdivida, receita[0], new BigDecimal(receita[1]),
                        new BigDecimal(receita[1]), new BigDecimal(receita[2]), new BigDecimal(receita[3]), new BigDecimal(receita[4]));
            }
            connection.commit();
            Map<String, Object> resposta = new LinkedHashMap<>(Map.of("idDebito", id, "entidade", entidade, "exercicio", exercicio,
                    "tipoCadastro", tipo, "cadastroGeral", cadastro, "guiaRecolhimento", divida, "subdivida", subdivida));
            resposta.put("parcela", 1);
            return resposta;
        }
    }

    private static String nomes(Connection connection, long id) throws SQLException {
        List<String> nomes = new ArrayList<>();
        for (Map<String, Object> row : query(connection, "select pe.nome from tribproprietarioitbi p join pessoa pe"
                + " on pe.pessoa = p.pessoa where p.idsequencia = ? and p.compradorvendedor = 'C' order by pe.nome", id)) {
            nomes.add(String.valueOf(row.get("nome")));
        }
        return String.join(",", nomes) + ".";
    }

    // ---------------------------------------------------------------- database (as AiseStandIn reads it)

    private static Connection connection() throws SQLException {
        String url = System.getProperty("aise.db.url");
        for (String env : List.of("AISE_DB_URL", "SPRING_DATASOURCE_URL", "TRIBUTOS_DB_URL")) {
            url = url != null ? url : System.getenv(env);
        }
        return DriverManager.getConnection(url != null ? url : "jdbc:postgresql://localhost:5432/tributos",
                System.getenv().getOrDefault("TRIBUTOS_DB_USER", "postgres"), System.getenv().getOrDefault("TRIBUTOS_DB_PASSWORD", ""));
    }

    private static List<Map<String, Object>> query(Connection connection, String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = prepare(connection, sql, args); ResultSet result = statement.executeQuery()) {
            List<Map<String, Object>> rows = new ArrayList<>();
            while (result.next()) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (int column = 1; column <= result.getMetaData().getColumnCount(); column++) {
                    row.put(result.getMetaData().getColumnLabel(column), result.getObject(column));
                }
                rows.add(row);
            }
            return rows;
        }
    }

    private static int execute(Connection connection, String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = prepare(connection, sql, args)) {
            return statement.executeUpdate();
        }
    }

    private static PreparedStatement prepare(Connection connection, String sql, Object... args) throws SQLException {
        PreparedStatement statement = connection.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            statement.setObject(i + 1, args[i]);
        }
        return statement;
    }

    private static void insert(Connection connection, String table, Map<String, Object> row) throws SQLException {
        execute(connection, "insert into " + table + " (" + String.join(", ", row.keySet()) + ") values ("
                + String.join(", ", java.util.Collections.nCopies(row.size(), "?")) + ")", row.values().toArray());
    }

    /** The next value of the sequence, made (after the column's highest value) when the database has none yet. */
    private static long next(Connection connection, String sequence, String table, String column) throws SQLException {
        if (query(connection, "select to_regclass(?) is not null e", sequence).get(0).get("e").equals(Boolean.FALSE)) {
            long maior = ((Number) query(connection, "select coalesce(max(" + column + "), 0) + 1 m from " + table).get(0).get("m"))
                    .longValue();
            execute(connection, "create sequence if not exists " + sequence + " start with " + maior);
        }
        return ((Number) query(connection, "select nextval(?) v", sequence).get(0).get("v")).longValue();
    }
}
