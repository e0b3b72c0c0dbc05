package br.com.ralronex.tributos.dividaativa;

import static org.assertj.core.api.Assertions.assertThat;

import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.support.Api;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;

/**
 * Group 39 and batch groups 11 and 15 (CDA): the certidões of a simulated lot are issued (POST /api/lotes-cda/{id}/
 * gerar-certidoes, in the background: one CDA per debtor with its items), its debtors get a comunicado
 * (COMUNICADO_GERACAO_CDA); the CDAs' items are brought up to date
 * (ATUALIZA_ITENS_PARCELAS_CDA) and one of them is cancelled in a lot (CANCELAMENTO_CDA_EM_LOTE). The document type,
 * its situations and the debtors' addresses are reference data of the real database (no route writes them).
 */
class CertidaoDividaAtivaTest extends DividaAtivaTest {

    @Test
    void certidoesEmitidasAtualizadasECanceladas() throws Exception {
        List<Long> cdas = cdasEmitidas("Mara Certificada", "Nelson Certificado");
        assertThat(cdas).hasSize(2);
        Api fiscal = fiscal();

        long lote = jdbc.queryForObject("select idlotecda from triblotecdaitem where iddocumento = ?", Long.class,
                cdas.get(0));
        fiscal.post("/api/comunicado-debitos", Map.of("jobType", "COMUNICADO_GERACAO_CDA", "identificador",
                Map.of("idLoteSimulacao", String.valueOf(lote), "entidade", String.valueOf(entidadePrincipal())),
                "usuario", FISCAL, "dataValidade", java.time.LocalDate.now().plusMonths(1).toString(),
                "tipoNotificacao", Map.of("id", tipoNotificacao("Notificação de CDA")), "descricao", "CDAs do lote " + lote))
                .ok();
        long comunicado = jdbc.queryForObject("select idcomunicado from tribcomunicado where idjobcomunicado = ?",
                Long.class, completed(JobType.COMUNICADO_GERACAO_CDA).getId());
        assertThat(jdbc.queryForObject("select count(*) from tribcomunicadocadastro where idcomunicado = ?", Long.class,
                comunicado)).isEqualTo(2);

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
}
