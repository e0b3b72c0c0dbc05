package br.com.ralronex.tributos.calculo;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.jobs.JobTest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.Year;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the calculation tests: the rule data is made through the program's own routes (tributos, dívidas, value
 * tables, calculation scripts), the registers (imóveis, empresas) are written as rows, the way the register areas
 * leave them.
 */
abstract class CalculoTest extends JobTest {

    protected static final long EXERCICIO = Year.now().getValue();

    private static final AtomicInteger AGENCIAS = new AtomicInteger(3000);

    protected long tributo(long entidade, String codigo, String descricao) {
        long tipo = api.post("/api/tipos-tributo", Map.of("descricao", "Impostos")).ok().path("id").asLong();
        Map<String, Object> tributo = new HashMap<>();
        tributo.put("entidade", entidade);
        tributo.put("exercicio", EXERCICIO);
        tributo.put("tributo", codigo);
        tributo.put("tipoTributo", Map.of("id", tipo));
        tributo.put("descricao", descricao);
        tributo.put("apelido", codigo);
        tributo.put("ativa", true);
        return api.post("/api/tributos", tributo).ok().path("id").asLong();
    }

    /** A dívida of the exercise, without monetary correction, with its tributos (ids), in order; tipoDivida as the enum's code (I, A, F...). */
    protected long divida(long entidade, long numero, String tipoDivida, long... tributos) {
        return divida(entidade, numero, tipoDivida, List.of(), tributos);
    }

    /** The same, with its formas de pagamento (each a forma de pagamento id → its boleto model id). */
    protected long divida(long entidade, long numero, String tipoDivida, List<long[]> formasPagamento,
            long... tributos) {
        List<Map<String, Object>> formas = new ArrayList<>();
        for (long[] forma : formasPagamento) {
            formas.add(Map.of("entidade", entidade, "exercicio", EXERCICIO, "guiaRecolhimento", numero,
                    "formaPagamento", Map.of("id", forma[0]), "modeloBoleto", Map.of("id", forma[1]),
                    "vencimento", LocalDate.of((int) EXERCICIO + 1, 12, 31).toString(), "validade", 30,
                    "disponivelWeb", true));
        }
        List<Map<String, Object>> lista = new ArrayList<>();
        for (int i = 0; i < tributos.length; i++) {
            lista.add(Map.of("ordem", i + 1, "receitaSemMovimento", false,
                    "tributo", api.get("/api/tributos/" + tributos[i]).ok()));
        }
        semCorrecao();
        Map<String, Object> divida = new HashMap<>();
        divida.put("formaCorrecao", Map.of("id", 1));
        divida.put("entidade", entidade);
        divida.put("exercicio", EXERCICIO);
        divida.put("divida", numero);
        divida.put("descricao", "Dívida de cálculo " + numero);
        divida.put("apelido", "CALC" + numero);
        divida.put("tipoDivida", tipoDivida);
        divida.put("tributos", lista);
        divida.put("formasPagamento", formas);
        divida.put("verificaFormaPagamentoDiferenciada", false);
        divida.put("emiteBloqueto", true);
        return api.post("/api/divida", divida).ok().path("id").asLong();
    }

    /** The forma de correção 1, without monetary correction (made when missing). */
    private void semCorrecao() {
        if (api.get("/api/forma-correcao/1").ok().isMissingNode()) {
            api.post("/api/forma-correcao", Map.of("id", 1, "descricao", "Sem correção", "meses", 0,
                    "tipoCorrecao", "V")).ok();
        }
    }

    /** Gives the dívida (id) one due-date group of parcels due monthly from next January. */
    protected void vencimentos(long entidade, long divida, int parcelas) {
        List<Map<String, Object>> lista = new ArrayList<>();
        for (int parcela = 1; parcela <= parcelas; parcela++) {
            lista.add(Map.of("id", Map.of("parcela", parcela),
                    "dataPagamento", LocalDate.of((int) EXERCICIO, 1, 10).plusMonths(parcela + 11).toString()));
        }
        api.post("/api/grupo-vencimento/" + divida, Map.of("id", Map.of("entidade", entidade, "exercicio", EXERCICIO),
                "numeroParcelas", parcelas, "dataBase", lista.get(0).get("dataPagamento"), "parcelas", lista)).ok();
    }

    /** A value table of one parameter column (nome, tipo) and its rows: parameter value → result. */
    protected JsonNode tabela(long entidade, String nome, String parametro, String tipo, Map<String, String> linhas) {
        List<Map<String, String>> rows = new ArrayList<>();
        linhas.forEach((valor, resultado) -> rows.add(Map.of("p1", valor, "resultado", resultado)));
        return api.post("/api/tabela-valor", Map.of("nome", nome, "descricao", "Tabela " + nome, "entidade", entidade,
                "exercicio", EXERCICIO, "linhas", rows, "parametros", List.of(Map.of("nome", parametro, "ordem", 1,
                        "tipo", tipo, "referenciaParametro", "p1")))).ok();
    }

    /** A calculation script of one tributo of a dívida: lines are identificador → expressão, in order. */
    protected long script(long entidade, long divida, long tributo, String resultado, String base, String aliquota,
            String... linhas) {
        List<Map<String, Object>> script = new ArrayList<>();
        for (int i = 0; i < linhas.length; i += 2) {
            script.add(Map.of("ordem", i / 2 + 1, "identificador", linhas[i], "tipo", "NORMAL", "expressao",
                    linhas[i + 1], "obrigatorio", false));
        }
        Map<String, Object> calculo = new HashMap<>();
        calculo.put("entidade", entidade);
        calculo.put("exercicio", EXERCICIO);
        calculo.put("divida", Map.of("id", divida));
        calculo.put("tributo", Map.of("id", tributo));
        calculo.put("tipo", "GERAL");
        calculo.put("identificadorResultado", resultado);
        calculo.put("identificadorBaseCalculo", base);
        calculo.put("identificadorAliquota", aliquota);
        calculo.put("script", script);
        return api.post("/api/calculo-tributo", calculo).ok().path("id").asLong();
    }

    /** An imóvel (tipo de cadastro 1) with its lot, built area and block face, and one building segment. */
    protected long imovel(long cadastro, double areaLote, double areaConstruida, String faceQuadra) {
        long id = cadastroGeral(1, cadastro);
        jdbc.update("insert into tribcadastroimobiliario (tribcadastrogeral_idkey, tipocadastro, cadastrogeral, arealote,"
                + " areatotalconstruida, facequadra, inscricaocadastral, tipoimovel) values (?, 1, ?, ?, ?, ?, ?, ?)",
                id, cadastro, areaLote, areaConstruida, faceQuadra, "01.01." + cadastro, areaConstruida > 0 ? "P" : "T");
        return id;
    }

    /** An empresa (tipo de cadastro 2) with the area it uses and whether it is a micro-empresa (S/N). */
    protected long empresa(long cadastro, double areaUtilizada, String microEmpresa) {
        return empresa(cadastro, areaUtilizada, microEmpresa, pessoa(cadastro));
    }

    /** An empresa of this person (its id). */
    protected long empresa(long cadastro, double areaUtilizada, String microEmpresa, long pessoa) {
        long id = cadastroGeral(2, cadastro, pessoa);
        jdbc.update("insert into tribcadastromobiliario (tribcadastrogeral_idkey, tipocadastro, cadastrogeral,"
                + " areautilizada, microempresa, dataabertura) values (?, 2, ?, ?, ?, ?)", id, cadastro, areaUtilizada,
                microEmpresa, LocalDate.of((int) EXERCICIO - 1, 1, 2));
        return id;
    }

    /** A register of its owner (a new person whose CPF is made from the register's number). */
    private long cadastroGeral(int tipoCadastro, long cadastro) {
        return cadastroGeral(tipoCadastro, cadastro, pessoa(cadastro));
    }

    /** A new person whose CPF is made from this register's number (its id). */
    protected long pessoa(long cadastro) {
        return api.post("/api/pessoa", Map.of("nome", "Contribuinte " + cadastro, "cnpjCpf", cpf(cadastro))).ok()
                .path("id").asLong();
    }

    private long cadastroGeral(int tipoCadastro, long cadastro, long pessoa) {
        long id = jdbc.queryForObject("select coalesce(max(idkey), 0) + 1000 from tribcadastrogeral", Long.class);
        jdbc.update("insert into tribcadastrogeral (idkey, tipocadastro, cadastrogeral, pessoa, exclusaologica,"
                + " englobado, datainclusao) values (?, ?, ?, ?, 'N', 'N', ?)", id, tipoCadastro, cadastro, pessoa,
                LocalDate.now());
        return id;
    }

    private static String cpf(long numero) {
        StringBuilder cpf = new StringBuilder(String.format("%09d", numero));
        for (int digito = 0; digito < 2; digito++) {
            int soma = 0;
            for (int i = 0; i < cpf.length(); i++) {
                soma += (cpf.charAt(i) - '0') * (cpf.length() + 1 - i);
            }
            cpf.append(soma % 11 < 2 ? 0 : 11 - soma % 11);
        }
        return cpf.toString();
    }

    /** Starts the simulation of the dívidas over the registers of the filter and returns the calculation's id. */
    protected long simular(String tipoDivida, String cadastros, long... dividas) {
        List<Long> ids = new ArrayList<>();
        for (long divida : dividas) {
            ids.add(divida);
        }
        return api.post("/api/calculo", Map.of("ano", EXERCICIO, "tipo", "SIMPLES", "dividas", ids, "cadastros",
                cadastros, "dataLancamento", LocalDate.now().toString(), "tipoDivida", tipoDivida)).ok().asLong();
    }

    /**
     * The IPTU of a new imóvel (lot area × 100 per m² of its block face A × 1%), simulated and turned into its debt,
     * in the parcels of a new dívida of this number; returns the calculation's id.
     */
    protected long iptuLancado(String codigo, long numeroDivida, long cadastro, double areaLote, int parcelas) {
        return iptuLancado(codigo, numeroDivida, cadastro, areaLote, parcelas, List.of());
    }

    /** The same, the dívida with these formas de pagamento (forma id → boleto model id). */
    protected long iptuLancado(String codigo, long numeroDivida, long cadastro, double areaLote, int parcelas,
            List<long[]> formasPagamento) {
        long entidade = entidadePrincipal();
        tabela(entidade, "valor_m2_" + codigo.toLowerCase(), "face", "STRING", Map.of("A", "100"));
        long iptu = tributo(entidade, codigo, "IPTU " + codigo);
        long divida = divida(entidade, numeroDivida, "I", formasPagamento, iptu);
        vencimentos(entidade, divida, parcelas);
        script(entidade, divida, iptu, "iptu", null, null, "iptu", "cadastro.arealote * tabelavalores(\"valor_m2_"
                + codigo.toLowerCase() + "\", cadastro.facequadra) * 0.01");
        imovel(cadastro, areaLote, 0, "A");
        long calculo = simular("I", String.valueOf(cadastro), divida);
        completed(JobType.SIMULACAO_CALCULO);
        api.post("/api/calculo/" + calculo + "/gerar-debito", null).ok();
        completed(JobType.GERACAO_DEBITO_CALCULO);
        return calculo;
    }

    /**
     * A forma de pagamento of this type (P parcelado, U cota única) and a boleto model of a new convênio of the
     * bank: {forma id, model id}.
     */
    protected long[] formaPagamento(long entidade, String tipo, String descricao) {
        return formaPagamento(entidade, tipo, descricao, 1, Map.of());
    }

    /** The same, the convênio of this bank, with these fields besides (such as its barcode type). */
    protected long[] formaPagamento(long entidade, String tipo, String descricao, long banco,
            Map<String, Object> convenioExtras) {
        Map.ofEntries(Map.entry("ALIQJUROSPOREXERCICIO", "N"), Map.entry("DATAREFERENCIAGUIAAGRUPADA", "N"),
                Map.entry("DIASBLOQDEBPROTESTO", "0"), Map.entry("RELATORIOBLOQUETOCADDIFERENTE", "1"),
                Map.entry("RELATORIOBLOQUETOPARCELADO", "1"), Map.entry("UTILIZA_SEQ_MODELO_BOLETO", "N"),
                Map.entry("CALCULARVENCIMENTOBOLETO", "N"), Map.entry("CALCACRESCINDCORRVLRATUAL", "N"),
                Map.entry("GERABOLETOEMDIASUTEIS", "N"), Map.entry("NUMERODIASVENCIMENTOBLOQUETO", "0"),
                Map.entry("QTDELIMITEEMISSAOCARNEAGRUP", "100"), Map.entry("RELATORIOBLOQUETOCARNE", "1"),
                Map.entry("TIPORELATORIOBLOQUETOCARNE", "J"), Map.entry("AJBLOQUEIABOLETOATENDIMENTO", "N"),
                Map.entry("INTEGRADOFINTEL", "N"), Map.entry("UTILIZAAPROVACAOPROCESSO", "N"),
                Map.entry("UTILIZABOLETIMLOGRADOURO", "N")).forEach(this::parametro);
        semCorrecao();
        if (jdbc.queryForObject("select count(*) from tribentidadecorrecao where entidade = ? and exercicio = ?",
                Long.class, entidade, EXERCICIO) == 0) {
            // with its indices, which the accruals of other areas' debts read
            Map<String, Object> indice = Map.of("emAberto", false, "dividaAtiva", false, "emJuizo", false);
            Map<String, Object> correcao = new HashMap<>(Map.of("id", Map.of("entidade", entidade, "exercicio",
                    EXERCICIO, "sequencia", 1), "formaCorrecao", Map.of("id", 1), "principal", true, "mesJuros", "C",
                    "baseCorrecaoMonetaria", "A", "baseJuros", "A", "baseMulta", "A", "multaDias", "C", "juroMora", 0));
            correcao.put("entidadeCorrecaoIndiceCorrecao", indice);
            correcao.put("entidadeCorrecaoIndiceJuros", indice);
            correcao.put("entidadeCorrecaoIndiceMulta", indice);
            api.post("/api/entidade-correcao", correcao).ok();
        }
        if (api.get("/api/bancos/" + banco).json().path("id").isMissingNode()) {
            api.post("/api/bancos", Map.of("id", banco, "descricao", "Banco " + banco)).ok();
        }
        JsonNode agencia = api.post("/api/agencia", Map.of("banco", Map.of("id", banco), "agencia",
                String.valueOf(AGENCIAS.incrementAndGet()), "nomeAgencia", "Centro")).ok();
        JsonNode conta = api.post("/api/contas-bancarias", Map.of("entidade", entidade, "agencia", agencia,
                "conta", "54321", "descricao", "Arrecadação IPTU")).ok();
        Map<String, Object> convenio = new HashMap<>();
        convenio.put("entidade", entidade);
        convenio.put("descricao", "Convênio " + descricao);
        convenio.put("tipoCodigoBarras", 1);
        convenio.put("contaBancaria", Map.of("id", conta.path("id").asLong()));
        convenio.put("banco", Map.of("id", banco));
        convenio.put("maximaDiferencaValor", 0);
        convenio.put("maximaDiferencaPercentual", 0);
        convenio.put("descontoMaximoPermitido", 0);
        convenio.put("codigoCedente", "1234");
        convenio.putAll(convenioExtras);
        JsonNode salvo = api.post("/api/convenios", convenio).ok();
        JsonNode codigoBarras = api.post("/api/codigobarras", Map.of("descricao", "Arrecadação " + descricao,
                "tipoCodigoBarras", convenio.get("tipoCodigoBarras"), "segmento", "1", "moeda", "6")).ok();
        long modelo = api.post("/api/modelosboleto", Map.of("descricao", "Carnê " + descricao, "entidade", entidade,
                "convenio", salvo, "codigoBarras", codigoBarras)).ok().path("id").asLong();
        long forma = api.post("/api/forma-pagamento", Map.of("descricao", descricao, "tipoFormaPagamento", tipo,
                "ordemEmissao", "U".equals(tipo) ? 1 : 2)).ok().path("id").asLong();
        return new long[] {forma, modelo};
    }

    /** Sets a general parameter of the tributário module (made through its route when missing). */
    protected void parametro(String parametro, String valor) {
        if (jdbc.queryForObject("select count(*) from parametrogeral where modulo = '05' and parametro = ?", Long.class,
                parametro) == 0) {
            api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", parametro, "valor", valor)).ok();
        }
    }

    /** A general parameter of the tributário module set to this value, whether it was there or not. */
    protected void parametroAlterado(String parametro, String valor) {
        parametro(parametro, valor);
        JsonNode atual = api.get("/api/parametros-gerais?modulo=05&parametro=" + parametro).ok();
        ((ObjectNode) atual).put("valor", valor);
        api.put("/api/parametros-gerais/" + atual.path("id").asLong(), atual).ok();
    }

    /** The calculated registers of a calculation, by register number: valor total. */
    protected Map<Long, Double> valores(long calculo) {
        Map<Long, Double> valores = new HashMap<>();
        api.get("/api/calculo/" + calculo + "/cadastros?size=50").ok().path("content").forEach(cadastro ->
                valores.put(cadastro.path("cadastroGeral").asLong(), cadastro.path("valorTotal").asDouble()));
        return valores;
    }
}
