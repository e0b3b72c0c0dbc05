package br.com.ralronex.tributos.iss;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;
import br.com.ralronex.tributos.support.IntegrationTest;

import com.fasterxml.jackson.databind.JsonNode;

import java.time.Year;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.batch.core.BatchStatus;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Group 56 and batch 19 (PGFN's Simples Nacional debts): the items of an imported PGFN file are verified by
 * VERIFICACAO_ARQUIVO_PGFN once the dívidas of ISS and ICMS are configured: an item whose original debtor (CNPJ) has a
 * register is validated and tied to it, one of an unknown CNPJ ends in validation error with its reason. Without
 * the configuration no job starts. Likewise VERIFICACAO_ARQUIVO_DASSENDA checks each DAS of an imported DASSENDA file
 * against the registers.
 */
class PgfnTest extends IntegrationTest {

    private static final long ARQUIVO = 990001;

    @Autowired
    private JdbcTemplate jdbc;

    @Autowired
    private JobExplorer jobExplorer;

    @Test
    void itemsOfAnImportedFileAreVerifiedAgainstTheRegisters() {
        long entidade = entidadePrincipal();
        // the file as IMPORTACAO_ARQUIVO_PGFN leaves it: one debt of a known and one of an unknown debtor
        jdbc.update("insert into tribpgfnarquivo (idpgfnarquivo, nomearquivo, dataimportacao, situacao)"
                + " values (?, 'pgfn-simples.txt', current_date, 'IMPORTADO')", ARQUIVO);
        item(1, "Mercado Bom Preço Ltda", "11444777000161");
        item(2, "Empresa Desconhecida Ltda", "19131243000197");
        cadastroAvulso("Mercado Bom Preço Ltda", "11444777000161");

        Api.Response semConfiguracao = api.post("/api/pgfn-arquivo/" + ARQUIVO + "/itens/verificar", null);
        assertThat(semConfiguracao.status()).isEqualTo(HttpStatus.BAD_REQUEST);
        assertThat(semConfiguracao.body()).contains("As configurações para geração dos débitos está inválida.");

        Map<String, Object> divida = new HashMap<>();
        divida.put("entidade", entidade);
        divida.put("exercicio", Year.now().getValue());
        divida.put("divida", 956);
        divida.put("descricao", "Simples Nacional - PGFN");
        divida.put("apelido", "SNPGFN");
        divida.put("tipoDivida", "I");
        divida.put("tributos", List.of());
        JsonNode dividaSalva = api.get("/api/divida/" + api.post("/api/divida", divida).ok().path("id").asLong()).ok();
        api.post("/api/pgfn-configuracao", Map.of("entidade", entidade, "exercicio", Year.now().getValue(),
                "dividaIss", dividaSalva, "dividaIcms", dividaSalva)).ok();

        api.post("/api/pgfn-arquivo/" + ARQUIVO + "/itens/verificar", null).ok();
        assertThat(jobExplorer.getJobExecutions(jobExplorer.getJobInstances(JobType.VERIFICACAO_ARQUIVO_PGFN.getTipo(),
                0, 1).get(0)).get(0).getStatus()).isEqualTo(BatchStatus.COMPLETED);
        assertThat(jdbc.queryForObject("select situacao from tribpgfndadosdebito where iddadosdebito = ?", String.class,
                ARQUIVO * 10 + 1)).isEqualTo("V");
        assertThat(jdbc.queryForObject("select tipocadastro from tribpgfndadosdevoriginal where iddevedororiginal = ?",
                Long.class, ARQUIVO * 10 + 1)).isEqualTo(9);
        Map<String, Object> desconhecido = jdbc.queryForMap("select situacao, mensagem from tribpgfndadosdebito"
                + " where iddadosdebito = ?", ARQUIVO * 10 + 2);
        assertThat(desconhecido.get("situacao")).isEqualTo("EV");
        assertThat(desconhecido.get("mensagem").toString()).contains("19131243000197");
    }

    @Test
    void dasCalculationsOfAnImportedDassendaFileAreVerified() {
        entidadePrincipal();
        cadastroAvulso("Oficina Roda Viva Ltda", "27865757000102");
        // the file as IMPORTACAO_ARQUIVO_DASSENDA leaves it: a DAS of a known and one of an unknown taxpayer
        jdbc.update("insert into tribdassendaarquivo (iddassendaarquivo, data, nomearquivo, situacao)"
                + " values (?, current_date, 'dassenda.txt', 'IMPORTADO')", ARQUIVO);
        for (Object[] das : new Object[][] {{1, "27865757000102"}, {2, "04252011000110"}}) {
            jdbc.update("insert into tribdassendaregistro01000 (id01000, reg, nrpgto, cnpjmatriz, princ, vdas, dtvenci,"
                    + " situacao, iddassendaarquivo) values (?, 1000, ?, ?, 80.00, 80.00, current_date - 30, 'IMPORTADO', ?)",
                    ARQUIVO * 10 + (int) das[0], 7000 + (int) das[0], das[1], ARQUIVO);
        }

        api.post("/api/dassenda-arquivos/" + ARQUIVO + "/calculo/verificar-lote", null).ok();
        assertThat(jobExplorer.getJobExecutions(jobExplorer.getJobInstances(
                JobType.VERIFICACAO_ARQUIVO_DASSENDA.getTipo(), 0, 1).get(0)).get(0).getStatus())
                .isEqualTo(BatchStatus.COMPLETED);
        assertThat(jdbc.queryForList("select situacao || ':' || coalesce(mensagem, '') from tribdassendaregistro01000"
                + " where iddassendaarquivo = ? order by id01000", String.class, ARQUIVO))
                .containsExactly("VALIDADO:", "ERRO_VALIDACAO:Contribuinte não cadastrado no sistema.");
    }

    private void item(long numero, String nome, String cnpj) {
        long id = ARQUIVO * 10 + numero;
        jdbc.update("insert into tribpgfndadosdevoriginal (iddevedororiginal, idpgfnarquivo, nome, cnpj) values (?, ?, ?, ?)",
                id, ARQUIVO, nome, cnpj);
        jdbc.update("insert into tribpgfndadosdevpreferencial (iddevedorpreferencial, idpgfnarquivo, nome, cnpj)"
                + " values (?, ?, ?, ?)", id, ARQUIVO, nome, cnpj);
        jdbc.update("insert into tribpgfndadosdebito (iddadosdebito, idpgfnarquivo, iddevedororiginal, iddevedorpreferencial,"
                + " valor, vencimento, situacao) values (?, ?, ?, ?, 1250.00, current_date - 90, 'I')", id, ARQUIVO, id, id);
    }
}
