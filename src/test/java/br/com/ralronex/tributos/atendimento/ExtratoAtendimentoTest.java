/*
 * Exercises the service-desk endpoints over registers and manual debts built with the helpers
 * inherited from DebitosTest. Both tests first call prepararExtrato, whose data steps are guarded
 * by existence checks or are plain overwrites, so either test may run first or again without
 * duplicate rows. The first test checks the debt totals, the info total, the paged statement and
 * the text of the printed PDF for one register with two parcels; the second finds a person with
 * two registers, moves an open atendimento from the register without debts to the one with a debt,
 * and checks the attendant's open debts, the register histories and today's count on the
 * dashboard.
 */
package br.com.ralronex.tributos.atendimento;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 57 (balcão de atendimento): the statement of a taxpayer's debts (totals per card, the parcels, the printed
 * statement), the search of taxpayers and their registers, the history of the registers an atendimento went through,
 * the attendant's open debts and the dashboard.
 */
class ExtratoAtendimentoTest extends DebitosTest {

    /**
     * Used for the steps with no endpoint in this test: the payment form row, and passed on to
     * Parametros.entidadeExercicio.
     */
    @Autowired
    private JdbcTemplate jdbc;

    @Test
    void statementOfDebtsTotalsListsAndPrintsTheParcels() throws Exception {
        prepararExtrato();
        // The value returned by avulso goes straight into the paths and filter as the register
        // number, while the second test passes the value returned by cadastroAvulso through numero
        // first.
        long cadastro = avulso("Joana Extrato Lima", "70080090031");
        long divida = novaDivida("TXEXT", "Taxa de licença");
        // Two parcels of 150 each, so the totals read 150 + 150 = 300, all of it still falling due
        // and none overdue.
        debitoManual(cadastro, divida, "TXEXT", 150, 150);
        long semDebito = avulso("Caio Sem Debito", "70080090040");

        JsonNode totais = api.get("/api/atendimentos/9/" + cadastro + "/totais-extrato-debitos").ok();
        assertThat(totais.path("TODOS").path("total").decimalValue()).isEqualByComparingTo("300");
        assertThat(totais.path("DEVEDOR_A_VENCER").path("total").decimalValue()).isEqualByComparingTo("300");
        assertThat(totais.path("DEVEDOR_VENCIDO").path("total").decimalValue()).isEqualByComparingTo("0");
        assertThat(api.get("/api/atendimentos/9/" + semDebito + "/totais-extrato-debitos").ok()
                .path("TODOS").path("total").decimalValue()).isEqualByComparingTo("0");
        assertThat(api.get("/api/atendimentos/9/" + cadastro + "/debitos/info").ok().path("valorTotal").decimalValue())
                .isEqualByComparingTo("300");

        // Register type and number plus today as the reference date; the same filter is reused for
        // the printed statement so both show the same debts.
        Map<String, Object> filtro = Map.of("cadastros", List.of(Map.of("tipoCadastro", 9, "cadastroGeral", cadastro)),
                "dataReferencia", LocalDate.now().toString());
        JsonNode extrato = api.post("/api/atendimentos/extrato-debitos", filtro).ok().path("content");
        // One row per parcel, numbered 1 and 2 in that order, both of the single tax created
        // above.
        assertThat(values(extrato, "parcela")).containsExactly("1", "2");
        assertThat(values(extrato, "tributo")).containsOnly("TXEXT");
        assertThat(extrato.get(1).path("valorPrincipal").decimalValue()).isEqualByComparingTo("150");

        // The printed total uses a comma as the decimal separator, so 300 appears as "300,00".
        assertThat(texto(api, filtro)).contains("Extrato de Débitos", "Joana Extrato Lima", "Taxa de licença", "300,00");
    }

    @Test
    void taxpayerIsFoundAndTheAtendimentoKeepsTheRegistersItWentThrough() throws Exception {
        prepararExtrato();
        long primeiro = cadastroAvulso("Rui Balcao Prado", "70080090058");
        long pessoa = api.get("/api/pessoa?cnpjCpf=70080090058").ok().path("id").asLong();
        // A second register for the same CPF, so the person has two when searched.
        long segundo = api.post("/api/cadastros-avulso/by-pessoa/cnpjcpf/70080090058", null).ok().path("id").asLong();
        long divida = novaDivida("TXBAL", "Taxa de balcão");
        // Only the second register gets a debt, one parcel of 80; the first stays without debts.
        debitoManual(numero(segundo), divida, "TXBAL", 80);

        // A name fragment finds the single person, whose row reports the two registers.
        JsonNode contribuintes = api.get("/api/atendimentos/search-contribuinte?search=Rui Balcao").ok().path("content");
        assertThat(values(contribuintes, "codigoPessoa")).containsExactly(String.valueOf(pessoa));
        assertThat(contribuintes.get(0).path("quantidadeCadastros").asInt()).isEqualTo(2);
        assertThat(values(api.post("/api/atendimentos/search-cadastros/by-pessoa/" + pessoa, List.of()).ok()
                .path("cadastros").path("content"), "cadastroGeral"))
                .containsExactlyInAnyOrder(String.valueOf(numero(primeiro)), String.valueOf(numero(segundo)));

        Api atendente = apiAs("ATEND02");
        // The atendimento opens over the first register, which has no debts, so the attendant's
        // open debts start empty.
        long atendimento = atendente.post("/api/atendimentos", Map.of("tipoAtendimento", "PRESENCIAL",
                "tipoFiltro", "CADASTRO", "contribuinte", Map.of("codigoPessoa", pessoa, "cpfCnpj", "70080090058",
                        "nome", "Rui Balcao Prado"), "cadastroGeral", Map.of("idCadastro", primeiro)))
                .expect(HttpStatus.CREATED).path("id").asLong();
        assertThat(atendente.get("/api/atendimentos/debitos-aberto").ok()).isEmpty();
        // After the switch to the second register, its TXBAL debt appears among the attendant's
        // open debts.
        atendente.put("/api/atendimentos/" + atendimento + "/trocar-cadastro/" + segundo, null).ok();
        JsonNode abertos = atendente.get("/api/atendimentos/debitos-aberto").ok();
        assertThat(values(abertos, "tributo")).containsExactly("TXBAL");
        // the change of register is kept in the history of the register taken on
        JsonNode historicos = api.get("/api/atendimentos/" + segundo + "/historicos").ok();
        assertThat(historicos).hasSize(1);
        assertThat(historicos.get(0).path("horario").isNull()).isFalse();
        // The register the atendimento left has no history entry.
        assertThat(api.get("/api/atendimentos/" + primeiro + "/historicos").ok()).isEmpty();
        // An unknown register number in the switch answers 404.
        assertThat(api.put("/api/atendimentos/" + atendimento + "/trocar-cadastro/987654", null).status())
                .isEqualTo(HttpStatus.NOT_FOUND);
        // Finished so that this atendimento is counted among today's on the dashboard.
        atendente.put("/api/atendimentos/" + atendimento + "/finalizar", null).ok();

        JsonNode dias = api.get("/api/dashboard/atendimentos/ultimos-dias").ok();
        JsonNode hoje = null;
        // The position of today in the list is not assumed, so each day is compared with today's
        // ISO date; when none matches, hoje stays null and the assertion below fails.
        for (JsonNode dia : dias) {
            if (LocalDate.now().toString().equals(dia.path("data").asText())) {
                hoje = dia;
            }
        }
        assertThat(hoje).isNotNull();
        assertThat(hoje.path("quantidadeAtendimentos").asInt()).isPositive();
    }

    /** The text of the statement printed for this filter. */
    private static String texto(Api api, Map<String, Object> filtro) throws Exception {
        // The POST answers the raw PDF bytes; PDFBox loads them and extracts the text, and
        // try-with-resources closes the document.
        byte[] pdf = api.bytes(HttpMethod.POST, "/api/atendimentos/imprimir-extrato", filtro);
        try (PDDocument document = PDDocument.load(pdf)) {
            return new PDFTextStripper().getText(document);
        }
    }

    /**
     * What the statement reads besides the debts: the tracing parameters, the exercise's default payment form, the
     * principal correction of the exercise (no correction, no interest) and the layout of the cadastral inscription.
     */
    private void prepararExtrato() {
        long entidade = entidadePrincipal();
        Parametros.rastreamento(api);
        // Parameters are given as name and value pairs, each set to "N" here.
        Parametros.gerais(api, "ALIQJUROSPOREXERCICIO", "N", "CALCACRESCINDCORRVLRATUAL", "N",
                "AJBLOQUEIABOLETOATENDIMENTO", "N", "JUROSFIXOSELICMESMOMES", "N", "ACRESCENTAJUROSPARCUM", "N");
        // Guarded by not exists so that a second run, or the other test, does not insert payment
        // form 990 twice.
        jdbc.update("insert into tribformapagamento (formapagamento, descricao, ordememissao) select 990, 'Parcelado', 1 "
                + "where not exists (select 1 from tribformapagamento where formapagamento = 990)");
        // Points the exercise's default payment form at row 990, which the previous statement
        // guarantees exists.
        Parametros.entidadeExercicio(api, jdbc, entidade, EXERCICIO, "FORMAPAGTOPADRAO", "990");
        // A missing node in the answer means the correction form does not exist yet; only then is
        // form 1 created, with 0 months and type "V".
        if (api.get("/api/forma-correcao/1").ok().isMissingNode()) {
            api.post("/api/forma-correcao", Map.of("id", 1, "descricao", "Sem correção", "meses", 0,
                    "tipoCorrecao", "V")).ok();
        }
        // the same principal correction as the active debt tests (DividaAtivaTest), whichever makes it first
        if (api.get("/api/entidade-correcao/pk/" + entidade + "/" + EXERCICIO + "/1").ok().isMissingNode()) {
            // One set of flags, all true, is shared by the correction, interest and fine indices
            // below.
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
        // Unlike the guarded steps above, the layout is saved on every call, overwriting
        // configuration 1 with six parts, the first of them inactive, and "." as separator.
        api.put("/api/inscricao-cadastral/configuracao/salvar", Map.of("id", 1,
                "quadricula", item("Quadrícula", 2, false), "distrito", item("Distrito", 2, true),
                "setor", item("Setor", 3, true), "quadra", item("Quadra", 3, true), "lote", item("Lote", 4, true),
                "unidade", item("Unidade", 3, true), "caractereSeparador", ".")).ok();
    }

    /**
     * One part of the inscription layout: its label, its width in characters and whether it is in
     * use.
     */
    private static Map<String, Object> item(String descricao, int tamanho, boolean ativo) {
        return Map.of("descricao", descricao, "tamanho", tamanho, "ativo", ativo);
    }
}
