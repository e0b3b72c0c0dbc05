package br.com.ralronex.stubs.aise;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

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
 * Routes of the AISE legacy tax web service (stood in for by {@link AiseStandIn}) that offer, settle and reverse
 * instalment plans, working on the program's tables and on the plans gerarparcelamento wrote (tribparcelamento,
 * tribparcelamentodebitoorigem: each debt parcelled and the plan's new debt for it). Under
 * /datasnap/rest/tparcelamentos: DebitosPassiveisParcelamento (the register's debts with open parcels),
 * ParcelamentosPassiveisQuitacao (the register's open plans of the kind), SimularQuitarContrato,
 * ImprimirSimulacaoQuitarContrato (its PDF) and QuitarContrato (what is open on the plans, and a bloqueto for it),
 * BuscarNumeroParcelaImpressao (open and paid parcels of the plans), ImprimirBoleto (a bloqueto for each of their next
 * open parcels, and the PDF that lists them). Under /datasnap/rest/tEstornoParcelamento:
 * <ul>
 * <li>simular: the debts the reversal gives back, as the plan answers them (debitos with their parcelareceita);</li>
 * <li>executar: a reversal (tribestornoparcelamento, numbered from s05idestornoparcelamento) with one
 * tribestornoparcelamentodebito per plan debt (iddebitoorigem) and the debt given back (iddebitodestino); the plan
 * debt's open parcels become Parcelamento Cancelado (29); with retornaOrigem (also when not given) the parcelled debt
 * comes back (its Parcelado (28) parcels open again, 1), without it a new debt (next subdívida) takes the plan debt's
 * open parcels; the plan is marked estornado and in situation Estornado (2). Paid parcels of the plan stay as they
 * are. A plan already reversed or unknown is refused;</li>
 * <li>desfazer: the reversal is marked estornado, the plan debt's cancelled parcels open again, the debts given back
 * are parcelled again (28; a new one: Parcelamento Cancelado Desfeito, 31) and the plan is open again.</li>
 * </ul>
 */
final class AiseParcelamentos {

    private static final ObjectMapper JSON = new ObjectMapper();
    private static final String ABERTAS = " and exists (select 1 from tribsituacaoparcela s join tribtiposituacaoparcela t"
            + " on t.tiposituacaoparcela = s.tiposituacaoparcela where s.situacaoparcela = p.situacaodebito and t.tipo = 'A')";
    private static final String JUNCAO = " p.entidade = d.entidade and p.exercicio = d.exercicio and p.tipocadastro = d.tipocadastro"
            + " and p.cadastrogeral = d.cadastrogeral and p.guiarecolhimento = d.guiarecolhimento and p.subdivida = d.subdivida";
    private static final String CHAVE = " p.entidade = ? and p.exercicio = ? and p.tipocadastro = ? and p.cadastrogeral = ?"
            + " and p.guiarecolhimento = ? and p.subdivida = ?";

    private AiseParcelamentos() {
    }

    /** The debts the reversal of the plan gives back, with their open values by parcel and receita. */
    static ObjectNode simularEstorno(JsonNode pedido) throws SQLException {
        try (Connection connection = connection()) {
            long id = plano(connection, pedido.path("idParcelamento").asLong()).idParcelamento;
            ObjectNode resposta = JSON.createObjectNode().put("idparcelamento", id).put("estornado", false);
            ArrayNode debitos = resposta.putArray("debitos");
            boolean origem = !pedido.path("retornaOrigem").isBoolean() || pedido.path("retornaOrigem").asBoolean();
            for (Map<String, Object> par : query(connection, "select iddebito, iddebitonovo from tribparcelamentodebitoorigem"
                    + " where idparcelamento = ? order by iddebito", id)) {
                long devolvido = ((Number) par.get(origem ? "iddebito" : "iddebitonovo")).longValue();
                debitos.add(debito(connection, query(connection, "select * from tribdebito where iddebito = ?", devolvido).get(0),
                        origem ? " and p.situacaodebito = 28" : ABERTAS));
            }
            return resposta;
        }
    }

    /**
     * The debts of the register (tipoCadastro, cadastroGeral) open to a parcelamento: those with open parcels (of
     * an open kind of situation), each with its open values by parcel and receita, in order of exercise, dívida and
     * subdívida.
     */
    static ArrayNode debitosPassiveis(JsonNode pedido) throws SQLException {
        JsonNode tipo = pedido.path("tipoCadastro");
        try (Connection connection = connection()) {
            ArrayNode debitos = JSON.createArrayNode();
            for (Map<String, Object> debito : query(connection, "select d.* from tribdebito d where d.tipocadastro = ? and d.cadastrogeral = ?"
                    + " and exists (select 1 from tribdebitoparcela p where p.entidade = d.entidade and p.exercicio = d.exercicio"
                    + " and p.tipocadastro = d.tipocadastro and p.cadastrogeral = d.cadastrogeral and p.guiarecolhimento = d.guiarecolhimento"
                    + " and p.subdivida = d.subdivida" + ABERTAS + ") order by d.exercicio, d.guiarecolhimento, d.subdivida",
                    tipo.isNumber() ? tipo.asLong() : tipo.path("value").asLong(tipo.asLong()), pedido.path("cadastroGeral").asLong())) {
                debitos.add(debito(connection, debito, ABERTAS));
            }
            return debitos;
        }
    }

    /**
     * The open parcelamentos (not reversed, not settled) of the register and kind of the request, with how many of
     * their parcels are paid and open.
     */
    static ArrayNode parcelamentosPassiveisQuitacao(JsonNode pedido) throws SQLException {
        try (Connection connection = connection()) {
            ArrayNode parcelamentos = JSON.createArrayNode();
            for (Map<String, Object> p : query(connection, "select tp.idparcelamento, tp.numerocontrato, tp.anocontrato, tp.dataparcelamento,"
                    + " tp.tipocadastro, tp.cadastrogeral, tp.idparametroparcelamento, pp.descricao, tp.pessoa, tp.porcontribuinte,"
                    + " (select count(*) from tribdebito d join tribdebitoparcela p on p.entidade = d.entidade and p.exercicio = d.exercicio"
                    + "  and p.tipocadastro = d.tipocadastro and p.cadastrogeral = d.cadastrogeral and p.guiarecolhimento = d.guiarecolhimento"
                    + "  and p.subdivida = d.subdivida join tribsituacaoparcela s on s.situacaoparcela = p.situacaodebito"
                    + "  where d.idparcelamento = tp.idparcelamento and s.tiposituacaoparcela in (2, 33, 34, 35, 36)) pagas,"
                    + " (select count(*) from tribdebito d join tribdebitoparcela p on p.entidade = d.entidade and p.exercicio = d.exercicio"
                    + "  and p.tipocadastro = d.tipocadastro and p.cadastrogeral = d.cadastrogeral and p.guiarecolhimento = d.guiarecolhimento"
                    + "  and p.subdivida = d.subdivida where d.idparcelamento = tp.idparcelamento" + ABERTAS + ") abertas"
                    + " from tribparcelamento tp left join tribparamparcelamento pp on pp.idparametroparcelamento = tp.idparametroparcelamento"
                    + " where tp.tipocadastro = ? and tp.cadastrogeral = ? and tp.tipo = ? and coalesce(tp.estornado, 'N') = 'N'"
                    + " and coalesce(tp.situacao, 1) = 1 order by tp.idparcelamento", pedido.path("tipoCadastro").asLong(),
                    pedido.path("cadastroGeral").asLong(), pedido.path("tipoParcelamento").asText())) {
                if (((Number) p.get("abertas")).longValue() == 0) {
                    continue;
                }
                ObjectNode item = parcelamentos.addObject();
                for (String campo : List.of("idparcelamento", "numerocontrato", "anocontrato", "tipocadastro", "cadastrogeral",
                        "idparametroparcelamento")) {
                    item.put(campo, p.get(campo) == null ? null : ((Number) p.get(campo)).longValue());
                }
                item.put("datacontrato", String.valueOf(p.get("dataparcelamento"))).put("descricao", (String) p.get("descricao"))
                        .put("parcelaspagas", ((Number) p.get("pagas")).intValue()).put("parcelasabertas", ((Number) p.get("abertas")).intValue())
                        .put("contribuinte", p.get("pessoa") == null ? null : ((Number) p.get("pessoa")).longValue())
                        .put("porcontribuinte", (Boolean) p.get("porcontribuinte"));
            }
            return parcelamentos;
        }
    }

    /** The debt as the plan routes answer it, with the values by parcel and receita of its parcels that match. */
    private static ObjectNode debito(Connection connection, Map<String, Object> debito, String parcelas) throws SQLException {
        ObjectNode item = JSON.createObjectNode();
        for (String campo : List.of("entidade", "exercicio", "tipocadastro", "cadastrogeral", "guiarecolhimento", "subdivida", "iddebito")) {
            item.put(campo, ((Number) debito.get(campo)).longValue());
        }
        ArrayNode partes = item.putArray("parcelareceita");
        BigDecimal total = BigDecimal.ZERO;
        for (Map<String, Object> r : query(connection, "select p.parcela, p.datavencimento, p.situacaolegal, r.receita, r.valor,"
                + " coalesce(r.valorjuros, 0) valorjuros, coalesce(r.valormulta, 0) valormulta, coalesce(r.valorcorrecao, 0) valorcorrecao"
                + " from tribdebitoparcela p join tribdebitoparcelareceita r on r.entidade = p.entidade and r.exercicio = p.exercicio"
                + " and r.tipocadastro = p.tipocadastro and r.cadastrogeral = p.cadastrogeral and r.guiarecolhimento = p.guiarecolhimento"
                + " and r.subdivida = p.subdivida and r.parcela = p.parcela where" + CHAVE + parcelas + " order by p.parcela, r.receita",
                chave(debito))) {
            BigDecimal avista = BigDecimal.ZERO;
            for (String valor : List.of("valor", "valorjuros", "valormulta", "valorcorrecao")) {
                avista = avista.add((BigDecimal) r.get(valor));
            }
            total = total.add(avista);
            partes.addObject().put("iddebito", ((Number) debito.get("iddebito")).longValue()).put("parcela", ((Number) r.get("parcela")).longValue())
                    .put("datavencimento", String.valueOf(r.get("datavencimento"))).put("receita", String.valueOf(r.get("receita")))
                    .put("situacaolegal", r.get("situacaolegal") == null ? null : ((Number) r.get("situacaolegal")).intValue())
                    .put("valor", (BigDecimal) r.get("valor")).put("valorjuros", (BigDecimal) r.get("valorjuros"))
                    .put("valormulta", (BigDecimal) r.get("valormulta")).put("valorcorrecao", (BigDecimal) r.get("valorcorrecao"))
                    .put("valoravista", avista);
        }
        return item.put("valordebito", total);
    }

    /**
     * The settlement of the parcelamentos of the request (parcelamentos[].idparcelamento): each plan debt with open
     * parcels and what is open on it (no discount), and the person of the plans with the total.
     */
    static ObjectNode simularQuitacao(JsonNode pedido) throws SQLException {
        try (Connection connection = connection()) {
            ObjectNode resposta = JSON.createObjectNode();
            ArrayNode debitos = resposta.putArray("debitos");
            BigDecimal total = BigDecimal.ZERO;
            Map<String, Object> pessoa = null;
            for (Map<String, Object> d : abertosDosPlanos(connection, pedido)) {
                BigDecimal valor = (BigDecimal) d.get("valor");
                total = total.add(valor);
                ObjectNode item = debitos.addObject();
                for (String campo : List.of("entidade", "exercicio", "tipocadastro", "cadastrogeral", "guiarecolhimento", "subdivida", "iddebito",
                        "pessoa", "idparcelamento", "anocontrato", "numerocontrato")) {
                    item.put(campo, d.get(campo) == null ? null : ((Number) d.get(campo)).longValue());
                }
                item.put("valor", valor).put("valordesconto", BigDecimal.ZERO).put("valorsemdesconto", valor);
                pessoa = pessoa != null ? pessoa : d;
            }
            if (pessoa == null) {
                throw new IllegalArgumentException("Nenhum parcelamento com parcelas em aberto para quitar");
            }
            resposta.putObject("pessoa").put("pessoa", pessoa.get("pessoa") == null ? null : ((Number) pessoa.get("pessoa")).intValue())
                    .put("cnpj_cpf", (String) pessoa.get("cnpj_cpf")).put("nome", (String) pessoa.get("nome"))
                    .put("valor", total).put("valordesconto", BigDecimal.ZERO).put("valorsemdesconto", total);
            return resposta;
        }
    }

    /**
     * Settles the parcelamentos of the request: one bloqueto (numbered from s05bloqueto_entidade_ano, the program's
     * own sequence, written to tribbloqueto) for every open parcel receita of their debts (tribbloquetodebito), due at
     * the dataCorrecao (else today), in the forma de pagamento given; the parcels are paid when the bloqueto is.
     */
    static synchronized ObjectNode quitar(JsonNode pedido, String usuario) throws SQLException {
        try (Connection connection = connection()) {
            connection.setAutoCommit(false);
            List<Map<String, Object>> receitas = receitasAbertas(connection, pedido);
            if (receitas.isEmpty()) {
                throw new IllegalArgumentException("Nenhum parcelamento com parcelas em aberto para quitar");
            }
            LocalDate vencimento = pedido.hasNonNull("dataCorrecao") ? LocalDate.parse(pedido.path("dataCorrecao").asText()) : LocalDate.now();
            ObjectNode bloqueto = emitir(connection, receitas, vencimento, pedido, usuario, "Quitação do contrato "
                    + receitas.get(0).get("numerocontrato") + "/" + receitas.get(0).get("anocontrato"));
            connection.commit();
            return bloqueto;
        }
    }

    /**
     * Prints the bloquetos of the next open parcels of the request's parcelamentos (quantidadeParcelas of them): one
     * bloqueto a parcel (its receitas in all the plans' debts), issued and written as QuitarContrato does, due at the
     * parcel's due date (not before vencimentoInicial); answers the PDF that lists them.
     */
    static synchronized byte[] imprimirBoleto(JsonNode pedido, String usuario) throws Exception {
        try (Connection connection = connection()) {
            connection.setAutoCommit(false);
            Map<Long, List<Map<String, Object>>> porParcela = new java.util.TreeMap<>();
            for (Map<String, Object> r : receitasAbertas(connection, pedido)) {
                porParcela.computeIfAbsent(((Number) r.get("parcela")).longValue(), k -> new ArrayList<>()).add(r);
            }
            if (porParcela.isEmpty()) {
                throw new IllegalArgumentException("Não existem parcelas abertas para o(s) contrato(s)");
            }
            LocalDate inicial = pedido.hasNonNull("vencimentoInicial") ? LocalDate.parse(pedido.path("vencimentoInicial").asText()) : LocalDate.now();
            List<String> linhas = new ArrayList<>();
            int quantidade = pedido.path("quantidadeParcelas").asInt(porParcela.size());
            for (Map.Entry<Long, List<Map<String, Object>>> parcela : porParcela.entrySet()) {
                if (linhas.size() == quantidade) {
                    break;
                }
                Map<String, Object> primeira = parcela.getValue().get(0);
                LocalDate vencimento = ((java.sql.Date) primeira.get("datavencimento")).toLocalDate();
                vencimento = vencimento.isBefore(inicial) ? inicial : vencimento;
                String contrato = primeira.get("numerocontrato") + "/" + primeira.get("anocontrato");
                ObjectNode bloqueto = emitir(connection, parcela.getValue(), vencimento, pedido, usuario,
                        "Parcela " + parcela.getKey() + " do contrato " + contrato);
                linhas.add("Bloqueto " + bloqueto.path("bloqueto").asText() + "/" + bloqueto.path("exercicioBloqueto").asText() + " contrato "
                        + contrato + " parcela " + parcela.getKey() + " vencimento " + vencimento + " valor " + bloqueto.path("valorAPagar").decimalValue());
            }
            connection.commit();
            return pdf("Bloquetos de parcelamento", linhas);
        }
    }

    /** The PDF of a settlement simulation (as SimularQuitarContrato answered it): the person, each debt and the total. */
    static byte[] imprimirSimulacaoQuitacao(JsonNode simulacao) throws java.io.IOException {
        JsonNode pessoa = simulacao.path("pessoa");
        if (!simulacao.path("debitos").isArray() || simulacao.path("debitos").isEmpty()) {
            throw new IllegalArgumentException("Simulação de quitação sem débitos");
        }
        List<String> linhas = new ArrayList<>(List.of("Contribuinte " + pessoa.path("nome").asText("") + " " + pessoa.path("cnpj_cpf").asText("")));
        for (JsonNode d : simulacao.path("debitos")) {
            linhas.add("Contrato " + d.path("numerocontrato").asText() + "/" + d.path("anocontrato").asText() + " debito " + d.path("exercicio").asText()
                    + "/" + d.path("guiarecolhimento").asText() + "-" + d.path("subdivida").asText() + " valor " + d.path("valor").decimalValue()
                    + " desconto " + d.path("valordesconto").decimalValue());
        }
        linhas.add("Total " + pessoa.path("valor").decimalValue());
        return pdf("Simulacao de quitacao de contrato", linhas);
    }

    /** The open parcel receitas of the debts of the request's parcelamentos (not reversed), with their contract. */
    private static List<Map<String, Object>> receitasAbertas(Connection connection, JsonNode pedido) throws SQLException {
        return query(connection, "select d.entidade, d.tipocadastro, d.cadastrogeral, coalesce(pa.pessoa, pa.requerente) pessoa,"
                + " pa.numerocontrato, pa.anocontrato, p.parcela, p.datavencimento, r.iddebitoparcelareceita, r.valor,"
                + " coalesce(r.valorjuros, 0) valorjuros, coalesce(r.valormulta, 0) valormulta, coalesce(r.valorcorrecao, 0) valorcorrecao"
                + " from tribparcelamento pa join tribdebito d on d.idparcelamento = pa.idparcelamento"
                + " join tribdebitoparcela p on" + JUNCAO + " join tribdebitoparcelareceita r on r.entidade = p.entidade"
                + " and r.exercicio = p.exercicio and r.tipocadastro = p.tipocadastro and r.cadastrogeral = p.cadastrogeral"
                + " and r.guiarecolhimento = p.guiarecolhimento and r.subdivida = p.subdivida and r.parcela = p.parcela"
                + " where pa.idparcelamento = any (?) and coalesce(pa.estornado, 'N') = 'N'" + ABERTAS
                + " order by pa.idparcelamento, d.iddebito, p.parcela, r.receita", ids(connection, pedido));
    }

    /**
     * A bloqueto (numbered from s05bloqueto_entidade_ano, the program's own sequence; tribbloqueto) for these parcel
     * receitas (tribbloquetodebito), in the request's forma de pagamento; answers it as the program reads a BloquetoDTO.
     */
    private static ObjectNode emitir(Connection connection, List<Map<String, Object>> receitas, LocalDate vencimento, JsonNode pedido,
            String usuario, String observacao) throws SQLException {
        String sequencia = "s05bloqueto_" + receitas.get(0).get("entidade") + "_" + LocalDate.now().getYear();
        connection.createStatement().execute("create sequence if not exists " + sequencia);
        return emitir(connection, receitas, vencimento, pedido, usuario, observacao,
                ((Number) query(connection, "select nextval(?) v", sequencia).get(0).get("v")).longValue());
    }

    /** The bloqueto of that number (of the current year) written for these parcel receitas, as above. */
    static ObjectNode emitir(Connection connection, List<Map<String, Object>> receitas, LocalDate vencimento, JsonNode pedido,
            String usuario, String observacao, long bloqueto) throws SQLException {
        Map<String, Object> primeira = receitas.get(0);
        long entidade = ((Number) primeira.get("entidade")).longValue();
        LocalDate hoje = LocalDate.now();
        long id = next(connection, "s_tribbloqueto_id", "tribbloqueto", "idkey");
        Map<String, BigDecimal> valores = new LinkedHashMap<>();
        for (String campo : List.of("valor", "valorjuros", "valormulta", "valorcorrecao")) {
            valores.put(campo, receitas.stream().map(r -> (BigDecimal) r.get(campo)).reduce(BigDecimal.ZERO, BigDecimal::add));
        }
        execute(connection, "insert into tribbloqueto (idkey, entidade, exerciciobloqueto, bloqueto, pessoa, tipocadastro, cadastrogeral,"
                + " dataemissao, datavencimento, datalimitepagamento, formapagamento, valorprincipal, valorjuros, valormulta, valorcorrecao,"
                + " valordesconto, pago, cancelado, impresso, corrigido, numeroimpressao, usuario, observacao)"
                + " values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, 'N', 'N', 'N', 'N', 0, ?, ?)", id, entidade, (long) hoje.getYear(),
                bloqueto, primeira.get("pessoa"), primeira.get("tipocadastro"), primeira.get("cadastrogeral"), hoje, vencimento, vencimento,
                pedido.hasNonNull("formaPagamento") ? pedido.path("formaPagamento").asLong() : null, valores.get("valor"),
                valores.get("valorjuros"), valores.get("valormulta"), valores.get("valorcorrecao"), usuario, observacao);
        for (Map<String, Object> r : receitas) {
            execute(connection, "insert into tribbloquetodebito (entidade, exerciciobloqueto, bloqueto, iddebitoparcelareceita,"
                    + " valorprincipal, valorjuros, valormulta, valorcorrecao, valordesconto, valoratualizacao, valorhonorario)"
                    + " values (?, ?, ?, ?, ?, ?, ?, ?, 0, 0, 0)", entidade, (long) hoje.getYear(), bloqueto,
                    r.get("iddebitoparcelareceita"), r.get("valor"), r.get("valorjuros"), r.get("valormulta"), r.get("valorcorrecao"));
        }
        BigDecimal total = valores.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add);
        return JSON.createObjectNode().put("id", id).put("entidade", entidade).put("exercicioBloqueto", hoje.getYear())
                .put("bloqueto", bloqueto).put("dataEmissao", hoje.toString()).put("dataVencimento", vencimento.toString())
                .put("valorPrincipal", valores.get("valor")).put("valorJuros", valores.get("valorjuros"))
                .put("valorMulta", valores.get("valormulta")).put("valorCorrecao", valores.get("valorcorrecao")).put("valorAPagar", total);
    }

    private static byte[] pdf(String title, List<String> lines) throws java.io.IOException {
        try (org.apache.pdfbox.pdmodel.PDDocument document = new org.apache.pdfbox.pdmodel.PDDocument();
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream()) {
            org.apache.pdfbox.pdmodel.PDPage page = new org.apache.pdfbox.pdmodel.PDPage();
            document.addPage(page);
            try (org.apache.pdfbox.pdmodel.PDPageContentStream text = new org.apache.pdfbox.pdmodel.PDPageContentStream(document, page)) {
                text.beginText();
                text.setFont(org.apache.pdfbox.pdmodel.font.PDType1Font.HELVETICA_BOLD, 12);
                text.newLineAtOffset(40, 750);
                text.showText(title);
                text.setFont(org.apache.pdfbox.pdmodel.font.PDType1Font.HELVETICA, 9);
                for (String line : lines) {
                    text.newLineAtOffset(0, -14);
                    text.showText(line);
                }
                text.endText();
            }
            document.save(out);
            return out.toByteArray();
        }
    }

    /**
     * How many parcels of the request's parcelamentos a bloqueto may take: their open and paid parcels, whether the
     * first parcel (the entrada) is still open and whether the earliest open one is overdue, and the due dates of the
     * earliest and the last open parcel.
     */
    static ObjectNode numeroParcelasImpressao(JsonNode pedido) throws SQLException {
        try (Connection connection = connection()) {
            Map<String, Object> contagem = query(connection, "select count(*) filter (where t.tipo = 'A') abertas,"
                    + " count(*) filter (where s.tiposituacaoparcela in (2, 33, 34, 35, 36)) pagas,"
                    + " bool_or(t.tipo = 'A' and p.parcela = 1) primeira, min(p.datavencimento) filter (where t.tipo = 'A') inicio,"
                    + " max(p.datavencimento) filter (where t.tipo = 'A') fim"
                    + " from tribparcelamento pa join tribdebito d on d.idparcelamento = pa.idparcelamento join tribdebitoparcela p on" + JUNCAO
                    + " join tribsituacaoparcela s on s.situacaoparcela = p.situacaodebito"
                    + " join tribtiposituacaoparcela t on t.tiposituacaoparcela = s.tiposituacaoparcela"
                    + " where pa.idparcelamento = any (?)", ids(connection, pedido)).get(0);
            LocalDate inicio = contagem.get("inicio") == null ? null : ((java.sql.Date) contagem.get("inicio")).toLocalDate();
            int abertas = ((Number) contagem.get("abertas")).intValue();
            return JSON.createObjectNode().put("quantidadeParcelaAberta", abertas)
                    .put("quantidadeParcelaPaga", ((Number) contagem.get("pagas")).intValue()).put("numeroParcela", abertas)
                    .put("primeiraParcelaAPagar", Boolean.TRUE.equals(contagem.get("primeira")))
                    .put("primeiraParcelaVencida", inicio != null && inicio.isBefore(LocalDate.now()))
                    .put("dataVencimentoInicio", inicio == null ? null : inicio.toString())
                    .put("dataLimiteVencimento", contagem.get("fim") == null ? null : String.valueOf(contagem.get("fim")));
        }
    }

    /** The plan debts of the request's parcelamentos with open parcels and the open value of each, with the person. */
    private static List<Map<String, Object>> abertosDosPlanos(Connection connection, JsonNode pedido) throws SQLException {
        return query(connection, "select d.entidade, d.exercicio, d.tipocadastro, d.cadastrogeral, d.guiarecolhimento, d.subdivida,"
                + " d.iddebito, pa.idparcelamento, pa.anocontrato, pa.numerocontrato, pe.pessoa, pe.cnpj_cpf, pe.nome,"
                + " sum(r.valor + coalesce(r.valorjuros, 0) + coalesce(r.valormulta, 0) + coalesce(r.valorcorrecao, 0)"
                + " - coalesce(r.valordesconto, 0)) valor"
                + " from tribparcelamento pa join tribdebito d on d.idparcelamento = pa.idparcelamento"
                + " join tribdebitoparcela p on" + JUNCAO + " join tribdebitoparcelareceita r on r.entidade = p.entidade"
                + " and r.exercicio = p.exercicio and r.tipocadastro = p.tipocadastro and r.cadastrogeral = p.cadastrogeral"
                + " and r.guiarecolhimento = p.guiarecolhimento and r.subdivida = p.subdivida and r.parcela = p.parcela"
                + " left join pessoa pe on pe.pessoa = coalesce(pa.pessoa, pa.requerente)"
                + " where pa.idparcelamento = any (?) and coalesce(pa.estornado, 'N') = 'N'" + ABERTAS
                + " group by d.iddebito, pa.idparcelamento, pe.pessoa order by pa.idparcelamento, d.iddebito", ids(connection, pedido));
    }

    private static java.sql.Array ids(Connection connection, JsonNode pedido) throws SQLException {
        List<Long> ids = new ArrayList<>();
        pedido.path("parcelamentos").forEach(p -> ids.add(p.path("idparcelamento").asLong()));
        return connection.createArrayOf("bigint", ids.toArray());
    }

    /** Reverses the plan (see the class note); answers the request with the reversal's id. */
    static synchronized ObjectNode estornar(JsonNode pedido, String usuario) throws SQLException {
        try (Connection connection = connection()) {
            connection.setAutoCommit(false);
            Plano plano = plano(connection, pedido.path("idParcelamento").asLong());
            if ("S".equals(plano.estornado)) {
                throw new IllegalArgumentException("O parcelamento " + plano.idParcelamento + " já está estornado");
            }
            boolean origem = !pedido.path("retornaOrigem").isBoolean() || pedido.path("retornaOrigem").asBoolean();
            LocalDate hoje = LocalDate.now();
            long id = next(connection, "s05idestornoparcelamento", "tribestornoparcelamento", "idestornoparcelamento");
            execute(connection, "insert into tribestornoparcelamento (idestornoparcelamento, idparcelamento, dataestorno, datainclusao,"
                    + " motivo, usuario, estornado) values (?, ?, ?, ?, ?, ?, 'N')", id, plano.idParcelamento, hoje, hoje,
                    pedido.path("motivo").asText(null), usuario);
            for (Map<String, Object> par : query(connection, "select iddebito, iddebitonovo from tribparcelamentodebitoorigem"
                    + " where idparcelamento = ? order by iddebito", plano.idParcelamento)) {
                long original = ((Number) par.get("iddebito")).longValue();
                long doPlano = ((Number) par.get("iddebitonovo")).longValue();
                Object[] chavePlano = chave(query(connection, "select * from tribdebito where iddebito = ?", doPlano).get(0));
                long destino = original;
                if (origem) {
                    execute(connection, "update tribdebitoparcela p set situacaodebito = 1, datasituacao = ? where" + CHAVE
                            + " and p.situacaodebito = 28", concat(hoje, chave(query(connection, "select * from tribdebito where iddebito = ?",
                                    original).get(0))));
                } else {
                    destino = novoDebito(connection, doPlano, chavePlano, usuario, hoje);
                }
                execute(connection, "update tribdebitoparcela p set situacaodebito = 29, datasituacao = ? where" + CHAVE + ABERTAS,
                        concat(hoje, chavePlano));
                execute(connection, "insert into tribestornoparcelamentodebito (idestornoparcelamento, iddebitoorigem, iddebitodestino)"
                        + " values (?, ?, ?)", id, doPlano, destino);
            }
            execute(connection, "update tribparcelamento set estornado = 'S', situacao = 2 where idparcelamento = ?", plano.idParcelamento);
            connection.commit();
            ObjectNode resposta = pedido.deepCopy();
            return resposta.put("idEstornoParcelamento", id).put("idParcelamento", plano.idParcelamento);
        }
    }

    /** Undoes the reversal (see the class note). */
    static synchronized ObjectNode desfazerEstorno(JsonNode pedido) throws SQLException {
        long id = pedido.path("idEstornoParcelamento").asLong();
        try (Connection connection = connection()) {
            connection.setAutoCommit(false);
            List<Map<String, Object>> estorno = query(connection, "select * from tribestornoparcelamento where idestornoparcelamento = ?", id);
            if (estorno.isEmpty() || "S".equals(estorno.get(0).get("estornado"))) {
                throw new IllegalArgumentException("Estorno de parcelamento " + id + " não encontrado ou já desfeito");
            }
            long idParcelamento = ((Number) estorno.get(0).get("idparcelamento")).longValue();
            LocalDate hoje = LocalDate.now();
            for (Map<String, Object> par : query(connection, "select e.iddebitoorigem, e.iddebitodestino, o.iddebito original"
                    + " from tribestornoparcelamentodebito e left join tribparcelamentodebitoorigem o on o.iddebitonovo = e.iddebitoorigem"
                    + " where e.idestornoparcelamento = ?", id)) {
                execute(connection, "update tribdebitoparcela p set situacaodebito = 1, datasituacao = ? where" + CHAVE
                        + " and p.situacaodebito = 29", concat(hoje, chave(query(connection, "select * from tribdebito where iddebito = ?",
                                par.get("iddebitoorigem")).get(0))));
                boolean original = par.get("iddebitodestino").equals(par.get("original"));
                execute(connection, "update tribdebitoparcela p set situacaodebito = ?, datasituacao = ? where" + CHAVE + ABERTAS,
                        concat(original ? 28L : 31L, concat(hoje, chave(query(connection, "select * from tribdebito where iddebito = ?",
                                par.get("iddebitodestino")).get(0)))));
            }
            execute(connection, "update tribestornoparcelamento set estornado = 'S' where idestornoparcelamento = ?", id);
            execute(connection, "update tribparcelamento set estornado = 'N', situacao = 1 where idparcelamento = ?", idParcelamento);
            connection.commit();
            return JSON.createObjectNode().put("idEstornoParcelamento", id).put("idParcelamento", idParcelamento);
        }
    }

    /** A new debt (next subdívida of the plan debt's dívida) with the plan debt's open parcels, open. */
    private static long novoDebito(Connection connection, long doPlano, Object[] chave, String usuario, LocalDate hoje) throws SQLException {
        Map<String, Object> debito = new LinkedHashMap<>(query(connection, "select * from tribdebito where iddebito = ?", doPlano).get(0));
        long novo = next(connection, "s05iddebito", "tribdebito", "iddebito");
        Object maior = query(connection, "select max(subdivida) + 1 m from tribdebito where entidade = ? and exercicio = ?"
                + " and tipocadastro = ? and cadastrogeral = ? and guiarecolhimento = ?", chave[0], chave[1], chave[2], chave[3], chave[4]).get(0).get("m");
        long subdivida = ((Number) maior).longValue();
        debito.put("iddebito", novo);
        debito.put("subdivida", subdivida);
        debito.put("idparcelamento", null);
        debito.put("datalancamento", hoje);
        debito.put("datainclusao", hoje);
        debito.put("usuario", usuario);
        insert(connection, "tribdebito", debito);
        for (Map<String, Object> parcela : query(connection, "select * from tribdebitoparcela p where" + CHAVE + ABERTAS + " order by parcela", chave)) {
            Map<String, Object> linha = new LinkedHashMap<>(parcela);
            linha.put("subdivida", subdivida);
            linha.put("situacaodebito", 1L);
            linha.put("datasituacao", hoje);
            linha.put("iddebitoparcela", next(connection, "s05iddebitoparcela", "tribdebitoparcela", "iddebitoparcela"));
            insert(connection, "tribdebitoparcela", linha);
            for (Map<String, Object> receita : query(connection, "select * from tribdebitoparcelareceita p where" + CHAVE + " and p.parcela = ?",
                    concat(chave, parcela.get("parcela")))) {
                Map<String, Object> r = new LinkedHashMap<>(receita);
                r.put("subdivida", subdivida);
                r.put("iddebitoparcelareceita", next(connection, "s05debitoparcelareceitaid", "tribdebitoparcelareceita",
                        "iddebitoparcelareceita"));
                insert(connection, "tribdebitoparcelareceita", r);
            }
        }
        return novo;
    }

    private record Plano(long idParcelamento, String estornado) {
    }

    private static Plano plano(Connection connection, long id) throws SQLException {
        List<Map<String, Object>> linhas = query(connection, "select idparcelamento, estornado from tribparcelamento where idparcelamento = ?", id);
        if (linhas.isEmpty()) {
            throw new IllegalArgumentException("Parcelamento " + id + " não encontrado");
        }
        return new Plano(id, (String) linhas.get(0).get("estornado"));
    }

    private static Object[] chave(Map<String, Object> debito) {
        return new Object[] {debito.get("entidade"), debito.get("exercicio"), debito.get("tipocadastro"), debito.get("cadastrogeral"),
                debito.get("guiarecolhimento"), debito.get("subdivida")};
    }

    private static Object[] concat(Object first, Object[] rest) {
        Object[] all = new Object[rest.length + 1];
        all[0] = first;
        System.arraycopy(rest, 0, all, 1, rest.length);
        return all;
    }

    private static Object[] concat(Object[] first, Object last) {
        Object[] all = java.util.Arrays.copyOf(first, first.length + 1);
        all[first.length] = last;
        return all;
    }

    // ---------------------------------------------------------------- database (as AiseStandIn)

    static Connection connection() throws SQLException {
        String url = System.getProperty("aise.db.url");
        for (String env : List.of("AISE_DB_URL", "SPRING_DATASOURCE_URL", "TRIBUTOS_DB_URL")) {
            url = url != null ? url : System.getenv(env);
        }
        return DriverManager.getConnection(url != null ? url : "jdbc:postgresql://localhost:5432/tributos",
                System.getenv().getOrDefault("TRIBUTOS_DB_USER", "postgres"), System.getenv().getOrDefault("TRIBUTOS_DB_PASSWORD", ""));
    }

    static List<Map<String, Object>> query(Connection connection, String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            try (ResultSet result = statement.executeQuery()) {
                while (result.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int column = 1; column <= result.getMetaData().getColumnCount(); column++) {
                        row.put(result.getMetaData().getColumnLabel(column), result.getObject(column));
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    static void execute(Connection connection, String sql, Object... args) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                statement.setObject(i + 1, args[i]);
            }
            statement.executeUpdate();
        }
    }

    static void insert(Connection connection, String table, Map<String, Object> row) throws SQLException {
        execute(connection, "insert into " + table + " (" + String.join(", ", row.keySet()) + ") values ("
                + String.join(", ", java.util.Collections.nCopies(row.size(), "?")) + ")", row.values().toArray());
    }

    /** The next value of the sequence, made (after the column's highest value) when the database has none yet. */
    private static long next(Connection connection, String sequence, String table, String column) throws SQLException {
        if (Boolean.FALSE.equals(query(connection, "select to_regclass(?) is not null e", sequence).get(0).get("e"))) {
            long maior = ((Number) query(connection, "select coalesce(max(" + column + "), 0) + 1 m from " + table).get(0).get("m")).longValue();
            connection.createStatement().execute("create sequence if not exists " + sequence + " start with " + maior);
        }
        return ((Number) query(connection, "select nextval(?) v", sequence).get(0).get("v")).longValue();
    }
}
