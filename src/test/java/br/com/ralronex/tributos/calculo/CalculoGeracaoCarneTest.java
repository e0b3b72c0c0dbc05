/*
 * Builds each carnê through the two carne helpers. They launch an IPTU, accept its available
 * payment forms, make and close a generation lot, and run CALCULO_GERACAO_CARNE, returning the
 * calculation id that the tests then act on. BOLETOS reads a calculation's boleto numbers as one
 * sorted, comma-joined string, so a test can count them or compare them before and after a job.
 * Actions go through REST calls, the state behind them is read with jdbc, and completed(...) is
 * called for each job a route starts. Each test uses its own dívida (1551 to 1557) and register
 * (915501 to 915507).
 */
package br.com.ralronex.tributos.calculo;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.stubs.sicredi.SicrediStandIn;
import br.com.ralronex.tributos.domain.JobType;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 1 (CALCULO_GERACAO_CARNE, CALCULO_ALTERACAO_VENCIMENTO_PARCELA, CORRECAO_CARNE_CALCULO) and group 18: the
 * debt of a calculated imóvel is put in a print lot and the carnê of the lot's item is made, with one boleto per
 * parcel and one of the cota única; the due date of a parcel of a carnê of a DAM convênio (no bank registration) is
 * kept; the cota única of the carnê is made again; the print shop's file of the lot (zipped) is stored in the file
 * storage, and its layout is saved with the fields it takes. Group 20: the cota única of a debt is offered on the web.
 */
class CalculoGeracaoCarneTest extends CalculoTest {

    /**
     * Joins calculocadastro to tribcarnebloqueto on entidade, exercicio and carne, and string_agg
     * joins the boleto numbers in ascending order into one string.
     */
    private static final String BOLETOS = "select string_agg(cb.bloqueto::text, ',' order by cb.bloqueto)"
            + " from tribcarnebloqueto cb join calculocadastro cc on cc.entidade = cb.entidade"
            + " and cc.exercicio = cb.exercicio and cc.carne = cb.carne where cc.calculo = ?";

    @Test
    void carneOfThePrintLotIsMade() {
        long calculo = carne("IPTUC", 1551, 915501);

        assertThat(api.get("/api/calculo/" + calculo + "/resumo").ok().path("situacao").asText())
                .isEqualTo("CARNE_GERADO");
        // Three boletos: two parcels plus the cota única.
        assertThat(jdbc.queryForObject(BOLETOS, String.class, calculo).split(",")).hasSize(3);

        // The first print lot on the calculation's page is used.
        long lote = api.get("/api/calculo/" + calculo + "/lote-impressao").ok().path("content").path(0).path("id")
                .asLong();
        JsonNode itens = api.get("/api/lotes-impressao/" + lote + "/itens").ok().path("content");
        assertThat(values(itens, "cadastroGeral")).containsExactly("915501");
        // The item's value is the 200 launched by carne.
        assertThat(itens.path(0).path("valor").asDouble()).isEqualTo(200.0);
    }

    @Test
    void printShopFileOfTheLotIsStored() throws Exception {
        long calculo = carne("IPTUG", 1554, 915504);
        // UTILIZATESTADAGENERICA and the inscription layout are set before the print file is made.
        parametro("UTILIZATESTADAGENERICA", "S");
        api.put("/api/inscricao-cadastral/configuracao/salvar", Map.of("id", 1, "caractereSeparador", ".",
                "distrito", Map.of("descricao", "Distrito", "tamanho", 2, "ativo", true),
                "setor", Map.of("descricao", "Setor", "tamanho", 3, "ativo", true),
                "quadra", Map.of("descricao", "Quadra", "tamanho", 3, "ativo", true),
                "lote", Map.of("descricao", "Lote", "tamanho", 4, "ativo", true))).ok();
        long lote = api.get("/api/calculo/" + calculo + "/lote-impressao").ok().path("content").path(0).path("id")
                .asLong();

        // The file id is looked for on the lot only after this call returns, by polling.
        api.post("/api/lotes-impressao/" + lote + "/arquivo-grafica", null).ok();

        String arquivo = null;
        // Polls at most 60 times at 500 ms each, about 30 seconds, until the lot has a file id.
        for (int i = 0; i < 60 && arquivo == null; i++) {
            Thread.sleep(500);
            arquivo = jdbc.queryForObject("select cast(idarquivografica as varchar) from calculoloteimpressao"
                    + " where id = ?", String.class, lote);
        }
        // A null id means the file never appeared within the polling time.
        assertThat(arquivo).as("file of the lot").isNotNull();
        // Lists the object storage keys, then picks the one that contains the file id.
        String listagem = new String(S3.get("oxy--s3?list-type=2").body(), StandardCharsets.UTF_8);
        // (?s) lets .* run across lines, so the whole listing is replaced by the single captured
        // Key value that contains the id.
        String chave = listagem.replaceAll("(?s).*<Key>([^<]*" + arquivo + "[^<]*)</Key>.*", "$1");
        assertThat(chave).contains(arquivo);
        // The stored object is a zip whose first entry holds the print file, and that file must
        // mention register 915504.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(S3.get("oxy--s3/" + chave).body()))) {
            assertThat(zip.getNextEntry().getName()).startsWith("RalronexOxyArquivoGrafica");
            assertThat(new String(zip.readAllBytes(), StandardCharsets.UTF_8)).contains("915504");
        }
        // Storing the file moves the calculation to ARQUIVO_GERADO.
        assertThat(api.get("/api/calculo/" + calculo + "/resumo").ok().path("situacao").asText())
                .isEqualTo("ARQUIVO_GERADO");
    }

    @Test
    void cotaUnicaOfTheDebtIsOfferedOnTheWeb() {
        long entidade = entidadePrincipal();
        // formaPagamento returns an array whose first element is the form id, as compared below.
        long[] parcelado = formaPagamento(entidade, "P", "Parcelado IPTUW");
        long[] cotaUnica = formaPagamento(entidade, "U", "Cota única IPTUW");
        // One debt of 300 in 2 parcels, offered under both forms.
        iptuLancado("IPTUW", 1555, 915505, 300, 2, List.of(parcelado, cotaUnica));

        JsonNode formas = api.get("/api/debitos-forma-pagamento?tipo-cadastro=1&cadastro-geral=915505").ok();
        assertThat(values(formas, "formaPagamento")).containsExactlyInAnyOrder(String.valueOf(parcelado[0]),
                String.valueOf(cotaUnica[0]));
        // The cota única route returns only the cota única form, at the full 300.
        JsonNode primeira = api.get("/api/debitos-forma-pagamento/cota-unica?tipo-cadastro=1&cadastro-geral=915505")
                .ok().path("content");
        assertThat(values(primeira, "formaPagamento")).containsExactly(String.valueOf(cotaUnica[0]));
        assertThat(primeira.path(0).path("valor").asDouble()).isEqualTo(300.0);
    }

    /**
     * Group 20: a cota única boleto of a debt whose cota única is past due is issued again, with a new due date; one
     * without a due date is refused.
     */
    @Test
    void cotaUnicaOfADebtIsIssuedAgainAfterItsDueDate() {
        long entidade = entidadePrincipal();
        long[] parcelado = formaPagamento(entidade, "P", "Parcelado IPTUQ");
        long[] cotaUnica = formaPagamento(entidade, "U", "Cota única IPTUQ");
        iptuLancado("IPTUQ", 1557, 915507, 400, 2, List.of(parcelado, cotaUnica));
        // the cota única's due date has passed (a dívida's forma de pagamento is saved with a due date to come)
        jdbc.update("update tribguiarecolhimentoformapag set vencimento = current_date - 1 where guiarecolhimento = 1557"
                + " and formapagamento = ?", cotaUnica[0]);

        // Looks up the forms of the past-due cota única by entity, register, exercise and dívida
        // 1557.
        JsonNode formas = api.get("/api/cota-unica-vencida/find-forma-pagamento?entidade=" + entidade
                + "&tipoCadastro=1&cadastroGeral=915507&exercicio=" + EXERCICIO + "&divida=1557&subdivida=0").ok();
        assertThat(formas.toString()).contains(String.valueOf(cotaUnica[0]));
        // The request takes the debt by id, so that id is read straight from tribdebito.
        long debito = jdbc.queryForObject("select iddebito from tribdebito where tipocadastro = 1 and cadastrogeral"
                + " = 915507", Long.class);
        // The new due date is ten days ahead.
        LocalDate vencimento = LocalDate.now().plusDays(10);
        JsonNode boleto = api.post("/api/cota-unica-vencida/gerar-boleto", Map.of("idDebito", debito,
                "idFormaPagamento", cotaUnica[0], "dataVencimento", vencimento.toString(), "observacao",
                "Cota única vencida")).expect(HttpStatus.CREATED);
        // The new boleto is of type U and carries the requested date.
        assertThat(jdbc.queryForObject("select tipobloqueto || '/' || datavencimento"
                + " from tribbloqueto where bloqueto = ? and exerciciobloqueto = ?", String.class,
                boleto.path("bloqueto").asLong(), boleto.path("exercicioBloqueto").asLong()))
                .isEqualTo("U/" + vencimento);
        // Without dataVencimento, the same request answers 400.
        assertThat(api.post("/api/cota-unica-vencida/gerar-boleto", Map.of("idDebito", debito,
                "idFormaPagamento", cotaUnica[0])).status()).isEqualTo(HttpStatus.BAD_REQUEST);
    }

    @Test
    void layoutOfThePrintShopFileIsSavedWithItsFields() {
        JsonNode campos = api.get("/api/arquivo-grafica/search?tipoDivida=I&search=inscricao").ok();
        assertThat(campos).isNotEmpty();
        JsonNode salvo = api.post("/api/arquivo-grafica/save", Map.of("tipoDivida", "I", "campos",
                List.of(Map.of("ordem", 1, "campo", campos.path(0), "tamanho", 20)))).ok();
        // Reading the layout back returns the saved size 20 and the same field name.
        JsonNode lido = api.get("/api/arquivo-grafica/load/" + salvo.path("id").asLong()).ok();
        assertThat(lido.path("campos").path(0).path("tamanho").asInt()).isEqualTo(20);
        assertThat(lido.path("campos").path(0).path("campo").path("nome").asText())
                .isEqualTo(campos.path(0).path("nome").asText());
    }

    /** The due date of a boleto changes at the bank that registered it: a DAM convênio has none, so it is kept. */
    @Test
    void dueDateOfADamCarneIsKept() {
        long calculo = carne("IPTUV", 1552, 915502);
        JsonNode parcelas = api.get("/api/calculo/" + calculo + "/parcelas").ok();
        assertThat(values(parcelas, "parcela")).contains("1", "2");
        // 20 March of the year after EXERCICIO.
        LocalDate vencimento = LocalDate.of((int) EXERCICIO + 1, 3, 20);

        api.put("/api/calculo/" + calculo + "/alterar-vencimento", List.of(Map.of("parcela", 2,
                "vencimento", vencimento.toString(), "cotaUnica", false))).ok();

        // After the job, parcel 2 still falls due on 10 February of that year, not on the
        // requested 20 March.
        completed(JobType.CALCULO_ALTERACAO_VENCIMENTO_PARCELA);
        assertThat(jdbc.queryForObject("select datavencimento from tribdebitoparcela where tipocadastro = 1"
                + " and cadastrogeral = 915502 and guiarecolhimento = 1552 and parcela = 2", LocalDate.class))
                .isEqualTo(LocalDate.of((int) EXERCICIO + 1, 2, 10));
    }

    @Test
    void cotaUnicaOfTheCarneIsMadeAgain() {
        long calculo = carne("IPTUU", 1553, 915503);
        // Boleto numbers before the correction, kept to compare afterwards.
        String antes = jdbc.queryForObject(BOLETOS, String.class, calculo);

        api.post("/api/calculo/" + calculo + "/corrigir-cota-unica", null).ok();

        completed(JobType.CORRECAO_CARNE_CALCULO);
        String depois = jdbc.queryForObject(BOLETOS, String.class, calculo);
        // Still three boletos, but the list differs, so at least one boleto number changed.
        assertThat(depois.split(",")).hasSize(3);
        assertThat(depois).isNotEqualTo(antes);
    }

    /**
     * Group 1 (BOLETO_REGISTRADO, CALCULO_ALTERACAO_VENCIMENTO_PARCELA): the boletos of a carnê of a Sicredi
     * convênio that registers online (Sicredi stand-in) get their bar code from the bank; a parcel's due date then
     * changes at the bank, on its boleto and in the debt.
     */
    @Test
    void boletosAreRegisteredAtTheBankAndADueDateChanged() {
        // Base address of the bank service taken from the STUBS settings.
        String sicredi = STUBS.get(SicrediStandIn.URL_SETTING) + SicrediStandIn.BASE;
        // Each setting goes through parametro and is also written to parametrogeral for module 05.
        // This points the login, issue and instruction URLs at the bank service and sets
        // CARNEREGISTRARBOLETO to N.
        Map.of("REMESSA_URL_SICREDI_LOGIN", sicredi + "/autenticacao", "REMESSA_URL_SICREDI_EMISSAO",
                sicredi + "/emissao", "REMESSA_URL_SICREDI_COM_INST", sicredi + "/comandoInstrucao",
                "CARNEREGISTRARBOLETO", "N").forEach((parametro, valor) -> {
                    parametro(parametro, valor);
                    jdbc.update("update parametrogeral set valor = ? where modulo = '05' and parametro = ?", valor,
                            parametro);
                });
        long entidade = entidadePrincipal();
        // A convênio that registers boletos online with credentials of its own; its codes are sent
        // as given.
        Map<String, Object> convenio = Map.of("tipoCodigoBarras", 15, "registraBoletoOnline", true,
                "codigoPosto", "02", "codigoCedente", "91556", "entidadeRegistro", Map.of("id", entidade),
                "credenciaisPorConvenio", true, "credenciais", List.of(Map.of("parametro", "CHAVEMASTERSICREDI",
                        "valor", "master-915506")));
        // Both payment forms are created for bank 748 with this convênio.
        long calculo = carne("IPTUK", 1556, 915506,
                formaPagamento(entidade, "P", "Parcelado IPTUK", 748, convenio),
                formaPagamento(entidade, "U", "Cota única IPTUK", 748, convenio));
        // Counts the calculation's boletos whose bar code starts with 748 and that are flagged as
        // registered online.
        String registrados = "select count(*) from tribbloqueto b join tribcarnebloqueto cb on cb.entidade = b.entidade"
                + " and cb.exercicio = b.exerciciobloqueto and cb.bloqueto = b.bloqueto join calculocadastro cc"
                + " on cc.entidade = cb.entidade and cc.exercicio = cb.exercicio and cc.carne = cb.carne"
                + " where cc.calculo = ? and b.codigobarras like '748%' and b.registroonline";
        // None are registered right after carnê generation.
        assertThat(jdbc.queryForObject(registrados, Long.class, calculo)).isZero();
        // A CNAB240 parameter row for bank 748 is created only when none exists yet.
        if (jdbc.queryForObject("select count(*) from tribparametrocnab240 where banco = 748", Long.class) == 0) {
            api.post("/api/parametro-cnab240", Map.of("entidade", Map.of("id", entidade), "banco", Map.of("id", 748)))
                    .ok();
        }

        api.post("/api/calculo/" + calculo + "/registrar-boletos", null).ok();
        completed(JobType.BOLETO_REGISTRADO);
        // All three boletos are now registered, the two parcels and the cota única.
        assertThat(jdbc.queryForObject(registrados, Long.class, calculo)).isEqualTo(3);

        LocalDate vencimento = LocalDate.of((int) EXERCICIO + 1, 3, 20);
        api.put("/api/calculo/" + calculo + "/alterar-vencimento", List.of(Map.of("parcela", 2,
                "vencimento", vencimento.toString(), "cotaUnica", false))).ok();
        completed(JobType.CALCULO_ALTERACAO_VENCIMENTO_PARCELA);
        // Unlike the DAM carnê, parcel 2 here takes the requested date.
        assertThat(jdbc.queryForObject("select datavencimento from tribdebitoparcela where tipocadastro = 1"
                + " and cadastrogeral = 915506 and guiarecolhimento = 1556 and parcela = 2", LocalDate.class))
                .isEqualTo(vencimento);
    }

    /** An IPTU of two parcels and a cota única, calculated, in a print lot, with its carnê made; the calculation. */
    private long carne(String codigo, long divida, long cadastro) {
        // Creates a fresh pair of payment forms on each call, named after the code.
        long entidade = entidadePrincipal();
        return carne(codigo, divida, cadastro, formaPagamento(entidade, "P", "Parcelado " + codigo),
                formaPagamento(entidade, "U", "Cota única " + codigo));
    }

    /** The same, of these formas de pagamento (parcelado, cota única). */
    private long carne(String codigo, long divida, long cadastro, long[] parcelado, long[] cotaUnica) {
        // Launches 200 in 2 parcels under the two given forms.
        long calculo = iptuLancado(codigo, divida, cadastro, 200, 2, List.of(parcelado, cotaUnica));

        // Both available forms are posted back unchanged, which answers 204.
        JsonNode formas = api.get("/api/calculo/" + calculo + "/formas-pagamento-disponiveis").ok();
        assertThat(formas).hasSize(2);
        api.post("/api/calculo/" + calculo + "/formas-pagamento", formas).expect(HttpStatus.NO_CONTENT);
        // One generation lot, with at most 10 per lot.
        api.post("/api/lotes-geracao", Map.of("idCalculo", calculo, "descricao", "Lote " + codigo,
                "quantidadePorLote", 10)).ok();
        // Closing the lot moves the calculation to LOTE_GERADO before the carnês are made.
        assertThat(api.post("/api/calculo/" + calculo + "/finalizar-geracao-lote", null).ok().path("situacao").asText())
                .isEqualTo("LOTE_GERADO");
        api.post("/api/calculo/" + calculo + "/gerarCarnes", null).ok();
        // The calculation id is returned only after the CALCULO_GERACAO_CARNE job is completed.
        completed(JobType.CALCULO_GERACAO_CARNE);
        return calculo;
    }
}
