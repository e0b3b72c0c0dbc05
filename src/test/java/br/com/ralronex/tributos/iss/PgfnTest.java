/*
 * Drives two file imports end to end through the API and the batch jobs, and checks the resulting
 * rows with jdbc. The first test configures the exercise's dívida and tributo, builds a
 * fixed-width debt file with registro, uploads it, then verifies and processes it in that order.
 * The second builds pipe-separated lines, zips them, uploads the zip and verifies it. Each job is
 * awaited with completed before the next call, since each step reads what the previous job stored.
 */
package br.com.ralronex.tributos.iss;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.debitos.DebitosTest;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;

/**
 * Group 56 and batch 19 (PGFN's Simples Nacional debts): a PGFN file sent to the program is stored in the Único's file
 * storage and read by IMPORTACAO_ARQUIVO_PGFN into its items; VERIFICACAO_ARQUIVO_PGFN validates an item whose
 * original debtor (CNPJ) has a register and ties it to it, one of an unknown CNPJ ends in validation error with its
 * reason; PROCESSAMENTO_ARQUIVO_PGFN launches a debt of the configured dívida for each validated item. The same file
 * is refused a second time. Likewise VERIFICACAO_ARQUIVO_DASSENDA checks each DAS of an imported DASSENDA file against
 * the registers.
 */
class PgfnTest extends DebitosTest {


    @Test
    void importedFileIsVerifiedAndItsValidatedDebtsLaunched() {
        long entidade = entidadePrincipal();
        // Two fresh CNPJs, and only the first gets a register. The second drives the validation
        // error.
        String conhecido = cnpj();
        String desconhecido = cnpj();
        cadastroAvulso("Mercado Bom Preço Ltda", conhecido);
        // the configuration of the exercise (ISS and ICMS on one dívida and its tributo), made or replaced
        long idDivida = jdbc.queryForObject("select idkey from tribguiarecolhimento where entidade = ? and exercicio = ?"
                + " and guiarecolhimento = ?", Long.class, entidade, EXERCICIO,
                novaDivida("SNPG", "Simples Nacional - PGFN"));
        acrescimos();
        parametro("DEBITOISSMESCOMOPARCELA", "N");
        parametro("HABILITAMULTAJUROSSUPERSIMPLES", "N");
        parametro("INTEGRADOFINTEL", "N");
        // The dívida's JSON and its first tributo fill both the ISS and the ICMS slots of the
        // configuration.
        JsonNode divida = api.get("/api/divida/" + idDivida).ok();
        JsonNode tributo = api.get("/api/divida/" + idDivida + "/tributos").ok().path("content").get(0);
        Map<String, Object> configuracao = new HashMap<>();
        // The existing configuration may be missing or have no body. Carrying its id makes the
        // POST replace it instead of adding a second one for the same entity and exercise.
        JsonNode existente = api.get("/api/pgfn-configuracao/" + entidade + "/" + EXERCICIO).json();
        if (existente != null && existente.has("id")) {
            configuracao.put("id", existente.path("id").asLong());
        }
        configuracao.put("entidade", entidade);
        configuracao.put("exercicio", EXERCICIO);
        configuracao.put("dividaIss", divida);
        configuracao.put("dividaIcms", divida);
        configuracao.put("tributoIss", tributo);
        configuracao.put("tributoIcms", tributo);
        api.post("/api/pgfn-configuracao", configuracao).ok();

        // CRLF-separated: a header "0001" with today's date as yyyyMMdd, the two debt lines, and a
        // closing line.
        byte[] arquivo = String.join("\r\n", "0001" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE),
                registro("Mercado Bom Preço Ltda", conhecido), registro("Empresa Desconhecida Ltda", desconhecido), "2")
                .getBytes(StandardCharsets.UTF_8);
        long id = api.upload("/api/pgfn-arquivo/importar", "pgfn-simples.txt", arquivo).ok().path("id").asLong();
        assertCompleted(JobType.IMPORTACAO_ARQUIVO_PGFN);
        // Each debt line becomes a debt row joined to its original debtor. "1250,00" is stored as
        // 1250.00, and both rows start in situation I.
        assertThat(jdbc.queryForList("select o.cnpj || ':' || d.situacao || ':' || d.valor from tribpgfndadosdebito d"
                + " join tribpgfndadosdevoriginal o on o.iddevedororiginal = d.iddevedororiginal where d.idpgfnarquivo = ?"
                + " order by d.iddadosdebito", String.class, id))
                .containsExactly(conhecido + ":I:1250.00", desconhecido + ":I:1250.00");
        // The same bytes under another file name are refused, and the message gives the first
        // import's id.
        Api.Response outraVez = api.upload("/api/pgfn-arquivo/importar", "pgfn-de-novo.txt", arquivo);
        assertThat(outraVez.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(outraVez.body()).contains("O arquivo já foi importado com o ID " + id);

        api.post("/api/pgfn-arquivo/" + id + "/itens/verificar", null).ok();
        assertCompleted(JobType.VERIFICACAO_ARQUIVO_PGFN);
        api.post("/api/pgfn-arquivo/" + id + "/itens/processar", null).ok();
        assertCompleted(JobType.PROCESSAMENTO_ARQUIVO_PGFN);
        List<Map<String, Object>> itens = jdbc.queryForList("select o.tipocadastro, d.situacao, d.mensagem, d.iddebito"
                + " from tribpgfndadosdebito d join tribpgfndadosdevoriginal o on o.iddevedororiginal = d.iddevedororiginal"
                + " where d.idpgfnarquivo = ? order by d.iddadosdebito", id);
        // The known CNPJ is tied to the avulso register (type 9) and gets a debt id. The unknown
        // one stays at EV, with a message naming its CNPJ.
        assertThat(itens.get(0)).containsEntry("tipocadastro", 9L).containsEntry("situacao", "D");
        assertThat(itens.get(0).get("iddebito")).isNotNull();
        assertThat(itens.get(1)).containsEntry("situacao", "EV");
        assertThat(itens.get(1).get("mensagem").toString()).contains(desconhecido);
    }

    @Test
    void dasCalculationsOfAnImportedDassendaFileAreVerified() throws IOException {
        entidadePrincipal();
        parametro("CODIGOTOM", "7777");
        // Reads the stored value back so the DAS lines carry exactly what the verification
        // compares with.
        String tom = jdbc.queryForObject("select valor from parametrogeral where modulo = '05' and parametro = 'CODIGOTOM'",
                String.class);
        String conhecido = cnpj();
        String desconhecido = cnpj();
        cadastroAvulso("Oficina Roda Viva Ltda", conhecido);
        // the Receita's zip: a DAS of a known and one of an unknown taxpayer of this municipality, one of another's
        String vencimento = LocalDate.now().minusDays(30).format(DateTimeFormatter.BASIC_ISO_DATE);
        // The header line carries the exercise's first and last days.
        StringBuilder texto = new StringBuilder("AAAAA|1|" + EXERCICIO + "0101|" + EXERCICIO + "1231|\n");
        // Three DAS: the known and the unknown CNPJ with this municipality's code, and a random
        // CNPJ with another code.
        for (String[] das : new String[][] {{conhecido, tom}, {desconhecido, tom}, {cnpj(), "9999"}}) {
            // Each DAS is a 01000 line with a random number below 1,000,000, followed by a 01100
            // line that ends in the municipality code.
            texto.append("01000|").append(EXERCICIO).append("0101120000|").append(ThreadLocalRandom.current()
                    .nextInt(1_000_000)).append("|0013|").append(das[0]).append("|80,00|0|0|0|").append(vencimento)
                    .append('|').append(vencimento).append("|80,00|\n01100|").append(EXERCICIO)
                    .append("01|1001|80,00|||||PR|").append(das[1]).append('\n');
        }
        texto.append("ZZZZZ|\n");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // try-with-resources closes the zip, which writes its central directory before toByteArray
        // at 672. Without the close the archive would be incomplete.
        try (ZipOutputStream saida = new ZipOutputStream(zip)) {
            saida.putNextEntry(new ZipEntry("dassenda.txt"));
            saida.write(texto.toString().getBytes(StandardCharsets.UTF_8));
        }

        long id = api.upload("/api/dassenda-arquivos/importar", "dassenda.zip", zip.toByteArray()).ok().path("id").asLong();
        assertCompleted(JobType.IMPORTACAO_ARQUIVO_DASSENDA);
        api.post("/api/dassenda-arquivos/" + id + "/calculo/verificar-lote", null).ok();
        assertCompleted(JobType.VERIFICACAO_ARQUIVO_DASSENDA);
        // Only two rows are expected. The DAS of the other municipality leaves no 01000 row for
        // this file.
        assertThat(jdbc.queryForList("select cnpjmatriz || ':' || vdas || ':' || situacao || ':' || coalesce(mensagem, '')"
                + " from tribdassendaregistro01000 where iddassendaarquivo = ? order by id01000", String.class, id))
                .containsExactly(conhecido + ":80.00:VALIDADO:",
                        desconhecido + ":80.00:ERRO_VALIDACAO:Contribuinte não cadastrado no sistema.");
    }

    private void assertCompleted(JobType job) {
        completed(job);
    }

    /** A debt line (type 1) of the PGFN layout: ISS of January of this exercise, R$ 1.250,00, of this debtor. */
    private static String registro(String nome, String cnpj) {
        // Starts from 1100 spaces and writes each field at its 1-based position. For example, "01"
        // at 1052 fills indexes 1051–1052. Map.of has no iteration order, which works only because
        // the fields never overlap.
        StringBuilder linha = new StringBuilder(" ".repeat(1100));
        Map.of(1, "1", 9, nome, 159, cnpj, 534, nome, 684, cnpj, 1052, "01", 1058, EXERCICIO + "0220",
                1071, "1250,00", 1091, EXERCICIO + "01").forEach((inicio, valor) ->
                linha.replace(inicio - 1, inicio - 1 + valor.length(), valor));
        // Drops the padding after the last field, so the line ends where its data ends.
        return linha.toString().stripTrailing();
    }
}
