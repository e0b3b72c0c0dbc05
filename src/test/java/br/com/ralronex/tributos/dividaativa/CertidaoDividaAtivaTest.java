package br.com.ralronex.tributos.dividaativa;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 39 and batch group 11 (CDA): the certidões of a simulated lot are issued (POST /api/lotes-cda/{id}/
 * gerar-certidoes, in the background: one CDA per debtor with its items); their items are brought up to date
 * (ATUALIZA_ITENS_PARCELAS_CDA) and one of them is cancelled in a lot (CANCELAMENTO_CDA_EM_LOTE). The document type,
 * its situations and the debtors' addresses are reference data of the real database (no route writes them).
 */
class CertidaoDividaAtivaTest extends DividaAtivaTest {

    private static final long TIPO_CDA = 26;

    @Test
    void certidoesEmitidasAtualizadasECanceladas() throws Exception {
        long entidade = configuraInscricao();
        configuraCertidao(entidade);
        long divida = novaDivida("Taxa de publicidade");
        long mara = novoContribuinte("Mara Certificada");
        long nelson = novoContribuinte("Nelson Certificado");
        debitoVencido(mara, divida);
        debitoVencido(nelson, divida);
        enderecos(mara, nelson);
        long livro = livroEfetivo(entidade, filtro(entidade, mara, nelson));
        Api fiscal = fiscal();
        fiscal.post("/api/lotes-cda/gerar-simulacao", Map.of("tipoCadastro", 9,
                "livro", Map.of("entidade", entidade, "exercicio", EXERCICIO, "livro", livro))).expect(HttpStatus.CREATED);
        long lote = jdbc.queryForObject("select id from triblotecda where idjobsimulacao = ?", Long.class,
                completed(JobType.SIMULACAO_LOTE_CDA).getId());

        fiscal.post("/api/lotes-cda/" + lote + "/gerar-certidoes", null).expect(HttpStatus.ACCEPTED);

        for (int espera = 0; espera < 60 && api.get("/api/lotes-cda/" + lote + "/resumo").ok().path("situacao").asInt() != 4;
                espera++) {
            Thread.sleep(500);
        }
        List<Long> cdas = jdbc.queryForList("select idkey from tribdocumento where tipodocumento = ? and tipocadastro = 9 "
                + "and cadastrogeral in (?, ?) order by cadastrogeral", Long.class, TIPO_CDA, mara, nelson);
        assertThat(cdas).hasSize(2);

        fiscal.put("/api/certidoes-divida-ativa/atualiza-itens-async", Map.of("idsDocumentos", cdas,
                "origemAtualizacao", "LISTA_CDA")).expect(HttpStatus.ACCEPTED);
        long atualizacao = completed(JobType.ATUALIZA_ITENS_PARCELAS_CDA).getId();
        assertThat(jdbc.queryForObject("select sum(write_count) from trib_step_execution where job_execution_id = ?",
                Long.class, atualizacao)).isEqualTo(4);

        fiscal.post("/api/certidoes-divida-ativa/cancelar-em-lote", Map.of("idsCda", List.of(cdas.get(0)),
                "situacao", Map.of("situacao", Map.of("id", 2), "observacao", "Débito quitado antes do ajuizamento")))
                .expect(HttpStatus.ACCEPTED);
        completed(JobType.CANCELAMENTO_CDA_EM_LOTE);
        assertThat(jdbc.queryForList("select situacao from tribdocumento where idkey in (?, ?) order by idkey",
                Long.class, cdas.get(0), cdas.get(1))).containsExactly(2L, 1L);
    }

    /** The CDA's document type in a document group, its situations (1 open, 2 cancelled) and the tax settings. */
    private void configuraCertidao(long entidade) {
        if (jdbc.queryForObject("select count(*) from tribdocumentotipo where tipodocumento = ?", Long.class, TIPO_CDA) == 0) {
            jdbc.update("insert into tribdocumentotipo (tipodocumento, descricao) values (?, 'Certidão de Dívida Ativa')",
                    TIPO_CDA);
            api.post("/api/gruposdocumento", Map.of("descricao", "Certidões de dívida ativa", "sequenciaPorExercicio", true,
                    "tiposDocumento", List.of(Map.of("id", TIPO_CDA)))).ok();
            api.post("/api/situacoes-documento", Map.of("id", 1, "descricao", "Aberto", "cancelamento", false)).ok();
            api.post("/api/situacoes-documento", Map.of("id", 2, "descricao", "Cancelado", "cancelamento", true)).ok();
            api.post("/api/entidade-tributacao", Map.of("entidade", Map.of("id", entidade), "exercicio", EXERCICIO)).ok();
            api.post("/api/parametros-gerais", Map.of("modulo", "05", "parametro", "DELETEDEBITOSPAGOSECANCCDA",
                    "valor", "N")).ok();
        }
    }

    /** A full main address for each debtor's person (addresses come from the people register: no route here). */
    private void enderecos(long... cadastros) {
        long cidade = api.post("/api/cidades", Map.of("descricao", "Curitiba", "unidadeFederacao", "PR",
                "codigoIbge", 4106902, "ativa", true)).ok().path("id").asLong();
        long logradouro = api.post("/api/logradouros", Map.of("cidade", Map.of("id", cidade),
                "descricao", "Rua das Flores")).ok().path("id").asLong();
        long bairro = jdbc.queryForObject("select coalesce(max(idkey), 0) + 1 from bairro", Long.class);
        jdbc.update("insert into bairro (idkey, bairro, descricao, cidade) values (?, ?, 'Centro', ?)", bairro, bairro, cidade);
        for (long cadastro : cadastros) {
            long pessoa = jdbc.queryForObject("select pessoa from tribcadastrogeral where tipocadastro = 9 and "
                    + "cadastrogeral = ?", Long.class, cadastro);
            jdbc.update("insert into enderecopessoa (idkey, cep, numero, sequencia, bairro_idkey, cidade, logradouro_idkey, "
                    + "pessoa) select coalesce(max(idkey), 0) + 1, 80010000, '100', 1, ?, ?, ?, ? from enderecopessoa",
                    bairro, cidade, logradouro, pessoa);
            jdbc.update("update pessoa set sequenciaendereco = 1 where pessoa = ?", pessoa);
        }
    }
}
