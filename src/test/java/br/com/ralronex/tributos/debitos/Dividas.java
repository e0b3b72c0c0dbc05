package br.com.ralronex.tributos.debitos;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Year;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.LongFunction;
import java.util.function.LongSupplier;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The dívidas of the debt tests and what they rest on, made through the program's routes in the database that the
 * calls of {@code api} reach (a tenant's in the multi-tenant mode; {@code jdbc} reads it): one tributo of the current
 * exercise, the accruals' settings, and the boletos' model in the default payment form.
 */
public final class Dividas {

    public static final long EXERCICIO = Year.now().getValue();

    private static final AtomicLong NUMERO = new AtomicLong(700);

    private static final AtomicInteger AGENCIAS = new AtomicInteger(4300);

    private final Api api;

    private final JdbcTemplate jdbc;

    private final LongSupplier entidade;

    /** The calls of api on the database of jdbc, for the main entity that entidade answers. */
    public Dividas(Api api, JdbcTemplate jdbc, LongSupplier entidade) {
        this.api = api;
        this.jdbc = jdbc;
        this.entidade = entidade;
    }

    /** Sets a general parameter of the tax module (05) through its route, when it is not set yet. */
    public void parametro(String parametro, String valor) {
        if (jdbc.queryForObject("select count(*) from parametrogeral where parametro = ?", Long.class, parametro) == 0) {
            api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", parametro, "valor", valor)).ok();
        }
    }

    /**
     * What the accruals of an open debt rest on, made once: the parameters they read, the exercise's default payment
     * form and the main entidade de correção of the exercise (no correction, interest or fine).
     */
    public void acrescimos() {
        long entidade = this.entidade.getAsLong();
        formaCorrecao();
        for (String parametro : List.of("ESTORNODEBITOEXERCICIOANTERIOR", "PERMITECANCELADEBITOPARCELADO",
                "VALIDACDAVALIDANOCANCELAMENTO", "ALIQJUROSPOREXERCICIO", "CALCACRESCINDCORRVLRATUAL",
                "PERMITETRANSFERIRDEBITOSREPARC")) {
            parametro(parametro, "N");
        }
        parametro("DIASBLOQDEBPROTESTO", "0");
        formaPagamentoPadrao();
        formaCorrecao();
        if (api.get("/api/entidade-correcao/pk/" + entidade + "/" + EXERCICIO + "/1").ok().isMissingNode()) {
            Map<String, Object> indice = Map.of("emAberto", false, "dividaAtiva", false, "emJuizo", false);
            Map<String, Object> correcao = new HashMap<>();
            correcao.put("id", Map.of("entidade", entidade, "exercicio", EXERCICIO, "sequencia", 1));
            correcao.put("formaCorrecao", Map.of("id", 1));
            correcao.put("principal", true);
            correcao.put("mesJuros", "C");
            correcao.put("baseCorrecaoMonetaria", "A");
            correcao.put("baseJuros", "A");
            correcao.put("baseMulta", "A");
            correcao.put("multaDias", "C");
            correcao.put("juroMora", 0);
            correcao.put("entidadeCorrecaoIndiceCorrecao", indice);
            correcao.put("entidadeCorrecaoIndiceJuros", indice);
            correcao.put("entidadeCorrecaoIndiceMulta", indice);
            api.post("/api/entidade-correcao", correcao).ok();
        }
    }

    /** The form of correction 1 (no correction), made once. */
    private void formaCorrecao() {
        if (api.get("/api/forma-correcao/1").ok().isMissingNode()) {
            api.post("/api/forma-correcao", Map.of("id", 1, "descricao", "Sem correção", "meses", 0,
                    "tipoCorrecao", "V")).ok();
        }
    }

    /** The payment form 990 (of kind Parcelado), the exercise's default (FORMAPAGTOPADRAO), made once. */
    public void formaPagamentoPadrao() {
        long entidade = this.entidade.getAsLong();
        jdbc.update("insert into exercicio (idkey, exercicio, entidade) select 990401, ?, ? where not exists "
                + "(select 1 from exercicio where exercicio = ? and entidade = ?)", EXERCICIO, entidade, EXERCICIO, entidade);
        long exercicio = jdbc.queryForObject("select idkey from exercicio where exercicio = ? and entidade = ?",
                Long.class, EXERCICIO, entidade);
        jdbc.update("insert into tribformapagamento (formapagamento, descricao, ordememissao) select 990, 'Parcelado', 1 "
                + "where not exists (select 1 from tribformapagamento where formapagamento = 990)");
        jdbc.update("update tribformapagamento set tipoformapagamento = 'P' where formapagamento = 990");
        if (jdbc.queryForObject("select count(*) from parametroentidadeexercicio where parametro = 'FORMAPAGTOPADRAO'",
                Long.class) == 0) {
            api.post("/api/parametros-entidade-exercicio", Map.of("exercicio", Map.of("id", exercicio), "modulo", "05",
                    "parametro", "FORMAPAGTOPADRAO", "valor", "990")).ok();
        }
    }

    /** A new dívida (number returned) of the current exercise with one tributo of this code, and these more fields. */
    public long nova(String tributo, String descricao, LongFunction<Map<String, Object>> mais) {
        long entidade = this.entidade.getAsLong();
        long numero = NUMERO.incrementAndGet();
        formaCorrecao();
        long tipo = api.post("/api/tipos-tributo", Map.of("descricao", "Taxas", "classificacaoTipoTributo", "TAXAS"))
                .ok().path("id").asLong();
        Map<String, Object> novoTributo = new HashMap<>();
        novoTributo.put("entidade", entidade);
        novoTributo.put("exercicio", EXERCICIO);
        novoTributo.put("tributo", tributo);
        novoTributo.put("tipoTributo", Map.of("id", tipo));
        novoTributo.put("descricao", descricao);
        novoTributo.put("classificacao", "P");
        novoTributo.put("ativa", true);
        novoTributo.putAll(Map.of("incideJuros", false, "incideMulta", false, "incideCorrecao", false));
        long idTributo = api.post("/api/tributos", novoTributo).ok().path("id").asLong();
        Map<String, Object> divida = new HashMap<>();
        divida.put("entidade", entidade);
        divida.put("exercicio", EXERCICIO);
        divida.put("divida", numero);
        divida.put("descricao", descricao);
        divida.put("apelido", tributo);
        divida.put("tipoDivida", "O");
        divida.put("formaCorrecao", Map.of("id", 1));
        divida.put("tributos", List.of(Map.of("ordem", 1, "receitaSemMovimento", false,
                "tributo", api.get("/api/tributos/" + idTributo).ok())));
        divida.putAll(mais.apply(numero));
        api.post("/api/divida", divida).ok();
        return numero;
    }

    /**
     * A new dívida whose boletos are issued, in the default payment form (990), with a new model: a convênio of DAM bar
     * codes in this bank (with these fields besides), its bar code and instruction; returns the dívida.
     */
    public long comBoleto(String tributo, long banco, String nomeBanco, Map<String, Object> convenioExtras) {
        acrescimos();
        for (String parametro : List.of("DATAREFERENCIAGUIAAGRUPADA", "AJBLOQUEIABOLETOATENDIMENTO", "CALCULARVENCIMENTOBOLETO",
                "UTILIZA_SEQ_MODELO_BOLETO", "UTILIZAAPROVACAOPROCESSO")) {
            parametro(parametro, "N");
        }
        long entidade = this.entidade.getAsLong();
        if (api.get("/api/bancos/" + banco).json().path("id").isMissingNode()) {
            api.post("/api/bancos", Map.of("id", banco, "descricao", nomeBanco)).ok();
        }
        JsonNode agencia = api.post("/api/agencia", Map.of("banco", Map.of("id", banco), "agencia",
                String.valueOf(AGENCIAS.incrementAndGet()), "nomeAgencia", "Centro")).ok();
        JsonNode conta = api.post("/api/contas-bancarias", Map.of("entidade", entidade, "agencia",
                agencia, "conta", "5678", "descricao", "Taxas")).ok();
        Map<String, Object> convenio = new HashMap<>();
        convenio.put("entidade", entidade);
        convenio.put("descricao", "Convênio DAM " + tributo);
        convenio.put("tipoCodigoBarras", 1);
        convenio.put("contaBancaria", Map.of("id", conta.path("id").asLong()));
        convenio.put("banco", Map.of("id", banco));
        convenio.put("codigoCedente", "1234");
        convenio.put("maximaDiferencaValor", 0);
        convenio.put("maximaDiferencaPercentual", 0);
        convenio.put("descontoMaximoPermitido", 0);
        convenio.putAll(convenioExtras);
        JsonNode salvo = api.post("/api/convenios", convenio).ok();
        long codigoBarras = api.post("/api/codigobarras", Map.of("descricao", "DAM " + tributo, "tipoCodigoBarras",
                convenio.get("tipoCodigoBarras"), "segmento", "1", "moeda", "6")).ok().path("id").asLong();
        long instrucao = api.post("/api/instrucoes-boleto", Map.of("descricao", "Não receber após o vencimento")).ok()
                .path("id").asLong();
        long modelo = api.post("/api/modelosboleto", Map.of("descricao", "Guia " + tributo, "entidade", entidade,
                "convenio", Map.of("id", salvo.path("id").asLong(), "convenio", salvo.path("convenio").asLong()),
                "codigoBarras", Map.of("id", codigoBarras), "instrucaoBoleto", Map.of("id", instrucao))).ok().path("id").asLong();
        JsonNode lido = api.get("/api/modelosboleto/" + modelo).ok();
        assertThat(lido.path("codigoBarras").path("id").asLong()).isEqualTo(codigoBarras);
        assertThat(lido.path("instrucaoBoleto").path("descricao").asText()).isEqualTo("Não receber após o vencimento");
        return nova(tributo, "Taxa " + tributo, numero -> Map.of("emiteBloqueto", true, "formasPagamento",
                List.of(Map.of("entidade", entidade, "exercicio", EXERCICIO, "guiaRecolhimento", numero,
                        "formaPagamento", Map.of("id", 990), "modeloBoleto", Map.of("id", modelo), "validade", 30))));
    }
}
