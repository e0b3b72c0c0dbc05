/*
 * Prints comunicado notices with the report of their kind of notice. Both tests call
 * notificacaoComBoleto first. It builds a debtor with overdue debts and an effective book, adds a
 * report row, and makes a comunicado whose kind of notice points at that report. It then runs a
 * consulta de débitos for the debtor and asks for the notice's boleto. The first test checks the
 * notice row and the boleto and debt rows the request wrote. The second prints the notice as a
 * PDF, checks its text and checks the situation it moves to.
 */
package br.com.ralronex.tributos.dividaativa;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * Group 43 (comunicados-cadastros): a debtor's notice of a book's comunicado gets its boleto of the debts a consulta
 * de débitos found for its register (gerar-boleto: the notice is then ready to print), and a notice ready to print is
 * printed with the report (legacy report register) of its kind of notice and marked printed.
 */
class ComunicadoImpressaoTest extends DividaAtivaTest {

    /**
     * Report number written both into the relatorio row and onto the kind of notice, which is how
     * printing ties the two together.
     */
    private static final int RELATORIO = 4301;

    @Test
    void boletoDaNotificacaoComOsDebitosDaConsulta() throws Exception {
        Map<String, Object> notificacao = notificacaoComBoleto("Sara Boleto");

        Map<String, Object> linha = jdbc.queryForMap("select situacao, bloqueto, exerciciobloqueto, mensagemerroboleto "
                + "from tribcomunicadocadastro where idcomunicado = ? and exercicio = ? and sequencia = ?",
                notificacao.get("idComunicado"), notificacao.get("exercicio"), notificacao.get("sequencia"));
        assertThat(linha.get("mensagemerroboleto")).isNull();
        // After gerar-boleto the notice has no error message and moves to situation 3.
        assertThat(((Number) linha.get("situacao")).longValue()).as("Pronto para Impressão").isEqualTo(3);
        // The boleto's key is the notice's entity plus the exercise and number the notice row
        // stores.
        Object[] chave = {notificacao.get("entidade"), linha.get("exerciciobloqueto"), linha.get("bloqueto")};
        assertThat(jdbc.queryForObject("select cadastrogeral from tribbloqueto where entidade = ? and exerciciobloqueto "
                + "= ? and bloqueto = ?", Long.class, chave)).isEqualTo(notificacao.get("cadastro"));
        // Two debt rows on the boleto match the two overdue parcels the consulta found for the
        // register.
        assertThat(jdbc.queryForObject("select count(*) from tribbloquetodebito where entidade = ? and exerciciobloqueto "
                + "= ? and bloqueto = ?", Long.class, chave)).as("both overdue parcels").isEqualTo(2);
    }

    @Test
    void notificacaoProntaImpressaComORelatorioDoSeuTipo() throws Exception {
        Map<String, Object> notificacao = notificacaoComBoleto("Tiago Impresso");
        String url = "/api/comunicados-cadastros/" + notificacao.get("entidade") + "/" + notificacao.get("exercicio")
                + "/" + notificacao.get("idComunicado") + "/" + notificacao.get("sequencia");

        // The raw bytes are parsed with PDFBox; the expected text is the descricao given to the
        // inserted relatorio row.
        try (PDDocument pdf = PDDocument.load(api.bytes(HttpMethod.GET, url + "/imprimir", null))) {
            assertThat(new PDFTextStripper().getText(pdf)).contains("Notificação de cobrança");
        }
        // Printing also moves the notice to situation 4.
        assertThat(jdbc.queryForObject("select situacao from tribcomunicadocadastro where idcomunicado = ? and "
                + "exercicio = ? and sequencia = ?", Long.class, notificacao.get("idComunicado"),
                notificacao.get("exercicio"), notificacao.get("sequencia"))).as("Impresso").isEqualTo(4);
    }

    /**
     * The notice of a new debtor in a comunicado of its book (kind of notice with report RELATORIO), its boleto made
     * from a consulta de débitos of its register; the notice's key and its register.
     */
    private Map<String, Object> notificacaoComBoleto(String nome) throws Exception {
        formaDaDivida = formaPadraoComModelo();
        long entidade = configuraInscricao();
        long cadastro = novoContribuinte(nome);
        debitoVencido(cadastro, novaDivida("Taxa de vigilância"));
        long livro = livroEfetivo(entidade, filtro(entidade, cadastro));
        // Insert only when no row with module '05' and this number exists, so both tests, which
        // each call this method, leave a single row.
        jdbc.update("insert into relatorio (modulo, tiporelatorio, relatorio, descricao, nome) select '05', 0, ?, "
                + "'Notificação de cobrança', 'notificacao' where not exists (select 1 from relatorio where modulo = "
                + "'05' and relatorio = ?)", RELATORIO, RELATORIO);
        Map<String, Object> comunicado = comunicadoDoLivro(entidade, livro, "Notificação com boleto");
        comunicado.put("dataGeracao", LocalDate.now().toString());
        // Reads back the kind-of-notice id that comunicadoDoLivro put in the map, so that kind can
        // be pointed at the report before the comunicado runs.
        long tipo = (Long) ((Map<?, ?>) comunicado.get("tipoNotificacao")).get("id");
        jdbc.update("update tribtiponotificacao set tiporelatorio = 0, relatorio = ? where tiponotificacao = ?", RELATORIO,
                tipo);
        Api fiscal = fiscal();
        fiscal.post("/api/comunicado-debitos", comunicado).ok();
        // The quoted alias keeps the map key as idComunicado, the name the tests and the request
        // read; the subquery picks the comunicado of the completed job and cadastrogeral picks
        // this debtor's notice.
        Map<String, Object> id = jdbc.queryForMap("select entidade, exercicio, idcomunicado as \"idComunicado\", "
                + "sequencia from tribcomunicadocadastro where idcomunicado = (select idcomunicado from tribcomunicado "
                + "where idjobcomunicado = ?) and cadastrogeral = ?",
                completed(JobType.COMUNICADO_LIVRO_DIVIDA_ATIVA).getId(), cadastro);
        // General parameters of module 05 are created only when the GET answers with an error:
        // those starting with DIAS get "0", the rest "N".
        for (String parametro : List.of("ESTORNODEBITOEXERCICIOANTERIOR", "PERMITECANCELADEBITOPARCELADO",
                "VALIDACDAVALIDANOCANCELAMENTO", "PERMITETRANSFERIRDEBITOSREPARC", "DIASBLOQDEBPROTESTO")) {
            if (api.get("/api/parametros-gerais?modulo=05&parametro=" + parametro).status().isError()) {
                api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", parametro,
                        "valor", parametro.startsWith("DIAS") ? "0" : "N")).ok();
            }
        }
        // Consulta limited to this one register, grouped by register and to parcels of situation
        // 1.
        fiscal.post("/api/consulta-debito", Map.of("tiposCadastros", List.of(9), "cadastroGeral", String.valueOf(cadastro),
                "tipoAgrupamento", "cadastro", "dataReferencia", LocalDate.now().toString(),
                "tipoSituacaoParcela", List.of(1))).ok();
        // The consulta's id is not in the response, so it is read from the parameters of the
        // completed CONSULTA_DEBITO job.
        long consulta = completed(JobType.CONSULTA_DEBITO).getJobParameters().getLong("idConsulta");
        // The boleto request body is the notice key plus the consulta id.
        Map<String, Object> pedido = new java.util.HashMap<>(id);
        pedido.put("idConsultaDebito", consulta);

        fiscal.post("/api/comunicados-cadastros/" + id.get("entidade") + "/" + id.get("exercicio") + "/"
                + id.get("idComunicado") + "/" + id.get("sequencia") + "/gerar-boleto", pedido).ok();
        // The register is added only after the request, so it is not sent but is returned for the
        // boleto check.
        id.put("cadastro", cadastro);
        return id;
    }
}
