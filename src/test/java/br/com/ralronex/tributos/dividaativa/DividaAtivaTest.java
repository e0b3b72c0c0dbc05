package br.com.ralronex.tributos.dividaativa;

import br.com.ralronex.tributos.jobs.JobTest;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.time.Year;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Base of the active-debt tests: the settings the inscription reads (exercise, payment form, correction setting with
 * its three indices, the tax module's parameters), a dívida whose tributo bears interest, and overdue debts of new
 * taxpayers launched by hand (POST /api/debitos/manual) by a user with permission on every dívida.
 */
public abstract class DividaAtivaTest extends JobTest {

    protected static final long EXERCICIO = Year.now().getValue();

    /** Due dates of the debts: in January and February of the current exercise, both overdue by now. */
    protected static final LocalDate VENCIMENTO = LocalDate.of((int) EXERCICIO, 1, 10);

    private static final AtomicLong NUMERO = new AtomicLong(1800);

    protected static final String FISCAL = "FISCAL";

    /** The forma de pagamento the new dívidas offer, with its boleto model ({forma id, model id}); none when null. */
    protected long[] formaDaDivida;

    /** Calls as the AISE user FISCAL, made on first use with permission on every dívida. */
    protected Api fiscal() throws Exception {
        if (api.get("/api/tributos-usuarios/" + FISCAL).ok().isMissingNode()) {
            api.post("/api/tributos-usuarios", Map.of("id", FISCAL, "nome", "Fiscal", "ativo", true,
                    "permissaoTotalDivida", true)).ok();
        }
        return apiAs(FISCAL);
    }

    /**
     * The settings of the inscription: exercise row (from the accounting side, no route here), payment form 990,
     * registers per sheet, inscription per debt, the interest parameters, and a main correction setting of 1% interest
     * a month on principal.
     */
    protected long configuraInscricao() {
        long entidade = entidadePrincipal();
        jdbc.update("insert into exercicio (idkey, exercicio, entidade) select 990401, ?, ? where not exists "
                + "(select 1 from exercicio where exercicio = ? and entidade = ?)", EXERCICIO, entidade, EXERCICIO, entidade);
        long exercicio = jdbc.queryForObject("select idkey from exercicio where exercicio = ? and entidade = ?",
                Long.class, EXERCICIO, entidade);
        if (api.get("/api/forma-pagamento/990").ok().isMissingNode()) {
            api.post("/api/forma-pagamento", Map.of("id", 990, "descricao", "Parcelado", "ordemEmissao", 1)).ok();
        }
        for (String[] parametro : new String[][] {{"NUMEROREGISTROFOLHA", "20"}, {"FORMAPAGTOPADRAO", "990"}}) {
            if (api.withHeader("entidade", String.valueOf(entidade))
                    .get("/api/parametros-entidade-exercicio?modulo=05&parametro=" + parametro[0]).ok().isMissingNode()) {
                api.post("/api/parametros-entidade-exercicio", Map.of("exercicio", Map.of("id", exercicio),
                        "modulo", "05", "parametro", parametro[0], "valor", parametro[1])).ok();
            }
        }
        for (String[] parametro : new String[][] {{"TIPOINSCRICAODIVIDAATIVA", "D"}, {"ALIQJUROSPOREXERCICIO", "N"},
                {"CALCACRESCINDCORRVLRATUAL", "N"}, {"JUROSFIXOSELICMESMOMES", "N"}, {"ACRESCENTAJUROSPARCUM", "N"},
                {"PERMITEMAISDEUMACDAPORDEBITO", "N"}}) {
            if (api.get("/api/parametros-gerais?modulo=05&parametro=" + parametro[0]).status().isError()) {
                api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", parametro[0],
                        "valor", parametro[1])).ok();
            }
        }
        if (api.get("/api/forma-correcao/1").ok().isMissingNode()) {
            api.post("/api/forma-correcao", Map.of("id", 1, "descricao", "Sem correção", "meses", 0,
                    "tipoCorrecao", "V")).ok();
        }
        if (api.get("/api/entidade-correcao/pk/" + entidade + "/" + EXERCICIO + "/1").ok().isMissingNode()) {
            Map<String, Object> indice = Map.of("emAberto", true, "dividaAtiva", true, "emJuizo", true);
            Map<String, Object> correcao = new HashMap<>();
            correcao.put("id", Map.of("entidade", entidade, "exercicio", EXERCICIO, "sequencia", 1));
            correcao.put("formaCorrecao", Map.of("id", 1));
            correcao.put("principal", true);
            correcao.put("baseCorrecaoMonetaria", "A");
            correcao.put("baseJuros", "A");
            correcao.put("baseMulta", "A");
            correcao.put("mesJuros", "C");
            correcao.put("juroMora", 1);
            correcao.put("multaDias", "C");
            correcao.put("sobreporMulta", false);
            correcao.put("arredondaPorPartesNoCalculo", false);
            correcao.put("entidadeCorrecaoIndiceCorrecao", indice);
            correcao.put("entidadeCorrecaoIndiceJuros", indice);
            correcao.put("entidadeCorrecaoIndiceMulta", indice);
            api.post("/api/entidade-correcao", correcao).ok();
        }
        return entidade;
    }

    /** A new dívida (number returned) of the current exercise, of the kind Geral, with one tributo bearing interest. */
    protected long novaDivida(String descricao) {
        return novaDivida(descricao, "D");
    }

    /** A new dívida as novaDivida(descricao), with a tributo bearing interest per prefix: the prefix and its number. */
    protected long novaDivida(String descricao, String... prefixos) {
        long entidade = entidadePrincipal();
        long numero = NUMERO.incrementAndGet();
        long tipo = api.post("/api/tipos-tributo", Map.of("descricao", "Taxas")).ok().path("id").asLong();
        List<Map<String, Object>> tributos = new ArrayList<>();
        for (String prefixo : prefixos) {
            Map<String, Object> tributo = new HashMap<>(Map.of("entidade", entidade, "exercicio", EXERCICIO,
                    "tributo", prefixo + numero, "tipoTributo", Map.of("id", tipo), "descricao", descricao, "ativa", true));
            tributo.putAll(Map.of("incideJuros", true, "incideMulta", true, "incideCorrecao", false));
            long idTributo = api.post("/api/tributos", tributo).ok().path("id").asLong();
            tributos.add(Map.of("ordem", tributos.size() + 1, "receitaSemMovimento", false,
                    "tributo", api.get("/api/tributos/" + idTributo).ok()));
        }
        Map<String, Object> divida = new HashMap<>(Map.of("entidade", entidade, "exercicio", EXERCICIO,
                "divida", numero, "descricao", descricao, "apelido", "D" + numero, "tipoDivida", "G",
                "formaCorrecao", Map.of("id", 1)));
        divida.put("tributos", tributos);
        if (formaDaDivida != null) {
            divida.put("formasPagamento", List.of(Map.of("entidade", entidade, "exercicio", EXERCICIO, "guiaRecolhimento",
                    numero, "formaPagamento", Map.of("id", formaDaDivida[0]), "modeloBoleto", Map.of("id", formaDaDivida[1]),
                    "vencimento", LocalDate.of((int) EXERCICIO + 1, 12, 31).toString(), "validade", 30,
                    "disponivelWeb", true)));
            divida.put("emiteBloqueto", true);
        }
        api.post("/api/divida", divida).ok();
        return numero;
    }

    /** The dívida of this number and its first tributo, as the routes answer them: {dívida, tributo}. */
    protected JsonNode[] dividaETributo(long divida) {
        JsonNode dividaJson = api.get("/api/divida/search?search=divida==" + divida).ok().path("content").get(0);
        return new JsonNode[] {dividaJson, api.get("/api/tributos/" + dividaJson.path("tributos").get(0).path("tributo")
                .path("id").asLong()).ok()};
    }

    /** A new avulso register of a new natural person (valid CPF made from a counter); its register number. */
    protected long novoContribuinte(String nome) {
        String cpf = cpf(NUMERO.incrementAndGet() * 7919);
        if (api.get("/api/vinculos/1").ok().isMissingNode()) {
            api.post("/api/vinculos", Map.of("id", 1, "descricao", "Principal", "tipoVinculo", 1, "ativo", true)).ok();
        }
        api.post("/api/pessoa", Map.of("nome", nome, "cnpjCpf", cpf, "tipoPessoa", "F")).ok();
        return api.post("/api/cadastros-avulso/by-pessoa/cnpjcpf/" + cpf, null).ok().path("cadastroGeral").asLong();
    }

    /** Launches by hand a debt of 100.00 in two parcels due on VENCIMENTO and a month later; returns its id. */
    protected long debitoVencido(long cadastro, long divida) throws Exception {
        return debitoVencido(cadastro, divida, Map.of("D" + divida, 100));
    }

    /** Launches a debt as debitoVencido(cadastro, divida), of these tributos and values (summing 100.00). */
    protected long debitoVencido(long cadastro, long divida, Map<String, Integer> valores) throws Exception {
        List<Map<String, Object>> parcelas = new ArrayList<>();
        for (int parcela = 1; parcela <= 2; parcela++) {
            parcelas.add(Map.of("parcela", parcela, "dataVencimento", VENCIMENTO.plusMonths(parcela - 1).toString(),
                    "valor", 50, "valorBaseCalculo", 50));
        }
        Map<String, Object> debito = new HashMap<>(Map.of("exercicio", EXERCICIO, "tipoCadastro", 9,
                "cadastroGeral", cadastro, "divida", divida, "dataLancamento", VENCIMENTO.minusDays(5).toString()));
        debito.put("tributos", valores.entrySet().stream().map(valor -> Map.of("tributo", valor.getKey(), "valorTributo",
                valor.getValue(), "valorRenuncia", 0, "valorBaseCalculo", valor.getValue())).toList());
        debito.put("parcelas", parcelas);
        return fiscal().post("/api/debitos/manual", debito).ok().path("idDebito").asLong();
    }

    /** The filter of the inscription over these registers: debts due from January up to yesterday. */
    protected static Map<String, Object> filtro(long entidade, long... cadastros) {
        StringBuilder lista = new StringBuilder();
        for (long cadastro : cadastros) {
            lista.append(lista.length() == 0 ? "" : ",").append(cadastro);
        }
        LocalDate ontem = LocalDate.now().minusDays(1);
        return Map.of("entidade", entidade, "exercicio", EXERCICIO, "tipoCadastro", 9, "cadastroGeral", lista.toString(),
                "dataInscricao", LocalDate.now().toString(), "dataVencimentoInicial", VENCIMENTO.withDayOfMonth(1).toString(),
                "dataVencimentoFinal", ontem.toString(), "parcelasVencidasAte", ontem.toString());
    }

    /** Simulates the book of the filter and makes it effective; returns the book's number. */
    protected long livroEfetivo(long entidade, Map<String, Object> filtro) throws Exception {
        api.post("/api/gera-livro-divida-ativa/simular", filtro).ok();
        long livro = livroDoJob();
        api.post("/api/gera-livro-divida-ativa/" + entidade + "/" + EXERCICIO + "/" + livro + "/efetivar", null).ok();
        // efetivar runs the book's job again (asynchronously): the book is effective once it ends
        completed(br.com.ralronex.tributos.domain.JobType.CREATE_LIVRO_DIVIDA_ATIVA);
        return livro;
    }

    /** The book number that the last CREATE_LIVRO_DIVIDA_ATIVA execution worked on (it ended COMPLETED). */
    protected long livroDoJob() throws Exception {
        JsonNode id = new com.fasterxml.jackson.databind.ObjectMapper().readTree(completed(
                br.com.ralronex.tributos.domain.JobType.CREATE_LIVRO_DIVIDA_ATIVA).getJobParameters().getString("livroId"));
        return id.path("livro").asLong();
    }

    /** Document type of the CDA (TipoDocumentoEnum), reference data of the real database. */
    protected static final long TIPO_CDA = 26;

    /**
     * The CDAs of two new debtors (with addresses) of inscribed overdue debts: their lot is simulated
     * (SIMULACAO_LOTE_CDA) and its certidões issued in the background; returns the CDAs' ids in the debtors' order.
     */
    protected List<Long> cdasEmitidas(String devedor1, String devedor2) throws Exception {
        long[] simulado = loteSimulado(devedor1, devedor2);
        emiteCertidoes(simulado[0]);
        return jdbc.queryForList("select idkey from tribdocumento where tipodocumento = ? and tipocadastro = 9 "
                + "and cadastrogeral in (?, ?) order by cadastrogeral", Long.class, TIPO_CDA, simulado[1], simulado[2]);
    }

    /** The simulated CDA lot (SIMULACAO_LOTE_CDA) of two new debtors, as in cdasEmitidas: {lote, debtor 1, debtor 2}. */
    protected long[] loteSimulado(String devedor1, String devedor2) throws Exception {
        long entidade = configuraInscricao();
        configuraCertidao(entidade);
        long divida = novaDivida("Taxa de publicidade");
        long primeiro = novoContribuinte(devedor1);
        long segundo = novoContribuinte(devedor2);
        debitoVencido(primeiro, divida);
        debitoVencido(segundo, divida);
        enderecos(primeiro, segundo);
        long livro = livroEfetivo(entidade, filtro(entidade, primeiro, segundo));
        Api fiscal = fiscal();
        fiscal.post("/api/lotes-cda/gerar-simulacao", Map.of("tipoCadastro", 9,
                "livro", Map.of("entidade", entidade, "exercicio", EXERCICIO, "livro", livro)))
                .expect(org.springframework.http.HttpStatus.CREATED);
        long lote = jdbc.queryForObject("select id from triblotecda where idjobsimulacao = ?", Long.class,
                completed(br.com.ralronex.tributos.domain.JobType.SIMULACAO_LOTE_CDA).getId());
        return new long[] {lote, primeiro, segundo};
    }

    /** The debtors' registers of these documents, comma-separated. */
    protected String cadastros(List<Long> documentos) {
        return documentos.stream().map(documento -> String.valueOf(jdbc.queryForObject("select cadastrogeral from "
                + "tribdocumento where idkey = ?", Long.class, documento))).reduce((a, b) -> a + "," + b).orElseThrow();
    }

    /** A petition lot of the CDAs of these registers, simulated and its petitions made (one per CDA); its id. */
    protected long lotePeticoes(String cadastros) throws Exception {
        Api fiscal = fiscal();
        long lote = fiscal.post("/api/lotes-peticao/gerar-simulacao", Map.of("tipoCadastro", 9, "cadastroGeral", cadastros))
                .ok().path("id").asLong();
        fiscal.post("/api/lotes-peticao/gerar-peticao/" + lote, null).ok();
        return lote;
    }

    /** Issues the certidões of a simulated lot (in the background) and waits for the lot's situation 4. */
    protected void emiteCertidoes(long lote) throws Exception {
        fiscal().post("/api/lotes-cda/" + lote + "/gerar-certidoes", null)
                .expect(org.springframework.http.HttpStatus.ACCEPTED);
        for (int espera = 0; espera < 60 && api.get("/api/lotes-cda/" + lote + "/resumo").ok().path("situacao").asInt() != 4;
                espera++) {
            Thread.sleep(500);
        }
    }

    /**
     * The document types of the CDA and of the petition (27) in a document group, the document situations (1 open,
     * 2 cancelled) and the tax settings of the exercise.
     */
    protected void configuraCertidao(long entidade) {
        if (jdbc.queryForObject("select count(*) from tribdocumentotipo where tipodocumento = ?", Long.class, TIPO_CDA) == 0) {
            jdbc.update("insert into tribdocumentotipo (tipodocumento, descricao, inativo) values (?, 'Certidão de Dívida "
                    + "Ativa', 'N'), (27, 'Petição de execução fiscal', 'N')", TIPO_CDA);
            api.post("/api/gruposdocumento", Map.of("descricao", "Dívida ativa", "sequenciaPorExercicio", true,
                    "tiposDocumento", List.of(Map.of("id", TIPO_CDA), Map.of("id", 27)))).ok();
            api.post("/api/situacoes-documento", Map.of("id", 1, "descricao", "Aberto", "cancelamento", false)).ok();
            api.post("/api/situacoes-documento", Map.of("id", 2, "descricao", "Cancelado", "cancelamento", true)).ok();
            // the tax settings of the exercise, unless another test made them
            if (api.withHeader("entidade", String.valueOf(entidade)).get("/api/entidade-tributacao/entidade").json()
                    .path("exercicio").isMissingNode()) {
                api.post("/api/entidade-tributacao", Map.of("entidade", Map.of("id", entidade), "exercicio", EXERCICIO))
                        .ok();
            }
            api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", "DELETEDEBITOSPAGOSECANCCDA",
                    "valor", "N")).ok();
        }
    }

    /** The report layouts of the CDA and of the petition (27) in the legacy report register, named by their types. */
    protected void layouts() {
        for (long tipo : new long[] {TIPO_CDA, 27}) {
            jdbc.update("insert into relatorio (modulo, tiporelatorio, relatorio, descricao, nome) values ('05', 0, ?, ?, ?)"
                    + " on conflict do nothing", (int) tipo, tipo == TIPO_CDA ? "Certidão de Dívida Ativa" : "Petição inicial",
                    "documento" + tipo);
            jdbc.update("update tribdocumentotipo set tiporelatorio = 0, relatorio = ? where tipodocumento = ?", (int) tipo, tipo);
        }
    }

    /** A full main address, with its state, for each debtor's person (from the people register: no route here). */
    private void enderecos(long... cadastros) {
        long cidade = api.post("/api/cidades", Map.of("descricao", "Curitiba", "unidadeFederacao", "PR",
                "codigoIbge", 4106902, "ativa", true)).ok().path("id").asLong();
        long logradouro = api.post("/api/logradouros", Map.of("cidade", Map.of("id", cidade),
                "descricao", "Rua das Flores")).ok().path("id").asLong();
        long bairro = jdbc.queryForObject("select coalesce(max(idkey), 0) + 1 from bairro", Long.class);
        jdbc.update("insert into bairro (idkey, bairro, descricao, cidade) values (?, ?, 'Centro', ?)", bairro, bairro, cidade);
        jdbc.update("insert into unidadefederacao (idkey, unidadefederacao, descricao) select (select coalesce(max(idkey), 0)"
                + " + 1 from unidadefederacao), 'PR', 'Paraná' where not exists (select 1 from unidadefederacao where "
                + "unidadefederacao = 'PR')");
        for (long cadastro : cadastros) {
            long pessoa = jdbc.queryForObject("select pessoa from tribcadastrogeral where tipocadastro = 9 and "
                    + "cadastrogeral = ?", Long.class, cadastro);
            jdbc.update("insert into enderecopessoa (idkey, cep, numero, sequencia, bairro_idkey, cidade, logradouro_idkey, "
                    + "pessoa, unidadefederacao_idkey) select coalesce(max(idkey), 0) + 1, 80010000, '100', 1, ?, ?, ?, ?, "
                    + "(select min(idkey) from unidadefederacao where unidadefederacao = 'PR') from enderecopessoa",
                    bairro, cidade, logradouro, pessoa);
            jdbc.update("update pessoa set sequenciaendereco = 1 where pessoa = ?", pessoa);
        }
    }

    /** A new kind of notice of the comunicados (that no valid notice of a register holds back another: parameter). */
    protected long tipoNotificacao(String descricao) {
        if (api.get("/api/parametros-gerais?modulo=05&parametro=VALIDACOMUNICADOVALIDADE").status().isError()) {
            api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", "VALIDACOMUNICADOVALIDADE",
                    "valor", "N")).ok();
        }
        return api.post("/api/tipo-notificacao-comunicado", Map.of("descricao", descricao)).ok().path("id").asLong();
    }

    /** The body of a comunicado of an effective book (job COMUNICADO_LIVRO_DIVIDA_ATIVA), valid for a month. */
    protected Map<String, Object> comunicadoDoLivro(long entidade, long livro, String tipo) {
        return new HashMap<>(Map.of("jobType", "COMUNICADO_LIVRO_DIVIDA_ATIVA",
                "identificador", Map.of("livro", String.valueOf(livro), "entidade", String.valueOf(entidade),
                        "exercicio", String.valueOf(EXERCICIO)),
                "usuario", FISCAL, "dataValidade", LocalDate.now().plusMonths(1).toString(),
                "tipoNotificacao", Map.of("id", tipoNotificacao(tipo)), "descricao", "Comunicado do livro " + livro));
    }

    /**
     * These parâmetros gerais of the protest (module 05) set through the protest parameters' route, made when missing;
     * returns their values before.
     */
    protected Map<String, String> parametrosProtesto(Map<String, String> valores) {
        List<JsonNode> linhas = new ArrayList<>();
        Map<String, String> anteriores = new HashMap<>();
        valores.forEach((parametro, valor) -> {
            String caminho = "/api/parametros-gerais?modulo=05&parametro=" + parametro;
            if (api.get(caminho).status().isError()) {
                api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", parametro, "valor", valor)).ok();
            }
            JsonNode linha = api.get(caminho).ok();
            anteriores.put(parametro, linha.path("valor").asText(valor));
            linhas.add(((com.fasterxml.jackson.databind.node.ObjectNode) linha).put("valor", valor));
        });
        api.put("/api/parametros-protesto", linhas).expect(org.springframework.http.HttpStatus.NO_CONTENT);
        return anteriores;
    }

    /**
     * The exercise's default forma de pagamento (FORMAPAGTOPADRAO) with a boleto model of a new convênio, and the
     * parameters the boletos of a protest's termo read: {forma id, model id}.
     */
    protected long[] formaPadraoComModelo() {
        long entidade = configuraInscricao();
        for (String[] parametro : new String[][] {{"DATAREFERENCIAGUIAAGRUPADA", "N"}, {"UTILIZA_SEQ_MODELO_BOLETO", "N"},
                {"GERABOLETOEMDIASUTEIS", "N"}, {"NUMERODIASVENCIMENTOBLOQUETO", "0"}, {"CALCULARVENCIMENTOBOLETO", "N"},
                {"DIASBLOQDEBPROTESTO", "0"}, {"INTEGRADOFINTEL", "N"}, {"CAPAPROTESTODOCUNIFICADO", "N"},
                {"AJBLOQUEIABOLETOATENDIMENTO", "N"}, {"ALIQJUROSPOREXERCICIO", "N"}, {"CALCACRESCINDCORRVLRATUAL", "N"},
                {"RELATORIOBLOQUETOCADDIFERENTE", "1"}, {"RELATORIOBLOQUETOPARCELADO", "1"}, {"UTILIZAAPROVACAOPROCESSO", "N"},
                {"UTILIZABOLETIMLOGRADOURO", "N"}, {"VENCBLOQUETOREMESSAPROTESTO", "N"}, {"GERAINFOPROPRIETARIOARQREMESSA", "N"},
                {"PERMITEINFORMARDATAEMISSAOCDA", "N"}}) {
            if (api.get("/api/parametros-gerais?modulo=05&parametro=" + parametro[0]).status().isError()) {
                api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", parametro[0], "valor", parametro[1]))
                        .ok();
            }
        }
        long padrao = api.withHeader("entidade", String.valueOf(entidade))
                .get("/api/parametros-entidade-exercicio?modulo=05&parametro=FORMAPAGTOPADRAO").ok().path("valor").asLong();
        if (api.get("/api/bancos/1").json().path("id").isMissingNode()) {
            api.post("/api/bancos", Map.of("id", 1, "descricao", "Banco 1")).ok();
        }
        JsonNode agencia = api.post("/api/agencia", Map.of("banco", Map.of("id", 1), "agencia", String.valueOf(4000
                + jdbc.queryForObject("select count(*) from agencia", Long.class)), "nomeAgencia", "Centro")).ok();
        JsonNode conta = api.post("/api/contas-bancarias", Map.of("entidade", entidade, "agencia", agencia,
                "conta", "65432", "descricao", "Dívida ativa")).ok();
        Map<String, Object> convenio = new HashMap<>(Map.of("entidade", entidade, "descricao", "Convênio protesto",
                "tipoCodigoBarras", 1, "contaBancaria", Map.of("id", conta.path("id").asLong()), "banco", Map.of("id", 1),
                "maximaDiferencaValor", 0, "maximaDiferencaPercentual", 0, "descontoMaximoPermitido", 0));
        convenio.put("codigoCedente", "4321");
        JsonNode salvo = api.post("/api/convenios", convenio).ok();
        JsonNode codigoBarras = api.post("/api/codigobarras", Map.of("descricao", "Protesto", "tipoCodigoBarras", 1,
                "segmento", "1", "moeda", "6")).ok();
        return new long[] {padrao, api.post("/api/modelosboleto", Map.of("descricao", "Boleto de protesto", "entidade",
                entidade, "convenio", salvo, "codigoBarras", codigoBarras)).ok().path("id").asLong()};
    }

    /** A Previnity convênio of negativação whose address is its stand-in; its id. */
    protected long convenioPrevinity() {
        return api.post("/api/convenio-negativacao", Map.of("descricao", "Previnity", "empresa", "PREVINITY",
                "ambienteIntegracao", "HOMOLOGACAO", "parametros", List.of(Map.of("nome", "URL_BASE_HML", "valor",
                        STUBS.get(br.com.ralronex.stubs.negativacao.PrevinityStandIn.URL_SETTING) + "/negativacao"),
                        Map.of("nome", "PREVKEY", "valor", "chave"), Map.of("nome", "PREVTOKEN", "valor", "token"),
                        Map.of("nome", "API_PF", "valor", "pf01"), Map.of("nome", "API_PJ", "valor", "pj01"))))
                .ok().path("id").asLong();
    }

    /** The negativação lot of these avulso registers simulated (SIMULACAO_LOTE_NEGATIVACAO) in the convênio; its id. */
    protected long loteNegativacaoSimulado(Api fiscal, long convenio, long... cadastros) {
        StringBuilder lista = new StringBuilder();
        for (long cadastro : cadastros) {
            lista.append(lista.length() == 0 ? "" : ",").append(cadastro);
        }
        fiscal.post("/api/lotes-negativacao/gerar-simulacao", Map.of("tipoCadastro", 9, "cadastroGeral",
                lista.toString(), "convenioNegativacao", Map.of("id", convenio)))
                .expect(org.springframework.http.HttpStatus.CREATED);
        return jdbc.queryForObject("select id from triblotenegativacao where idjobsimulacao = ?", Long.class,
                completed(br.com.ralronex.tributos.domain.JobType.SIMULACAO_LOTE_NEGATIVACAO).getId());
    }

    /** A valid CPF whose first nine digits are this number (mod 10^9). */
    protected static String cpf(long numero) {
        String base = String.format("%09d", numero % 1_000_000_000L);
        int d1 = digito(base, 10);
        return base + d1 + digito(base + d1, 11);
    }

    private static int digito(String digitos, int peso) {
        int soma = 0;
        for (char c : digitos.toCharArray()) {
            soma += (c - '0') * peso--;
        }
        int resto = 11 - soma % 11;
        return resto >= 10 ? 0 : resto;
    }
}
