package br.com.ralronex.tributos.dividaativa;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipInputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;

/**
 * Groups 38, 39 and 40 beside their main jobs: the fees (honorários) of a CDA and of a petition lot, the unified file
 * of a petition with its CDAs, parcels and items taken out of a simulated CDA lot and out of a CDA (with its history),
 * and the book's search, summary and registers.
 */
class DividaAtivaComplementosTest extends DividaAtivaTest {

    /**
     * POST /api/honorarios/{cda}/gerar-debito-certidao/{percentual}: a fee debt of the percentage of the CDA's total
     * (GET /api/documentos-itens-divida-ativa/valor-total-cda), kept in the CDA's fee history; made again, the open fee
     * before it is cancelled; a percentage of 0 makes none and leaves the open one.
     */
    @Test
    void honorariosDaCertidaoRefeitosCancelamOAnterior() throws Exception {
        long cda = cdasEmitidas("Rui Honorário", "Sara Honorária").get(0);
        configuraHonorarios();
        Map<String, Object> documento = jdbc.queryForMap("select documento, exercicio from tribdocumento where idkey = ?", cda);
        Api fiscal = fiscal();

        fiscal.post("/api/honorarios/" + cda + "/gerar-debito-certidao/10", null).ok();
        List<JsonNode> historico = honorarios(cda, 1);
        BigDecimal total = api.get("/api/documentos-itens-divida-ativa/valor-total-cda?cda=" + documento.get("documento")
                + "&exercicio=" + documento.get("exercicio")).ok().decimalValue();
        assertThat(total).isGreaterThan(new BigDecimal("100"));
        assertThat(historico.get(0).path("valorDebito").decimalValue())
                .isEqualByComparingTo(total.divide(BigDecimal.TEN, 2, RoundingMode.HALF_EVEN));

        fiscal.post("/api/honorarios/" + cda + "/gerar-debito-certidao/20", null).ok();
        historico = honorarios(cda, 2);
        assertThat(historico.get(0).path("hasDebitoParcelaCancelado").asBoolean()).isTrue();
        assertThat(historico.get(1).path("hasDebitoParcelaAberta").asBoolean()).isTrue();
        assertThat(historico.get(1).path("valorDebito").decimalValue())
                .isEqualByComparingTo(total.divide(BigDecimal.valueOf(5), 2, RoundingMode.HALF_EVEN));

        fiscal.post("/api/honorarios/" + cda + "/gerar-debito-certidao/0", null).ok();
        assertThat(honorarios(cda, 2).get(1).path("hasDebitoParcelaAberta").asBoolean()).isTrue();
    }

    /**
     * GET /api/arquivo-unificado-peticoes/{peticao}: one PDF of the petition and its CDA (the AISE stand-in prints the
     * layouts); POST of the ids makes the ZIP in the file storage (its URL kept on the async task).
     * POST /api/honorarios/{lote}/gerar-debito-lote/{percentual} gives each CDA of the lot its fee, .../gerar-debito-peticao
     * the CDA of one petition a new one.
     */
    @Test
    void arquivoUnificadoDaPeticaoEHonorariosDoLote() throws Exception {
        List<Long> cdas = cdasEmitidas("Ulisses Unificado", "Vera Unificada");
        String cadastros = cadastros(cdas);
        long lote = lotePeticoes(cadastros);
        layouts();
        long peticao = jdbc.queryForObject("select idkey from tribdocumento where tipodocumento = 27 and tipocadastro = 9 "
                + "and cadastrogeral = ?", Long.class, Long.parseLong(cadastros.split(",")[0]));

        try (PDDocument pdf = PDDocument.load(api.bytes(HttpMethod.GET, "/api/arquivo-unificado-peticoes/" + peticao, null))) {
            assertThat(pdf.getNumberOfPages()).isGreaterThanOrEqualTo(2);
        }
        assertThat(jdbc.queryForObject("select dataarqunifgerado is not null from tribdocumento where idkey = ?",
                Boolean.class, peticao)).isTrue();

        api.post("/api/arquivo-unificado-peticoes", List.of(peticao)).expect(HttpStatus.ACCEPTED);
        try (ZipInputStream zip = new ZipInputStream(new URL(parametroDaTarefa("[" + peticao + "]",
                "CHAVE_URL_ARQUIVO_UNIFICADO_ZIP")).openStream())) {
            assertThat(zip.getNextEntry().getName()).endsWith(".pdf");
        }

        configuraHonorarios();
        fiscal().post("/api/honorarios/" + lote + "/gerar-debito-lote/10", null).ok();
        assertThat(honorarios(cdas.get(0), 1).get(0).path("hasDebitoParcelaAberta").asBoolean()).isTrue();
        assertThat(honorarios(cdas.get(1), 1)).hasSize(1);
        fiscal().post("/api/honorarios/" + peticao + "/gerar-debito-peticao/20", null).ok();
        assertThat(honorarios(cdas.get(0), 2).get(0).path("hasDebitoParcelaCancelado").asBoolean()).isTrue();
    }

    /**
     * DELETE /api/lotes-cda-item-detalhe (one parcel of an item) and /api/lotes-cda-item/{id} while the lot is a
     * simulation; once its certidões are issued, an item is no longer taken out.
     */
    @Test
    void parcelaEItemRetiradosDoLoteSimuladoENaoDepoisDeEmitido() throws Exception {
        long[] simulado = loteSimulado("Wagner Retirado", "Xênia Retirada");
        long lote = simulado[0];
        long item = item(lote, simulado[1]);
        Map<String, Object> parcela = jdbc.queryForMap("select r.entidade, r.exercicio, r.guiarecolhimento, r.subdivida "
                + "from triblotecdaitemdetalhe d join tribdebitoparcelareceita r on r.iddebitoparcelareceita = "
                + "d.iddebitoparcelareceita where d.idlotecdaitem = ? and r.parcela = 2", item);
        Api fiscal = fiscal();

        fiscal.delete("/api/lotes-cda-item-detalhe?idItem=" + item + "&entidade=" + parcela.get("entidade") + "&exercicio="
                + parcela.get("exercicio") + "&divida=" + parcela.get("guiarecolhimento") + "&subDivida="
                + parcela.get("subdivida") + "&parcela=2").expect(HttpStatus.NO_CONTENT);
        assertThat(jdbc.queryForObject("select count(*) from triblotecdaitemdetalhe where idlotecdaitem = ?", Long.class,
                item)).isEqualTo(1);
        fiscal.delete("/api/lotes-cda-item/" + item(lote, simulado[2])).expect(HttpStatus.NO_CONTENT);
        assertThat(jdbc.queryForObject("select count(*) from triblotecdaitem where idlotecda = ?", Long.class, lote))
                .isEqualTo(1);

        emiteCertidoes(lote);
        assertThat(jdbc.queryForList("select d.parcela from tribdocumentoitemdividaativa d join tribdocumento c on "
                + "c.documento = d.documento and c.exercicio = d.exercicio and c.tipodocumento = d.tipodocumento where "
                + "c.tipodocumento = ? and c.tipocadastro = 9 and c.cadastrogeral = ?", Long.class, TIPO_CDA, simulado[1]))
                .containsExactly(1L);
        assertThat(fiscal.delete("/api/lotes-cda-item/" + item).body())
                .contains("Não é permitido remover itens de lote com situação diferente de");
    }

    /**
     * DELETE /api/documentos-itens-divida-ativa takes a parcel out of a CDA and writes its removal in the CDA's history
     * (GET /api/certidoes-divida-ativa-historico/{id}); the CDA's last parcel is not taken out.
     */
    @Test
    void parcelaRetiradaDaCertidaoFicaNoHistoricoEAUltimaNao() throws Exception {
        long cda = cdasEmitidas("Yara Desvinculada", "Zeca Desvinculado").get(0);
        Map<String, Object> item = jdbc.queryForMap("select entidade, exerciciodebito, cadastrogeral, guiarecolhimento, "
                + "subdivida from tribdocumentoitemdividaativa d where exists (select 1 from tribdocumento c where c.idkey = ? "
                + "and c.documento = d.documento and c.exercicio = d.exercicio and c.tipodocumento = d.tipodocumento) "
                + "limit 1", cda);
        String remocao = "/api/documentos-itens-divida-ativa?idDocumento=" + cda + "&entidade=" + item.get("entidade")
                + "&exercicio=" + item.get("exerciciodebito") + "&tipoCadastro=9&cadastroGeral=" + item.get("cadastrogeral")
                + "&divida=" + item.get("guiarecolhimento") + "&subDivida=" + item.get("subdivida") + "&parcela=";
        Api fiscal = fiscal();

        fiscal.delete(remocao + 2).expect(HttpStatus.NO_CONTENT);

        JsonNode historico = api.get("/api/certidoes-divida-ativa-historico/" + cda).ok().path("content");
        assertThat(values(historico, "operacao")).containsExactly("REMOCAO_DEBITO");
        assertThat(historico.get(0).path("parcela").asLong()).isEqualTo(2);
        assertThat(fiscal.delete(remocao + 1).body()).contains("Não é possível remover o vínculo se houver apenas uma parcela");
    }

    /**
     * The book's search (GET /api/livros/search), summary, print (report 126, printed by the AISE stand-in) and
     * registers (GET /api/livro-registros/.../search) with a register's inscribed parcels; a register the book lacks
     * has none.
     */
    @Test
    void livroEfetivoPesquisadoComSeusRegistrosEParcelas() throws Exception {
        long entidade = configuraInscricao();
        long divida = novaDivida("Taxa de limpeza");
        long ana = novoContribuinte("Ana Registrada");
        long bruno = novoContribuinte("Bruno Registrado");
        debitoVencido(ana, divida);
        debitoVencido(bruno, divida);
        long livro = livroEfetivo(entidade, filtro(entidade, ana, bruno));
        String chave = entidade + "/" + EXERCICIO + "/" + livro;

        JsonNode livros = api.get("/api/livros/search?search=id.livro==" + livro + ";id.exercicio==" + EXERCICIO).ok()
                .path("content");
        assertThat(livros).hasSize(1);
        assertThat(api.get("/api/livros/" + chave + "/resumo").ok().path("totalRegistros").asLong()).isEqualTo(2);

        jdbc.update("insert into relatorio (modulo, tiporelatorio, relatorio, descricao, nome) values ('05', 0, 126, "
                + "'Livro de Dívida Ativa', 'livroda') on conflict do nothing");
        try (PDDocument pdf = PDDocument.load(api.bytes(HttpMethod.GET, "/api/livros/" + chave + "/imprimir", null))) {
            assertThat(new PDFTextStripper().getText(pdf)).contains(jdbc.queryForObject("select descricao from relatorio "
                    + "where modulo = '05' and relatorio = 126", String.class));
        }

        JsonNode registros = api.get("/api/livro-registros/" + chave + "/search").ok().path("content");
        assertThat(registros).hasSize(2);
        long sequencia = jdbc.queryForObject("select sequencia from triblivroregistro where entidade = ? and exercicio = ? "
                + "and livro = ? and cadastrogeral = ?", Long.class, entidade, EXERCICIO, livro, ana);
        assertThat(api.get("/api/livro-registros/" + chave + "/" + sequencia + "/parcelas").ok()).hasSize(2);
        assertThat(api.get("/api/livro-registros/" + chave + "/999999/parcelas").body())
                .contains("Esse registro não possui nenhuma parcela inscrita");
    }

    /**
     * A parcel of two tributos in dívida ativa: the taxpayer's debts (POST /api/atendimentos/debitos-contribuinte/
     * {pessoa}/search-debitos-por-contribuinte), one row per parcel, carry the fees of both; a CDA avulsa of the parcel
     * (POST /api/certidoes-divida-ativa/avulsa) has an item per tributo, each with its own calculated values.
     */
    @Test
    void parcelaDeDuasReceitasSomaOsHonorariosEFazUmItemPorReceitaNaCertidaoAvulsa() throws Exception {
        long entidade = configuraInscricao();
        configuraCertidao(entidade);
        configuraHonorarios();
        long divida = novaDivida("Taxa de duas receitas", "D", "E");
        long cadastro = novoContribuinte("Olga Duas Receitas");
        debitoVencido(cadastro, divida, Map.of("D" + divida, 60, "E" + divida, 40));
        livroEfetivo(entidade, filtro(entidade, cadastro));

        long pessoa = jdbc.queryForObject("select pessoa from tribcadastrogeral where tipocadastro = 9 and cadastrogeral = ?",
                Long.class, cadastro);
        JsonNode debitos = api.post("/api/atendimentos/debitos-contribuinte/" + pessoa + "/search-debitos-por-contribuinte",
                Map.of()).ok().path("debitos");
        assertThat(values(debitos, "parcela")).containsExactly("1", "2");
        assertThat(debitos.get(0).path("valorHonorario").decimalValue()).isEqualByComparingTo("5.00");

        long cda = fiscal().post("/api/certidoes-divida-ativa/avulsa", Map.of("tipo", "INDIVIDUAL", "anoCertidao", EXERCICIO,
                "dataReferencia", java.time.LocalDate.now().toString(), "debitos", List.of(Map.of("tipoCadastro", 9,
                        "cadastroGeral", cadastro, "guiaRecolhimento", divida, "subDivida", 0, "parcela", 1))))
                .ok().path("id").asLong();
        List<Map<String, Object>> itens = jdbc.queryForList("select receita, valor, valorjuros from "
                + "tribdocumentoitemdividaativa d where exists (select 1 from tribdocumento c where c.idkey = ? and "
                + "c.documento = d.documento and c.exercicio = d.exercicio and c.tipodocumento = d.tipodocumento) "
                + "order by receita", cda);
        assertThat(itens).extracting(item -> item.get("receita")).containsExactly("D" + divida, "E" + divida);
        assertThat((BigDecimal) itens.get(0).get("valor")).isEqualByComparingTo("30");
        assertThat((BigDecimal) itens.get(1).get("valor")).isEqualByComparingTo("20");
        assertThat((BigDecimal) itens.get(1).get("valorjuros")).isPositive();
    }

    /** The debts open to inclusion in a CDA (GET /api/debitos-parcela/debitos-inclusao), searched with and without a sort. */
    @Test
    void debitosParaInclusaoPesquisadosComESemOrdenacao() throws Exception {
        long entidade = configuraInscricao();
        long cadastro = novoContribuinte("Ivo Incluido");
        debitoVencido(cadastro, novaDivida("Taxa de inclusão"));
        livroEfetivo(entidade, filtro(entidade, cadastro));
        String rota = "/api/debitos-parcela/debitos-inclusao?tipoCadastro=9&cadastroGeral=" + cadastro + "&search=parcela==1";

        assertThat(values(api.get(rota + "&sort=parcela,asc").ok().path("content"), "parcela")).containsExactly("1");
        assertThat(values(api.get(rota).ok().path("content"), "parcela")).containsExactly("1");
    }

    /** A legal basis of the CDA is kept: its removal is refused (the resource disables it). */
    @Test
    void fundamentoLegalDaCdaNaoERemovido() {
        long id = api.post("/api/fundamentos-legais-cda", Map.of("titulo", "Lei 5.172/66, art. 201",
                "descricao", "Código Tributário Nacional")).ok().path("id").asLong();

        assertThat(api.delete("/api/fundamentos-legais-cda/" + id).status().is2xxSuccessful()).isFalse();
        assertThat(api.get("/api/fundamentos-legais-cda/" + id).ok().path("id").asLong()).isEqualTo(id);
    }

    /**
     * The fee settings of the exercise (no route writes them), made once: the fees go to a new dívida whose tributo is
     * its default revenue.
     */
    private void configuraHonorarios() {
        if (jdbc.queryForObject("select count(*) from tribconfighonorario where exercicio = ?", Long.class, EXERCICIO) == 0) {
            long divida = novaDivida("Honorários advocatícios");
            jdbc.update("update tribguiarecolhimentoreceita set receitapadrao = true where guiarecolhimento = ? and "
                    + "exercicio = ?", divida, EXERCICIO);
            jdbc.update("insert into tribconfighonorario (id, exercicio, percentualda, percentualaj, quantidadediasvencimento, "
                    + "guiarecolhimentohono, calcularvaloracrescimoshono, gerahonorariopeticao) select coalesce(max(id), 0) + 1, "
                    + "?, 10, 20, 30, ?, 'N', 'N' from tribconfighonorario", EXERCICIO, divida);
        }
        assertThat(api.get("/api/honorarios/" + EXERCICIO + "/configuracao").ok().path("percentualDa").asDouble())
                .isEqualTo(10);
    }

    /** The fee history of this CDA (by sequence) once it has this many entries (the fees are made in the background). */
    private List<JsonNode> honorarios(long cda, int quantos) throws InterruptedException {
        List<JsonNode> historico = new ArrayList<>();
        for (int espera = 0; espera < 120 && historico.size() < quantos; espera++) {
            Thread.sleep(500);
            historico.clear();
            api.get("/api/honorarios/" + cda + "/historico").ok().forEach(historico::add);
        }
        historico.sort(Comparator.comparingLong(h -> h.path("sequencia").asLong()));
        assertThat(historico).hasSize(quantos);
        return historico;
    }

    /** The value of this key of the async task of the unified files of these petitions, once the task has it. */
    private String parametroDaTarefa(String peticoes, String chave) throws InterruptedException {
        String sql = "select max(p.valor) from tarefaassincronaparametro p join tarefaassincronaparametro i on "
                + "i.tarefaassincrona = p.tarefaassincrona where i.valor = ? and p.chave = ?";
        for (int espera = 0; espera < 120 && jdbc.queryForObject(sql, String.class, peticoes, chave) == null; espera++) {
            Thread.sleep(500);
        }
        return jdbc.queryForObject(sql, String.class, peticoes, chave);
    }

    /** The id of the lot's item of this debtor's register. */
    private long item(long lote, long cadastro) {
        return jdbc.queryForObject("select i.id from triblotecdaitem i join tribcadastrogeral c on c.idkey = "
                + "i.tribcadastrogeral_idkey where i.idlotecda = ? and c.tipocadastro = 9 and c.cadastrogeral = ?",
                Long.class, lote, cadastro);
    }
}
